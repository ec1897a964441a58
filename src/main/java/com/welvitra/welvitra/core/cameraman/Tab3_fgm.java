/*
 * Shows the cameraman's picture library as a vertical list, each row with a thumbnail, id,
 * published state and caption, plus a month heading when the month differs from the previous item.
 * onCreate creates the Tab3_data holder and an adapter over an empty array. onCreateView requests
 * data when m_data.m_datas is still null or isRefresh is set, and pull-to-refresh repeats the
 * request. Tab3_data answers through dataResponse, which points the adapter at m_data.m_datas.
 * Tapping a published picture opens BigPicPreActivity over the whole list, tapping an unpublished
 * one opens ModifyCaptionActivity, and a result code of 12 triggers a fresh request.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitra.common.Common1;
import com.welvitra.common.SingleData;
import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picture-library tab: one list of images, with a month heading shown on a row whose month differs
 * from the row before it in the list.
 */
public class Tab3_fgm extends Fragment {
    private HomeActivity m_activity;

    //图片库数据，下拉时重新请求
    private Tab3_data m_data;
    //recycler属性
    private PicLibraryAdapter m_adapter;

    private TextView m_netError;
    private ProgressBar m_proBar;
    private SwipeRefreshLayout m_pullToRefresh;
    private RecyclerView m_recyclerView;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstance) {
        //内容部分
        View v = layoutInflater.inflate(R.layout.fragment_tab3_cameraman, null);
        m_netError = (TextView)v.findViewById(R.id.netError);
        m_recyclerView = (RecyclerView)v.findViewById(R.id.rv);
        // m_activity was set in onCreate, which the fragment lifecycle runs before onCreateView.
        m_recyclerView.setLayoutManager(new GridLayoutManager(m_activity,1));
        // The adapter was created in onCreate, so a recreated view reattaches the same adapter
        // with its existing rows.
        m_recyclerView.setAdapter(m_adapter);
        m_proBar = (ProgressBar)v.findViewById(R.id.proBar);
        m_pullToRefresh = (SwipeRefreshLayout)v.findViewById(R.id.pullToRefresh);
        m_pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_data.picLibraryRequest(Tab3_fgm.this);
            }
        });
        // Skips the request when data is already loaded and no refresh is flagged, so the current
        // list is reused without a network round trip.
        if(m_data.m_datas == null || isRefresh) {
            m_proBar.setVisibility(View.VISIBLE);
            m_data.picLibraryRequest(this);
        }
        return v;
    }

    public void dataResponse(boolean network){
        // With network false the previous rows stay, and only the error text is shown.
        m_proBar.setVisibility(View.GONE);
        m_netError.setVisibility(View.GONE);
        if(m_pullToRefresh.isRefreshing()){
            m_pullToRefresh.setRefreshing(false);
        }
        if(network) {
            System.out.println("图库数据获取成功");

            // Adapter positions now match m_data.m_datas indexes, which the click handler relies
            // on when it passes the position to BigPicPreActivity.
            m_adapter.refreshAdapter(m_data.m_datas);
            m_adapter.notifyDataSetChanged();
        }else{
            System.out.println("图库网络请求失败");
            m_netError.setVisibility(View.VISIBLE);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = (HomeActivity)Tab3_fgm.this.getActivity();
        m_data = new Tab3_data();
        // Starts with an empty array, so getItemCount is 0 until the first response arrives.
        m_adapter = new PicLibraryAdapter(new JSONArray());
        isRefresh = false;
    }
    class PicLibraryAdapter extends RecyclerView.Adapter<PicLibraryAdapter.PicLibraryHolder> {
        JSONArray itemsInfo;
        String currentTime;
        public PicLibraryAdapter(JSONArray arr){
            itemsInfo = arr;
            currentTime ="";
        }
        //刷新adapter
        public void refreshAdapter(JSONArray arr){
            itemsInfo = arr;
            currentTime = "";
        }
        @Override
        public PicLibraryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(m_activity, R.layout.item_library_cameraman,null);
            return new PicLibraryHolder(v);
        }

        @Override
        public void onBindViewHolder(PicLibraryHolder holder, final int position) {
            try {
                JSONObject obj = itemsInfo.getJSONObject(position);
                //下面是time的逻辑，拿到时间
                String inputTime = obj.getString("inputTime");
                String time = getStrTime(inputTime);
                //与上一项时间相同则隐藏分组标题
                currentTime = position == 0 ? "" : getStrTime(itemsInfo.getJSONObject(position - 1).getString("inputTime"));
                if(time.equals(currentTime)){
                    holder.group.setVisibility(View.GONE);
                }else{
                    currentTime = time;
                    holder.group.setVisibility(View.VISIBLE);
                    holder.group.setText(time);
                }

                String thumbPath = obj.getString("thumbPath");
                String imageId = obj.getString("imageId");
                String release = obj.getString("release");   //状态：已发布和未发布
                String caption = obj.getString("caption");
                // fit() and centerCrop() fill the ImageView bounds, cropping the thumbnail rather
                // than stretching it.
                Picasso.with(m_activity).load(thumbPath).fit().centerCrop().into(holder.imgView); //铺满显示图片
                holder.title.setText(imageId);
                if(release.equals("true")){ //true标示已发布
                    holder.state.setText("已发布");
                    holder.state.setTextColor(0xff00cd00);
                }else{
                    holder.state.setText("未发布");
                    holder.state.setTextColor(0xffee0000);
                }

                // getString returns a JSON null caption as the text "null", which gets a
                // placeholder label instead.
                if(caption.equals("null")){
                    holder.caption.setText("没有图说");
                }else{
                    holder.caption.setText(caption);
                }

                // The tag carries the row's JSON object, so the click handler reads the values
                // that were bound to this row.
                holder.view.setTag(obj); //这个传过来的其实是一个JSONObject
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject info = (JSONObject)view.getTag();
                        try {
                            String release = info.getString("release");
                            if(release.equals("true")){
                                //设置大图预览的数据源
                                Intent intent = new Intent(m_activity, BigPicPreActivity.class);
                                // Shares the full list through the SingleData singleton and passes
                                // the tapped position as the index into it.
                                SingleData.getSingleData().photosInfo = m_data.m_datas;
                                intent.putExtra("index",position);
                                startActivity(intent);

                            }else{
                                Intent intent = new Intent(m_activity, ModifyCaptionActivity.class);
                                // The ModifySingle singleton carries the JSONObject to the caption
                                // editor; its result comes back through onActivityResult.
                                ModifySingle md = ModifySingle.getSingle();
                                md.photoInfo = info;
                                startActivityForResult(intent,0);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return itemsInfo.length();
        }

        class PicLibraryHolder extends RecyclerView.ViewHolder{
            private View view;
            private ImageView imgView;
            private TextView title;
            private TextView state;
            private TextView caption;
            private TextView group;
            public PicLibraryHolder(View v) {
                super(v);
                view = v;
                imgView = (ImageView)v.findViewById(R.id.imgView);
                title = (TextView)v.findViewById(R.id.title);
                state = (TextView)v.findViewById(R.id.state);
                caption = (TextView)v.findViewById(R.id.caption);
                group = (TextView)v.findViewById(R.id.group);
            }
        }
    }

    /**
     * Formats a millisecond timestamp with Common1.sdf in whatever pattern it currently holds; a
     * non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    private String getStrTime(String timestamp){
        long lt = Long.valueOf(timestamp);
        new Common1();
        return Common1.sdf.format(new Date(lt));
    }
    /**
     * When true, onCreateView requests again even if data is already loaded; onCreate sets it to
     * false.
     */
    public boolean isRefresh;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("你在哪== " + resultCode);
        //这个时候就是在刷新
        if(resultCode == 12){
            m_data.picLibraryRequest(this);
            System.out.println("你来了没有啊 ");
        }

    }
}
