/*
 * Shows a pull-to-refresh list of cards. Each card has an image, a title and a description, read
 * from the JSON objects in findData, which this class only ever creates empty. onCreateView either
 * starts VolleyHttp's find request, passing this fragment, or rebinds the array it already holds.
 * getDataResponse takes the outcome: it clears the progress views, then either rebinds the adapter
 * or shows the error text. Tapping a card posts a tap record and pushes a WebView_fgm onto the
 * navigation view.
 */
package com.welvitra.welvitra.core;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvitra.MyApp;
import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQFgm;
import com.welvitra.common.DQView.DQNavigationView;
import com.welvitra.welvitra.R;
import com.welvitra.http.VolleyHttp;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Find_fgm extends DQFgm {

	private SwipeRefreshLayout mSwipeRefresh;     //下拉刷新控件
	private ProgressBar proBar_fd1;
	private TextView netError;
	private MainActivity activity;
	private RecyclerView rlv_fd;  //主界面列表控件
	private FindAdapter mAdapter; //主界面控件呈现适配器
	/**
	 * Created once per fragment instance in onCreate, so it outlives view recreation. The adapter
	 * is handed this same reference, and getDataResponse re-points the adapter at it in case the
	 * field was replaced.
	 */
	public JSONArray findData;
	// 此fgm对应的导航控件：校验显示、及fragment推进、弹出使用
	public DQNavigationView mNavigationView;
	private RelativeLayout mUserCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取导航控件权限
		mNavigationView = super.mNavigationView;

		findData = new JSONArray();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View findView = initSubViews(inflater);

		System.out.println("发现页面开始了");

		// An empty array means nothing has been shown yet, or the last reply was empty. In that
		// case the spinner is shown and a request is made; otherwise the held rows are rebound
		// without any network call.
		if (findData.length() == 0) {
			//展示数据获取视图
			proBar_fd1.setVisibility(View.VISIBLE);

			//获取发现页数据
			VolleyHttp.getHttp().requestForFind(MyApp.myQueque, this);
		} else {
			mAdapter.refreshData(findData);
			mAdapter.notifyDataSetChanged();
		}

		return findView;
	}

	/**
	 * 初始化、配置此fgm的视图
	 */
	private View initSubViews(LayoutInflater inflater) {
		//获取主界面、子层各控件
		View findView = inflater.inflate(R.layout.fragment2_creater, null);
		mUserCenter = (RelativeLayout) findView.findViewById(R.id.userCenter);
		mUserCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.switchSlideMenu();
			}
		});
		proBar_fd1 = (ProgressBar) findView.findViewById(R.id.proBar_FD1);
		netError = (TextView) findView.findViewById(R.id.netError);

		// Must be set before any click or bind runs, because the user-centre listener and the
		// adapter's onCreateViewHolder and onBindViewHolder read this field when they fire.
		activity = (MainActivity) getActivity();

		rlv_fd = (RecyclerView) findView.findViewById(R.id.rlv_FD);
		rlv_fd.setLayoutManager(new LinearLayoutManager(activity));
		mAdapter = new FindAdapter(findData);
		rlv_fd.setAdapter(mAdapter);

		mSwipeRefresh = (SwipeRefreshLayout) findView.findViewById(R.id.pullToRefresh);
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//获取发现页数据
				VolleyHttp.getHttp().requestForFind(MyApp.myQueque, Find_fgm.this);
			}
		});

		return findView;
	}

	/**
	 * 获取数据
	 */
	public void getDataResponse(boolean dataStatus) {
		// Both status views are hidden first so each outcome starts clean; the error text comes
		// back only when dataStatus is false.
		proBar_fd1.setVisibility(View.GONE);
		netError.setVisibility(View.GONE);

		// Only a swipe-triggered request leaves the refresh spinner running; the first load uses
		// the progress bar instead.
		if (mSwipeRefresh.isRefreshing()) {
			mSwipeRefresh.setRefreshing(false);
		}
		if (dataStatus) {

			mAdapter.refreshData(findData);
			mAdapter.notifyDataSetChanged();
		} else {
			netError.setVisibility(View.VISIBLE);
		}
	}

	/////////////////////////  主界面 RecyclerView配置、适配器  //////////////////////////////////
	class FindAdapter extends RecyclerView.Adapter<FindAdapter.Myholder_FD> {
		/**
		 * Must be non-null, since getItemCount calls length() on it directly.
		 */
		private JSONArray themeInfo;

		//数据刷新重新指向
		public void refreshData(JSONArray themeInfo) {
			this.themeInfo = themeInfo;
		}

		public FindAdapter(JSONArray themeInfo) {
			this.themeInfo = themeInfo;
		}

		@Override
		public Myholder_FD onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(activity, R.layout.item_createrfind, null);

			Myholder_FD vh = new Myholder_FD(view);
			return vh;
		}

		@Override
		public void onBindViewHolder(Myholder_FD holder, int position) {
			try {
				JSONObject jobj = themeInfo.getJSONObject(position);

				final String imgUrl = jobj.getString("indexImage");
				final String title = jobj.getString("title");
				final String des = jobj.getString("description");
				final String linkUrl = jobj.getString("linkUrl");

				// The image box is full screen width and half as tall; for example, a 1080 px
				// screen gives 1080 × 540, and Picasso resizes the download to that same size
				// while skipping its memory cache for both lookup and storage.
				int upperViewWidth = Common1.getScrWidth(activity);

				holder.imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imgView.setLayoutParams(new LinearLayout.LayoutParams(upperViewWidth, (int) (upperViewWidth * 0.5f)));

				//对ImageView进行内存、硬盘空间磁盘策略
				Picasso.with(activity)
						.load(imgUrl)
						.resize(Common1.getScrWidth(activity), (int) (Common1.getScrWidth(activity)*0.5))
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
						.into(holder.imgView);

				//  设置文本
				holder.tv1.setText(title);
				holder.tv2.setText(des);

				// A new listener is set on every bind and captures this row's four values, so a
				// recycled holder never opens the previous row.
				holder.view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RequestParams params = new RequestParams();
						// Only the link is URL-encoded; the title is added as is. The page is
						// pushed without waiting for the count request to reply.
						params.add("url", URLEncoder.encode(linkUrl));
						params.add("title", title);
						countUserTap(params);

						WebView_fgm webFragment = new WebView_fgm();
						webFragment.linkUrl = linkUrl;
						webFragment.mTitle = title;
						webFragment.mDescription = des;
						webFragment.mImgURl = imgUrl;
						mNavigationView.push(webFragment, activity);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getItemCount() {
			return themeInfo.length();
		}

		class Myholder_FD extends RecyclerView.ViewHolder {
			View view;
			ImageView imgView;
			TextView tv1;
			TextView tv2;

			public Myholder_FD(View view) {
				super(view);
				this.view = view;

				imgView = (ImageView) this.view.findViewById(R.id.pic_FD);
				tv1 = (TextView) this.view.findViewById(R.id.tv1_FD);
				tv2 = (TextView) this.view.findViewById(R.id.tv2_FD);
			}
		}

		/**
		 * 统计用户的点击量——原生服务端
		 *
		 * @param params 链接、title
		 */
		private void countUserTap(RequestParams params) {
			System.out.println(params);

			// A new client is made for each tap, and the reply is only printed, so a failed count
			// does not affect navigation.
			AsyncHttpClient myHttpClient = new AsyncHttpClient();
			myHttpClient.post("http://app-host.example:6062/crtv/addAppLogByfx?", params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					System.out.println("统计成功");
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					System.out.println("统计失败");
				}
			});
		}
	}
}
