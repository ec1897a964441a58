/*
 * Page view that shows one topic's stories in a three-column grid and loads them in pages through
 * a TuijianTopic_model. reloadData starts the first request, reaching the bottom of the grid
 * requests the next page, and pull-to-refresh clears the list and starts again from page 1. Every
 * response comes back through didMakeModel, which appends the new stories to mDatas and refreshes
 * the adapter. While the progress bar is visible, the scroll listener does not send another
 * request.
 */
package com.welvitra.welvitra.core.News.Tuijian;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.Common1;
import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tuijian_item extends RelativeLayout {

    private final SwipeRefreshLayout mPullToRefresh;
    private TuijianTopic_model mModel;
    private final RecyclerView mRecyclerView;
    private final GridLayoutManager mGridLayoutManager;
    private final ItemAdapter mAdapter;
    private final ProgressBar mProgressBar;

    private Tuijian_fgm mFgm;
    private String mTopicId;
    private int mIndex = 0;
    /**
     * Number of the last page requested or loaded. After a failed first load it drops to 0, so the
     * next scroll to the bottom asks for page 1 again.
     */
    private int mPage = 1;
    /**
     * All stories loaded so far, in page order. Successful requests append to it, and only a
     * refresh replaces it.
     */
    private JSONArray mDatas = new JSONArray();

    public Tuijian_item(Context context) {
        super(context);

        View rootView = View.inflate(getContext(), R.layout.item_news_topic, null);
        addView(rootView);

        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        mModel = new TuijianTopic_model();
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Three columns per row, which matches the one-third width that ItemHolder gives each
        // image.
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);

        mRecyclerView.setLayoutManager(mGridLayoutManager);

        //滚动到底部加载刷新
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleIndex = mGridLayoutManager.findLastVisibleItemPosition();

                // This fires when scrolling stops with the last item visible and no request is
                // pending. With no items, findLastVisibleItemPosition returns -1, which also
                // satisfies the test.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.getItemCount() - 1 <= lastVisibleIndex && mProgressBar.getVisibility() != View.VISIBLE) {
                    //滚动到底部了
                    System.out.println("下拉刷新");
                    // mPage advances before the request and goes back in didMakeModel if it fails.
                    mPage++;
                    mProgressBar.setVisibility(View.VISIBLE);
                    mModel.makeTuijianTopicModel(mTopicId, mPage, Tuijian_item.this);
                }
            }
        });

        //下拉刷新，重新请求第一页
        mPullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);
        mPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mProgressBar.setVisibility(View.VISIBLE);
                // The list is emptied at once rather than when the reply arrives. The grid stays
                // blank during the refresh, and a failed refresh leaves it empty.
                mDatas = new JSONArray();
                mAdapter.notifyDataSetChanged();
                mPage = 1;
                mModel.makeTuijianTopicModel(mTopicId, 1, Tuijian_item.this);
            }
        });
    }

    public void reloadData(String topicId, Tuijian_fgm fgm){
        mFgm = fgm;
        mPage = 1;
        mTopicId = topicId;
        // A fresh model has no stories yet, so this request runs the first time. Once a load has
        // succeeded, a later call only updates the topic and fragment.
        if(mModel.mTopicStorys == null) {
            mModel.makeTuijianTopicModel(mTopicId, mPage, this);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void didMakeModel(int state) {
        // The spinners stop for every outcome, including errors, and a failed page is asked for
        // again by the next request.
        mProgressBar.setVisibility(View.GONE);
        // Example: a failed load of page 3 sets mPage back to 2, so the next scroll to the bottom
        // requests page 3 again.
        if(state != TuijianTopic_model.REQUEST_STATE_SUC) mPage--;
        if(mPullToRefresh.isRefreshing()){
            mPullToRefresh.setRefreshing(false);
        }

        switch (state) {
            case TuijianTopic_model.REQUEST_STATE_SUC:
                try {
                    // The model holds only the latest page, so its stories are copied onto the end
                    // of mDatas. A parse error partway through keeps the stories already copied.
                    for(int i=0; i<mModel.mTopicStorys.length(); i++){
                        mDatas.put(mModel.mTopicStorys.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mAdapter.notifyDataSetChanged();
                break;
            case TuijianTopic_model.REQUEST_STATE_NETERROR:
                Toast.makeText(getContext(),"网络连接失败", Toast.LENGTH_SHORT).show();
                break;
            case TuijianTopic_model.REQUEST_STATE_DATAERROR:
                Toast.makeText(getContext(),"数据解析错误", Toast.LENGTH_SHORT).show();
                break;
        }
    }


    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View rootView = View.inflate(getContext(), R.layout.tuijian_item, null);
            return new ItemHolder(rootView, parent);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, final int position) {
            if (mDatas != null) {
                processData(position, holder);
            }
        }

        @Override
        public int getItemCount() {
            if (mDatas == null){
                return 0;
            }else {
                return mDatas.length();
            }
        }

        private void processData(int position, ItemHolder holder) {
            final JSONObject item;
            try {
                item = mDatas.getJSONObject(position);
                String title = item.getString("title");
                String time = item.getString("inputTime");
                Common1.getStrTime(time, 1);
                String imageCount = item.getString("imageCount");
                JSONObject indexImage = item.getJSONObject("indexImage");
                String imgUrl = indexImage.getString("imageFile");

                // Image files not already under imgs/ are prefixed with the item's imageSource
                // followed by /imgs/.
                if(!imgUrl.startsWith("imgs/")){
                    imgUrl = indexImage.getString("imageSource")+"/imgs/"+imgUrl;
                }
                // 缩略图：在扩展名前插入 "s"
                int length = imgUrl.length();
                // The last four characters are taken as the extension, so imgs/a/b.jpg becomes
                // imgs/a/bs.jpg before the thumbnail base is put in front.
                String suffix = imgUrl.substring(length-4);
                suffix = "s"+suffix;
                String imgUrlSmall = imgUrl.substring(0,length-4)+suffix;
                imgUrlSmall = "http://pictures.newsphoto.example/thumbs/"+imgUrlSmall;
                holder.title.setText(title);
                // Picasso loads the thumbnail asynchronously into this holder's image view.
                Picasso.with(getContext()).load(imgUrlSmall).into(holder.imgView);
                holder.count.setText(imageCount + "张 ");
                // The listener is bound again on every bind, so a recycled holder opens the story
                // it now shows. The captured item supplies the storyId when tapped.
                holder.imgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            mFgm.transitionStory(item.getString("storyId"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                // Every JSON read comes before the first setText, so a story missing any key
                // leaves the holder showing whatever it showed before.
                e.printStackTrace();
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final ImageView imgView;
            private final TextView count;

            public ItemHolder(View itemView, final ViewGroup parent) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.title);
                imgView = (ImageView) itemView.findViewById(R.id.imgView);
                // The image is sized from the parent's width: a 1080-pixel grid gives 360 by 640,
                // a 9:16 portrait tile.
                int width = parent.getWidth()/3;
                int height = width*16/9;
                RelativeLayout.LayoutParams laparams = new RelativeLayout.LayoutParams(width, height);
                imgView.setLayoutParams(laparams);
                count = (TextView) itemView.findViewById(R.id.count);
            }
        }
    }

}
