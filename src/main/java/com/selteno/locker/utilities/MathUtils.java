/*
 * Stateless geometry helpers for touch handling: angles in degrees, rotation about a point,
 * distance, angle wrapping, rectangle hit tests and linear range mapping.
 */
package com.selteno.locker.utilities;

import android.graphics.PointF;

public class MathUtils {
    public static double getAngleBetweenTwoPoints(float x1, float y1, float x2, float y2) {
        // atan2 gives a result in (-180, 180]; e.g. from (0,0) to (0,1) it returns 90.
        return Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * The angle is in degrees; e.g. rotating (1,0) about (0,0) by 90 gives about (0,1), with float
     * rounding.
     */
    public static PointF rotatePoint(PointF point, PointF origin, float angle) {
        float relativeX = point.x - origin.x;
        float relativeY = point.y - origin.y;
        return new PointF((float) (relativeX * Math.cos(Math.toRadians(angle)) - relativeY * Math.sin(Math.toRadians(angle))) + origin.x,
                (float) (relativeX * Math.sin(Math.toRadians(angle)) + relativeY * Math.cos(Math.toRadians(angle))) + origin.y);
    }

    public static double getDistance(float x1, float y1, float x2, float y2) {
        float deltaX = x1 - x2;
        float deltaY = y1 - y2;
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public static float clampAngle(float angle) {
        // Wraps into [0, 360) for inputs from -360 upward; e.g. -30 gives 330 and 725 gives 5.
        if (angle < 0) angle = 360 + angle;
        if (angle >= 360) angle = angle % 360;
        return angle;
    }

    public static boolean isPointInRect(float x, float y, float rectLeft, float rectTop, float rectRight, float rectBottom) {
        // Points on an edge count as inside.
        return x >= rectLeft && x <= rectRight && y >= rectTop && y <= rectBottom;
    }

    // Maps value from the range [inMin, inMax] onto the range [outMin, outMax]
    public static float normalizeValue(float value, float outMin, float outMax, float inMin, float inMax) {
        // E.g. 5 mapped from [0,10] onto [0,100] gives 50; values outside the input range
        // extrapolate rather than clamp.
        return outMin + (value - inMin) * ((outMax - outMin) / (inMax - inMin));
    }
}
