/*
 * Counts unread inbox rows through the SMS content provider off the main thread and passes the
 * count to the listener on the main thread. Errors are logged and give 0.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import timber.log.Timber;

/**
 * Counts the unread messages in the SMS inbox; 0 when that is not permitted.
 */
public class GetMissedMessagesTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;
    private final OnFinishListener listener;

    public GetMissedMessagesTask(Context context, OnFinishListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // The argument "0" fills the ? placeholder, so only messages not yet read match.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null,
                "read = ?", new String[]{"0"}, null)) {
            // A null cursor counts as 0 as well.
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        // With no listener, the count is discarded.
        if (listener != null) {
            listener.onFinish(count);
        }
    }

    public interface OnFinishListener {
        void onFinish(int count);
    }
}
