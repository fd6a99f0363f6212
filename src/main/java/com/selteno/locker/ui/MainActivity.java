/*
 * Runs the store screen. It counts the app open and starts LockScreenService. It asks for the
 * overlay permission while that is missing and for the runtime permissions once. It builds a five
 * page pager of ThemeListFragment pages whose page index is also the list type. Store data comes
 * from a WSBase call made in onCreate and again on each connected network status; a successful
 * answer is kept in data, and refreshPages asks each shown page that has not loaded to refresh.
 * The listener and both receivers registered in onCreate are released in onDestroy.
 */
package com.selteno.locker.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.ads.NativeAdsManager;
import com.selteno.locker.R;
import com.selteno.locker.model.WSResponse;
import com.selteno.locker.utilities.LockScreenService;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.NetworkManager;
import com.selteno.locker.ws.WSBase;

/**
 * The store: a page of ThemeListFragment for each type (0 to 4), filled from the store data that
 * the web service answers.
 */
public class MainActivity extends AppCompatActivity implements NetworkManager.NetworkStatusChangeListener {

    /**
     * The web service method that answers the store data.
     */
    public static final String WS_METHOD_STORE_DATA = "getStoreData";

    // A placeholder, as in WallpapersFragment: without a real placement no ads are requested, so
    // the manager has none to give.
    private static final String NATIVE_ADS_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    /**
     * How many native ads the manager is created to hold for the pages.
     */
    private static final int NATIVE_ADS_COUNT = 5;

    private static final int[] PAGE_TITLES = {R.string.store_tab_trending, R.string.store_tab_mine,
            R.string.store_tab_launchers, R.string.store_tab_sms, R.string.store_tab_wallpapers};

    // The lock screen's badges read the call log and the SMS inbox; PhoneCallReceiver needs the calls.
    private static final String[] RUNTIME_PERMISSIONS = {android.Manifest.permission.READ_CALL_LOG,
            android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.PROCESS_OUTGOING_CALLS};

    /**
     * Null until the first successful answer; each later success replaces it.
     */
    public WSResponse data;

    NativeAdsManager nativeAdsManager;
    ViewPager viewPager;
    StartLoadingScreenDialog loadingDialog;
    BroadcastReceiver networkStatusChangeReceiver;
    BroadcastReceiver themeAppliedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The stored count is read and then incremented, so the first launch stores 1.
        LockerPreferences.setAppOpenCount(this, LockerPreferences.getAppOpenCount(this) + 1);

        Intent serviceIntent = new Intent(this, LockScreenService.class);
        // LockScreenService decides whether it is started as a foreground service.
        if (LockScreenService.shouldStartInForeground()) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }

        // Drawing over other apps is a separate permission only from Android 6; while it is
        // missing, the system settings page for this package opens each time this activity is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }
        // Asked once, beside the overlay permission.
        if (!LockerPreferences.getRuntimeExplainShown(this)) {
            // One missing permission is enough to request the whole set in one dialog; the flag is
            // stored at once, so a denial is not asked about again on later launches.
            for (String permission : RUNTIME_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, RUNTIME_PERMISSIONS, 0);
                    LockerPreferences.setRuntimeExplainShown(this);
                    break;
                }
            }
        }

        nativeAdsManager = new NativeAdsManager(this, NATIVE_ADS_PLACEMENT_ID, NATIVE_ADS_COUNT);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page index doubles as the list type, and only the "mine" page gets true.
                return ThemeListFragment.newInstance(position, position == ThemeListFragment.TYPE_LOCKER_THEMES_MINE);
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        // Pages made after the data arrived load when they are shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page created after the data arrived has not loaded yet, and selecting it fills
                // it; pages that already loaded are skipped.
                refreshPages();
            }
        });

        NetworkManager.init(this);
        NetworkManager.addNetworkStatusChangeListener(this);
        // Registered here: from Android 7 a receiver in the manifest no longer gets connectivity changes.
        networkStatusChangeReceiver = new NetworkManager.NetworkStatusChangeReceiver();
        registerReceiver(networkStatusChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // ThemeListHolder sends this when a theme is applied: "My themes" lists it at once.
        themeAppliedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    // dataLoaded is not checked here, so the "mine" page reloads even when it
                    // already has a list.
                    if (fragment instanceof ThemeListFragment && fragment.getView() != null
                            && fragment.getArguments().getInt(ThemeListFragment.PARAM_TYPE) == ThemeListFragment.TYPE_LOCKER_THEMES_MINE) {
                        ((ThemeListFragment) fragment).onRefresh();
                    }
                }
            }
        };
        registerReceiver(themeAppliedReceiver, new IntentFilter("com.selteno.locker.intent.action.THEME_APPLIED"));

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Everything registered in onCreate is released here, before super.onDestroy.
        NetworkManager.removeNetworkStatusChangeListener(this);
        unregisterReceiver(networkStatusChangeReceiver);
        unregisterReceiver(themeAppliedReceiver);
        super.onDestroy();
    }

    /**
     * Loads the store data while the loading screen shows; on failure shows WSBase's message.
     */
    void loadData() {
        // A reload started while the loading screen still shows reuses it, so repeated network
        // changes do not stack loading screens.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = StartLoadingScreenDialog.show(this, getString(R.string.loading));
        }
        WSBase ws = new WSBase(this);
        ws.setMethod(WS_METHOD_STORE_DATA);
        ws.call(new WSBase.OnCallFinishListener() {
            @Override
            public void onFinish(String status, String message, WSResponse response) {
                // The loading screen is closed on success and on failure alike.
                loadingDialog.dismiss();
                if (WSBase.STATUS_SUCCESS.equals(status)) {
                    // data is assigned before refreshPages, so the pages refresh only after the
                    // new answer is in place.
                    data = response;
                    refreshPages();
                } else {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Refreshes the pages that have a view and have not loaded a list yet.
     */
    void refreshPages() {
        // A page counts as shown when its view exists; fragments without a view, and pages that
        // already loaded, are left alone.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeListFragment && fragment.getView() != null
                    && !((ThemeListFragment) fragment).dataLoaded) {
                ((ThemeListFragment) fragment).onRefresh();
            }
        }
    }

    @Override
    public void onNetworkStatusChange(NetworkManager.Status status) {
        // Every change to a connected state reloads the store data, even after a successful load.
        if (status.isConnected()) {
            loadData();
        }
    }

    public NativeAdsManager getNativeAdsManager() {
        return nativeAdsManager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
