/*
 * Callbacks that SmallBang fires when its burst starts and ends.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.views;

public interface SmallBangListener {

    void onAnimationStart();

    void onAnimationEnd();
}
