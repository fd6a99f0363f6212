/*
 * Two static dialog helpers. One shows the library's theme-applied dialog; the other shows a
 * one-button tutorial built with MaterialDialog.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.views;

import android.app.Activity;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrotia.goscreenlock.theme.ultralocktheme.R;
import com.selteno.locker.ui.ThemeAppliedDialog;

public class Dialogs {

    /**
     * The program's applied dialog, without a preview URL (the layout's own image shows).
     */
    public static void showApplySuccessfully(Context context) {
        new ThemeAppliedDialog(context, null).show();
    }

    /**
     * No callback is attached to the OK button.
     */
    public static void showWidgetTutorial(Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.widget_tutorial_title)
                .content(R.string.widget_tutorial_content)
                .positiveText(R.string.ok)
                .positiveColorRes(R.color.dialog_positive)
                .show();
    }
}
