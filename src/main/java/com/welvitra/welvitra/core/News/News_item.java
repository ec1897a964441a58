/*
 * Shows one pager page: a two-column grid of story cards for one topic, with pull-to-refresh and
 * loading of further pages when the grid is scrolled to its end. Each item owns a NewsItem_model.
 * reloadData, the refresh handler and the scroll listener each ask it for a page, and the model
 * calls back into didMakeModel. That callback appends the page's stories to mDatas and refreshes
 * the grid. mPage tracks the latest page requested, and the progress bar's visibility also works
 * as the pending-request flag that the scroll listener checks. A tapped thumbnail asks News_fgm to
 * open that story.
 */
package com.welvitra.welvitra.core.News;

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

public class News_item extends RelativeLayout{
	private final RecyclerView mRecyclerView;
	private final ItemAdapter mAdapter;
	private final GridLayoutManager mGridLayoutManager;
	private final ProgressBar mProgressBar;
	private final SwipeRefreshLayout mPullToRefresh;
	/**
	 * Holds the stories of every page loaded so far. A refresh replaces it with an empty array,
	 * and each success appends to it.
	 */
	private JSONArray mDatas;
	private int mIndex;
	/**
	 * Holds the 1-based number of the latest page requested; didMakeModel steps it back when that
	 * request fails.
	 */
	private int mPage;
	private News_fgm mFgm;
	private NewsItem_model mModel;
	
