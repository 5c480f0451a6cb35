/*
 * Shows one photo through two matrices. mBaseMatrix fits the drawable centred in the view, and
 * mSuppMatrix holds the user's zoom and pan on top of that fit. ScaleDragDetector turns touches
 * into onScale and onDrag calls, which change mSuppMatrix. applyMatrix then combines the two,
 * pulls the photo back into place and sets the result. A new frame or drawable recomputes the fit
 * and clears the zoom.
 */
package com.talvotra.fixi_handler.galleryfixi.widget.zoomview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.talvotra.fixi_handler.galleryfixi.widget.GFImageView;

/** A photo fitted to the view that pinches to zoom (up to MAX_SCALE) and drags while zoomed. */
public class PhotoView extends GFImageView implements OnGestureListener {

    /**
     * Counted relative to the fitted size, because getScale reads only mSuppMatrix.
     */
    private static final float MAX_SCALE = 3f;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
        mGestureDetector = new ScaleDragDetector(context);
        mGestureDetector.setOnGestureListener(this);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Any new layout refits the photo and drops the current zoom.
        resetMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // while zoomed the drag pans the photo instead of paging
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(mGestureDetector.isScaling() || getScale() > 1f);
        // Returning true claims the gesture, so the MOVE and UP events that follow DOWN still
        // arrive here.
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onScale(float scaleFactor, float fX, float fY) {
        float scale = getScale();
        // Clamps the result to between 1 and MAX_SCALE times the fit. At scale 2.5, a factor of
        // 1.5 becomes min(1.5, 1.2) = 1.2, which reaches 3. At scale 1, a factor of 0.8 becomes
        // max(1, 0.8) = 1, so the photo never shrinks below the fit.
        scaleFactor = Math.max(1f / scale, Math.min(scaleFactor, MAX_SCALE / scale));
        mSuppMatrix.postScale(scaleFactor, scaleFactor, fX, fY);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // no inertia: a fling ends where the finger left
    }

    /**
     * Reading the x scale alone is enough, because every postScale here uses equal x and y
     * factors.
     */
    private float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        // mSuppMatrix is null while ImageView's constructor sets the first drawable
        if (mSuppMatrix == null || d == null || d.getIntrinsicWidth() <= 0)
            return;
        // A 2000 by 1000 drawable in a 1000 by 1000 view scales by 0.5 to 1000 by 500, centred 250
        // pixels down.
        mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mSuppMatrix.reset();
        applyMatrix();
    }

    /** Keeps the photo centred while smaller than the view and its edges on the view's edges while larger. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0)
            return;
        // Works on a copy, so mBaseMatrix keeps the plain fit.
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mSuppMatrix);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        // For a 1000-pixel view: an image 500 wide at left 100 shifts by (1000 - 500) / 2 - 100 =
        // 150 and ends up centred. An image 1200 wide at left 50 shifts by -50. An image 1200 wide
        // from -300 to 900 shifts by 100, so its right edge lands on 1000.
        float dx = shift(r.left, r.right, getWidth()), dy = shift(r.top, r.bottom, getHeight());
        // Storing the correction in mSuppMatrix makes the next gesture start from the corrected
        // place, so drags can't build up a pan past the edges.
        mSuppMatrix.postTranslate(dx, dy);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    private static float shift(float start, float end, float size) {
        if (end - start <= size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        return end < size ? size - end : 0;
    }

    /** Turns touches into scale (two fingers) and drag (one finger, past the touch slop) gestures. */
    private static class ScaleDragDetector implements GestureDetector, ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Sees every event first, so isScaling reflects the current event.
         */
        private final ScaleGestureDetector mScaleDetector;
        private final int mTouchSlop;
        private OnGestureListener mListener;
        private float mLastX, mLastY;
        /**
         * Stays false until one finger has moved at least mTouchSlop from the last point.
         */
        private boolean mDragging;

        ScaleDragDetector(Context context) {
            mScaleDetector = new ScaleGestureDetector(context, this);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            mScaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = false;
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // go on from the finger that stays
                    int stays = ev.getActionIndex() == 0 ? 1 : 0;
                    mLastX = ev.getX(stays);
                    mLastY = ev.getY(stays);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves with more than one finger are left to the scale gesture, so the photo
                    // does not pan while pinching.
                    if (isScaling() || ev.getPointerCount() > 1)
                        break;
                    float dx = ev.getX() - mLastX, dy = ev.getY() - mLastY;
                    // With a slop of 8, a move of (5, 6) has length 7.8, so no drag starts and the
                    // last point stays put. Once the slop is passed, the first onDrag carries the
                    // whole distance moved since the finger went down.
                    mDragging = mDragging || Math.hypot(dx, dy) >= mTouchSlop;
                    if (mDragging) {
                        // mListener must be set before touches arrive; PhotoView sets it in its
                        // constructor.
                        mListener.onDrag(dx, dy);
                        mLastX = ev.getX();
                        mLastY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mDragging = false;
                    break;
            }
            return true;
        }

        @Override
        public boolean isScaling() {
            return mScaleDetector.isInProgress();
        }

        @Override
        public boolean isDragging() {
            return mDragging;
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factor is the change since the previous scale event, so successive onScale
            // calls multiply together.
            mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the scale detector go on delivering onScale for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
