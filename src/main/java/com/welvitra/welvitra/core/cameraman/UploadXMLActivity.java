/*
 * Gathers a caption, a news channel and the photos chosen elsewhere, then packages them for a
 * bound DQService to upload. Pressing upload saves the caption, checks the Wi-Fi-only preference
 * and validates the inputs. startUpload then writes an XML descriptor and, on a worker thread,
 * copies the photos into a private upload folder and zips them with it. mHandler takes the zip
 * result back to the main thread and asks the binder to upload. Local broadcasts carry progress
 * and the final code to MyUploadReceiver, which ends in uploadFinished. mIsUploading decides
 * whether the upload and back controls start or cancel work.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welvitra.MyApp;
import com.welvitra.common.DFICProgressBar;
import com.welvitra.common.DQService;
import com.welvitra.common.FileUtils;
import com.welvitra.common.SPUtils;
import com.welvitra.common.Utility;
import com.welvitra.common.ZipUtil;
import com.welvitra.welvitra.R;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class UploadXMLActivity extends Activity {
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    private final String TAG = "-----";

    private static final int GridHorizontalSpace = 2, ColumCoutOnScreen = 3;
    private static final String ftpPath = "";

    /**
     * Filled in by startUpload: the same random id goes into story and title, the escaped caption
     * into both article and context, and the photo count into batch through %d.
     */
    private static final String xmlFormat = "<?xml version=\"1.0\" encoding=\"gb2312\"?><root><story>%s</story><title>%s</title><category>%s</category><byline>%s</byline><article>%s</article><context>%s</context><batch>%d</batch></root>";

    private int mThumbNailWidth = 0;
    private TextView mCleanBtn, mCancelBtn, mUploadBtn;
    private EditText mDescription;
    private TextView mChannelTv;
    private View mChannelBar;
    private ArrayList<String> mUploadImgs;
    /**
     * True from the moment handleUploadAction starts an upload until uploadFinished runs. While
     * true, the upload button cancels through the binder and back asks for confirmation.
     */
    private boolean mIsUploading = false;
    private Button mAddBtn;
    private File mCurrentPhotoFile;
    private GridView mGridView;
    private DFICProgressBar mProgressBar;
    /**
     * "8" means no channel is chosen, and handleUploadAction refuses to upload while it holds.
     */
    private String mChannelNumber;
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private static final int ZIP_DONE = 1806;
    private static final int ZIP_FAILED = 1807;
    private UploadPhotoGridAdapter mGridAdapter;
    private int mUploadingPhotoIndex = 1;

    private Intent mServiceIntent;
    /**
     * Stays null until onServiceConnected runs, because bindService connects asynchronously; the
     * lifecycle callbacks check it for that reason.
     */
    private DQService.MyBinder mBinder;
    private LocalBroadcastManager mLocalBroadcastManager;
    private MyUploadReceiver mLocalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_xml);
        mThumbNailWidth = Utility.dip2px(this, 95);
        // This is the singleton's own list, not a copy, so selection changes made on other screens
        // show up here; the grid adapter gets the same reference.
        mUploadImgs =UploadDetailSingle.getInstance().m_checkImgs;
        mChannelNumber = "8";
        initSubViews();
        // Must run after initSubViews, since it writes to mChannelTv; it replaces the placeholder
        // channel with the stored choice.
        setmChannelTitle();
        Intent serviceIntent = new Intent(this,DQService.class);
        bindService(serviceIntent,mServiceConnection, Context.BIND_AUTO_CREATE);
        registerBroadCast();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On the first start the service is usually not yet connected, so the notification flag is
        // left unchanged that time.
        if(mBinder!=null){
            mBinder.setNotify(false);//不显示通知
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mBinder!=null){
            mBinder.setNotify(true);//显示通知
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so photos added or removed on another screen appear when the user
        // comes back.
        super.onResume();
        // 刷新图片
        mGridAdapter.refreshPhoto();
    }

    private void initSubViews() {
        SharedPreferences sharedPreferences = getSharedPreferences("welvitra_prefrence", Context.MODE_PRIVATE);
        mDescription = (EditText) findViewById(R.id.uploadDescription);
        // Restores the caption that saveCaption stored last time, or an empty field if none was
        // saved.
        mDescription.setText(sharedPreferences.getString("UserCaption", ""));
        mChannelTv = (TextView) findViewById(R.id.channelTv);
        mCancelBtn = (TextView) findViewById(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleUploadPic();
            }
        });
        mAddBtn = (Button) findViewById(R.id.addBtn);
        mProgressBar = (DFICProgressBar) findViewById(R.id.progressBar);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCaption();
                // Saves the caption before closing, so it is restored when the user returns from
                // picking more photos.
                UploadXMLActivity.this.finish();
            }
        });

        mCleanBtn = (TextView) findViewById(R.id.cleanBtn);
        mCleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDescription.setText("");
            }
        });

        mChannelBar = findViewById(R.id.channelBar);
        mChannelBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent channelIntent = new Intent(UploadXMLActivity.this, ChannelActivity.class);
                // onActivityResult rereads the channel whatever the request code or result, so the
                // label updates even when the user backs out.
                startActivityForResult(channelIntent, 0);
            }
        });

        mUploadBtn = (TextView) findViewById(R.id.uploadBtn);
        mUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadPrepare(view);
                Log.v("-----","准备上传");
            }
        });

        mGridView = (GridView) findViewById(R.id.SelectedPhotoGridView);
        mGridAdapter = new UploadPhotoGridAdapter(this, mGridView, mThumbNailWidth, GridHorizontalSpace, mUploadImgs);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setColumnWidth(mThumbNailWidth);
        mGridView.setHorizontalSpacing(GridHorizontalSpace);
    }


    private void saveCaption() {
        SharedPreferences.Editor editSharedPreferences = getSharedPreferences("welvitra_prefrence", Context.MODE_PRIVATE).edit();
        editSharedPreferences.putString("UserCaption", mDescription.getText().toString());
        // apply writes to disk in the background, but later reads of these preferences in this
        // process already see the new value.
        editSharedPreferences.apply();
    }


    /**
     * When no upload is running, a non-Wi-Fi network needs confirmation first, and an empty
     * selection returns without any message. During an upload, the same button cancels instead.
     */
    public void uploadPrepare(final View view) {
        saveCaption();
        if (!mIsUploading) {
            if (!AllowUpload()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // AllowUpload is false only when onlyWifi is on and the network is not Wi-Fi, so
                // this dialog lets the user go ahead anyway.
                builder.setMessage("当前非wifi环境，是否继续上传？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (mUploadImgs.size() > 0) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            handleUploadAction();
                        }
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                if (mUploadImgs.size() > 0) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    handleUploadAction();
                }
            }
        } else {
            // If the service then broadcasts CANCEL, the receiver reports the upload as failed.
            mBinder.cancleUpload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setmChannelTitle();
    }


    private void setmChannelTitle() {
        int channel = -1;
        SharedPreferences sharedPreferences = getSharedPreferences("welvitra_prefrence", Context.MODE_PRIVATE);
        // The default "8" applies when no channel was ever stored, which leads to the unselected
        // label.
        mChannelNumber = sharedPreferences.getString("UserChannel", "8");
        // Two steps: stored codes "1" to "5" become indices 0 to 4, and each index picks a label.
        // For example, "3" becomes 2 and selects the third label. Any other code, including "8",
        // falls to the unselected label.
        switch (mChannelNumber) {
            case "1":
                channel = 0;
                break;
            case "2":
                channel = 1;
                break;
            case "3":
                channel = 2;
                break;
            case "4":
                channel = 3;
                break;
            case "5":
                channel = 4;
                break;
            default:
                channel = -1;
                break;
        }
        switch (channel) {
            case 0:
                mChannelTv.setText("国际");
                break;
            case 1:
                mChannelTv.setText("国内");
                break;
            case 2:
                mChannelTv.setText("财经");
                break;
            case 3:
                mChannelTv.setText("体育");
                break;
            case 4:
                mChannelTv.setText("娱乐");
                break;
            default:
                mChannelTv.setText("未选择");
                break;
        }
    }

    private void handleUploadAction() {
        // All four must hold: at least one photo in the adapter, no upload running, a chosen
        // channel and a non-empty caption. The upload button is greyed out so it cannot start a
        // second upload.
        if (mGridAdapter.count() > 0 && !mIsUploading && !mChannelNumber.equals("8") && mDescription.getText().toString().length() > 0) {
            mIsUploading = true;
            System.out.println("频道号=" + mChannelNumber);
            mProgressBar.setVisibility(View.VISIBLE);
            mUploadBtn.setEnabled(false);
            mUploadBtn.setTextColor(Color.GRAY);
            //用户上传
            startUpload();
        } else {
            // The checks run in the same order as the condition above, and the first failing input
            // picks the toast. For example, photos and channel "2" with an empty caption give
            // msg_add_description. If every input passes, the only cause left is an upload already
            // running.
            int msgResId = -1;
            if (mGridAdapter.count() == 0) {
                msgResId = R.string.msg_add_photo;
            } else if (mChannelNumber.equals("8")) {
                msgResId = R.string.msg_select_channel;
            } else if (mDescription.getText().toString().length() <= 0) {
                msgResId = R.string.msg_add_description;
            } else {
                msgResId = R.string.msg_uploading_now;
            }
            Utility.showToast(this, msgResId);

        }
    }

    //上传
    private void startUpload() {
        // 生成xml文件
        //生产xml文件
        final String uuid = this.uuid();
        // "&" must be escaped first; otherwise the "&" inside "&gt;" and "&lt;" would be escaped
        // again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        final String description = mDescription.getText().toString().replace("&", "&amp;").replace(">", "&gt;").replace("<", "&lt;");
        // mGridAdapter.getCount() becomes the batch number, while the files that are copied come
        // from the selection list.
        String xml = String.format(xmlFormat, uuid, uuid, mChannelNumber, MyApp.instance.userName, description, description, mGridAdapter.getCount());
        // The zip thread later picks up the descriptor by this name from the upload folder.
        final String xmlFileName = uuid + ".xml";
        Log.v("logout", xml);
        //删除uploadxml下面的所有文件
        FileUtils.deleteDir(getFilesDir().toString()+"/upload");
        //生产新的文件
        FileUtils.save(UploadXMLActivity.this, xmlFileName, xml);
        // The copying and zipping run on a thread of their own; mHandler, bound to the main looper,
        // gets the outcome. They read a copy of the selection, which the select screen shares.
        final ArrayList<String> uploadImgs = new ArrayList<String>(mUploadImgs);
        // Runs the disk-heavy copy and zip away from the main thread; only the message it sends
        // returns to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> srcFileNames = new ArrayList<String>();
                String desPath =  getFilesDir().getAbsolutePath()+"/upload/";
                Log.v("-----",uuid);
                for (int i = 0; i < uploadImgs.size(); i++) {
                    // Each copy is named after the id, a two-digit index and the source's
                    // extension including the dot. For example, index 1 of "/x/IMG.jpg" becomes
                    // "<id>_01.jpg".
                    String desFileName = String.format("%s_%02d%s", uuid, i, uploadImgs.get(i).substring(uploadImgs.get(i).lastIndexOf(".")));
                    Log.v("-----",desPath+desFileName);
                    //将图片放到upload目录
                    FileUtils.copySingleFile(uploadImgs.get(i),desPath+desFileName);
                    //将图片添加到打压列表
                    srcFileNames.add(desPath+desFileName);
                }
                // The descriptor is added after all the photos, so the archive holds every copied
                // photo plus the XML.
                srcFileNames.add(desPath+xmlFileName);
                //生成zip包
                mHandler.sendEmptyMessage(createZip(srcFileNames,uuid+".zip") ? ZIP_DONE : ZIP_FAILED);
            }
        }).start();
    }

    private String uuid() {
        // A random UUID gives 32 hex digits once the dashes are removed, and the first 16 are
        // kept. For example, "123e4567-e89b-12d3-..." yields "123e4567e89b12d3".
        return java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /**
     * Called on the worker thread. It records the archive path under the key upload_zip and
     * returns false if any exception is thrown while zipping or storing.
     */
    private boolean createZip(ArrayList<String> srcFileNames, String zipFileName) {
        try {
            String zipFile = getFilesDir().toString() + "/upload/" + zipFileName;
            ZipUtil.toZip(srcFileNames, zipFile, false);
            Log.v("-----", "文件目录:" + zipFile);
            //放到sp中
            SPUtils.put(this,"upload_zip",zipFile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }



    //停止上传
    private void uploadFinished(boolean isSuccess) {
        // Resets the flag and the button's colour and enabled state. The dialog's confirm button
        // then closes the screen after success and after failure alike.
        mIsUploading = false;
        mProgressBar.setVisibility(View.GONE);
        mUploadBtn.setEnabled(true);
        mUploadBtn.setTextColor(0xFF1E90FF);

        AlertDialog.Builder builder = new AlertDialog.Builder(UploadXMLActivity.this);
        builder.setMessage(isSuccess ? "上传成功" : "上传失败");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UploadXMLActivity.this.finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean AllowUpload() {
        SharedPreferences sharedPreferences = getSharedPreferences("welvitra_prefrence", Context.MODE_PRIVATE);
        // onlyWifi defaults to true, so unless the user turned it off, uploading without
        // confirmation needs a Wi-Fi connection.
        return !sharedPreferences.getBoolean("onlyWifi", true) || Utility.isNetIsWifi();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default finish, so cancleUploadPic decides whether to leave at
        // once or ask first.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancleUploadPic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancleUploadPic() {
        // When idle, the screen just closes. During an upload, confirming cancels through the
        // binder and closes, and declining keeps the upload going.
        if (!mIsUploading) {
            UploadXMLActivity.this.finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(UploadXMLActivity.this);
            builder.setMessage("取消上传吗？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mBinder.cancleUpload();
                    UploadXMLActivity.this.finish();
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending ZIP_DONE or ZIP_FAILED; handleMessage ignores one the zip thread sends
        // later, so it cannot reach the service after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        // Pairs with the bindService call in onCreate; the receiver is likewise removed here after
        // being registered there.
        unbindService(mServiceConnection);
        unregisterBroadCast();
        if(mBinder!=null){
            mBinder.setNotify(false);//不显示通知
        }
    }

    /**
     * Only keeps the binder; on disconnect mBinder keeps its old reference.
     */
    final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (DQService.MyBinder)service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Any zip result that arrives while the activity is finishing is dropped.
            if (isFinishing()) {
                return false;
            }
            switch (msg.what){
                // ZIP_DONE hands the archive to the service and leaves the screen in its uploading
                // state until a broadcast ends it. ZIP_FAILED ends the upload at once as a
                // failure.
                case ZIP_DONE:
                    //开启后台服务
                    mBinder.upload();
                    break;
                case ZIP_FAILED:
                    uploadFinished(false);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which the plain
            // Handler leaves empty.
            return false;
        }
    });


    private void registerBroadCast(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalReceiver = new MyUploadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This is the only action it listens for. LocalBroadcastManager delivers within this
        // process, on the main thread, so the receiver may touch views.
        intentFilter.addAction("com.welvitra.UPLOAD_PROGRESS");
        mLocalBroadcastManager.registerReceiver(mLocalReceiver,intentFilter);
    }

    public void unregisterBroadCast(){
        mLocalBroadcastManager.unregisterReceiver(mLocalReceiver);
    }

    //广播接收器
    public class MyUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // With no code extra, the intent is a progress report; the fraction is scaled and
            // truncated to a whole percent, so 0.375 becomes 37. Codes other than the three below
            // are ignored.
            String code = intent.getStringExtra("code");
            if(code==null){
                double progress = intent.getDoubleExtra("progress",0);
                mProgressBar.setProgress((int)(progress*100));
                Log.v("-----","上传进度===="+(int)(progress*100)+"==="+ Thread.currentThread());
            }else{
                switch (code){
                    case "SUCCESS":
                        Log.v("-----","上传成功------==="+ Thread.currentThread());
                        uploadFinished(true);
                        break;
                    case "ERROR":
                        uploadFinished(false);
                        break;
                    // A cancelled upload is shown as a failure in the same dialog.
                    case "CANCEL":
                        uploadFinished(false);
                        break;
                }
            }
        }
    }
}
