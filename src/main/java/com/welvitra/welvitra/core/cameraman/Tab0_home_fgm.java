/*
 * Home-tab fragment that shows today's thumbnails in a four-column grid with pull-to-refresh.
 * onCreate creates a Tab0_home_data that outlives view recreation. onCreateView requests data only
 * while that list is empty and otherwise redraws the cached list. Every request ends in
 * dataResponse, which hides the spinner and error text, stops the refresh animation, and then
 * either redraws the grid or shows the network error.
 */
package com.welvitra.welvitra.core.cameraman;

import android.app.Fragment;
import android.os.Build;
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

import com.welvitra.welvitra.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Tab0_home_fgm extends Fragment {

        private TextView m_netError;
        private ProgressBar m_progressBar;
        private RecyclerView m_recyclerView;
        private HomeActivity m_activity;
        private TodayUpdateAdapter m_adapter;
        private Tab0_home_data m_data;
        private SwipeRefreshLayout m_swipeRefreshLayout;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The cast means this fragment only works inside HomeActivity; m_activity then serves
            // as the context for views and Picasso.
            m_activity = (HomeActivity) getActivity();
            m_data = new Tab0_home_data();
        }

        @Nullable @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View res = inflater.inflate(R.layout.fragment_tab2_home, null);

            initSubs(res);
            // An empty list means nothing has loaded yet or the reply was empty, so the spinner
            // shows and a request starts. Otherwise the list kept from an earlier view is shown
            // again without a request.
            if (m_data.m_pics.size() == 0) {
                m_progressBar.setVisibility(View.VISIBLE);
                m_data.todayUpdateRequest(this);
            } else {
                m_adapter.notifyDataSetChanged();
            }
            return res;
        }

        private void initSubs(View res) {
            m_recyclerView = (RecyclerView) res.findViewById(R.id.rv);
            m_recyclerView.setLayoutManager(new GridLayoutManager(m_activity, 4));
            m_adapter = new TodayUpdateAdapter(m_data.m_pics);
            m_recyclerView.setAdapter(m_adapter);

            m_progressBar = (ProgressBar) res.findViewById(R.id.proBar);
            m_netError = (TextView) res.findViewById(R.id.netError);

            m_swipeRefreshLayout = (SwipeRefreshLayout) res.findViewById(R.id.pullToRefresh);
            m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A pull runs the same request, and dataResponse ends the refreshing state on
                    // both success and failure.
                    m_data.todayUpdateRequest(Tab0_home_fgm.this);
                }
            });

        }

        public void dataResponse(boolean isSuccess) {
            m_progressBar.setVisibility(View.GONE);
            m_netError.setVisibility(View.GONE);

            if (m_swipeRefreshLayout.isRefreshing()) {
                m_swipeRefreshLayout.setRefreshing(false);
            }

            if (isSuccess) {
                System.out.println("请求成功了");
                // m_pics is the list the adapter already holds, refilled in place by processData,
                // so refreshAdapter points back at the same object and notifyDataSetChanged
                // redraws the grid.
                m_adapter.refreshAdapter(m_data.m_pics);
                m_adapter.notifyDataSetChanged();
            } else {
                System.out.println("网络出错了");
                m_netError.setVisibility(View.VISIBLE);
            }
        }


    class TodayUpdateAdapter extends RecyclerView.Adapter<TodayUpdateAdapter.TodayUpdateHolder> {
        ArrayList<String> itemsInfo;

        public TodayUpdateAdapter(ArrayList<String> itemsInfo) {
            this.itemsInfo = itemsInfo;
        }

        public void refreshAdapter(ArrayList<String> itemsInfo) {
            this.itemsInfo = itemsInfo;
        }

        @Override
        public TodayUpdateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(m_activity);
            imageView.setPadding(5, 5, 5, 5);
            // setCropToPadding exists only from API 16, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                imageView.setCropToPadding(true);
            }
            // Cell side is a quarter of the RecyclerView width at creation time: 1080 px gives 270
            // px, less 5 px of padding on each side for the image.
            int itemSize = parent.getWidth() / 4;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TodayUpdateHolder holder = new TodayUpdateHolder(imageView);
            return holder;
        }

        @Override
        public void onBindViewHolder(TodayUpdateHolder holder, int position) {
            // Reads m_data.m_pics directly rather than itemsInfo; both refer to the same list
            // here. Each entry is handed to Picasso as a string path or URL.
            String imgPath = m_data.m_pics.get(position);
            Picasso.with(m_activity).load(imgPath).into(holder.imgView);
        }

        @Override
        public int getItemCount() {
            return itemsInfo.size();
        }

        class TodayUpdateHolder extends RecyclerView.ViewHolder {
            ImageView imgView;
            public TodayUpdateHolder(View itemView) {
                super(itemView);
                imgView = (ImageView) itemView;


            }
        }
    }
}
