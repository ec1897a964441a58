/*
 * Displays one story as a single-column list: a header row with the story's id, date, title,
 * caption and image count, followed by one row per entry of the story's image list. show copies
 * the fields from a Story_model, keeps the Story_fgm and refreshes the adapter, which maps row n
 * (n ≥ 1) to image n - 1. Image rows are sized from their stored dimensions, load their thumbnail
 * through Picasso and open the single-picture view when tapped. Scrolling to the end asks the
 * fragment for more data.
 */
package com.welvitra.welvitra.core.News.Story;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.common.Utility;
import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All four constructors call init, so the RecyclerView exists however the view is created.
 */
public class Style1_V extends RelativeLayout{

    private RecyclerView mRecyclerView;

    private GridLayoutManager mGridLayoutManager;

    private ProgressBar mProssBar;

    private Style1Adapter mAdapter;

    private int mPage;  //分页

    private JSONArray mImgList;

    private String mStoryId;

    private String mStoryDate;

    private String mStoryTitle;

    private String mStoryArticle;

    private int mImgCount;

    /**
     * Set by show; the scroll listener and the row click handlers call into it.
     */
    private Story_fgm mFgm;

    public Style1_V(Context context) {
        super(context);
        init();
    }

    public Style1_V(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Style1_V(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)  //这个版本以上才有style参数
    public Style1_V(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

        mPage = 1; //初始化页

        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setBackgroundColor(0xffeeeeee);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mRecyclerView,layoutParams);

        // A span count of 1 makes the grid behave as a vertical list, so each image row takes the
        // full width of this view.
        mGridLayoutManager = new GridLayoutManager(getContext(),1);
        mAdapter = new Style1Adapter();
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        //设置下拉刷新事件
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPos = mGridLayoutManager.findLastVisibleItemPosition();
                // Fires only when scrolling stops with the last row on screen; e.g. with 10 images
                // there are 11 rows, so the condition holds once row 10 is visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.getItemCount() - 1 <= lastVisibleItemPos) {
                    System.out.println("下拉刷新");
                    mFgm.pullDownRefresh();
                }
            }
        });

    }

    /**
     * 显示
     * @param fgm
     */
    public void show(Story_model model, Story_fgm fgm) {

        mFgm = fgm;

        mImgList = model.storyImageList();
        mStoryId = model.storyId();
        mStoryDate = model.storyDate();
        mStoryTitle = model.storyTitle();
        mStoryArticle = model.storyArticle();
        mImgCount = model.storyImgCount();


        // Rebinds every row, header included, because all rows read the fields just replaced.
        mAdapter.notifyDataSetChanged();

    }

    class Style1Adapter extends RecyclerView.Adapter<Style1Adapter.Style1Holder> {

        public static final int TYPE_HEADER = 0;  //说明是带有Header的
        public static final int TYPE_NORMAL = 1;

        @Override
        public Style1Adapter.Style1Holder onCreateViewHolder(ViewGroup parent, int viewType) {

            View headerView = View.inflate(getContext(), R.layout.story_style_header, null);

            if(viewType == TYPE_HEADER) {

                return new Style1Holder(headerView,viewType);
            }

            View view = View.inflate(getContext(), R.layout.story_style1_item, null);

            return new Style1Holder(view,viewType);
        }


        @Override
        public void onBindViewHolder(final Style1Adapter.Style1Holder holder, final int position) {

            // Row 0 is always the header; getItemViewType gives it the header layout, so its
            // holder has the text fields set.
            if(position == 0) {     //第一个，就直接设置text

                holder.storyId.setText("编号:" + mStoryId);
                holder.storyDate.setText("时间:" + Common1.getStrTime(mStoryDate,2));
                holder.storyTitle.setText(mStoryTitle);

                // The literal text null is treated as no caption, and an empty caption collapses
                // to a single line.
                String caption = mStoryArticle.equals("null") ? "" : mStoryArticle;

                if(caption.equals("")){
                    holder.storyCaption.setLines(1);
                }

                holder.storyCaption.setText(caption);

                holder.imgCount.setText("图片数量:" + mImgCount);

            }else {

                // Image rows index the list at position - 1 to skip the header row.
                String imgUrl = getImgUrl(mImgList, position);

                Picasso.with(getContext())
                        .load(imgUrl)
                        .into(holder.imgView);

                holder.imgView.setBackgroundColor(0xff88aa6b);

                // Sizing the view from its stored dimensions reserves its height before the image
                // arrives.
                setImgViewHeight(holder,mImgList,position);

                // Stores the image index (position - 1) on the row, so a recycled row's click
                // handler reads the index of whatever the row currently shows.
                holder.itemView.setTag(position-1);
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFgm.pushSinglePic(mImgList,(Integer)v.getTag());
                    }
                });

                holder.textView.setText(getImgCaption(mImgList,position));

            }

        }

        @Override
        public int getItemCount() {

            // One extra row for the header; while no list is set, not even the header is shown.
            return mImgList == null ? 0 : mImgList.length() + 1;
        }

        class Style1Holder extends RecyclerView.ViewHolder {

            ImageView imgView;
            TextView textView;

            /**
             * Header fields stay null in image-row holders and image fields stay null in header
             * holders, so each holder may only be used for its own view type.
             */
            TextView storyId = null;
            TextView storyDate = null;
            TextView  storyTitle = null;
            TextView storyCaption = null;
            TextView imgCount = null;

            public Style1Holder(View view, int viewType) {
                super(view);

                if(viewType == TYPE_HEADER){

                     storyId = (TextView) view.findViewById(R.id.storyId);
                     storyDate = (TextView) view.findViewById(R.id.storyDate);
                     storyTitle = (TextView) view.findViewById(R.id.storyTitle);
                     storyCaption = (TextView) view.findViewById(R.id.storyCaption);
                     imgCount = (TextView) view.findViewById(R.id.imgCount);

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            AlertDialog dialog = builder.create();
                            View view = View.inflate(getContext(), R.layout.scroll_textview,null);
                            // Dialog width is this view's width minus 20dp and its height is width
                            // / 0.618, so it is taller than wide; e.g. 680px wide gives about
                            // 1100px high.
                            float width = getWidth() - Utility.dip2px(getContext(),20);
                            view.setLayoutParams(new ViewGroup.LayoutParams((int)width,(int)(width / 0.618f )));
                            TextView title = (TextView) view.findViewById(R.id.title);
                            TextView caption = (TextView) view.findViewById(R.id.caption);

                            title.setText(mStoryTitle);
                            caption.setText(mStoryArticle);

                            dialog.setView(view);
                            dialog.show();
                        }
                    });

                }else{

                    imgView = (ImageView) view.findViewById(R.id.imgView);
                    textView = (TextView) view.findViewById(R.id.textView);
                }

            }
        }

        //设置图片的高度
        private void setImgViewHeight(Style1Holder holder,JSONArray jsonarray,int position ) {

            try {

                // imageSize is stored as width x height; e.g. 800x600 gives a ratio of 0.75 and,
                // at a view width of 1080px, a height of 810px.
                JSONObject imgJob = jsonarray.getJSONObject(position-1);
                String imgSize = imgJob.getString("imageSize");

                String[] size = imgSize.split("x");
                //先由宽度计算出高度
                float whRatio = Integer.parseInt(size[1]) / (float)Integer.parseInt(size[0]);
                // getWidth resolves to this Style1_V, so rows match the list's width; before
                // layout it returns 0.
                int width = getWidth();
                int height = (int)(width * whRatio);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,height);
                holder.imgView.setLayoutParams(params);

            } catch (JSONException e) {
                // A missing imageSize leaves the view's earlier layout params in place, including
                // those from a recycled row.
                e.printStackTrace();
            }

        }

        private String getImgUrl(JSONArray jsonarray, int position){

            String imgUrl = null;

            try {
                // Uses the same URL rule as the full-screen page: imgs/ paths are taken as they
                // are, and others get an imageSource/imgs/ prefix.
                JSONObject job  = jsonarray.getJSONObject(position-1);

                String imageFile = job.getString("imageFile");

                String thumbUrl = "";

                if(imageFile.startsWith("imgs/")){
                    thumbUrl = imageFile;
                }else {

                    String imageSource = job.getString("imageSource");
                    thumbUrl = imageSource + "/imgs/" + imageFile;
                }

                imgUrl = "http://pictures.photo-site.example/thumbs/" + thumbUrl;
            }catch (JSONException e){

                // A missing key yields no URL, for which the loader shows nothing.
                return null;
            }

            return imgUrl;

        }

        private String getImgCaption(JSONArray jsonarray, int position){

            try {
                JSONObject job  = jsonarray.getJSONObject(position-1);
                String caption = job.getString("caption");

                // The caption passes through Common1.HtmlText before display; a missing caption
                // shows as empty text.
                caption = Common1.HtmlText(caption); //html标记区分

                return caption;
            }catch (JSONException e){

                return "";
            }
        }

        /**
         *
         * @param position  第一页，是一个带变量的header
         */
        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header, which matches the position - 1 offset used in every
            // image lookup.
            return position == 0 ? TYPE_HEADER : TYPE_NORMAL;
        }


    }
}
