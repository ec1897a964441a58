/*
 * Shows the cameraman's recent fees and recent downloads as one scrolling list, backed by a
 * Tab2_home_data instance. onCreate builds the data holder, and onCreateView builds the views and
 * fires infoRequest. The request later calls dataResponse, which points the adapter at the
 * holder's current feeArray and downloadArray. Pull-to-refresh repeats the same request and
 * response cycle. The adapter splits one position range into two groups, each led by a header row,
 * and formats millisecond timestamps and media codes for display.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Fragment;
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
import android.widget.Toast;

import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing two groups in one RecyclerView: the last three months' fees (feeArray), then
 * recent downloads (downloadArray). The data comes from Tab2_home_data.
 */
public class Tab2_home_fgm extends Fragment {

    private ProgressBar m_progressBar;
    private TextView netError;
    private RecyclerView m_recyclerView;
    private TextView m_noResult;
    private MoneyAndRecentlyAdapter m_adapter;
    private SwipeRefreshLayout m_swipeRefreshLayout;
    private HomeActivity m_activity;
    //数据管理
    private Tab2_home_data m_data;

    /**
     * The fragment lifecycle runs onCreate before onCreateView, so m_data and m_activity exist by
     * the time initSubs uses them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_data = new Tab2_home_data();
        m_activity = (HomeActivity)getActivity();
    }

    //外部UI界面
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab3_home,null);
        initSubs(v);
        // The request starts after initSubs, so the adapter and views that dataResponse touches
        // already exist when it answers.
        m_data.infoRequest(this);
        return v;
    }

    //初始化界面
    private void initSubs(View v){
        m_progressBar = (ProgressBar)v.findViewById(R.id.proBar);
        m_recyclerView = (RecyclerView)v.findViewById(R.id.rv);
        // A one-column grid lays the rows out as a vertical list.
        m_recyclerView.setLayoutManager(new GridLayoutManager(m_activity,1));
        // The adapter constructor reads the length of both arrays, so m_data.feeArray and
        // m_data.downloadArray must be non-null at this point.
        m_adapter = new MoneyAndRecentlyAdapter(m_data.feeArray,m_data.downloadArray);
        m_recyclerView.setAdapter(m_adapter);
        m_swipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.pullToRefresh);
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-runs the same request; dataResponse stops the refresh spinner when the
                // request answers.
                m_data.infoRequest(Tab2_home_fgm.this);
            }
        });
        m_noResult = (TextView)v.findViewById(R.id.noResult);
    }

    //数据来了，可以刷新界面
    public void dataResponse(boolean network){
        // Tab2_home_data calls this with network true when fresh arrays are in place and false
        // when the request fails. The progress bar, the empty-result text and the refresh spinner
        // are reset either way before the outcome is handled.
        m_progressBar.setVisibility(View.GONE);
        m_noResult.setVisibility(View.GONE);
        if(m_swipeRefreshLayout.isRefreshing()){
            m_swipeRefreshLayout.setRefreshing(false);
        }
        if(network){
            System.out.println("数据来了，可以刷新了");
            // The adapter holds its own references, so it is pointed at whatever arrays m_data
            // holds now, and its rowCount is recomputed before the notify.
            m_adapter.refreshAdapter(m_data.feeArray,m_data.downloadArray);
            m_adapter.notifyDataSetChanged();
            // The empty text depends only on downloads: with three fees and no downloads, the fee
            // rows still show above it.
            if(m_data.downloadArray.length() == 0){
                m_noResult.setVisibility(View.VISIBLE);
            }
        }else{
            System.out.println("网络连接异常");
            // On failure the adapter keeps its previous arrays, so the earlier rows stay visible.
            Toast.makeText(m_activity,"网络请求超时，下拉刷新！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row layout, with n1 = feeArray.length(): row 0 is the fee header, rows 1..n1 are fees, row
     * n1+1 is the download header, and downloads follow. For example, 3 fees and 5 downloads give
     * 10 rows: headers at 0 and 4, and rows 5..9 map to download indexes 0..4.
     */
    class MoneyAndRecentlyAdapter extends RecyclerView.Adapter<MoneyAndRecentlyAdapter.MoneyAndRecentlyHolder>{
        /**
         * These view-type codes are returned by getItemViewType and also stored as each row view's
         * tag, so the holder constructor knows which child views to look up.
         */
        private final int HEADER = 0;
        private final int MONEY = 1;
        private final int RECENTLY = 2;
        /**
         * Includes two extra rows for the two headers, so 0 fees and 0 downloads still give 2
         * rows.
         */
        private int rowCount;
        private JSONArray feeArray; //最近三月稿费
        private JSONArray downloadArray; //最近下载

