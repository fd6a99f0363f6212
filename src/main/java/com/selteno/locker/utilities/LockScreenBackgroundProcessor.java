/*
 * Loads a theme's lockscreen background at screen size with Picasso, picks a color from it with
 * Palette, and hands both to every waiting listener. All state is static and shared by all
 * callers: the theme being processed, the last bitmap and color, a running flag, and the pending
 * listeners. A call for a theme with a different identifier starts a new load and cancels the old
 * target; a call for the same identifier only queues its listener and, when no load is running,
 * gets the cached result at once. The listener list is cleared after each delivery, so a listener
 * is called at most once.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.graphics.Palette;
import android.view.Display;
import android.view.WindowManager;

import com.selteno.locker.model.LockerTheme;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class LockScreenBackgroundProcessor {

    /**
     * True from the start of a load until its palette or failure callback runs.
     */
    private static boolean isRunning;
    /**
     * Theme whose load was started last; it is compared by identifier and is reset to null on
     * failure so the next call reloads.
     */
    private static LockerTheme theme;
    private static Bitmap backgroundBitmap;
    /**
     * Keeps the earlier value when the palette yields neither a vibrant nor a dominant swatch.
     */
    private static int dominantColor;
    private static final List<OnBackgroundProcessedListener> listeners = new ArrayList<>();
    /**
     * Held in a static field because Picasso keeps only a weak reference to targets; this also
     * lets a later call cancel the load.
     */
    private static Target backgroundTarget;

    public interface OnBackgroundProcessedListener {
        public void onBackgroundProcessed(Bitmap backgroundBitmap, int dominantColor);
    }

    public static void processBackground(final Context context, final LockerTheme theme,
                                         OnBackgroundProcessedListener listener) {
        // The listener is queued before the theme check, so it is served either by the cached
        // result or by the load started below.
        if(listener != null) {
            listeners.add(listener);
        }

        // The first call, or any theme with a null identifier, never matches and so always starts
        // a load.
        if (!areThemesWithSameIdentifier(theme, LockScreenBackgroundProcessor.theme)) {
            isRunning = true;
            LockScreenBackgroundProcessor.theme = theme;

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point displaySize = new Point();
            display.getSize(displaySize);
            int width = displaySize.x;
            int height = displaySize.y;
            // With a zero display size nothing loads and isRunning stays true, so later calls for
            // the same theme only add listeners.
            if (width > 0 && height > 0) {
                int backgroundResId = theme.buildResourceId(theme.LOCKSCREEN_BG.identifier);
                // A resource id of 0 means the theme lacks the background resource, so the default
                // one is used.
                backgroundResId = (backgroundResId == 0) ? theme.LOCKSCREEN_BG.defaultValue : backgroundResId;
                Uri uri = ResourceUtils.resourceToUri(theme.packageName, backgroundResId);

                if(backgroundTarget != null) {
                    Picasso.get().cancelRequest(backgroundTarget);
                }

                backgroundTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        backgroundBitmap = bitmap;
                        // Palette runs asynchronously; the vibrant swatch is preferred and the
                        // dominant one is the fallback.
                        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                Palette.Swatch swatch = palette.getVibrantSwatch();
                                if (swatch == null) {
                                    swatch = palette.getDominantSwatch();
                                }
                                if (swatch != null) {
                                    dominantColor = swatch.getRgb();
                                }

                                isRunning = false;

                                // The captured theme is compared with the current one, so a load
                                // overtaken by a newer theme delivers nothing, and the newer load
                                // serves the queued listeners.
                                if (areThemesWithSameIdentifier(theme, LockScreenBackgroundProcessor.theme)) {
                                    notifyAndClearListeners();
                                }
                            }
                        });
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        e.printStackTrace();
                        isRunning = false;

                        if (areThemesWithSameIdentifier(theme, LockScreenBackgroundProcessor.theme)) {
                            // Nothing of the earlier theme goes out, and the next call tries again.
                            backgroundBitmap = null;
                            dominantColor = 0;
                            LockScreenBackgroundProcessor.theme = null;
                            notifyAndClearListeners();
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };

                // Resizing to the display size with centerCrop makes the bitmap fill the screen,
                // cropping whichever side is too long.
                Picasso.get()
                        .load(uri)
                        .resize(width, height).centerCrop()
                        .into(backgroundTarget);
            }
        } else {
            // Same theme: a finished load delivers the cached bitmap and color now, while a
            // running one will notify this listener when it ends.
            if (!isRunning) {
                notifyAndClearListeners();
            }
        }
    }

    /**
     * Returns true only when both themes and both identifiers are non-null and the identifiers are
     * equal.
     */
    private static boolean areThemesWithSameIdentifier(LockerTheme theme1, LockerTheme theme2) {
        if (theme1 != null && theme2 != null) {
            String identifier1 = theme1.getThemeIdentifier();
            String identifier2 = theme2.getThemeIdentifier();
            if (identifier1 != null && identifier2 != null) {
                return identifier1.equals(identifier2);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static void notifyAndClearListeners() {
        // Every listener gets the same bitmap and color, and the list is emptied so none is called
        // twice.
        synchronized (listeners) {
            for (OnBackgroundProcessedListener listener : listeners) {
                listener.onBackgroundProcessed(backgroundBitmap, dominantColor);
            }
            listeners.clear();
        }
    }
}
