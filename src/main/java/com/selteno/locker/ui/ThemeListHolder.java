/*
 * Binds one theme into a list row and acts on taps on that row. loadTheme stores the theme and the
 * autoinstall flag, shows the store badge when the theme's package is not installed, and loads a
 * preview: Picasso for android.resource URIs, progressive Fresco for any other URL. It also marks
 * the row when a type 1 theme matches the stored current theme. onClick then takes exactly one
 * path: apply a valid local source file, apply or launch an installed package, download from
 * downloadUrl, or open the store page. Every apply path ends in showThemeInstallSuccessfulDialog,
 * which sends THEME_APPLIED before the dialog appears.
 */
package com.selteno.locker.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.selteno.locker.R;
import com.selteno.locker.analytics.AnalyticsManager;
import com.selteno.locker.analytics.AnalyticsManagerBase;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.utilities.DownloadManager;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.LockerThemeFactory;
import com.squareup.picasso.Picasso;

import java.io.File;

import timber.log.Timber;

/**
 * Taps anywhere on the item view go to onClick, which acts on whichever theme loadTheme bound
 * last.
 */
public class ThemeListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView label;

    public SimpleDraweeView imageView;

    public ImageView check;

    public LockerTheme theme;

    public RelativeLayout playLayout;

    /**
     * When true, tapping a theme whose package is installed applies it; when false, the same tap
     * launches that package's app.
     */
    public boolean autoinstallTheme;

    Context context;

    /**
     * Set only when Fresco reports a final image with non-null info; from then on loadPreview
     * returns at once, so this holder keeps its current Fresco image on later binds, even for a
     * different URL.
     */
    boolean previewLoaded = false;

    public ThemeListHolder(Context context, View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.context = context;

        label = itemView.findViewById(R.id.label);
        imageView = itemView.findViewById(R.id.imageView);
        check = itemView.findViewById(R.id.check);
        playLayout = itemView.findViewById(R.id.google_play);
    }

    public void loadTheme(LockerTheme theme, boolean autoinstallTheme) {
        this.theme = theme;
        this.autoinstallTheme = autoinstallTheme;

        // The fields are assigned before this check, so a null theme makes onClick do nothing,
        // while the row's views keep whatever they showed before.
        if (theme == null) return;

        boolean packageExists = LockerThemeFactory.packageExists(theme.packageName);
        if (packageExists) {
            playLayout.setVisibility(View.GONE);
        } else {
            playLayout.setVisibility(View.VISIBLE);
        }

        label.setText(theme.name);

        String imageUrl = theme.getPreviewUrl();
        if (imageUrl != null && imageUrl.length() > 0) {
            // Resource URIs are resized to 720x640 and center-cropped by Picasso; any other
            // non-empty URL goes to Fresco, and a null or empty URL clears the image.
            if (imageUrl.startsWith("android.resource")) {
                Picasso.get().load(imageUrl).resize(720,640).centerCrop().into(imageView);
            } else {
                loadPreview(imageUrl);
            }
        } else {
            imageView.setImageBitmap(null);
        }

        // The check shows only for type 1 themes whose identifier equals the stored current theme,
        // ignoring case; INVISIBLE keeps its space so row layouts stay aligned.
        if (theme.type == 1
                && theme.getThemeIdentifier().equalsIgnoreCase(LockerPreferences.getCurrentTheme(context))) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.INVISIBLE);
        }
    }

    void loadPreview(final String imageUrl) {
        if (previewLoaded) {
            return;
        }

        // The listener only logs; a final image with info is the single case that turns
        // previewLoaded true, while failures leave it false so a later bind tries again.
        ControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                previewLoaded = true;
                Timber.e(imageUrl + " * FINAL IMAGE!");
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
                Timber.e(imageUrl + " * Intermediate image received");
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                Timber.e(imageUrl + " * FAILURE");
                throwable.printStackTrace();
            }
        };

        // Progressive rendering lets partial images appear first, and these are reported through
        // onIntermediateImageSet.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl))
                .setProgressiveRenderingEnabled(true).build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(imageView.getController())
                .build();
        imageView.setController(controller);
    }

    @Override
    public void onClick(View v) {
        if (theme == null) {
            return;
        }

        // The local file is checked first, so a theme with a valid source file is applied even
        // when its package is also installed.
        if (theme.isValidSourceFile()) {
            AnalyticsManager.getInstance().sendEvent("apply_downloaded_theme");
            // apply the theme
            LockerThemeFactory.applyTheme(theme);
            showThemeInstallSuccessfulDialog(theme);
        } else if (LockerThemeFactory.packageExists(theme.packageName)) {
            if (autoinstallTheme) {
                AnalyticsManager.getInstance().sendEvent("apply_downloaded_theme");
                LockerThemeFactory.applyTheme(theme);
                showThemeInstallSuccessfulDialog(theme);
            } else {
                openApplication();
            }
        } else if (theme.downloadUrl != null && theme.downloadUrl.length() > 0) {
            AnalyticsManager.getInstance().sendEvent("apply_downloaded_theme");
            downloadTheme(theme);
        } else {
            openPlaystore();
        }

    }

    void openApplication() {
        try {
            // If the package has no launch intent, the null result fails at addFlags and lands in
            // the catch, which shows the error toast.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(theme.packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.open_app_error, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    void openPlaystore() {
        try {
            // The analytics event is sent only after the market link starts; if no activity
            // handles it, the same package is tried as a web page, and a second failure ends in a
            // toast.
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(theme.getMarketUrl()));
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
            AnalyticsManager.tagAmazonEvent(AnalyticsManagerBase.StoreItemEvents.CLICK_STORE_ITEM.getName(),
                    "ThemeHolder", theme.id, theme.getPreviewUrl(), getAdapterPosition());
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + theme.packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e1) {
                Toast.makeText(context, "Can't open link", Toast.LENGTH_SHORT).show();
            }
        }

    }

    void showThemeInstallSuccessfulDialog(LockerTheme theme) {
        // The broadcast goes out before the dialog, so listeners learn of the change even if the
        // dialog never shows.
        Intent intent = new Intent("com.selteno.locker.intent.action.THEME_APPLIED");
        context.sendBroadcast(intent);
        new ThemeAppliedDialog(context, theme.getPreviewUrl()).show();
    }

    // The holder may show another theme by the time the download ends: the theme goes along.
    void downloadTheme(final LockerTheme theme) {
        new DownloadManager(context, theme.downloadUrl, LockerThemeFactory.getThemesDirectory(),
                true, true, new DownloadManager.OnDownloadFinishListener() {
            @Override
            public void onFinish(String status, String message, File sourceFile) {
                // Success needs the success status plus an existing file; the file is attached to
                // the theme before load reads it.
                if (status == "success" && sourceFile != null && sourceFile.exists()) {
                    theme.sourceFile = sourceFile;
                    // Applying and the dialog happen inside load's callback, which ignores the
                    // status it receives; enabling the locker and the REMOVE_LOCKER broadcast
                    // below are issued right after load is called.
                    theme.load(ThemeListHolder.this.context, new LockerTheme.OnThemeLoadFinishListener() {
                        @Override
                        public void onFinish(String status) {
                            LockerThemeFactory.applyTheme(theme);
                            showThemeInstallSuccessfulDialog(theme);
                        }
                    });
                    LockerPreferences.setLockerEnabled(ThemeListHolder.this.context, true);
                    Intent intentToHideLocker = new Intent("com.selteno.locker.intent.action.REMOVE_LOCKER");
                    ThemeListHolder.this.context.sendBroadcast(intentToHideLocker);
                } else {
                    // A null or empty message from the download falls back to the download_failed
                    // string.
                    String errorMessage = message;
                    if (errorMessage == null || errorMessage.length() == 0) {
                        errorMessage = ThemeListHolder.this.context.getResources().getString(R.string.download_failed);
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(ThemeListHolder.this.context);
                    builder.setMessage(errorMessage);
                    builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry starts a new DownloadManager for the same theme object, so a
                            // second failure shows this dialog again.
                            downloadTheme(theme);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.show();
                }
            }
        }).execute();
    }

}
