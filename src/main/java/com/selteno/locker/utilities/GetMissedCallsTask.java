/*
 * Queries the call log off the main thread for missed-type rows whose NEW flag is 1, and passes
 * the row count to the listener on the main thread. A missing permission or any other query error
 * is logged through Timber and gives 0.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;

import timber.log.Timber;

/**
 * Counts the missed calls not yet seen, from the call log; 0 when that is not permitted.
 */
public class GetMissedCallsTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;
    private final OnFinishListener listener;

    public GetMissedCallsTask(Context context, OnFinishListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // try-with-resources closes the cursor, if there is one, after it is counted.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[]{String.valueOf(CallLog.Calls.MISSED_TYPE), "1"}, null)) {
            // A null cursor counts as 0 too.
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            Timber.e(e.getMessage());
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        // A null listener is allowed; the count is then dropped.
        if (listener != null) {
            listener.onFinish(count);
        }
    }

    public interface OnFinishListener {
        void onFinish(int count);
    }
}
