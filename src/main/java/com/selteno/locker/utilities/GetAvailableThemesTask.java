/*
 * Builds the theme list off the main thread and hands it to the listener on the main thread. The
 * built-in theme is made from the app's own package name, with type 1.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;

import java.util.ArrayList;

/**
 * The themes on this device: the built-in one first, then the theme history (without a second
 * entry for the built-in theme).
 */
public class GetAvailableThemesTask extends AsyncTask<Void, Void, ArrayList<LockerTheme>> {

    private final Context context;
    private final OnTaskFinishListener listener;

    public GetAvailableThemesTask(Context context, OnTaskFinishListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ArrayList<LockerTheme> doInBackground(Void... voids) {
        ArrayList<LockerTheme> themes = new ArrayList<>();
        LockerTheme builtInTheme = new LockerTheme(0, context.getString(R.string.default_theme_name),
                context.getPackageName(), null);
        builtInTheme.type = 1;
        themes.add(builtInTheme);
        // History entries keep their stored order after the built-in one.
        for (LockerTheme theme : LockerPreferences.getThemeHistory(context)) {
            // Compared ignoring case, so a history entry whose identifier differs from the package
            // name only in letter case is also left out.
            if (!builtInTheme.getThemeIdentifier().equalsIgnoreCase(theme.getThemeIdentifier())) {
                themes.add(theme);
            }
        }
        return themes;
    }

    @Override
    protected void onPostExecute(ArrayList<LockerTheme> themes) {
        listener.onFinish(themes);
    }

    public interface OnTaskFinishListener {
        void onFinish(ArrayList<LockerTheme> data);
    }
}
