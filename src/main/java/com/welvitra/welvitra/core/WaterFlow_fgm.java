/*
 * Shows search results as a two-column staggered image grid that loads page by page. onCreateView
 * asks for the first page only while jsonArray is empty. Later pages are asked for when scrolling
 * stops on the last item, and pull-to-refresh starts again from page 1 with an empty array.
 * getDataResponse reads jsonArray, so whoever answers a request must store the items there before
 * calling it; it then hides the spinners, advances currentPage and hands the array to the adapter.
 * proBar's visibility doubles as the flag that a request is pending.
 */
package com.welvitra.welvitra.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQFgm;
import com.welvitra.common.SingleData;
import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaterFlow_fgm extends DQFgm {
    private MainActivity activity;
    private TextView searchText_wf;
    private ImageView backBtn;
    private View viewWF;
    private RecyclerView waterFlow;
    private StaggeredGridLayoutManager mLayoutManager;
    private WaterFlowAdapter mAdapter;
    /**
     * Page number sent with the next request: it starts at 1, goes back to 1 on pull-to-refresh,
     * and goes up by one after each successful answer that has items.
     */
    private int currentPage;
    private TextView noResult;
    /**
     * Highest adapter position seen on screen in either column; MonitorWaterFlow updates it on
     * every scroll step.
     */
    private int lastVisibleItem;
    private ProgressBar proBar;
    /**
     * Width in pixels of each grid cell, half the screen width; it is set once in onCreate.
     */
    private int itemWidth;
    private SwipeRefreshLayout pullToRefresh;


    public String keyWord, theme, type;   //父类调用时传递的参数

    public JSONArray jsonArray; //存放请求回来的json字符串

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // activity must be assigned first, because countSizeOfItem reaches the window manager
        // through it.
        countSizeOfItem();
        jsonArray = new JSONArray();
        currentPage = 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewWF = inflater.inflate(R.layout.fragment_waterflow, null);

        // getSomeView must run before the first request below, because it rewrites keyWord and
        // finds proBar.
        getSomeView();

        waterFlow = (RecyclerView) viewWF.findViewById(R.id.waterFlow);
        // Two spans; MonitorWaterFlow's lastItem array has one slot per span, so the two must
        // change together.
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        waterFlow.setLayoutManager(mLayoutManager);

        mAdapter = new WaterFlowAdapter(jsonArray);
        waterFlow.setAdapter(mAdapter);
        waterFlow.addOnScrollListener(new MonitorWaterFlow());

        SpacesItemDecoration spacesItemDecoration = new SpacesItemDecoration(5);
        waterFlow.addItemDecoration(spacesItemDecoration);

        if (jsonArray.length() == 0) {  //刚进入此页面,还没有请求回来网络数据
            proBar.setVisibility(View.VISIBLE);
            sendRequestForNet(keyWord, currentPage, 20);
        } else {
            // When the view is rebuilt while the fragment still holds data, the grid is redrawn
            // from jsonArray instead of asking again.
            mAdapter.refreshWaterFlow(jsonArray);
            mAdapter.notifyDataSetChanged();
        }
        return viewWF;
    }

    private void getSomeView() {
        pullToRefresh = (SwipeRefreshLayout) viewWF.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                // Only the field is replaced, so the adapter keeps showing the old array until
                // getDataResponse passes the new one in. proBar stays hidden here because the
                // refresh layout shows its own spinner.
                jsonArray = new JSONArray();
                sendRequestForNet(keyWord, currentPage, 20);
            }
        });

        proBar = (ProgressBar) viewWF.findViewById(R.id.proBar);
        noResult = (TextView) viewWF.findViewById(R.id.noResult);
        backBtn = (ImageView) viewWF.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNavigationView.pop(activity);
            }
        });
        searchText_wf = (TextView) viewWF.findViewById(R.id.theme);

        // Slashes in the keyword become spaces, so "cat/dog" is sent as "cat dog"; the title shows
        // theme, not keyWord.
        if (keyWord != null) keyWord = keyWord.replace('/', ' ');
        searchText_wf.setText(theme);
    }


    private void exitKeyboard() {   //退出软键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchText_wf.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Starts a request for one page through WaterFlow_data, passing this fragment along with type,
     * keyWord and the page number.
     */
    private void sendRequestForNet(String keyWord, int currentPage, int count) {
        Map<String, String> map = new HashMap<>();
        map.put("keyWord", keyWord);
        map.put("page", currentPage + "");
        map.put("count", count + "");

        new WaterFlow_data().request(this, type, keyWord, currentPage);
    }

    /**
     * It touches views, so it must run on the UI thread. After a successful answer with items,
     * currentPage goes from 1 to 2, and the next stop at the grid's end asks for page 2.
     */
    public void getDataResponse(boolean isSuccess) {  //请求网络数据完毕后的响应
        proBar.setVisibility(View.GONE);
        if (pullToRefresh.isRefreshing()) //如果刷新控件处于刷新状态, 将其隐藏
            pullToRefresh.setRefreshing(false);

        if (isSuccess) {
            // Clears any earlier error text before the result is checked.
            noResult.setVisibility(View.GONE);

            if (jsonArray.length() == 0) {
                noResult.setVisibility(View.VISIBLE);
                noResult.setText("无结果，换个词搜索试试！");
            } else {
                currentPage++;
                mAdapter.refreshWaterFlow(jsonArray);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            noResult.setVisibility(View.VISIBLE);
            noResult.setText("网络连接失败，下拉刷新！");
        }
    }


    /**
     * 给RecyclerView的Item填充数据
     */
    class WaterFlowAdapter extends RecyclerView.Adapter<WaterFlowAdapter.MyHolder> {
        private JSONArray imgsInfo;
        private final int FOOTER = 0;
        private final int ITEM = 1;

        public WaterFlowAdapter(JSONArray imgsInfo) {    //构造函数
            this.imgsInfo = imgsInfo;
        }

        /**
         * This only swaps the reference, so callers must call notifyDataSetChanged afterwards, as
         * both uses in this file do.
         */
        public void refreshWaterFlow(JSONArray imgsInfo) {
            this.imgsInfo = imgsInfo;
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView; FIT_XY stretches the thumbnail over the whole cell,
            // and the background colour shows until it loads.
            ImageView img = new ImageView(activity);
            img.setScaleType(ImageView.ScaleType.FIT_XY);   //不保持纵横比
            img.setBackgroundColor(Common1.getAnColor());
            return new MyHolder(img);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            try {
                String thumbUrl;
                JSONObject imgInfo = imgsInfo.getJSONObject(position);
                // imageSize is read as width x height. For "400x600" the ratio is 600/400 = 1.5,
                // so with itemWidth 540 the cell becomes 540 by 810 pixels, sized before the
                // picture arrives.
                String[] tempStr = imgInfo.getString("imageSize").split("x");
                float ratio = ((float) Integer.parseInt(tempStr[1])) / Integer.parseInt(tempStr[0]);    //缩略图的高/宽
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, (int) (itemWidth * ratio));
                holder.imgView.setLayoutParams(layoutParams);
                thumbUrl = imgInfo.getString("thumbUrl");
                // fit() makes Picasso resize the image to the view's measured size, and RGB_565
                // uses two bytes per pixel instead of four.
                Picasso.with(activity).load(thumbUrl).config(Bitmap.Config.RGB_565).fit().into(holder.imgView);
            } catch (JSONException e) {
                // If a key is missing, the image is skipped, but the click handler below is still
                // attached.
                e.printStackTrace();
            }
            holder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(activity, PhotoActivity.class);
                    intent.putExtra("index", position);
                    // The shown list goes through SingleData rather than the intent. index is the
                    // adapter position captured when this item was bound.
                    SingleData.getSingleData().photosInfo = imgsInfo;
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.activity_show, R.anim.activity_exit);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the array last passed to the adapter, not the fragment's current
            // jsonArray.
            return imgsInfo.length();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            ImageView imgView;

            public MyHolder(ImageView imageView) {   //myHolder代表某个Item，
                super(imageView);
                this.imgView = imageView;
            }
        }
    }

    class MonitorWaterFlow extends RecyclerView.OnScrollListener {  //由于StaggeredGridLayoutManager布局管理器的特殊性，无法获取到最后一个Item的位置，所以要进行复杂的判断
        final int[] lastItem = new int[2]; //(由于是瀑布流布局，最后一个显示的Item可能是第一列的，也可能是第二列的，拿到这个数据后，进行比对得到最大的那个值)

        //StaggeredGridLayoutManager.findLastVisibleItemPositions(int[] iArr)-->x.findLastVisibleItemPositions(coordinate)的作用是将最后显示的Item的位置信息对应存入coordinate[],即coordinate[0]的值为第一列最后Item的位置信息）

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // More is loaded only once scrolling stops and the furthest visible item is the last
            // one in the adapter, and no request is still waiting for its answer (proBar shown).
            if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()
                    && proBar.getVisibility() != View.VISIBLE) {
                System.out.println("下拉刷新");
                proBar.setVisibility(View.VISIBLE);  //显示正在请求更多内容的进度条
                sendRequestForNet(keyWord, currentPage, 20);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //当前页最后一条VISIBLE item position
            mLayoutManager.findLastVisibleItemPositions(lastItem);
            // The larger column value is kept; for [18, 19] it is 19, which with 20 items meets
            // the last-item test in onScrollStateChanged.
            lastVisibleItem = lastItem[0] > lastItem[1] ? lastItem[0] : lastItem[1];
        }
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Values are in pixels (5 here) and are applied to each item's left, right and bottom;
         * only adapter position 0 also gets top space.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
        }
    }

    private void countSizeOfItem() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        // Integer division: a 1080-pixel-wide screen gives 540, and so does a 1081-pixel one.
        itemWidth = width / 2;
    }

}
