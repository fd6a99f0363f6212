package com.selteno.locker.utilities;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

// SKELETON: to be implemented (issue 5).
public class DownloadManager extends AsyncTask<Void, Void, Void> {

    public DownloadManager(Context context, String url, File directory, boolean a, boolean b, OnDownloadFinishListener listener) {
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    public interface OnDownloadFinishListener {
        void onFinish(String status, String message, File sourceFile);
    }
}
