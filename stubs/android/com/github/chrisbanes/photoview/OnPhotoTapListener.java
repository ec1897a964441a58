// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview): the tap callback of PhotoView.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    /**
     * x and y are the tap position as fractions (0..1) of the view's width and height.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
