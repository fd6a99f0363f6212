/*
 * A confirmation dialog that shows the applied theme's preview as a circular image and closes
 * itself three seconds after being shown. The image load starts in show, once the layout exists.
 * Both the delayed dismiss and the dismiss override skip closing when the dialog is already gone
 * or its activity is destroyed.
 */
package com.selteno.locker.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selteno.locker.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ThemeAppliedDialog extends AlertDialog {
    Context mContext;
    String mPreviewUrl;

    ImageView check;
    SimpleDraweeView themePreview;

    public ThemeAppliedDialog(Context context, String previewUrl) {
        super(context, R.style.CustomDialogStyle);
        mContext = context;
        mPreviewUrl = previewUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_theme_applied);
        themePreview = (SimpleDraweeView) findViewById(R.id.themePreview);
        check = (ImageView) findViewById(R.id.check);
    }

    @Override
    public void show() {
        // Calling super.show first runs onCreate, which assigns themePreview before Picasso loads
        // into it.
        super.show();

        // A null or empty URL skips the load and leaves the layout's own image in place.
        if (mPreviewUrl != null && mPreviewUrl.length() > 0) {
            Picasso.get().load(mPreviewUrl).resize(200, 200).placeholder(R.drawable.ic_mask_base).into(themePreview, new Callback() {
                @Override
                public void onSuccess() {
                    BitmapDrawable drawable = (BitmapDrawable)themePreview.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                    roundedDrawable.setCircular(true);
                    // The radius is half the larger side; with the 200 by 200 resize this is 100,
                    // which gives a full circle.
                    float radius = Math.max(bitmap.getWidth(), bitmap.getHeight()) / 2.0f;
                    roundedDrawable.setCornerRadius(radius);

                    themePreview.setImageDrawable(roundedDrawable);
                }

                @Override
                public void onError(Exception e) {
                    // A failed load falls back to the same drawable used as the placeholder.
                    themePreview.setImageResource(R.drawable.ic_mask_base);
                }
            });
        }

        // The handler posts to the looper of the thread that called show. After 3000 ms, isShowing
        // is checked because the dialog may already have been closed.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing())
                    dismiss();
            }
        }, 3000);
    }

    @Override
    public void dismiss() {
        // Returns without action when the activity is destroyed or the dialog is not showing;
        // exceptions from the platform dismiss are ignored.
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
