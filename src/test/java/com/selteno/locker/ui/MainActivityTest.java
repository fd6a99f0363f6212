/*
 * Robolectric tests of MainActivity, the theme store, against the local store server that
 * TestSupport starts and publishes through ws.base.url. They cover the path from consent to the
 * store, pages 0 to 4 of the view pager (store themes, own themes, two app lists, wallpapers) and
 * Kinesis view and click events. They also cover reload when connectivity returns, what a tap on a
 * theme does in each case, and where native ads are inserted. setUp resets static state and starts
 * the store; tearDown starts it again after tests that stop it.
 */
package com.selteno.locker.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.TestSupport;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.ThemeBasic;
import com.selteno.locker.utilities.LockScreenService;
import com.selteno.locker.utilities.LockerPreferences;
import com.selteno.locker.utilities.LockerThemeFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startStore();
    }

    @After
    public void tearDown() throws Exception {
        // startStore returns at once when the server is already running, and otherwise restarts it
        // on the same port.
        TestSupport.startStore();
    }

    static void idle() {
        // Runs all tasks queued on the main looper, which includes AsyncTask results, since
        // TestSupport.reset runs their work at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    ThemeListFragment page(MainActivity activity, int type) {
        activity.viewPager.setCurrentItem(type);
        idle();
        // Pager fragments are tagged "android:switcher:<pager id>:<position>"; setCurrentItem plus
        // idle makes sure the page exists first.
        return (ThemeListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + type);
    }

    static View item(ThemeListFragment page, int position) {
        // Only laid-out positions have a holder; an unbound position gives null and then a
        // NullPointerException.
        return page.mainList.findViewHolderForAdapterPosition(position).itemView;
    }

    static String label(ThemeListFragment page, int position) {
        return ((TextView) item(page, position).findViewById(R.id.label)).getText().toString();
    }

    String kinesisLog() throws Exception {
        File file = new File(app.getFilesDir(), "kinesis_events.log");
        // A missing log reads as empty, so counts start at 0.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces: "a,b," split on "," gives 3 pieces, so 2
        // occurrences.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        // A launcher activity "<package>.Main" with a MAIN/LAUNCHER filter makes the package look
        // installed and launchable.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, filter);
    }

    // After consent the store loads its themes into the pages; items tag view events once.
    @Test
    public void afterConsentTheStoreListsItsThemes() throws Exception {
        install("com.example.store.tide");
        File themeFile = new File(LockerThemeFactory.getThemesDirectory(), "kept.apk");
        themeFile.createNewFile();
        // Applying the default theme, then "Kept" (id 7, backed by the empty file), fills the
        // own-themes page; setting tide as current follows.
        LockerThemeFactory.applyTheme(new LockerTheme(0, "Mine", app.getPackageName(), null));
        LockerThemeFactory.applyTheme(new LockerTheme(7, "Kept", null, themeFile));
        LockerPreferences.setCurrentTheme(app, "com.example.store.tide");

        GDPRActivity consent = Robolectric.buildActivity(GDPRActivity.class).setup().get();
        consent.findViewById(R.id.accept).performClick();
        // MainActivity is built from the intent the consent screen started.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(consent).getNextStartedActivity()).setup();
        MainActivity activity = controller.get();
        idle();

        // The loading dialog was shown and is closed again once the data has loaded.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof StartLoadingScreenDialog);
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        assertEquals(1, LockerPreferences.getAppOpenCount(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Each call removes one intent: first the runtime permission request, then the overlay
        // permission screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ThemeListFragment trending = page(activity, 0);
        assertEquals(4, trending.getListAdapter().getItemCount());
        assertEquals("Aurora", label(trending, 0));
        // Aurora at 0 shows the Play badge and no check; tide at 2 is installed and current, so it
        // has no badge but the check.
        assertEquals(View.VISIBLE, item(trending, 0).findViewById(R.id.google_play).getVisibility());
        assertEquals(View.GONE, item(trending, 2).findViewById(R.id.google_play).getVisibility());
        assertEquals(View.INVISIBLE, item(trending, 0).findViewById(R.id.check).getVisibility());
        assertEquals(View.VISIBLE, item(trending, 2).findViewById(R.id.check).getVisibility());

        ThemeListFragment mine = page(activity, 1);
        assertEquals(2, mine.getListAdapter().getItemCount());
        assertEquals(app.getString(R.string.default_theme_name), label(mine, 0));
        assertEquals("Kept", label(mine, 1));
        // Tapping the default entry makes the app's own package the current theme.
        item(mine, 0).performClick();
        assertEquals(app.getPackageName(), LockerPreferences.getCurrentTheme(app));
        assertEquals("Orbit Launcher", label(page(activity, 2), 0));
        assertEquals("Bubble SMS", label(page(activity, 3), 0));
        assertEquals("Dunes", label(page(activity, 4), 1));

        String log = kinesisLog();
        // Theme 101 (Aurora) is tagged exactly once although its item was bound.
        assertEquals(1, count(log, "\"theme_id\":\"101\""));
        // The JSON in the log escapes "/" as "\/", hence the replace on the server address.
        assertTrue(log.contains("{\"stream\":\"tme-user-events\",\"event\":\"view_store_item\",\"theme_id\":\"104\","
                + "\"preview\":\"" + TestSupport.startStore().getAddress().replace("/", "\\/") + "\\/files\\/meadow.png\","
                + "\"position\":\"3\",\"source\":\"ThemeListFragment\"}"));
        // Pausing and resuming must tag no new views: the log stays identical.
        controller.pause().resume();
        idle();
        assertEquals(log, kinesisLog());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first activity the new screen starts is the overlay request, so the runtime
        // permission request is not repeated.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(again).getNextStartedActivity().getAction());
    }

    // With the server stopped WSBase's message shows and the lists are empty; when the
    // connection comes back the data loads and the pages fill.
    @Test
    public void withoutServerShowsMessageAndReloadsWhenConnectionReturns() throws Exception {
        TestSupport.stopStore();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        // With the store stopped, no data loads and the server_response_empty toast shows.
        assertNull(activity.data);
        assertEquals(app.getString(R.string.server_response_empty), ShadowToast.getTextOfLatestToast());
        ThemeListFragment trending = page(activity, 0);
        assertEquals(View.VISIBLE, trending.emptyListMessage.getVisibility());
        assertEquals(app.getString(R.string.no_themes), trending.emptyListMessage.getText().toString());
        assertEquals(app.getString(R.string.no_wallpapers), page(activity, 4).emptyListMessage.getText().toString());

        TestSupport.startStore();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connectivity broadcast while offline must not reload.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(activity.data);
        // A connected Wi-Fi network plus the broadcast triggers the reload that fills the pages.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(4, activity.data.storeData.themes.size());
        assertEquals("Rain", label(page(activity, 4), 0));
        assertEquals(View.INVISIBLE, page(activity, 0).emptyListMessage.getVisibility());
        assertEquals(4, page(activity, 0).getListAdapter().getItemCount());

        // A closed screen hears no more of the network.
        controller.pause().stop().destroy();
        // Another MainActivity stays live, so the broadcast has a listener, while the destroyed
        // one must ignore it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Cleared so that any reload by the destroyed activity would show.
        activity.data = null;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(activity.data);
    }

    // A theme file applies; an installed package opens (or applies with auto-install); a
    // download URL downloads, applies and shows the dialog (retry after a failure); else the store.
    @Test
    public void tappingAThemeAppliesOpensDownloadsOrGoesToStore() throws Exception {
        ((ApplicationManager) app).initLibs(2);
        install("com.example.store.tide");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ThemeListFragment trending = page(activity, 0);
        // Removes the first intent started during start-up, so later reads see only the taps'
        // intents.
        shadowOf(activity).getNextStartedActivity();

        TestSupport.stopStore();
        // With the store stopped, item 1's download fails, the retry dialog appears and no theme
        // is applied.
        item(trending, 1).performClick();
        idle();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.retry), retry.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertNull(LockerPreferences.getCurrentTheme(app));
        TestSupport.startStore();
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Scrolled on before the download ends, the holder shows another theme.
        ThemeListHolder holder = (ThemeListHolder) trending.mainList.findViewHolderForAdapterPosition(1);
        LockerTheme ember = holder.theme;
        // Rebinding to item 0 before idle delivers the download result; ember is still applied, so
        // the result is not lost to the rebind.
        holder.loadTheme(trending.getListAdapter().getItemList().get(0), false);
        idle();
        holder.loadTheme(ember, false);
        File downloaded = new File(LockerThemeFactory.getThemesDirectory(), "ember-theme.apk");
        assertTrue(downloaded.isFile());
        assertEquals("com.example.store.ember", LockerPreferences.getCurrentTheme(app));
        // The first history entry is the applied theme, pointing at the downloaded file.
        assertEquals(downloaded, LockerPreferences.getThemeHistory(app).get(0).sourceFile);
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("com.selteno.locker.intent.action.THEME_APPLIED"));
        assertTrue(actions.contains("com.selteno.locker.intent.action.REMOVE_LOCKER"));
        ThemeAppliedDialog applied = (ThemeAppliedDialog) ShadowDialog.getLatestDialog();
        assertTrue(applied.isShowing());
        // Three seconds of looper time close the applied dialog on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(applied.isShowing());
        // Ember is now listed second on the own-themes page.
        assertEquals("Ember", label(page(activity, 1), 1));

        TestSupport.stopStore();
        LockerPreferences.setCurrentTheme(app, null);
        // With the store stopped and no current theme, the tap still applies ember, so this path
        // needs no server.
        item(trending, 1).performClick();
        assertEquals("com.example.store.ember", LockerPreferences.getCurrentTheme(app));

        item(trending, 2).performClick();
        // Tide is installed, so a plain tap opens its package instead of applying it.
        assertEquals("com.example.store.tide", shadowOf(activity).getNextStartedActivity().getPackage());
        ThemeListHolder autoinstall = new ThemeListHolder(activity,
                LayoutInflater.from(activity).inflate(R.layout.item_theme, null));
        // Bound with the second argument true, the holder applies the installed tide theme on tap
        // instead of opening it.
        autoinstall.loadTheme(trending.getListAdapter().getItemList().get(2), true);
        autoinstall.itemView.performClick();
        assertEquals("com.example.store.tide", LockerPreferences.getCurrentTheme(app));

        // The click on a store item is tagged
        item(trending, 0).performClick();
        // Aurora is not installed, so the tap goes to its market page and tags a click event.
        assertEquals("market://details?id=com.example.store.aurora", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(kinesisLog().contains("\"event\":\"click_store_item\",\"theme_id\":\"101\""));
        assertTrue(kinesisLog().contains("\"position\":\"0\",\"source\":\"ThemeHolder\""));
    }

    // Native ads: an ad goes in at 2, 13, 24 ... when the ads manager has one (the real Audience
    // Network serves none here, so a manager that always has one stands in).
    @Test
    public void adsGoEveryElevenPositionsFromTheThird() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The real manager yields no ad in this environment.
        assertNull(activity.getNativeAdsManager().nextNativeAd());
        // Replaced by a manager whose nextNativeAd returns an ad titled "Ad title" on each call.
        activity.nativeAdsManager = new NativeAdsManager(activity, "test", 1) {
            @Override
            public NativeAd nextNativeAd() {
                return new NativeAd(activity, "test") {
                    @Override
                    public String getAdvertiserName() {
                        return "Ad title";
                    }
                };
            }
        };
        activity.data.storeData.themes.clear();
        // 23 themes plus ads at 2, 13 and 24 (every eleventh position from 2) give 26 items.
        for (int i = 0; i < 23; i++) {
            ThemeBasic theme = new ThemeBasic();
            theme.name = "Theme " + i;
            activity.data.storeData.themes.add(theme);
        }
        ThemeListFragment trending = page(activity, 0);
        // onRefresh rebuilds the list from the replaced data.
        trending.onRefresh();
        idle();
        ThemeListAdapter adapter = trending.getListAdapter();
        assertEquals(26, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // View type 1 marks an ad, 0 a theme.
            assertEquals(i == 2 || i == 13 || i == 24 ? 1 : 0, adapter.getItemViewType(i));
        }
        RecyclerView.ViewHolder ad = adapter.createViewHolder(trending.mainList, 1);
        // Position 13 is an ad, so binding fills its title from the ad.
        adapter.bindViewHolder(ad, 13);
        assertEquals("Ad title", ((TextView) ad.itemView.findViewById(R.id.adTitle)).getText().toString());
        // An item without previews goes to the store too.
        item(trending, 0).performClick();
        // Theme 0 was built with only a name, so the package in the market link reads null.
        assertEquals("market://details?id=null", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
