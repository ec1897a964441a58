/*
 * Shows a list of photo file paths as one horizontal row of square thumbnails. The GridView gets
 * one column per photo, and its width is recomputed to match. Structural changes (setUploading,
 * refreshPhoto, removePhoto) resize the grid and then notify, while updateUploadState only redraws
 * cells to show progress on the first photo. The list is the caller's own object, so removals here
 * change it for the caller too, and count and photoFilename read from that same list during
 * upload.
 */
package com.welvitra.welvitra.core.cameraman;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class UploadPhotoGridAdapter extends BaseAdapter {
    private Context context;
    private GridView gridView;
    private int thumbnailWidth, gridHorizontalSpace;
    private List<String> photos;
    private boolean isUploading;
    private int percentage;

    public UploadPhotoGridAdapter(Context context, GridView gridView, int thumbnailWidth, int gridHorizontalSpace, List<String> photos)
    {
        this.context = context;
        this.gridView = gridView;
        this.thumbnailWidth = thumbnailWidth;
        this.gridHorizontalSpace = gridHorizontalSpace;
        this.photos = photos;
        // Column count equals photo count, so the grid never wraps to a second row. For example, 3
        // photos with thumbnail 100 and spacing 10 give a width of 3 * 110 + 4 = 334. Because
        // LinearLayout.LayoutParams are set, gridView's parent must be a LinearLayout.
        int count = getCount();
        gridView.setNumColumns(count);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridViewWidth(count), ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lp);
    }

    //Common stuffs
    //-------------------------------------------------------------------------
    public void setUploading(boolean isUploading) {
        this.isUploading = isUploading;
        handleChange();
    }

    @Override
    public int getCount() {
        return photos.size();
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
        // A fresh cell is built on every call and convertView is ignored, so each
        // notifyDataSetChanged rebuilds every cell and Picasso loads each image again.
        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(thumbnailWidth, thumbnailWidth);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(thumbnailWidth, thumbnailWidth));
        imageView.setAdjustViewBounds(false);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, rly);
        String filename = photos.get(position);

        // fit() scales the decoded image to the ImageView's measured size, and centerCrop fills
        // the square by cropping the overflow.
        Picasso.with(context).load(new File(filename)).fit().centerCrop().into(imageView);

        // The overlay goes only on the first cell, and only while percentage is above its initial
        // 0. For example, updateUploadState(40) puts a spinner and "40%" over photo 0 and leaves
        // the other cells plain.
        if (percentage > 0 && position == 0)
        {
            ProgressBar progress = new ProgressBar(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(progress, lp);

            TextView percentageView = new TextView(context);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            percentageView.setText(percentage + "%");
            percentageView.setTextColor(Color.WHITE);
            percentageView.setTextSize(20.0f);
            layout.addView(percentageView, lp);
        }
        return layout;
    }

    //-------------------------------------------------------------------------

    //Special add/delete photo update
    //-------------------------------------------------------------------------
    public void refreshPhoto() {
        handleChange();
    }

    public void removePhoto(int i) {
        // Removes the element at index i and shifts later photos left; an i outside 0..size-1
        // throws IndexOutOfBoundsException.
        photos.remove(i);
        handleChange();
    }

    public boolean isFull() {
        // True only when the list holds exactly nine photos.
        return photos.size() == 9;
    }
    //-------------------------------------------------------------------------

    //Just for uploading animation
    //-------------------------------------------------------------------------
    public void updateUploadState(int percentage) {
        // The photo count is unchanged here, so only the cells are redrawn and the grid width is
        // not recomputed.
        this.percentage = percentage;
        notifyDataSetChanged();
    }
    //-------------------------------------------------------------------------

    //The photo list utility for uploading
    //-------------------------------------------------------------------------
    public int count() {
        return photos.size();
    }

    public String photoFilename(int i) {
        return photos.get(i);
    }
    //-------------------------------------------------------------------------

    //Internal utility
    //-------------------------------------------------------------------------
    private int gridViewWidth(int count) {
        return count * (thumbnailWidth + gridHorizontalSpace) + 4;  // + 4 right padding
    }

    private void updateColumn() {
        int count = getCount();
        gridView.setNumColumns(count);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridViewWidth(count), ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(lp);
    }

    private void handleChange() {
        // The columns and width are resized first, so the redraw triggered by the notify already
        // has one column per photo.
        updateColumn();
        notifyDataSetChanged();
    }
    //-------------------------------------------------------------------------
}