        public MoneyAndRecentlyAdapter(JSONArray feeArray,JSONArray downloadArray){
            this.feeArray = feeArray;
            this.downloadArray = downloadArray;
            rowCount = feeArray.length() + downloadArray.length() + 2;
        }
        /**
         * Only swaps the references and recounts the rows; the caller must call
         * notifyDataSetChanged afterwards.
         */
        public void refreshAdapter(JSONArray feeArray,JSONArray downloadArray){
            this.feeArray = feeArray;
            this.downloadArray = downloadArray;
            rowCount = feeArray.length() + downloadArray.length() + 2;
        }
        @Override
        public MoneyAndRecentlyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch(viewType){
                case HEADER:
                    // Inflated without a parent; the tag set here is what MoneyAndRecentlyHolder
                    // switches on.
                    v = View.inflate(m_activity, R.layout.item_header_tab3_home,null);
                    v.setTag(HEADER);
                    break;
                case MONEY:
                    v = View.inflate(m_activity,R.layout.item_money_home,null);
                    v.setTag(MONEY);
                    break;
                case RECENTLY:
                    v = View.inflate(m_activity,R.layout.item_recently_home,null);
                    v.setTag(RECENTLY);
                    break;
            }

            return new MoneyAndRecentlyHolder(v);
        }

        /**
         * Uses the same position tests as getItemViewType, so each branch only touches the holder
         * fields that its view type filled in.
         */
        @Override
        public void onBindViewHolder(MoneyAndRecentlyHolder holder, int position) {
            //如果是一个组的头的话
            if(position == 0 || position == feeArray.length() + 1){
                if(position == 0){
                    holder.tv_header.setText("最近三个月稿费");
                }else{
                    holder.tv_header.setText("最近下载记录");
                }
            }else if(position <= feeArray.length()){
                try {
                    // Fee rows start at position 1, so position 1 reads fee index 0.
                    JSONObject obj = feeArray.getJSONObject(position-1);
                    String time = obj.getString("billDate"); //获取稿费信息的账单时间
                    holder.tv_date.setText(getStrTime(time,0) + ":"); //0代表MM月
                    double money = obj.getDouble("totalDue");
                    holder.tv_money.setText("¥" + money);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    // Subtracts the fee rows and both headers; with 2 fees, position 4 reads
                    // download index 1.
                    int index = position - feeArray.length() - 2;
                    JSONObject obj = downloadArray.getJSONObject(index);
                    String url = obj.getString("imageUrl");
                    String time = obj.getString("orderTime"); //获取时间戳
                    String media = obj.getString("clientType");//获取媒体渠道
                    // Picasso loads the image asynchronously into the recycled ImageView.
                    Picasso.with(m_activity).load(url).into(holder.imgView);
                    holder.tv_time.setText("时间：" + getStrTime(time,1));
                    holder.tv_media.setText("媒体：" + translateMedia(media));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            //如果是一个组的头的话
            if(position == 0 || position == feeArray.length() + 1){
                return HEADER;
            }else if(position <= feeArray.length()){
                return MONEY;
            }else{
                return RECENTLY;
            }
        }
        class MoneyAndRecentlyHolder extends RecyclerView.ViewHolder{
            private TextView tv_header;
            private TextView tv_date;
            private TextView tv_money;
            private ImageView imgView;
            private TextView tv_time;
            private TextView tv_media;
            public MoneyAndRecentlyHolder(View v) {
                super(v);
                // Unboxes the Integer tag set in onCreateViewHolder; the fields for the other view
                // types stay null.
                switch((int)v.getTag()){
                    case HEADER:
                        tv_header = (TextView)v.findViewById(R.id.tv_header);
                        break;
                    case MONEY:
                        tv_date = (TextView)v.findViewById(R.id.tv_date);
                        tv_money = (TextView)v.findViewById(R.id.tv_money);
                        break;
                    case RECENTLY:
                        imgView = (ImageView)v.findViewById(R.id.iv_download);
                        // Download rows reuse the id tv_date for their time text, which is kept in
                        // tv_time.
                        tv_time = (TextView)v.findViewById(R.id.tv_date);
                        tv_media = (TextView)v.findViewById(R.id.tv_media);
                        break;
                }

            }
        }
        /**
         * Maps a clientType code to a display label; "other" and any unrecognised code share the
         * same label.
         */
        private String translateMedia(String media){
            String res;
            switch(media){
                case "magazine": res = "杂志"; break;
                case "agecy": res = "机构"; break;
                case "ad": res = "广告"; break;
                case "web": res = "网络"; break;
                case "HDweb": res = "网络高清"; break;
                case "HK.TW": res = "港台"; break;
                case "foreign": res = "国外"; break;
                case "other": res = "其它"; break;
                default:
                    res = "其它";
                    break;
            }
            return res;
        }
    }

    /**
     * Parses the string as milliseconds since the epoch and formats it in the default locale and
     * time zone. Index 0 gives only the month, as in "03月", and any other index gives year, month
     * and day. A non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    private String getStrTime(String timestamp,int index){
        SimpleDateFormat sdf = null;
        if(index == 0){
            sdf = new SimpleDateFormat("MM月", Locale.getDefault());
        }else{
            sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        }
        long lt = Long.valueOf(timestamp);
        return sdf.format(new Date(lt));
    }
}
