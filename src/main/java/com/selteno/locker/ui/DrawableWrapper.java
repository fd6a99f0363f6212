package com.selteno.locker.ui;

/**
 * A util model used to manipulate drawables and rotate them easily.
 */
class DrawableWrapper {

    /* ============================   FIELDS   ============================ */

    /**
     * The {@link RotateDrawable} to manipulate.
     */
    RotateDrawable drawable;

    /**
     * The left side position.
     */
    int left;

    /**
     * The right side position.
     */
    int right;

    /**
     * The top side position.
     */
    int top;

    /**
     * The bottom side position.
     */
    int bottom;

    /**
     * The measured height in pixels.
     */
    int height;

    /**
     * The measured width in pixels.
     */
    int width;

    /**
     * The degrees at which the drawable has been rotated from its original position.
     */
    float degrees;

    /* ============================   CONSTRUCTORS   ============================ */

    DrawableWrapper(RotateDrawable drawable) {
        this.drawable = drawable;
    }

    /* ============================   METHODS   ============================ */

    /**
     * Set the drawable's height in pixels, respecting the original drawable height/width proportion for the width.
     *
     * @param height the drawable's height in pixels.
     */
    void setHeight(int height) {
        // Width keeps the intrinsic aspect ratio. A height of 60 with a drawable 20 wide and 40
        // high gives width 30.
        this.height = height;
        this.width = (int) (((float) height / drawable.getIntrinsicHeight()) * drawable.getIntrinsicWidth());
    }

    void setBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;

        // The fields mirror what is pushed to the drawable, so callers can read the current bounds
        // back.
        drawable.setBounds(left, top, right, bottom);
    }

    void setDegrees(float degrees) {
        this.degrees = degrees;
        drawable.setAngle(degrees);
    }

    /**
     * Pivots are written straight to the drawable and not kept in this wrapper.
     */
    void setPivotX(float pivotX){
        drawable.pivotX = pivotX;
    }

    void setPivotY(float pivotY){
        drawable.pivotY = pivotY;
    }
}
