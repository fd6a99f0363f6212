/*
 * Wraps LayerDrawable's drawing in a canvas rotation, so all layers turn together. setAngle stores
 * the angle in degrees and asks for a redraw.
 */
package com.selteno.locker.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Draws its layers turned by an angle around a pivot, given as fractions of its bounds.
 */
public class RotateDrawable extends LayerDrawable {

    /**
     * The default 0.5 turns around the centre; 0 and 0 would turn around the top-left corner.
     */
    public float pivotX = 0.5f;
    public float pivotY = 0.5f;

    private float angle;

    public RotateDrawable(Drawable[] layers) {
        super(layers);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = canvas.save();
        // For bounds 0,0 to 200,100 with the default pivots, the rotation centre is 100,50.
        canvas.rotate(angle, bounds.left + pivotX * bounds.width(), bounds.top + pivotY * bounds.height());
        super.draw(canvas);
        // Restores the saved state so the rotation does not carry over to what the canvas draws
        // next.
        canvas.restoreToCount(count);
    }
}
