/*
 * Shows the photos of one favorite folder in a two-column staggered grid. The folder's rid and
 * name come in the intent; FavoriteContentData fetches the photo list and calls back here, after
 * which the adapter sizes each cell from the photo's stated dimensions and loads the image with
 * Picasso. Tapping a photo puts the whole list in SingleData and opens Photo1Activity at that
 * index.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQCallBack;
import com.welvitra.common.SingleData;
import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteContentActivity extends Activity implements DQCallBack {
	
	private RecyclerView mRecyclerView;
	private FavoriteContentAdapter mAdapter;
	private FavoriteContentData mData;
	private int mItemWidth;
	private ProgressBar mProgressBar;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favoritecontent);
		
		Intent intent = getIntent();
		// A missing rid defaults to 0, which is still sent as the folder id.
		int rid = intent.getIntExtra("rid", 0);
		String title = intent.getStringExtra("name");
		// Empty titles and the literal text "null" fall back to the placeholder title.
		if (title.isEmpty() || title.equals("null")) {
			title = "未命名";
		}
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(title);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		// Computed before the adapter is attached, because every bind uses mItemWidth.
		mItemWidth = countSizeOfItem();
		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(sglm);
		mAdapter = new FavoriteContentAdapter();
		mRecyclerView.setAdapter(mAdapter);
		// Adds 5 px at the left, right and bottom of each cell, and at the top for the first item
		// only.
		SpacesItemDecoration spacesItemDecoration  = new SpacesItemDecoration (5);
		mRecyclerView.addItemDecoration(spacesItemDecoration);
		
		/**
		 * 请求收藏夹内部数据
		 */
		mData = new FavoriteContentData();
		mData.requestPicOfFavorite(this, rid, this);
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	public void backBtnSelected(View view){
		finish();
	}
	
	@Override
	public void callBack(int errorMsg) {
		mProgressBar.setVisibility(View.GONE);
		if (errorMsg == 0) {//请求数据成功
			mAdapter.notifyDataSetChanged();
			// An empty folder hides the grid entirely rather than showing an empty list.
			if (mData.mJson.length() == 0) {
				mRecyclerView.setVisibility(View.GONE);
			}else {
				mRecyclerView.setVisibility(View.VISIBLE);
			}
		} else {
			Toast.makeText(this, "网络连接出错", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 计算图片的宽度
	 */
	private int countSizeOfItem(){
		/** 获得屏幕宽度，能容纳2个图片 **/
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Splits the screen width between two columns after reserving 15 px; for a 1080 px wide
		// display this gives (1080 - 15) / 2 = 532.
		return (size.x - 15) / 2;
	}

	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		 
	    private int space;
	 
	    public SpacesItemDecoration(int space) {
	        this.space = space;
	    }
	 
	    @Override
	    public void getItemOffsets(Rect outRect, View view, 
	     RecyclerView parent, RecyclerView.State state) {
	        outRect.left = space;
	        outRect.right = space;
	        outRect.bottom = space;
	 
	        // Add top margin only for the first item to avoid double space between items
	        if(parent.getChildAdapterPosition(view) == 0) {
	            outRect.top = space;
	        }
	    }
	}
	
	class FavoriteContentAdapter extends RecyclerView.Adapter<FavoriteContentAdapter.FavoriteContentHolder> {

		@Override
		public FavoriteContentHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			ImageView img = new ImageView(FavoriteContentActivity.this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The color from Common1.getAnColor shows as the cell's background until Picasso fills
			// the view.
			img.setBackgroundColor(Common1.getAnColor());
			return new FavoriteContentHolder(img);
		}

		@Override
		public void onBindViewHolder(FavoriteContentHolder holder,
				final int index) {
			try {
				JSONObject photoInfo = mData.mJson.getJSONObject(index);
				String imgSize = photoInfo.getString("imageSize");
				String[] xy = imgSize.split("x");
				// Height follows the aspect ratio of imageSize given as width x height: for
				// "600x800" the rate is 800 / 600 ≈ 1.333, so a 532 px cell gets height 709.
				float rate = (float) Integer.parseInt(xy[1]) / Integer.parseInt(xy[0]);
				int height = (int)(mItemWidth * rate);
				holder.imgView.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, height));
				String imageUrl = photoInfo.getString("imageUrl");
				// fit() resizes the download to the view's fixed size set just above.
				Picasso.with(FavoriteContentActivity.this).load(imageUrl).fit().into(holder.imgView);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The click listener is set even if parsing failed, and opens the viewer at this
			// adapter index into the shared array.
			holder.imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(FavoriteContentActivity.this, Photo1Activity.class);
					intent.putExtra("index", index);
					SingleData.getSingleData().photosInfo = mData.mJson;
					startActivity(intent);
					// Custom enter and exit animations replace the default transition.
					FavoriteContentActivity.this.overridePendingTransition(R.anim.activity_show, R.anim.activity_exit);
				}
			});
		}

		@Override
		public int getItemCount() {
			return mData.mJson.length();
		}
		
		public class FavoriteContentHolder extends RecyclerView.ViewHolder{

			ImageView imgView;
			
			public FavoriteContentHolder(ImageView imgView) {
				super(imgView);
				this.imgView = imgView;
			}
			
		}

	}
}
