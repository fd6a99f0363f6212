/*
 * Feeds a RecyclerView from one list of LockerTheme items. An item that carries a native ad is
 * shown as an ad row, and every other item as a theme row. getItemViewType picks the type from the
 * item, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it: ad rows
 * get the advertiser name and call-to-action text, while theme rows are filled by
 * ThemeListHolder.loadTheme with the autoinstall flag. The list passed in is kept as is, so
 * changes made through getItemList show once the adapter is notified.
 */
package com.selteno.locker.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a theme list: themes (view type 0) and native ads (view type 1, an item that holds an
 * ad).
 */
public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<LockerTheme> itemList;
    private final boolean autoinstallTheme;

    public ThemeListAdapter(Context context, ArrayList<LockerTheme> itemList, boolean autoinstallTheme) {
        this.context = context;
        this.itemList = itemList;
        this.autoinstallTheme = autoinstallTheme;
    }

    public List<LockerTheme> getItemList() {
        return itemList;
    }

    @Override
    public int getItemViewType(int position) {
        // These values must match the checks in onCreateViewHolder: 1 for an ad, 0 for a theme.
        return itemList.get(position).getNativeAd() != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return new AdHolder(inflater.inflate(R.layout.item_native_ad, parent, false));
        }
        // Theme holders get the adapter's context; ad holders get only their view.
        return new ThemeListHolder(context, inflater.inflate(R.layout.item_theme, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses by holder class, which follows the view type chosen at creation.
        if (holder instanceof AdHolder) {
            NativeAd nativeAd = itemList.get(position).getNativeAd();
            ((AdHolder) holder).title.setText(nativeAd.getAdvertiserName());
            ((AdHolder) holder).callToAction.setText(nativeAd.getAdCallToAction());
        } else {
            ((ThemeListHolder) holder).loadTheme(itemList.get(position), autoinstallTheme);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Keeps the two ad text views so binding does not search the layout again each time.
     */
    static class AdHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView callToAction;

        AdHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.adTitle);
            callToAction = (TextView) itemView.findViewById(R.id.adCallToAction);
        }
    }
}
