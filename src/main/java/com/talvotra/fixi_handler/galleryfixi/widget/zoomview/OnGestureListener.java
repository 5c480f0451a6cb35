/*
 * Receives drag deltas, scale factors around a focus point, and fling start positions with
 * velocities.
 */
package com.talvotra.fixi_handler.galleryfixi.widget.zoomview;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onScale(float scaleFactor, float fX, float fY);

    void onFling(float startX, float startY, float velocityX, float velocityY);

}
