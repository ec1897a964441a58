/*
 * Lists the user's favorite folders and lets the user add one. Both requests go through a shared
 * FavoriteData and report back to this activity's callBack, which reads mSignRequest to know
 * whether the answer belongs to a folder-list fetch or a folder-name submission; that field must
 * be set before each request is made. A successful submission triggers a fresh list fetch, and
 * tapping a folder opens FavoriteContentActivity with its rid and name.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.DQView.DQCallBack;
import com.welvitra.welvitra.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends Activity implements DQCallBack {

	private ProgressBar mProgressBar;
	private RecyclerView mRecyclerView;
	private FavoriterAdapter mAdapter;
	private FavoriteData mData;
	private int mSignRequest;//用来注明不同的请求，0为请求收藏夹数据，1为提交收藏夹名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		mAdapter = new FavoriterAdapter();
		mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerView.setAdapter(mAdapter);
		
		/**
		 * 请求收藏夹数据
		 */
		mData = new FavoriteData();
		// Set before the request so that callBack routes the answer to getFavorites.
		mSignRequest = 0;
		mData.requestFavoriteData(this);
	}
	
	@Override
	public void callBack(int errorMsg) {
		// Hides the spinner for any answer, success or failure, before dispatching on the pending
		// request kind.
		mProgressBar.setVisibility(View.GONE);
		switch (mSignRequest) {
		case 0:
			getFavorites(errorMsg);
			break;
		case 1:
			commitFavoriteName(errorMsg);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取收藏夹回调
	 * @param errorMsg
	 */
	public void getFavorites(int errorMsg){
		if (errorMsg == 0) {//成功
			// The adapter reads mData.mJson directly, and the fetch has replaced that array, so a
			// full refresh is needed.
			mAdapter.notifyDataSetChanged();
		}else {
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 提交收藏夹名称回调
	 * @param errorMsg
	 */
	public void commitFavoriteName(int errorMsg){
		if (errorMsg == 0) {//成功
			/**
			 * 重新请求收藏夹数据
			 */
			Toast.makeText(this, "添加文件夹成功", Toast.LENGTH_SHORT).show();
			mProgressBar.setVisibility(View.VISIBLE);
			// Switch back to list mode before re-fetching, otherwise the next answer would again
			// be handled as a submission.
			mSignRequest = 0;
			mData.requestFavoriteData(this);
		}else {
			Toast.makeText(this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
	}
		
	/**
	 * 返回按钮
	 * @param view
	 */
	public void btnBack (View view) {
		finish();
	}
	
	/**
	 * 添加收藏夹
	 * @param view
	 */
	public void addFavorite (View view) {
		System.out.println("请添加文件夹");
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View itemView = View.inflate(this, R.layout.alert_addfavorite, null);
		final EditText name = (EditText)itemView.findViewById(R.id.tv);
		Button cancelBtn = (Button)itemView.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		Button addBtn = (Button)itemView.findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String categoryName = name.getText().toString();
				if (categoryName.isEmpty()) {//名称为空不作处理
					return;
				}
				// Only the folders currently loaded in mData.mJson are checked; a match shows a
				// toast there and leaves the dialog open.
				if (examineRepetition(categoryName)) {// 名称已存在，完事
					return;
				}
				mProgressBar.setVisibility(View.VISIBLE);
				// Marks the pending answer as a submission before committing; the dialog closes
				// only after a non-empty, new name has been sent.
				mSignRequest = 1;
				mData.commitFavoriteData(FavoriteActivity.this, categoryName);
				dialog.dismiss();
			}
		});
		dialog.setView(itemView);
		dialog.show();
	}

	/**
	 * 检验是否有重复的名称
	 * @param categoryName
	 * @return
	 */
	public boolean examineRepetition(String categoryName){
		// Exact, case-sensitive match on each entry's name; an entry that fails to parse is logged
		// and skipped rather than ending the scan.
		for (int i = 0; i < mData.mJson.length(); i++) {
			try {
				JSONObject json = mData.mJson.getJSONObject(i);
				if (json.getString("name").equals(categoryName)) {
					Toast.makeText(this, categoryName + "已存在", Toast.LENGTH_SHORT).show();
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	class FavoriterAdapter extends RecyclerView.Adapter<FavoriterAdapter.FavoriterHolder> {

		@Override
		public FavoriterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = View.inflate(FavoriteActivity.this, R.layout.item_favorite, null);
			return new FavoriterHolder(itemView);
		}

		@Override
		public void onBindViewHolder(FavoriterHolder holder, final int position) {
			try {
				JSONObject json = mData.mJson.getJSONObject(position);
				String name = json.getString("name");
				// Empty names and the literal text "null" are shown as the placeholder label.
				if (name.isEmpty() || name.equals("null")) {
					name = "未命名";
				}
				holder.tv.setText(name);
				// The click handler re-reads the entry at this position when clicked, so it sends
				// the rid and raw name, not the placeholder label.
				holder.tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						try {
							JSONObject json = mData.mJson.getJSONObject(position);
							int rid = json.getInt("rid");
							String name = json.getString("name");
							Intent intent = new Intent(FavoriteActivity.this, FavoriteContentActivity.class);
							intent.putExtra("rid", rid);
							intent.putExtra("name", name);
							startActivity(intent);
						} catch (JSONException e) {
							Toast.makeText(FavoriteActivity.this, "数据解析出错", Toast.LENGTH_SHORT).show();
						}	
					}
				});
			} catch (JSONException e) {
				Toast.makeText(FavoriteActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public int getItemCount() {
			// Item count follows the current array, which is empty until the first fetch succeeds.
			return mData.mJson.length();
		}
		
		class FavoriterHolder extends RecyclerView.ViewHolder{

			TextView tv;
			public FavoriterHolder(View itemView) {
				super(itemView);
				tv = (TextView)itemView.findViewById(R.id.favoritename);
			}
			
		}
		
	}
	
}
