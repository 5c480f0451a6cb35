/*
 * Turns MotionEvents into gestures, reports scaling or dragging state, and notifies an
 * OnGestureListener.
 */
package com.talvotra.fixi_handler.galleryfixi.widget.zoomview;

import android.view.MotionEvent;

public interface GestureDetector {
    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
