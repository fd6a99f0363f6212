/*
 * Extends the framework alert dialog builder unchanged, only passing the context on.
 */
package com.selteno.locker.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog builder.
 */
public class CustomAlertDialog extends AlertDialog.Builder {
    public CustomAlertDialog(Context context) {
        super(context);
    }
}
