package com.selteno.locker.utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.selteno.locker.model.LockerTheme;

import java.util.ArrayList;

// SKELETON: to be implemented (issue 5).
public class GetAvailableThemesTask extends AsyncTask<Void, Void, ArrayList<LockerTheme>> {

    public GetAvailableThemesTask(Context context, OnTaskFinishListener listener) {
    }

    @Override
    protected ArrayList<LockerTheme> doInBackground(Void... voids) {
        return new ArrayList<>();
    }

    public interface OnTaskFinishListener {
        void onFinish(ArrayList<LockerTheme> data);
    }
}
