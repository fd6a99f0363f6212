/*
 * Runs one download as an AsyncTask. onPreExecute may show a progress dialog on the main thread,
 * doInBackground copies the response into the target file off the main thread, and onPostExecute
 * closes the dialog and reports to the listener on the main thread. The background step passes its
 * outcome through the file and errorMessage fields, which onPostExecute reads: a non-null file
 * means success.
 */
package com.selteno.locker.utilities;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.selteno.locker.R;
import com.selteno.locker.ws.WSBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into a folder (the file keeps the url's last path segment as its name) and
 * tells the listener WSBase.STATUS_SUCCESS with the file, or WSBase.STATUS_ERROR with a message.
 */
public class DownloadManager extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final String url;
    private final File directory;
    private final boolean showProgress;
    private final OnDownloadFinishListener listener;

    private ProgressDialog progressDialog;
    /**
     * Set only after the whole body is written; stays null on any failure.
     */
    private File file;
    private String errorMessage;

    /**
     * @param overwrite    the file is always downloaded again (the one caller passes true)
     * @param showProgress show a progress dialog while downloading
     */
    public DownloadManager(Context context, String url, File directory, boolean overwrite, boolean showProgress, OnDownloadFinishListener listener) {
        this.context = context;
        this.url = url;
        this.directory = directory;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.store_downloading));
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A url ending in /themes/blue.zip gives a file named blue.zip; a url with no path segment
        // gives the name download.
        String name = Uri.parse(url).getLastPathSegment();
        File target = new File(directory, name == null ? "download" : name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            // FileOutputStream replaces any file already at this path.
            OutputStream out = new FileOutputStream(target);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
            file = target;
        } catch (Exception e) {
            // Removes whatever was written at the target path, so a failed download leaves no
            // partial file.
            target.delete();
            // This can be null for an exception without a message; the listener then gets
            // STATUS_ERROR with a null message.
            errorMessage = e.getLocalizedMessage();
        } finally {
            if (connection != null) {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Set only when showProgress was true.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (file != null) {
            listener.onFinish(WSBase.STATUS_SUCCESS, null, file);
        } else {
            listener.onFinish(WSBase.STATUS_ERROR, errorMessage, null);
        }
    }

    public interface OnDownloadFinishListener {
        void onFinish(String status, String message, File sourceFile);
    }
}
