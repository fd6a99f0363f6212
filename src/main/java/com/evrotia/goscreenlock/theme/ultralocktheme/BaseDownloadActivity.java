/*
 * Screen that sends the user to the store for the required app, or on to activation. onCreate
 * builds the views, routes all three buttons to onClick and registers a receiver for a broadcast
 * whose action is this package's name; that receiver restarts DownloadActivity in a fresh task
 * with the installed flag. onClick checks connectivity before anything else. Each pause may start
 * ActivateNotificationService, and two empty hooks are left for subclasses.
 */
package com.evrotia.goscreenlock.theme.ultralocktheme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evrotia.goscreenlock.theme.ultralocktheme.services.ActivateNotificationService;
import com.evrotia.goscreenlock.theme.ultralocktheme.util.ApplyUtils;
import com.selteno.locker.utilities.NetworkManager;

public class BaseDownloadActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Assigned in onCreate just before changeRequiredAppTitle, which an override uses to write the
     * title.
     */
    protected TextView requiredApp;
    /**
     * Intent extra key: the receiver sets it to true, and a subclass reads it from its launching
     * intent.
     */
    public static final String REQUIRED_APP_INSTALLED = "requiredAppIsInstalled";
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(2130968604);

        //change image background
        ImageView blurry = (ImageView) findViewById(R.id.blurry);
        blurry.setImageResource(2130837782);

        //get button objects
        LinearLayout getApp = (LinearLayout) findViewById(R.id.get_required_app);
        LinearLayout viewTutorial = (LinearLayout) findViewById(R.id.view_tutorial);
        Button downloadButton = (Button) findViewById(R.id.download);
        requiredApp = (TextView) findViewById(R.id.required_app_title);
        changeRequiredAppTitle();

        //setOnclick listeners
        getApp.setOnClickListener(this);
        viewTutorial.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        initToolbar();
        // Registered here for the whole life of the screen and removed in onDestroy.
        registerReceivers();
    }

    /**
     * Null until registerReceivers runs, hence the null check in onDestroy.
     */
    private BroadcastReceiver installAppReceiver;

    private void registerReceivers()
    {
        // The filter's action is the package name itself, so only broadcasts sent with exactly
        // that action string reach the receiver.
        IntentFilter intentFilter = new IntentFilter(getPackageName());
        installAppReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Intent i = new Intent(context, DownloadActivity.class);
                // CLEAR_TASK takes effect only together with NEW_TASK; combined, they clear the
                // existing task, this screen included, so the new DownloadActivity starts fresh.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(REQUIRED_APP_INSTALLED, true);
                startActivity(i);
            }
        };
        registerReceiver(installAppReceiver, intentFilter);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Runs on every pause; whether the service actually starts is decided by the checks in
        // activateNotification.
        activateNotification();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void goToPlayStore()
    {
        String pkgName = ApplyUtils.getPkgWithTracking();

        try
        {
            // The store app's link with the tracked string; if no activity handles it, the
            // fallback appends the same string to the web store link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
            // Pinning the store package means the catch branch is taken when that app is missing
            // or cannot handle the link.
            intent.setPackage("com.android.vending");
            startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + pkgName)));

        }
    }

    private void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(2131296390);
        setSupportActionBar(toolbar);
    }

    protected void showDialog()
    {
        // Only onPositive is overridden, so the positive button goes to the store and the negative
        // one just dismisses.
        new MaterialDialog.Builder(this)
                .title(2131296313)
                .content(2131296312)
                .positiveText(2131296406)
                .positiveColorRes(2131689574)
                .negativeText(2131296302)
                .negativeColorRes(2131689592)
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        super.onPositive(dialog);
                        goToPlayStore();
                    }
                })
                .build()
                .show();
    }

    private void noInternetDialog()
    {
        new MaterialDialog.Builder(this)
                .title(2131296344)
                .content(2131296343)
                .positiveText(2131296406)
                .positiveColorRes(2131689574)
                .build()
                .show();
    }

    @Override
    public void onClick(View v)
    {
        // Checked before looking at which view was tapped, so while offline every button, the
        // tutorial one included, shows only the no-internet dialog.
        if (!NetworkManager.getConnectivityStatus(BaseDownloadActivity.this).isConnected())
        {
            noInternetDialog();
        }
        else
        {
            // Both store buttons share one branch; any other id passes through the switch with no
            // effect.
            if (v != null)
            {
                switch (v.getId())
                {
                    case R.id.get_required_app:
                    case R.id.download:
                    {
                        goToPlayStore();
                        break;
                    }
                    case R.id.view_tutorial:
                    {
                        goToActivateActivity();
                        break;
                    }
                }
            }
        }
    }

    private void activateNotification()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseDownloadActivity.this);
        // Reset on every pause, before the checks, whether or not the service is started.
        prefs.edit().putBoolean("activateNotificationBackInApp", false).commit();
        // The flag defaults to false, so until something sets it the notification counts as not
        // yet shown.
        boolean notificationWasNotShown = !PreferenceManager.getDefaultSharedPreferences(BaseDownloadActivity.this).getBoolean("activateNotificationShown", false);
        // Only when the theme is not active and the notification was not shown are the install
        // state and start time saved, both committed before startService.
        if (!ApplyUtils.isThemeActivated(BaseDownloadActivity.this) && notificationWasNotShown)
        {
            prefs.edit().putBoolean("isRequiredAppInstalled", ApplyUtils.isRequiredAppInstalled(BaseDownloadActivity.this)).commit();
            prefs.edit().putLong("startActivateNotification", System.currentTimeMillis()).commit();
            startService(new Intent(BaseDownloadActivity.this, ActivateNotificationService.class));
        }
    }

    /**
     * Empty here; DownloadActivity overrides it for the tutorial button.
     */
    protected void goToActivateActivity()
    {
    }

    protected void changeRequiredAppTitle()
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Guards against onDestroy running before registerReceivers assigned the receiver.
        if (installAppReceiver != null)
        {
            unregisterReceiver(installAppReceiver);
        }
    }
}
