/*
 * Shows a story as a three-column grid. The first row is a full-width header with the story
 * number, time, title, caption and image count. The rest are thumbnails in page order. show copies
 * the header values and the model's image list into fields, and the adapter draws from them.
 * Stopping a scroll with the final cell visible asks the owning Story_fgm for the next page.
 * Tapping a thumbnail opens it through Story_fgm.pushSinglePic. Tapping the header opens a dialog
 * with the full title and article.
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

public class Style0_V extends RelativeLayout {

    /**
     * Set by show; null until then, which is why the scroll listener checks it.
     */
    private Story_fgm mFgm;

    private RecyclerView mRecyclerView;
    private Style0Adapter mAdapter;
    private GridLayoutManager mGridLayoutManager;

    private ProgressBar mProssBar;
    private int mPage;

    private String mStoryId;
    private String mStoryDate;
    private String mStoryTitle;
    private String mStoryArticle;
    private JSONArray mImgList;
    private int mImgCount;

    public Style0_V(Context context){
        super(context);
        init();
    }
    public Style0_V(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }
    public Style0_V(Context context, AttributeSet attributeSet, int defStyleAttr){
        super(context, attributeSet, defStyleAttr);
        init();
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Style0_V(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes){
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        mPage = 1;
        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setBackgroundColor(0xffeeeeee);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(mRecyclerView, lp);

        // Three columns; the span lookup in the adapter gives the header all three.
        mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        mAdapter = new Style0Adapter();
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // The layout manager is set before the adapter, so onAttachedToRecyclerView finds the
        // GridLayoutManager and installs the header span.
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: with 12 images the adapter has 13 items, so a refresh is asked for when
                // position 12 is visible as scrolling stops.
                int lastVisibleItemPos = mGridLayoutManager.findLastVisibleItemPosition();

                // A refresh is requested only when scrolling stops with the final image on screen;
                // pullDownRefresh itself ignores the call once all images are loaded.
                if ((newState == RecyclerView.SCROLL_STATE_IDLE) && ((mAdapter.getItemCount()-1) <= lastVisibleItemPos)) {
                    System.out.println("上--拉刷新");
                    if(mFgm != null) mFgm.pullDownRefresh();
                }
            }
        });
    }

    /**
     * Keeps the model's own image list, so later pages appended by the model appear after the next
     * call to this method.
     */
    public void show(Story_model model, Story_fgm delegate){
        mFgm = delegate;
        mImgList = model.storyImageList();
        mStoryId = model.storyId();
        mStoryDate = model.storyDate();
        mStoryTitle = model.storyTitle();
        mStoryArticle = model.storyArticle();
        mImgCount = model.storyImgCount();
        mAdapter.notifyDataSetChanged();
    }

    class Style0Adapter extends RecyclerView.Adapter<Style0Adapter.Style0Holder> {

        public static final int TYPE_HEADER = 0;  //说明是带有Header的
        public static final int TYPE_NORMAL = 1; //  普通的图片条目

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_NORMAL;
        }

        @Override
        public Style0Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header layout is inflated on every call but used only for the header type.
            View view = View.inflate(getContext(), R.layout.story_style_header, null);
            if(viewType == TYPE_HEADER){
                return new Style0Holder(view, viewType);
            }else {
                return new Style0Holder(new ImageView(getContext()), viewType);
            }
        }

        @Override
        public void onBindViewHolder(Style0Holder holder, int position) {
            if(position == 0){
                holder.storyId.setText("编号:" + mStoryId);
                holder.storyDate.setText("时间:" + Common1.getStrTime(mStoryDate,2));
                holder.storyTitle.setText(mStoryTitle);
                // The literal text "null" counts as no caption, and an empty caption is limited to
                // one line.
                String caption = (!mStoryArticle.equals("null"))?mStoryArticle:"";
                if(caption.equals("")){
                    holder.storyCaption.setLines(1);
                }
                holder.storyCaption.setText(caption);
                holder.imgCount.setText("图片数量:" + mImgCount);
            }else {
                // The header takes position 0, so position 4 shows mImgList entry 3.
                final int index = position-1;
                String url = getImgUrl(mImgList, index);
                if(holder != null){
                    Picasso.with(getContext()).load(url).into(holder.imgView);
                    holder.imgView.setBackgroundColor(0xff88aa6b);
                    // The index is kept on the view, so the click listener reads it from the
                    // tapped view.
                    holder.itemView.setTag(index);
                    holder.itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFgm.pushSinglePic(mImgList, (Integer) v.getTag());
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount() {
            // No header either while show has not been called; otherwise one row more than the
            // image count, for example 12 images give 13 items.
            return (mImgList == null)?0:mImgList.length()+1;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header spans all three columns; each image takes one.
                        return (position == 0)?3:1;
                    }
                });
            }
        }

        /**
         * An imageFile already starting with "imgs/" is used as is; otherwise imageSource and
         * "/imgs/" are put before it. Example: imageFile "a.jpg" with imageSource "s1" becomes the
         * thumbnail base plus "s1/imgs/a.jpg".
         */
        private String getImgUrl(JSONArray list, int index){
            String url = "";
            try {
                JSONObject obj = list.getJSONObject(index);

                url = obj.getString("imageFile");

                if(!url.startsWith("imgs/")){
                    String dir = obj.getString("imageSource");
                    url = dir + "/imgs/" + url;
                }

                url = "http://images.photoservice.example/thumbs/" + url;

            } catch (JSONException e) {
                // Any missing key yields no URL, and the loader leaves this cell empty.
                url = null;
            }

            return url;
        }

        class Style0Holder extends RecyclerView.ViewHolder{

            TextView storyId = null;
            TextView storyDate = null;
            TextView storyTitle = null;
            TextView storyCaption = null;
            TextView imgCount = null;

            public ImageView imgView;

            public Style0Holder(View view, int type){
                super(view);

                if(type == TYPE_HEADER){
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                            View txtView = View.inflate(getContext(), R.layout.scroll_textview, null);
                            // Example: a 1080 px wide view at density 3 loses 60 px, giving a 1020
                            // px wide dialog body that is 1020/0.618, about 1650 px, tall.
                            float width = Style0_V.this.getWidth()-Utility.dip2px(getContext(),20);
                            float height = width/0.618f;
                            txtView.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
                            TextView title = (TextView) txtView.findViewById(R.id.title);
                            TextView caption = (TextView) txtView.findViewById(R.id.caption);
                            title.setText(mStoryTitle);
                            caption.setText(mStoryArticle);
                            dialog.setView(txtView);
                            dialog.show();
                        }
                    });
                    storyId = (TextView) view.findViewById(R.id.storyId);
                    storyDate = (TextView) view.findViewById(R.id.storyDate);
                    storyTitle = (TextView) view.findViewById(R.id.storyTitle);
                    storyCaption = (TextView) view.findViewById(R.id.storyCaption);
                    imgCount = (TextView) view.findViewById(R.id.imgCount);
                }else {
                    imgView = (ImageView) view;
                    // Example: a 1080 px wide grid gives cells 357 px wide and 357/0.618, about
                    // 577 px, tall, each with 2.5 dp margins on all sides.
                    int viewWidth = mRecyclerView.getWidth()/3-3;
                    RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(viewWidth, (int) (viewWidth/0.618));
                    int margins = Utility.dip2px(getContext(), 2.5f);
                    lp.setMargins(margins,margins,margins,margins);
                    imgView.setLayoutParams(lp);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
            }
        }
    }
}
