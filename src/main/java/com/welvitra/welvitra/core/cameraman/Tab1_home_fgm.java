/*
 * Shows the announcement list in a RecyclerView with a progress bar, an error text and
 * pull-to-refresh. m_data is created in onCreate, so its lists outlive view recreation:
 * onCreateView requests data only while the title list is empty, and otherwise it just redraws.
 * Both the first load and a pull call photoReqRequest, whose result comes back through
 * dataResponse to hide the indicators and refresh the adapter or show the error. Until expanded,
 * the adapter shows at most five titles plus a trailing toggle row, and a tap on a title shows or
 * hides its article.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvitra.welvitra.R;

import java.util.ArrayList;

public class Tab1_home_fgm extends Fragment {
    private Tab1_home_data m_data;
    private HomeActivity m_activity;
    private RecyclerView recyclerView;
    private PhotoReqAdapter m_adapter;
    private ProgressBar m_progressBar;
    private TextView m_netError;
    private SwipeRefreshLayout m_swipeRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity=(HomeActivity)getActivity();
        m_data=new Tab1_home_data();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_tab1_home,null);
        initSubs(view);

        // An empty title list means no successful load yet, so the progress bar stays visible
        // until dataResponse hides it.
        if (m_data.m_titles.size()==0) {
            m_progressBar.setVisibility(View.VISIBLE);
            m_data.photoReqRequest(this);
        }else{
            m_adapter.notifyDataSetChanged();
        }



        return view;
    }

    private void initSubs(View view){
        recyclerView=(RecyclerView) view.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(m_activity));
        // The adapter receives the very lists that m_data fills, so a later refill shows up after
        // notifyDataSetChanged.
        m_adapter=new PhotoReqAdapter(m_data.m_titles,m_data.m_artivles);
        recyclerView.setAdapter(m_adapter);
        m_progressBar=(ProgressBar)view.findViewById(R.id.proBar);
        m_netError=(TextView)view.findViewById(R.id.netError);
        m_swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.pullToRefresh);
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                m_data.photoReqRequest(Tab1_home_fgm.this);
            }
        });
    }

    public void dataResponse(boolean isSuccess){
        // Both indicators are hidden first, and the error text comes back only on failure, so a
        // success leaves just the list on screen.
        m_progressBar.setVisibility(View.GONE);
        m_netError.setVisibility(View.GONE);
        if (m_swipeRefreshLayout.isRefreshing()) {
            m_swipeRefreshLayout.setRefreshing(false);
        }
        if (isSuccess){
            // refreshAdapter rereads the list sizes and resets every row to collapsed, so
            // row_count and switcher match the refilled lists.
            m_adapter.refreshAdapter(m_data.m_titles,m_data.m_artivles);
            m_adapter.notifyDataSetChanged();
        }else{
            m_netError.setVisibility(View.VISIBLE);
        }
    }

    private class PhotoReqAdapter extends RecyclerView.Adapter<PhotoReqAdapter.PhotoReqHolder>{
        ArrayList<String> titles;
        ArrayList<String> articles;
        /**
         * switcher holds one expanded flag per title, row_count is the number of title rows shown,
         * and moreData tells whether the list is expanded past five rows.
         */
        boolean[] switcher;
        int row_count;

        boolean moreData=false;


        public PhotoReqAdapter(ArrayList<String> titles, ArrayList<String> articles){
            this.titles=titles;
            this.articles=articles;
            row_count=this.titles.size();
            // switcher is sized from the title count at this moment; refreshAdapter rebuilds it
            // when the lists change.
            switcher=new boolean[row_count];
            for(int i=0;i<row_count;i++){
                switcher[i]=false;
            }

        }

        public void refreshAdapter(ArrayList<String> titles, ArrayList<String> articles){
            moreData=false;
            this.titles=titles;
            this.articles=articles;
            row_count=this.titles.size();
            switcher=new boolean[row_count];
            for(int i=0;i<row_count;i++){
                switcher[i]=false;
            }

        }

        @Override
        public PhotoReqHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view=View.inflate(m_activity,R.layout.item_photoreq,null);
            PhotoReqHolder holder=new PhotoReqHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoReqHolder holder, final int position) {

            // Position row_count is the extra last row added by getItemCount, and it works as the
            // expand/collapse toggle instead of showing a title.
            if (position==row_count){
                if (moreData){
                    holder.title.setText("^");
                }else{
                    holder.title.setText("更多征稿启示");
                }
                holder.title.setTextColor(Color.parseColor("#a3a3a3"));
                holder.title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                holder.article.setVisibility(View.GONE);

                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggling resets row_count to the full title count; when collapsing,
                        // getItemCount then cuts it back to five. Example: with 8 titles the list
                        // shows 5 rows plus the toggle (6 items), expanding gives 8 plus the
                        // toggle (9), and collapsing returns to 6.
                        moreData=!moreData;
                        row_count=titles.size();
                        notifyDataSetChanged();
                    }
                });
                return;
            }

            holder.title.setText(titles.get(position));
            // Holders are recycled, and a toggle-row holder may have been greyed and centred, so
            // colour, gravity and article visibility are all reset here for title rows.
            holder.title.setTextColor(Color.parseColor("#000000"));
            holder.article.setVisibility(View.GONE);
            if (switcher[position]) {
                holder.article.setText(articles.get(position)+"\n");
                holder.article.setVisibility(View.VISIBLE);
            }
            holder.title.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps this binding's position, and notifyDataSetChanged rebinds
                    // every row so the article appears or disappears.
                    switcher[position]=!switcher[position];
                    notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            // 未展开时最多显示5条，末尾一行为“更多”按钮
            if (!moreData&&row_count>=5){
                row_count=5;
            }
            return row_count+1;
        }

        class PhotoReqHolder extends RecyclerView.ViewHolder{
            TextView title;
            TextView article;

            public PhotoReqHolder(View view){
                super(view);
                title=(TextView) view.findViewById(R.id.title);
                article=(TextView) view.findViewById(R.id.article);
            }

        }
    }
}
