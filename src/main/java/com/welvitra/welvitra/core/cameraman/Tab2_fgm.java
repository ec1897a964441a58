/*
 * Lists the device's image folders, each with its picture count and a thumbnail of its first
 * image, and opens SelectPic_uploadActiviy with a folder's paths when a row is tapped. Each view
 * creation asks for READ_EXTERNAL_STORAGE, and onRequestPermissionsResult starts a scan only when
 * access is granted and no folders are loaded yet. getSystemPhotoList queries MediaStore in an
 * AsyncTask and groups the paths by folder off the UI thread. Back on the UI thread it swaps the
 * new list and map into the fields and the adapter. m_groups and m_pics are created in onCreate,
 * so a recreated view reuses an earlier scan.
 */
package com.welvitra.welvitra.core.cameraman;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tab2_fgm extends Fragment {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int PERMISSION_PHOTO = 10;
    private HomeActivity m_activity;
    private ProgressBar m_proBar;
    private RecyclerView m_recyclerView;
    private PicListAdapter m_adapter;
    private List<String> m_groups;
    private Map<String, List<String>> m_pics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = (HomeActivity) getActivity();
        m_groups = new ArrayList<>();
        m_pics = new HashMap<>();
        // The adapter is made in onCreate rather than with the view, so it and its data survive
        // view recreation, and initSubs only attaches it.
        m_adapter = new PicListAdapter(m_groups, m_pics);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab2_cameraman, null);
        initSubs(view);
        // The answer arrives in onRequestPermissionsResult, which decides whether to scan.
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_PHOTO);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initSubs(View view) {
        m_proBar = (ProgressBar) view.findViewById(R.id.proBar);
        m_recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        // A GridLayoutManager with one span lays the rows out as a single column.
        m_recyclerView.setLayoutManager(new GridLayoutManager(m_activity, 1));
        m_recyclerView.setAdapter(m_adapter);

    }

    public void getSystemPhotoList(final Context context) {

        Log.v("log", "开始扫描图片。。。。。。。");
        new AsyncTask<Void, Integer, Boolean>() {
            // Filled off the UI thread, then handed to the adapter in onPostExecute.
            List<String> groups = new ArrayList<>();
            Map<String, List<String>> pics = new HashMap<>();

            @Override
            protected Boolean doInBackground(Void... params) {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Only the DATA column, the image file path, is read.
                String[] projection = new String[]{MediaStore.Images.Media.DATA};

                ContentResolver mContentResolver = context.getContentResolver();
                Cursor mCursor = mContentResolver.query(mImageUri, projection, null, null, null);
                // A null cursor or a cursor with no rows ends the task with false, which
                // onPostExecute reports as no pictures.
                if (mCursor != null && mCursor.getCount() > 0) {
                    // 按所在文件夹把图片分组
                    while (mCursor.moveToNext()) {
                        String photoPath = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // Folders are keyed by name alone, so two folders with the same name under
                        // different parents share one group. Example: /x/Camera/a.jpg,
                        // /x/Pics/b.jpg and /x/Camera/c.jpg give groups [Camera, Pics] and Camera
                        // -> [a.jpg, c.jpg].
                        String albumName = new File(photoPath).getParentFile().getName();
                        if (!pics.containsKey(albumName)) {
                            List<String> group = new ArrayList<>();
                            group.add(photoPath);
                            pics.put(albumName, group);
                            // groups keeps folders in the order the cursor first reaches them, and
                            // every name in it has a non-empty list in pics; onBindViewHolder
                            // relies on this when it reads the first path.
                            groups.add(albumName);
                            System.out.println("你叫什么名字" + albumName);
                        } else {
                            pics.get(albumName).add(photoPath);
                        }

                    }


                    mCursor.close();
                } else {
                    if (mCursor != null) {
                        mCursor.close();
                    }
                    return false;
                }
                return true;
            }


            @Override
            protected void onPostExecute(Boolean s) {
                super.onPostExecute(s);
                // onPostExecute runs on the UI thread, so the progress bar and the adapter can be
                // touched here.
                m_proBar.setVisibility(View.GONE);
                if (s) {
                    Toast.makeText(m_activity, "扫描完成", Toast.LENGTH_SHORT).show();
                    m_groups = groups;
                    m_pics = pics;
                    // The fields are reassigned rather than filled in place, so the adapter must
                    // be handed the new references.
                    m_adapter.refreshAdapter(m_groups, m_pics);
                    m_adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(m_activity, "没有图片", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("log", "sb你来了吗");
        switch (requestCode) {
            case PERMISSION_PHOTO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Scanning only while m_groups is empty stops a repeated grant from rescanning
                    // once folders are loaded.
                    if (m_groups.size() == 0) {
                        m_proBar.setVisibility(View.VISIBLE);
                        getSystemPhotoList(m_activity);
                    }
                } else {
                    Toast.makeText(m_activity, "Permission Denied", Toast.LENGTH_SHORT).show();
                }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    //相册列表适配器
    class PicListAdapter extends RecyclerView.Adapter<PicListAdapter.PicListHolder> {
        List<String> groups;
        Map<String, List<String>> itemsInfo;

        public PicListAdapter(List<String> groups, Map<String, List<String>> itemsInfo) {
            this.groups = groups;
            this.itemsInfo = itemsInfo;
        }

        public void refreshAdapter(List<String> groups, Map<String, List<String>> itemsInfo) {
            this.groups = groups;
            this.itemsInfo = itemsInfo;
        }

        @Override
        public PicListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(m_activity, R.layout.item_piclist_upload, null);
            PicListHolder holder = new PicListHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PicListHolder holder, int position) {
            final String groupName = groups.get(position);
            // The cast holds because every list put into the map is an ArrayList, and
            // Bundle.putStringArrayList needs that type.
            final ArrayList<String> group = (ArrayList<String>) itemsInfo.get(groupName);
            int count = group.size();
            holder.textView.setText(groupName + "(" + count + ")");
            String bitmapName = group.get(0);
            System.out.println(bitmapName);
            // Picasso loads the folder's first image from its file path, scaled to fill the
            // ImageView and cropped from the centre.
            Picasso.with(m_activity).load(new File(bitmapName)).fit().centerCrop().into(holder.imgView);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(m_activity, SelectPic_uploadActiviy.class);
                    Bundle bundle = new Bundle();
                    // The full path list and the folder name travel in the intent extras under the
                    // keys "group" and "groupName".
                    bundle.putStringArrayList("group", group);
                    bundle.putString("groupName", groupName);
                    intent.putExtras(bundle);
                    m_activity.startActivity(intent);
                }
            });


        }

        @Override
        public int getItemCount() {

            return groups.size();
        }

        class PicListHolder extends RecyclerView.ViewHolder {
            TextView textView;
            ImageView imgView;
            View view;

            public PicListHolder(View view) {
                super(view);
                this.view = view;
                imgView = (ImageView) view.findViewById(R.id.album_img);
                textView = (TextView) view.findViewById(R.id.album_name);
            }
        }
    }

}
