/*
 * Lists five fixed category labels and marks the selected one with a check mark. The selected
 * position indexes both strs and the parallel channelNo array, so the two arrays must keep the
 * same length and order. Selection starts at -1, meaning none, and setSelectedIndex stores a new
 * index and redraws every row.
 */
package com.welvitra.welvitra.core.cameraman;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvitra.welvitra.R;

public class UploadPhotoListAdapter extends BaseAdapter {
    private Context context;
    private String[] strs;
    /**
     * Matched to strs by position. For example, selecting position 2 yields channel 0, and
     * position 4 yields 5.
     */
    private int[] channelNo = {2, 3, 0, 4, 5};
    private int mSelectedIndex = -1;
    public UploadPhotoListAdapter(Context context)
    {
        this.context = context;
        strs = new String[] {"国内", "财经", "国际", "体育", "娱乐",};
    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new row: a label that grows to fill the width, followed by a fixed 30
        // by 30 check mark.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(8, 18, 8, 18);
        textView.setTextSize(20.0f);
        LinearLayout.LayoutParams lly = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lly.weight = 1.0f;
        layout.addView(textView, lly);
        textView.setText(strs[position]);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(30, 30));
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.drawable.check_mark);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        lly = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(imageView, lly);
        imageView.setVisibility(mSelectedIndex == position ? View.VISIBLE : View.INVISIBLE);
        // The selected row gets black text and a visible check. Other rows get opaque grey text
        // and an INVISIBLE check, which still occupies its space so every label keeps the same
        // width.
        if (mSelectedIndex == position) {
            textView.setTextColor(Color.BLACK);
            imageView.setVisibility(View.VISIBLE);
        }
        else {
            textView.setTextColor(0xFFAAAAAA);
            imageView.setVisibility(View.INVISIBLE);
        }

        return layout;
    }

    //Selected operations
    //-------------------------------------------------------------------------
    public void setSelectedIndex(int selectedIndex) {
        // The index is not range checked; passing -1 leaves no row matching, which clears the
        // check from all rows.
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int selectedIndex() {
        return mSelectedIndex;
    }

    public String selectedItemText() {
        // Requires a selection: at -1, indexing strs throws ArrayIndexOutOfBoundsException,
        // whereas channelNo() returns -1 in that case.
        return strs[mSelectedIndex];
    }

    public int channelNo() {
        if (mSelectedIndex < 0) {
            return -1;
        }
        return channelNo[mSelectedIndex];
    }
}