	public News_item(Context context) {
		super(context);
		// These defaults stay in place until reloadData sets the real tab index.
		mIndex = 0;
		mPage = 1;
        mDatas = new JSONArray();
        View sview = View.inflate(getContext(), R.layout.item_news_topic, null);
        addView(sview);
        mProgressBar = (ProgressBar)sview.findViewById(R.id.progressBar);
		mRecyclerView = (RecyclerView)sview.findViewById(R.id.recyclerView);
		this.mModel = new NewsItem_model();
        mAdapter = new ItemAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The grid shows two cards per row, which matches the half-width images that ItemHolder
        // sizes.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				int itemPosition = mGridLayoutManager.findLastVisibleItemPosition();
				// The next page is requested when scrolling stops with the last item visible, unless a
				// request is still pending. With 12 items, a last visible position of 11 triggers it.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && mAdapter.getItemCount() - 1 <= itemPosition && mProgressBar.getVisibility() != VISIBLE) {
					// The counter is raised before the call so that the model gets the next page;
					// after page 1 has loaded, this asks for page 2.
					mPage++;
					mProgressBar.setVisibility(VISIBLE);
					mModel.makeModel(mIndex, mPage, News_item.this);
				}
			}
		});

        mPullToRefresh = (SwipeRefreshLayout)sview.findViewById(R.id.pullToRefresh);
        mPullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mProgressBar.setVisibility(VISIBLE);

                // The list is emptied before the request, so the grid clears at once and
                // didMakeModel then fills it starting from page 1.
                mDatas = new JSONArray();
                mAdapter.notifyDataSetChanged();
                mPage = 1;
                mModel.makeModel(mIndex, mPage, News_item.this);
            }
        });
	}
	
	public void reloadData(int index, News_fgm fgm){
        mFgm = fgm;
        mPage = 1;
        mIndex = index;
        // A fetch happens only if this item's model has never received a page.
        if (mModel.mTopicStorys == null) {
            this.mModel.makeModel(index, mPage, this);
            // The visible bar also keeps the scroll listener from starting an overlapping request.
            mProgressBar.setVisibility(VISIBLE);
        }
    }
	
	/**
	 * Callback from NewsItem_model. Both loading indicators are cleared for every outcome before
	 * the state is handled, and a failed page is asked for again by the next request.
	 */
	public void didMakeModel(int aState){
		mProgressBar.setVisibility(View.GONE);
		// For example, a failed load of page 3 sets mPage back to 2, so the next scroll to the end
		// asks for page 3 again.
		if (aState != NewsItem_model.REQUEST_STATE_SUC) mPage--;
        if (mPullToRefresh.isRefreshing()) {
            mPullToRefresh.setRefreshing(false);
        }
		switch (aState) {
		case NewsItem_model.REQUEST_STATE_DATAERROR: 
			Toast.makeText(this.getContext(), "数据解析错误", Toast.LENGTH_SHORT).show();
			break;
		case NewsItem_model.REQUEST_STATE_NETERROR: 
			Toast.makeText(this.getContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			break;
		case NewsItem_model.REQUEST_STATE_SUC: 
			try {
				// The stories are appended rather than replaced, so the grid grows page by page in
				// arrival order.
				for (int sI = 0; sI < this.mModel.mTopicStorys.length(); sI++) {
					mDatas.put(this.mModel.mTopicStorys.getJSONObject(sI));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			this.mAdapter.notifyDataSetChanged();
			break;
		default: break;
		}
	}
	
	class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder>{
		@Override
		public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = View.inflate(getContext(), R.layout.story_item, null);
			return new ItemHolder(view, viewGroup);
		}

		@Override
		public void onBindViewHolder(ItemHolder itemHolder, int i) {
			if (mDatas != null)
				this.processData(i, itemHolder);
		}

		@Override
		public int getItemCount() {
			if (mDatas == null)
				return 0;
			return mDatas.length();
		}

		private void processData(int aI, ItemHolder aItemHolder){
			try {
                // If any field below is missing, a JSONException skips the rest of the block, and
                // the card keeps whatever it showed from its last binding.
                final JSONObject item = mDatas.getJSONObject(aI);
                String title = item.getString("title");
                title = Common1.HtmlText(title);
                String inputTime = item.getString("inputTime");
                inputTime = Common1.getStrTime(inputTime, 1);
                String imgCount = item.getString("imageCount");

                JSONObject indexImage = item.getJSONObject("indexImage");
                String imgPath = indexImage.getString("imageFile");
                // A path without the "imgs/" prefix is placed under the item's imageSource; for
                // example, "a/b.jpg" with source "x" becomes "x/imgs/a/b.jpg".
                if (!imgPath.startsWith("imgs/")) {
                    imgPath = indexImage.getString("imageSource") + "/" + "imgs/" + imgPath;
                }
                // thumbnail file name: "s" inserted before the 4-char extension
                String imgPathNoExt = imgPath.substring(0, imgPath.length() - 4);
                imgPath = imgPathNoExt + "s" + imgPath.substring(imgPath.length() - 4);
                // For example, "imgs/p1.jpg" turns into "imgs/p1s.jpg" and is then placed under
                // the thumbs host.
                imgPath = "http://pictures.news-service.example/thumbs/" + imgPath;

                aItemHolder.title.setText(title);
                Picasso.with(getContext()).load(imgPath).into(aItemHolder.imgView);
                aItemHolder.date.setText(inputTime + " (" + imgCount + "张)");
                // A new listener is attached on each bind and captures this item, so a recycled
                // card opens the story it currently shows.
                aItemHolder.imgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String sId = item.getString("storyId");
                            // mFgm is set in reloadData, which News_fgm calls before any card is
                            // bound.
                            mFgm.transitionStory(sId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

        class ItemHolder extends RecyclerView.ViewHolder{
            private final ImageView imgView;
            private final TextView title;
            private final TextView date;

            public ItemHolder(View itemView, ViewGroup viewGroup) {
                super(itemView);

                this.title = (TextView) itemView.findViewById(R.id.title);

                this.imgView = (ImageView) itemView.findViewById(R.id.imgView);
                // The image is half the parent's current width, with height 0.618 of that width;
                // for example, a 1080-pixel-wide grid gives 540 by 333.
                int imgWidth = (int) (viewGroup.getWidth() * 0.5f);
                int imgHeight = (int) (imgWidth * 0.618f);
                RelativeLayout.LayoutParams imgLP = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
                this.imgView.setLayoutParams(imgLP);

                this.date = (TextView) itemView.findViewById(R.id.date);
            }
        }
    }
}
