package com.selteno.locker.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.selteno.locker.model.LockerTheme;

import java.util.ArrayList;
import java.util.List;

// SKELETON: to be implemented (issue 5).
public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<LockerTheme> itemList;

    public ThemeListAdapter(Context context, ArrayList<LockerTheme> itemList, boolean autoinstallTheme) {
        this.itemList = itemList;
    }

    public List<LockerTheme> getItemList() {
        return itemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
