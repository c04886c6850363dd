/*
 * Image view that keeps a single Matrix as its whole transform. fitImage resets it to a centred
 * fit whenever a new bitmap arrives or the view is resized, and it returns early while either is
 * missing. Gestures then post-multiply onto that same matrix: the scale detector zooms about the
 * pinch focus, and one-finger moves translate by the distance since the last seen point, so
 * effects pile up until the next fit.
 */
package com.ElbeRel.VideoEditorAndMovieMaker.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose photo starts fitted and centred, moves with one finger and zooms with two.
 */
public class TouchImageView extends ImageView {
    /**
     * Each gesture step is post-multiplied onto this one matrix, so zoom and pan accumulate until
     * fitImage replaces it.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        // MATRIX scale type is needed for setImageMatrix to be honoured instead of a built-in fit.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so two steps of 1.1 give
                // 1.21 in all, centred on the fingers' midpoint.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Before layout the width or height is 0 and no fit can be computed; onSizeChanged calls
        // again once the size is known.
        if (d == null || getWidth() == 0 || getHeight() == 0)
            return;
        // CENTER keeps the aspect ratio: a 400x200 image in a 1000x1000 view is scaled by 2.5 to
        // 1000x500 and moved 250 px down.
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only happens with one finger and no pinch under way, so a pinch does not
                // also drag the photo.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last point is updated even when nothing moved, so the first drag after a
                // pinch starts from where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays down, so the photo does not jump.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
