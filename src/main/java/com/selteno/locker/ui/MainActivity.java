package com.selteno.locker.ui;

import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.NativeAdsManager;
import com.selteno.locker.model.WSResponse;

// SKELETON: to be implemented (issue 5).
public class MainActivity extends AppCompatActivity {

    public WSResponse data;

    public NativeAdsManager getNativeAdsManager() {
        return null;
    }
}
