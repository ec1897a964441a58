/*
 * Home screen built as a pull-to-refresh RecyclerView. Row 0 is a header with a search box and an
 * auto-rotating banner ViewPager; each later row shows up to three topic tiles. Home_data fills
 * jsonObject_HM and calls getData, and the adapter reads the "banner" and "crtvTopics" arrays from
 * that object. Searching or tapping a tile pushes a WaterFlow_fgm carrying a type, keyword and
 * theme. The banner moves every 6 seconds through a self-reposting runnable that bounces between
 * the first and last page; it is started from the banner bind and removed in onPause.
 */
package com.welvitra.welvitra.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQFgm;
import com.welvitra.common.DQView.DQNavigationView;
import com.welvitra.common.Utility;
import com.welvitra.welvitra.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面Fragment对应控制器
 */
public class Home_fgm extends DQFgm {

	/**
	 * Null until the first successful response. It then stays on the fragment across view
	 * recreation, which lets onCreateView skip the request.
	 */
	public JSONObject jsonObject_HM; // 数据
	private MainActivity activity;
	private RecyclerView m_recyclerView; // 核心主页面显示控件
	private ThemeAdapter m_adapter; // 核心主页面数据适配器
	public DQNavigationView mNavigationView; // 此fgm对应的导航控件：校验显示、及fragment推进、弹出使用
	private ViewPager m_viewPager; // banner页ViewPager

	private Button m_searchBar; // 搜索图标
	private EditText m_searchText; // 搜索框

	//banner Adapter
	private BannerAdapter m_bannerAdapter; // banner页ViewPager适配器

	private ProgressBar progressBar; // 进度条
	private TextView netError; // 提示上次访问失败视图框
	private SwipeRefreshLayout pullToRefresh;  //下拉刷新控件


	private View view;

	// Handler事件处理器，配合runnable对象处理定时任务
	static Handler handler = new Handler();
	// 广告页面轮播方向
	private boolean direction;
	// 屏幕宽度
	private int screen_w;

	/**
	 * Moves one page and reposts itself, bouncing between the ends. With 4 banner pages and
	 * starting at page 0 moving forward, it visits 1, 2, 3; reaching 3 (≥ 4 − 1) flips direction,
	 * then it visits 2, 1, 0, and reaching 0 flips forward again.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 获取现在的页码
			int curpage = m_viewPager.getCurrentItem();
			// banner轮播运行相关逻辑
			if (direction) {
				curpage++;
				if (curpage >= m_bannerAdapter.itemsInfo.length() - 1) {
					direction = false;
				}
			} else {
				curpage--;
				if (curpage <= 0) {
					direction = true;
				}
			}
			// 执行跳转
			m_viewPager.setCurrentItem(curpage);
			// 6000毫秒后执行run方法
			handler.postDelayed(this, 6000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 配置导航控件
		mNavigationView = super.mNavigationView;

		//轮播方向
		direction = true;

		//获取主界面上下文
		activity = (MainActivity) getActivity();

		//获取屏幕宽度 == 每项宽度
		screen_w = Common1.getScrWidth(activity);
	}

	/**
	 * Stops the rotation; it restarts only when initViewPager runs with isLoop true, which
	 * onCreateView sets.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 页面暂停时关闭定时器任务
		handler.removeCallbacks(runnable);
	}

	/**
	 * Static flag that lets only the first banner bind after a view is created post the runnable.
	 * initViewPager runs on every bind of row 0, so without this flag each rebind would queue
	 * another copy and speed up the rotation.
	 */
	static private boolean isLoop;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// 首次加载配置为true
		isLoop = true;
		//页面
		view = inflater.inflate(R.layout.fragment1_creater, null);

