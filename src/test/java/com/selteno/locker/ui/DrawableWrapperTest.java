/*
 * Robolectric tests, with native graphics so drawn pixels can be read, of DrawableWrapper around a
 * RotateDrawable. setHeight derives the width from the drawable's aspect ratio, and setBounds
 * reaches the wrapped drawable. Rotation turns about the centre until pivots are set, then about
 * the point they give.
 */
package com.selteno.locker.ui;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.selteno.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableWrapperTest {
    @Test
    public void heightKeepsTheRatioAndBoundsReachTheDrawable() {
        // zipper_pull_2 is 40x80
        DrawableWrapper wrapper = new DrawableWrapper(new RotateDrawable(new Drawable[]{
                ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), R.drawable.zipper_pull_2)}));
        wrapper.setHeight(60);
        // 60 * 40 / 80 = 30, keeping the 1:2 ratio.
        assertEquals(30, wrapper.width);
        wrapper.setBounds(1, 2, 31, 62);
        // top takes the second setBounds argument, and the wrapped drawable gets the same right
        // edge, 31.
        assertEquals(2, wrapper.top);
        assertEquals(31, wrapper.drawable.getBounds().right);
    }

    @Test
    public void rotatesAroundThePivot() {
        // a 10x5 rectangle at (20, 20) turned 90 degrees clockwise
        DrawableWrapper wrapper = new DrawableWrapper(new RotateDrawable(new Drawable[]{new ColorDrawable(Color.RED)}));
        wrapper.setBounds(20, 20, 30, 25);
        wrapper.setDegrees(90);
        // about its centre (25, 22.5) it spans x 22.5..27.5, y 17.5..27.5
        Bitmap bitmap = draw(wrapper);
        // (25, 18) lies inside x 22.5..27.5 and y 17.5..27.5; (18, 25) is left of x 22.5 and stays
        // transparent.
        assertEquals(Color.RED, bitmap.getPixel(25, 18));
        assertEquals(0, bitmap.getPixel(18, 25));
        // about its top left corner it spans x 15..20, y 20..30
        wrapper.setPivotX(0);
        wrapper.setPivotY(0);
        bitmap = draw(wrapper);
        // (18, 25) now lies in x 15..20, y 20..30, while (25, 18) is above y 20.
        assertEquals(Color.RED, bitmap.getPixel(18, 25));
        assertEquals(0, bitmap.getPixel(25, 18));
    }

    private static Bitmap draw(DrawableWrapper wrapper) {
        // 40 by 40 holds both rotated rectangles; untouched ARGB_8888 pixels read 0.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        wrapper.drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
