/*
 * Provides the popup content that lists the user's collection categories and saves the current
 * picture into the category that gets tapped. The constructor starts the category request at once,
 * so the caller sets mCurImgID and mItem after construction but before any row can be tapped. Both
 * model callbacks hide the progress bar. A category reply refreshes the list, and a successful
 * save shows a toast and closes the host dialog through mItem.
 */
package com.welvitra.welvitra.core.News.Story.SinglePic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvitra.welvitra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopCollections_v extends LinearLayout{

    /**
     * Id of the picture to save, read when a category row is tapped.
     */
    public String mCurImgID;
    public SinglePic_fgm mFgm;
    private final PopCollections_model mModel;
    /**
     * Host page; didCollect uses it to close the dialog after a successful save.
     */
    public Item mItem;
    /**
     * Null until the first successful category reply, which keeps the list empty until then.
     */
    private JSONArray mCollections;
    private final PopAdapter mAdapter;
    private final RecyclerView mRecyclerView;
    private final ProgressBar mProgressBar;

    public PopCollections_v(Context context) {
        super(context);

        View view = View.inflate(context, R.layout.favoriteslist,null);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mAdapter = new PopAdapter();

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mModel = new PopCollections_model();

        // The reply arrives later through getCollections, after the caller has finished setting
        // the public fields.
        mModel.requestCollections(this);
    }

    public void getCollections(int state) {

        // Hidden for every state, including errors, so the spinner never stays up after a reply.
        mProgressBar.setVisibility(GONE);

        switch (state){
            case PopCollections_model.REQUEST_STATE_DATAERROR:
                Toast.makeText(getContext(),"数据解析错误",Toast.LENGTH_SHORT).show();
                break;
            case PopCollections_model.REQUEST_STATE_NETERROR:
                Toast.makeText(getContext(),"网络连接失败",Toast.LENGTH_SHORT).show();
                break;
            case PopCollections_model.REQUEST_STATE_SUC:

                // Copies the model's array and redraws the list; getItemCount reads the new
                // length.
                mCollections = mModel.mCollections;

                mAdapter.notifyDataSetChanged();

                System.out.println("你来了没有啊 sb"+mCollections);
                break;
        }
    }

    public void didCollect(int state) {

        // Turns off the spinner that the row click turned on.
        mProgressBar.setVisibility(GONE);

        switch (state){
            case PopCollections_model.COLLECT_STATE_SUC:

                Toast.makeText(getContext(),"收藏成功",Toast.LENGTH_SHORT).show();

                // Closes the dialog that Item opened; only a success closes it, and a failure
                // leaves the list open for another try.
                mItem.closeDialog();
                break;

            case PopCollections_model.COLLECT_STATE_FAILD:
                Toast.makeText(getContext(),"收藏失败",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Shows one row per category in mCollections.
     */
    class PopAdapter extends RecyclerView.Adapter<PopAdapter.PopHolder>{

        @Override
        public PopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = View.inflate(getContext(), R.layout.item_favorite, null);

            return new PopHolder(view);
        }

        @Override
        public void onBindViewHolder(PopHolder holder, final int position) {

            try {
                final JSONObject object = mCollections.getJSONObject(position);

                String name = object.getString("name");

                // An empty name, or the text "null", is shown with the placeholder label.
                if (name.isEmpty() || name.equals("null"))
                    name = "未命名";

                holder.tv.setText(name);

                // Each bind sets a new listener that captures this row's JSON object, so recycled
                // rows act on their current entry.
                holder.tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("00000000");
                        try {
                            // rid is read only on tap; if it is missing, an error toast is shown
                            // and no request is sent.
                            int rid = object.getInt("rid");
                            String imgId = mCurImgID;

                            mProgressBar.setVisibility(VISIBLE);

                            mModel.requestFavoritePic(rid,imgId,PopCollections_v.this);
                        } catch (JSONException e) {
                            Toast.makeText(getContext(),"未知错误",Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } catch (JSONException e) {
                Toast.makeText(getContext(),"数据解析错误",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public int getItemCount() {
            // Reports zero rows before the categories have loaded.
            return mCollections == null ? 0:mCollections.length();
        }

        class PopHolder extends RecyclerView.ViewHolder{

            TextView tv;

            public PopHolder(View view) {
                super(view);
                tv = (TextView) view.findViewById(R.id.favoritename);
            }
        }
    }
}
