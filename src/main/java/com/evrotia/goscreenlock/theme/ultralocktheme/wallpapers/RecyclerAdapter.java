/*
 * Builds a fixed list once in the constructor: eight wallpaper drawable ids, with one ad from the
 * ads manager after every fourth wallpaper whenever the manager returns one. The list never
 * changes afterwards, so ads that load later do not appear. Each item's class decides its view
 * type. Binding either sets a wallpaper image or fills an ad's headline and button and registers
 * the row for the ad's clicks.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.ultralocktheme.R;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's wallpapers; once the ads manager has loaded ads, one follows every four wallpapers.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned for ad rows; the only other type is TYPE_WALLPAPER.
     */
    public static final int TYPE_AD = 77777;
    private static final int TYPE_WALLPAPER = 0;
    private static final int AD_INTERVAL = 4;
    private static final int[] WALLPAPERS = {
            R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3, R.drawable.wallpaper_4,
            R.drawable.wallpaper_5, R.drawable.wallpaper_6, R.drawable.wallpaper_7, R.drawable.wallpaper_8
    };

    private final LayoutInflater inflater;
    /** Integer drawable ids and NativeAds, in list order. */
    private final List<Object> items = new ArrayList<>();

    public RecyclerAdapter(Context context, NativeAdsManager adsManager) {
        inflater = LayoutInflater.from(context);
        // Example: ads follow i = 3 and i = 7. When both are available, the list is wallpapers
        // 1–4, an ad, wallpapers 5–8, an ad, for 10 items in total.
        for (int i = 0; i < WALLPAPERS.length; i++) {
            items.add(WALLPAPERS[i]);
            if ((i + 1) % AD_INTERVAL == 0) {
                // Null until the manager has loaded ads.
                NativeAd ad = adsManager.nextNativeAd();
                // A missing ad is skipped rather than left as a gap, so the positions after it
                // simply shift.
                if (ad != null) {
                    items.add(ad);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // This relies on items holding only Integer ids and NativeAds.
        return items.get(position) instanceof NativeAd ? TYPE_AD : TYPE_WALLPAPER;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.item_wallpaper_ad, parent, false));
        }
        return new WallpaperHolder(inflater.inflate(R.layout.item_wallpaper, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        // The holder class matches the view type that getItemViewType chose for this position.
        if (holder instanceof AdHolder) {
            AdHolder adHolder = (AdHolder) holder;
            NativeAd ad = (NativeAd) item;
            // Clears this ad's earlier registration, because a rebind can hand the ad a different
            // recycled view.
            ad.unregisterView();
            adHolder.headline.setText(ad.getAdHeadline());
            adHolder.callToAction.setText(ad.getAdCallToAction());
            // Makes the whole row the ad's clickable area, with the media shown in the MediaView.
            ad.registerViewForInteraction(adHolder.itemView, adHolder.media);
        } else {
            ((WallpaperHolder) holder).image.setImageResource((Integer) item);
        }
    }

    static class WallpaperHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        WallpaperHolder(View itemView) {
            super(itemView);
            // The wallpaper layout's root view must itself be an ImageView, or this cast fails.
            image = (ImageView) itemView;
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        final MediaView media;
        final TextView headline;
        final Button callToAction;

        AdHolder(View itemView) {
            super(itemView);
            // The ad layout must contain views with these three ids, of these exact types.
            media = (MediaView) itemView.findViewById(R.id.ad_media);
            headline = (TextView) itemView.findViewById(R.id.ad_headline);
            callToAction = (Button) itemView.findViewById(R.id.ad_call_to_action);
        }
    }
}
