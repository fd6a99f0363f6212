/*
 * A full-screen, non-cancelable loading dialog with its own layout, whose text view shows a
 * message. The message is kept in messageToSet until onCreate inflates the layout, so setMessage
 * can be called before the dialog is shown.
 */
package com.selteno.locker.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.selteno.locker.R;

/**
 *  Progress dialog shown as a full-screen loading screen.
 */
public class StartLoadingScreenDialog extends ProgressDialog {
    private TextView messageView;
    private String messageToSet;

    public StartLoadingScreenDialog(Context context) {
        // The plain platform Theme makes the dialog fill the screen; the message defaults to the
        // loading string.
        super(context, android.R.style.Theme);
        messageToSet = context.getResources().getString(R.string.loading);
        setCancelable(false);
    }

    public static StartLoadingScreenDialog show(Context context, CharSequence message) {
        final StartLoadingScreenDialog dialog = get(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * Builds the dialog without showing it; show calls this and then shows the result.
     */
    public static StartLoadingScreenDialog get(Context context, CharSequence message) {
        StartLoadingScreenDialog dlg = new StartLoadingScreenDialog(context);
        dlg.setMessage(message);
        return dlg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_dialog_loading_screen);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(messageToSet);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate, messageView is null, so only messageToSet is updated and it is applied
        // when the layout is created.
        messageToSet = message == null ? null : message.toString();
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    @Override
    public void dismiss() {
        // Returns quietly if the owning activity is destroyed or the dialog is not showing, and
        // ignores any exception from the platform dismiss.
        Context context = getContext();

        if (context instanceof Activity) {
            if (((Activity) context).isDestroyed()) {
                return;
            }
        }

        if (!isShowing())
            return;
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }
}