		View item = view.findViewById(R.id.item);
		//设置点击事件：弹出侧滑菜单
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.switchSlideMenu();
			}
		});

		pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				//刷新数据
				new Home_data().request(Home_fgm.this);
			}
		});

		//主页面列表控件配置
		m_recyclerView = (RecyclerView) view.findViewById(R.id.lv);
		m_recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		// Built from the current JSON; with null, both arrays stay unset and the adapter reports
		// zero rows until getData refreshes it.
		m_adapter = new ThemeAdapter(jsonObject_HM);    //数据适配数据源
		m_recyclerView.setAdapter(m_adapter);

		//加载视图
		progressBar = (ProgressBar) view.findViewById(R.id.pb_HM);
		netError = (TextView) view.findViewById(R.id.netError); // 网路状态文本框

		// Null means no load has succeeded yet, so the spinner is shown and data is requested;
		// otherwise the adapter already holds the arrays and only needs to redraw.
		if (jsonObject_HM == null) {

			//显示加载图
			progressBar.setVisibility(View.VISIBLE);

			//访问网络，获取数据
			new Home_data().request(Home_fgm.this);
		} else {
			m_adapter.notifyDataSetChanged();
		}

		return view;
	}

	/**
	 * 隐藏软键盘
	 */
	private void exitKeyboard() {

		// Uses m_searchText's window token, so it relies on the header holder having been built,
		// which is where that field is assigned.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			//软键盘关闭
			imm.hideSoftInputFromWindow(m_searchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 数据请求完毕后矫正请求状态
	 * @param dataStatus 获取数据状态
	 */
	public void getData(boolean dataStatus) {
		progressBar.setVisibility(View.GONE); // 关闭进度条

		if (pullToRefresh.isRefreshing()) {
			pullToRefresh.setRefreshing(false);
		}

		netError.setVisibility(View.GONE);
		if (dataStatus) {
			System.out.println("数据获取成功");

			// Re-reads both arrays from the latest JSON before redrawing, so the header and tile
			// rows show the new reply.
			m_adapter.refreshRecyclerView(jsonObject_HM); // 刷新Adapter中的数据
			m_adapter.notifyDataSetChanged(); // 刷新视图
		} else {
			// 如果未从服务器获取到数据，则显示网络错误提示
			netError.setVisibility(View.VISIBLE);
		}
	}

	//  BannerOnPagerAdapter /////////////////////////////////////////////////////////

	private void initViewPager(JSONArray itemsInfo) {

		// 设置viewPager的宽高
		int width = screen_w;
		// The banner is full screen width and 0.42 of it tall; for example, 1080 px wide gives
		// (int) 453.6 = 453 px.
		ViewGroup.LayoutParams jieJian = m_viewPager.getLayoutParams();
		jieJian.width = width;
		jieJian.height = (int) (0.42f * width);
		m_viewPager.setLayoutParams(jieJian);

		// ViewPager 添加数据源
		m_bannerAdapter = new BannerAdapter(itemsInfo);
		m_viewPager.setAdapter(m_bannerAdapter);

		//开启banner trigger delay runnable
		if (isLoop) {
			handler.postDelayed(runnable, 6000);
			isLoop = false;
		}
	}

	class BannerAdapter extends PagerAdapter {

		JSONArray itemsInfo;

		public BannerAdapter(JSONArray itemsInfo) {
			super();
			this.itemsInfo = itemsInfo;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// This colour shows behind the image until Picasso loads it; the download is resized
			// to screen width by 120 dp and then stretched by FIT_XY.
			imageView.setBackgroundColor(Common1.getAnColor());    //Banner背景颜色
			try {
				// Each banner entry is a plain URL string, one per page, read by position.
				String url = itemsInfo.getString(position);
				Picasso.with(activity)
						.load(url)
						.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
						.resize(Common1.getScrWidth(activity), Utility.dip2px(activity, 120)).into(imageView);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The same ImageView is added to the container and returned, which is what the
			// identity check in isViewFromObject relies on.
			container.addView(imageView);
			return imageView;
		}

		/**
		 * 销毁图片视图
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * 获取所有的图片数量
		 */
		@Override
		public int getCount() {
			return itemsInfo.length();
		}

		/**
		 * View是否与当前加载的对象相同
		 *
		 * @param view   imgView
		 * @param object imgModel
		 * @return 是否为同一对象
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	//MainAdapter ///////////////////////////////////////////////////////////////

	class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeHolder> {

		private static final int HEADER = 0;
		private static final int ITEM = 1;

		private JSONArray bannerInfo; // banner数据
		/**
		 * Each entry is an object with thumbImage, searchKey (an array), type and topicName, laid
		 * out three per row.
		 */
		private JSONArray itemsInfo; // 主页面9宫格图数据

		public ThemeAdapter(JSONObject jsonObject) {

			// With no JSON, both arrays stay null; getItemCount then returns 0, so binding never
			// reads them.
			if (jsonObject == null) return;

			try {
				// If "banner" is missing, the exception also skips "crtvTopics", so neither array
				// changes.
				bannerInfo = jsonObject.getJSONArray("banner");
				itemsInfo = jsonObject.getJSONArray("crtvTopics");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 数据刷新重新指向
		public void refreshRecyclerView(JSONObject jsonObject) {

			if (jsonObject == null) return;

			try {
				bannerInfo = jsonObject.getJSONArray("banner");
				itemsInfo = jsonObject.getJSONArray("crtvTopics");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ThemeHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = null;
			if (viewType == HEADER) {
				view = View.inflate(activity, R.layout.item_createrhome_banner, null);
			} else {
				view = View.inflate(activity, R.layout.item_createrhome_theme, null);
			}

			ThemeHolder vh = new ThemeHolder(view,viewType);
			return vh;
		}

		@Override
		public void onBindViewHolder(ThemeHolder holder, int position) {

			// banner视图不进行数据填充，直接对其初始化即可
			if (position == 0) {
				initViewPager(bannerInfo);
			} else {
				initItem(holder, itemsInfo, position);
			}
		}

		@Override
		public int getItemCount() {

			if (null == itemsInfo)
				return 0;

			// One header plus a row per three topics, rounded up; for example, 7 topics give
			// ceil(7 / 3) = 3 tile rows, so 4 rows in all, and an empty topic array gives the
			// header alone.
			double len = (double)itemsInfo.length();
			len = Math.ceil(len / 3);
			return ((int) len + 1);
		}

		@Override
		public int getItemViewType(int position) {

			if (position == 0) {
				return HEADER;
			}

			return ITEM;
		}

		public class ThemeHolder extends RecyclerView.ViewHolder {
			View view;
			ArrayList<ImageView> imgViews;
			ArrayList<TextView> textViews;

			public ThemeHolder(View view,int viewType) {
				super(view);

				// The header's views go into fragment fields rather than the holder, so the
				// holder's own view and lists stay null. That is acceptable because initItem is
				// only called for positions above 0.
				if (viewType == HEADER) {
					//搜索栏、搜索图标配置
					m_viewPager = (ViewPager) view.findViewById(R.id.viewPager_CH);
					m_searchText = (EditText) view.findViewById(R.id.searchText_CH);
					m_searchBar = (Button) view.findViewById(R.id.searchBar_CH);

					//添加搜索事件监听
					m_searchBar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The box is cleared even when the text is empty; an empty keyword
							// then returns without navigating.
							String keyWord = m_searchText.getText().toString();
							m_searchText.setText("");
							if (keyWord.length() == 0) {
								return;
							}

							// 关闭键盘
							exitKeyboard();

							WaterFlow_fgm sfragment = new WaterFlow_fgm();
							sfragment.type = "search";
							sfragment.keyWord = keyWord;
							sfragment.theme = keyWord;

							mNavigationView.push(sfragment, activity);
						}
					});
				} else {
					this.view = view;
					textViews = new ArrayList<TextView>();
					imgViews = new ArrayList<ImageView>();

					imgViews.add((ImageView) this.view.findViewById(R.id.imgView1));
					imgViews.add((ImageView) this.view.findViewById(R.id.imgView2));
					imgViews.add((ImageView) this.view.findViewById(R.id.imgView3));
					textViews.add((TextView) this.view.findViewById(R.id.tv1));
					textViews.add((TextView) this.view.findViewById(R.id.tv2));
					textViews.add((TextView) this.view.findViewById(R.id.tv3));
				}
			}
		}
	}

	/**
	 * 对一个条目中的元素进行加工配置
	 *
	 * @param items    数据源
	 * @param position 当前第几个条目
	 */
	private void initItem(ThemeAdapter.ThemeHolder holder, JSONArray items, int position) {
		JSONObject jsonObject = null;

		int upperViewWidth = Common1.getScrWidth(activity);
		// The row height is a third of (width − 10), scaled by 0.83, plus 5; for example, 1080 px
		// gives (int) (1070 / 3 × 0.83) + 5 = 296 + 5 = 301.
		int upperViewHeight = (int) ((upperViewWidth - 10) / 3.0f * 0.83f) + 5;

		holder.view.setLayoutParams(new AbsListView.LayoutParams(upperViewWidth, upperViewHeight));

		for (int i = 0; i < 3; i++) {
			//获取一页9宫格条目中第1 2 3个项目
			int index = (position - 1) * 3 + i;
			if (index < items.length()) {
				try {
					jsonObject = items.getJSONObject(index);
					final String pic = jsonObject.getString("thumbImage");
					final JSONArray key = jsonObject.getJSONArray("searchKey");
					final String type = jsonObject.getString("type");

					String title = jsonObject.getString("topicName");

					// 设置文字
					holder.textViews.get(i).setText(title);

					// 为ImageView添加数据
					final ImageView imgView = holder.imgViews.get(i);
					imgView.setTag(key);
					// The raw key array is passed along, and it is turned into a keyword string
					// only when the tile is tapped.
					imgView.setOnClickListener(new ItemClick(key, type, title));

					//设置图片的处理引擎进行图片的圆角化
					Transformation transformation = new RoundedTransformationBuilder()
							.borderWidthDp(0)
							.cornerRadiusDp(3)
							.oval(false)
							.build();

					//设置url地址 快速加载图片
					Picasso.with(activity)
							.load(pic)
							.transform(transformation)
							.fit()
							.centerCrop()
							.into(imgView);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 最后一行不满3个时，清空复用条目中多余的格子
				holder.textViews.get(i).setText("");
				// Cancelling first keeps an earlier load for this recycled view from filling the
				// cleared tile afterwards.
				Picasso.with(activity).cancelRequest(holder.imgViews.get(i));
				holder.imgViews.get(i).setImageDrawable(null);
				holder.imgViews.get(i).setOnClickListener(null);
			}
		}
	}

	/**
	 * 专为构建服务器请求时点击的keyWords完成构建
	 * 该方法给ItemClick专门用
	 *
	 * @param keyWord 请求关键词
	 * @param type    请求类型
	 * @return 请求类词:多个词使用/隔开
	 */
	private String processKeyWords(JSONArray keyWord, String type) {
		// For "search", every key is joined with a trailing slash each, so ["a", "b"] gives "a/b/"
		// and an empty array gives "". For "topic" or "source", only the first key is used, or
		// null if there is none. Any other type gives null.
		String value = null;
		if (type.equals("search")) {
			value = "";
			for (int m = 0; m < keyWord.length(); m++) {
				try {
					String single = keyWord.getString(m) + "/";
					value = value + single;
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} else if (type.equals("topic") || type.equals("source")) {
			try {
				value = keyWord.getString(0);
			} catch (JSONException e) {
				// 无关键词时返回null
			}
		}

		return value;
	}

	//////////////////////////////////////  条目单一元素点击事件配置  /////////////////////////////////////////////////
	class ItemClick implements View.OnClickListener {
		private JSONArray mKeys;
		private String mType;
		private String mTheme;

		ItemClick(JSONArray keyWord, String type, String theme) {
			mKeys = keyWord;
			mType = type;
			mTheme = theme;
		}

		@Override
		public void onClick(View arg0) {
			//隐藏键盘
			exitKeyboard();

			WaterFlow_fgm waterFlow = new WaterFlow_fgm();

			// 为此控制器添加关键字、type、theme维度
			waterFlow.type = mType;
			// 此theme为详情页面显示的顶部主题
			waterFlow.theme = mTheme;
			// Built from the tile's type, so the same key array can become a joined search string
			// or a single topic or source key.
			waterFlow.keyWord = processKeyWords(mKeys, mType);

			// 推动此fragment到导航控制栈
			mNavigationView.push(waterFlow, activity);
		}
	}
}
