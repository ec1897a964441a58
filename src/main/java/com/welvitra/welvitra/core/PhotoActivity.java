/*
 * Shows a swipeable full-screen browser over the photo list held in SingleData, starting at the
 * intent's "index" extra, and lets the user save a photo to external storage or add it to a
 * favorite list. Each pager page puts its image ID on the favorite button and an [ID, URL] list on
 * the download button, and one shared onClick tells the two apart by the tag's class. Favoriting
 * opens a dialog whose RecyclerView is filled by a FavoriteData that is given this activity as its
 * callback. callBack then either refreshes the list (code 0) or confirms the save and closes the
 * dialog (code 30). Downloading checks for a mounted card with at least 3 MB free, then has
 * Picasso fetch the bitmap and writes it as a JPEG.
 */
package com.welvitra.welvitra.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.common.Common1;
import com.welvitra.common.DQView.DQCallBack;
import com.welvitra.common.SingleData;
import com.welvitra.common.update.ICViewPager;
import com.welvitra.welvitra.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoActivity extends Activity implements DQCallBack {

	ICViewPager vp_pt;


	public JSONArray jsonArray;
	/**
	 * Page shown first; taken from the "index" extra.
	 */
	public int current_index;

	private PhotoFavoriteAdapter mFavoriteAdapter;

	private ProgressBar mFavoriteProgressBar;

	/**
	 * Image ID of the favorite button tapped last. Row clicks in the dialog read it, so it is set
	 * before the dialog opens.
	 */
	private String mCurImgID;

	/**
	 * Replaced each time the favorite dialog opens, so rows always come from the latest request.
	 */
	private FavoriteData mFavoriteData;
	private AlertDialog mDialog;
	// Picasso只弱引用Target，下载完成前由此持有
	private List<Target> mSaveTargets = new ArrayList<Target>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		// Defaults to the first page when the caller passes no index.
		this.current_index = getIntent().getIntExtra("index", 0);

		// The activity reads the shared SingleData array itself, so a tap that clears the shared
		// field ends what a later recreation can show.
		this.jsonArray = SingleData.getSingleData().photosInfo;
		if (jsonArray == null) { // 进程被回收后重建时共享列表已不在
			finish();
			return;
		}

		vp_pt = (ICViewPager) findViewById(R.id.vp_PT);

		PhotoBrowserAdapter adapter = new PhotoBrowserAdapter(jsonArray);
		vp_pt.setAdapter(adapter);
		// Runs after setAdapter so the pager already has pages to move to.
		vp_pt.setCurrentItem(current_index);

	}



	//查看图片的滑动适配
	class PhotoBrowserAdapter extends PagerAdapter implements View.OnClickListener, OnPhotoTapListener {

		JSONArray itemsInfo;


		public PhotoBrowserAdapter(JSONArray itemsInfo) {
			this.itemsInfo = itemsInfo;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				JSONObject jo = itemsInfo.getJSONObject(position);
				String url = jo.getString("thumbUrl");
				String caption = jo.getString("caption");
				String location = jo.getString("location");
				String imageId = jo.getString("imageId");
				View item = View.inflate(PhotoActivity.this, R.layout.item_photobrowser, null);
				PhotoView imgItem = (PhotoView) item.findViewById(R.id.imgItem);
				imgItem.setOnPhotoTapListener(this);
				TextView numItem = (TextView) item.findViewById(R.id.numItem);
				TextView capItem = (TextView) item.findViewById(R.id.capItem);
				ImageView btnDownload = (ImageView) item.findViewById(R.id.btnDownload);
				ImageView btnFavorite = (ImageView) item.findViewById(R.id.btnFavorite);
				// The ID goes at index 0 and the URL at index 1; onClick reads them back in that
				// order.
				List<String> picUrlAndPicId = new ArrayList<String>();
				picUrlAndPicId.add(imageId);
				picUrlAndPicId.add(url);
				btnDownload.setTag(picUrlAndPicId);
				btnDownload.setOnClickListener(this);
				btnFavorite.setTag(imageId);
				btnFavorite.setOnClickListener(this);
				numItem.setText("图片编号："+location);
				capItem.setText("图片说明："+caption);

				// The two policies skip the memory cache for both lookup and storage, so
				// revisiting a page loads the image again. fit() scales to the view's laid-out
				// size.
				Picasso.with(PhotoActivity.this).load(url).
						memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().centerInside().into(imgItem);

				// The inflated view is both the page and its key, which is why isViewFromObject
				// compares by identity.
				container.addView(item);
				return item;
			} catch (JSONException e) {
				Toast.makeText(PhotoActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
			}

			return null;



		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the view returned by instantiateItem, so it can be removed directly.
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public int getCount() {
			return itemsInfo.length();
		}

		//点击收藏按钮（标签为图片编号）或下载按钮（标签为图片编号和地址的List）
		@Override
		public void onClick(View v) {
			String tagClassName = v.getTag().getClass().getName();
			System.out.println(tagClassName);
			// A String tag means the favorite button. Any other tag is treated as the download
			// button's List.
			if (tagClassName.equals("java.lang.String")) {
				// The flag is set to true by UserLoginInstance.createrUserLogin on success and
				// cleared by logout_creater.
				if (Common1.isLoginForCreater) {
					mCurImgID = (String) v.getTag();
					AlertDialog.Builder builder = new AlertDialog.Builder(PhotoActivity.this);
					// mDialog is assigned before the request starts so that callBack can dismiss
					// it when code 30 arrives.
					mDialog = builder.create();
					View alertView = View.inflate(PhotoActivity.this, R.layout.alert_favoritelist, null);
					initAlertSubviews(alertView);
					mDialog.setView(alertView);
					mDialog.show();
				} else {
					Toast.makeText(PhotoActivity.this, "请先登录您的帐号", Toast.LENGTH_SHORT).show();
				}
			} else {
				List<String> picUrlAndPicId = (List<String>) v.getTag();
				String picId = picUrlAndPicId.get(0);
				String tempPicUrl = picUrlAndPicId.get(1);
				savePic(tempPicUrl, picId);
			}
		}

		// 点击图片的处理
		@Override
		public void onPhotoTap(ImageView arg0, float arg1, float arg2) {

			// overridePendingTransition must come right after finish to replace the default exit
			// animation.
			PhotoActivity.this.finish();

			PhotoActivity.this.overridePendingTransition(R.anim.activity_show, R.anim.activity_exit);
			// Clearing the shared list makes a recreated PhotoActivity finish at once in onCreate.
			SingleData.getSingleData().photosInfo = null;

		}

	}


	private void savePic(final String url, final String picId) {

		// A mounted card is checked first; only then is its free space measured.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (readSystemOrSD(false)) {
				savePictToSD(url, picId.toString());
			} else {
				Toast.makeText(PhotoActivity.this, "内存容量不足", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(PhotoActivity.this, "请插入内存卡", Toast.LENGTH_SHORT).show();
		}
	}


	private void savePictToSD(String url, final String picId) {
		// Picasso calls onPrepareLoad before the request starts, and onBitmapLoaded or
		// onBitmapFailed when it ends, so the target stays in mSaveTargets for exactly that span.
		Picasso.with(this).load(url).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				mSaveTargets.remove(this);

				/**
				 * 有返回结果再去创建文件夹
				 */
				File pictDirect = new File(Environment.getExternalStorageDirectory().toString() + "/welvitra");
				if (!pictDirect.exists()) {
					// mkdir creates only this one level under the external storage root.
					pictDirect.mkdir();
				}

				// The file is named after the image ID, so saving the same image again overwrites
				// the earlier file.
				File picNew = new File(pictDirect.toString() + "/" + picId + ".jpg");

				try {
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(picNew));

					// Quality 100 is the highest JPEG setting the bitmap encoder accepts.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
					bufferedOutputStream.close();

					/**
					 * 刷新系统媒体库，以便让系统中媒体应用可以读取sd卡中的eastic文件夹
					 */
					MediaScannerConnection.scanFile(PhotoActivity.this,
							new String[] { picNew.toString() }
							, null, null);

					// Besides scanning the file itself, a scan broadcast is also sent for the
					// whole folder.
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					intent.setData(Uri.fromFile(pictDirect));
					sendBroadcast(intent);

					System.out.println("你来这里没有" + pictDirect.toString());
					System.out.println(picNew.toString());

					Toast.makeText(PhotoActivity.this, "下载成功", Toast.LENGTH_SHORT).show();

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(PhotoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				mSaveTargets.remove(this);
				Toast.makeText(PhotoActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				System.out.println("本来无一物，何处惹尘埃");
				mSaveTargets.add(this);

			}
		});




	}

	private void savePicToPhone(ImageView imageView) {

		imageView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(imageView.getDrawingCache());

		imageView.setDrawingCacheEnabled(false);

		String blank = ""; //图片的标题和描述
		String s = MediaStore.Images.Media.insertImage(getContentResolver(),  bitmap, blank, blank);

		MediaScannerConnection.scanFile(this,
				new String[] { s.toString() }
				, null, null);

		System.out.println(s);

	}

	/**
	 * 查看是否有足够的空间（至少3MB）：isSystem为true时查看手机存储，否则查看内存卡
	 */
	@SuppressWarnings("deprecation")
	boolean  readSystemOrSD(boolean isSystem) {
		// With isSystem false, the free space of the external storage root is measured.
		File path = null;
		if (isSystem) {
			path = Environment.getRootDirectory();

		}else {
			path = Environment.getExternalStorageDirectory();
		}

		StatFs statFs =  new  StatFs(path.getPath());
		long  blockSize,  availableBlocks;
		// The long getters exist from API 18 on; older devices fall back to the int versions.
		if (Build.VERSION.SDK_INT >= 18) {
			blockSize =  statFs.getBlockSizeLong();
			availableBlocks =  statFs.getAvailableBlocksLong();
		}  else  {
			blockSize =  statFs.getBlockSize();
			availableBlocks =  statFs.getAvailableBlocks();
		}
		int availableMB;
		if (Build.VERSION.SDK_INT >= 18) {
			// Integer division rounds down. For example, 4096-byte blocks with 1000 free give
			// 4,096,000 / 1024 = 4000, then / 1024 = 3 MB, which passes. With 767 blocks the
			// result is 2 MB, which fails.
			availableMB= (int) ((blockSize *availableBlocks/1024)/1024);
		}  else  {
			availableMB = (int) ((blockSize *availableBlocks/1024)/1024);
		}
		if (availableMB >=3 ) {
			return true;
		}
		return false;
	}



	/**
	 * Builds a new FavoriteData and adapter for each dialog. The progress bar stays visible until
	 * callBack hides it.
	 */
	private void initAlertSubviews(View alertView) {
		mFavoriteData = new FavoriteData();
		mFavoriteAdapter = new PhotoFavoriteAdapter();
		mFavoriteProgressBar = (ProgressBar) alertView.findViewById(R.id.progressBar);
		RecyclerView recyclerView = (RecyclerView)alertView.findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(mFavoriteAdapter);
		// The request is sent last, after the adapter is attached, so the refresh in callBack
		// reaches a bound list.
		mFavoriteData.requestFavoriteData(this);
	}

	@Override
	public void callBack(int code) {
		// The progress bar is hidden for every code, including network errors.
		mFavoriteProgressBar.setVisibility(View.GONE);
		if (code == 0) {
			// Code 0 means the favorite lists have loaded, so the rows are rebuilt from mJson.
			mFavoriteAdapter.notifyDataSetChanged();

		} else if (code == 30) {
			Toast.makeText(PhotoActivity.this, "图片收藏成功", Toast.LENGTH_SHORT).show();
			mDialog.dismiss();
		} else {
			Toast.makeText(PhotoActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
		}
	}


	class PhotoFavoriteAdapter extends RecyclerView.Adapter<PhotoFavoriteAdapter.PhotoFavoriteHolder> {

		@Override
		public PhotoFavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(PhotoActivity.this, R.layout.item_favorite, null);
			return new PhotoFavoriteHolder(view);
		}

		@Override
		public void onBindViewHolder(PhotoFavoriteHolder viewHolder, int pos) {
			try {
				// Each row comes from one object in mFavoriteData.mJson and needs a "name" key for
				// its label and a "rid" key for the click.
				final JSONObject object = mFavoriteData.mJson.getJSONObject(pos);
				String title = object.getString("name");
				// A JSON null read with getString comes back as the text "null", so it is treated
				// like an empty name.
				if (title.isEmpty() || title.equals("null")) {
					title = "未命名";
				}
				viewHolder.tv.setText(title);

				viewHolder.tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// rid is read only when the row is tapped. The progress bar shows
							// again until callBack gets code 30 or an error.
							int rid = object.getInt("rid");
							String picID = mCurImgID;
							mFavoriteProgressBar.setVisibility(View.VISIBLE);
							mFavoriteData.requestFavoritePic(rid, picID, PhotoActivity.this);
						} catch(JSONException e) {
							Toast.makeText(PhotoActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
						}

					}
				});

			} catch (JSONException e) {
				Toast.makeText(PhotoActivity.this, "数据解析错误", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public int getItemCount() {
			return mFavoriteData.mJson.length();
		}


		class PhotoFavoriteHolder extends RecyclerView.ViewHolder {
			TextView tv;

			public PhotoFavoriteHolder(View itemView) {
				super(itemView);
				tv = (TextView) itemView.findViewById(R.id.favoritename);
			}
		}
	}


}
