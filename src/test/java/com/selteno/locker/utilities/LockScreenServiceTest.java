/*
 * Robolectric tests of the lock screen service. They cover starting it in the foreground, showing
 * its overlay on screen-off, the gestures of several locker types, the clock, date, alarm,
 * battery, badge and background views, and the broadcasts that hide the screen. setUp resets the
 * static state of the preferences, their listeners and the background processor. It also swaps the
 * executors of Picasso and AsyncTask for ones that run each task in place, so background work
 * finishes inside the looper idles. start stores a single active type, creates the service and
 * sends SCREEN_OFF; touch sends synthetic events to the root view relative to a child's centre;
 * assertLocked checks both the static flag and the root view's visibility. NATIVE graphics mode
 * does real bitmap drawing, so the pixel and sameAs comparisons hold.
 */
package com.selteno.locker.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.ui.FourOptionsCircularCursorView;
import com.selteno.locker.ui.FourOptionsCircularLockerView;
import com.selteno.locker.ui.PatternLockerView;
import com.selteno.locker.ui.PinCodeLockerView;
import com.selteno.locker.ui.ZipperView;
import com.selteno.locker.ui.GDPRActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenServiceTest {
    private Application app;
    private LockScreenService service;

    /** Answers every query with two rows: stands in for the call log and the SMS inbox. */
    public static class TwoRowsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its uri or selection, returns a one-column cursor with two rows,
         * so any count taken from it is 2.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            cursor.addRow(new Object[]{1});
            cursor.addRow(new Object[]{2});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(LockerPreferences.class, "instance", null);
        // Listener lists are static, so services from earlier tests would otherwise still receive
        // theme and locker-list changes.
        LockerPreferences.currentThemeChangedListeners.clear();
        LockerPreferences.activeLockerListChangedListeners.clear();
        // The background processor keeps its theme, running flag and listeners in static fields;
        // clearing them makes this test load the background from the start.
        ReflectionHelpers.setStaticField(LockScreenBackgroundProcessor.class, "theme", null);
        ReflectionHelpers.setStaticField(LockScreenBackgroundProcessor.class, "isRunning", false);
        ReflectionHelpers.<List<?>>getStaticField(LockScreenBackgroundProcessor.class, "listeners").clear();
        // Picasso loads on the dispatcher thread itself, and AsyncTasks run in place.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The singleton is nulled first because Picasso rejects setSingletonInstance once a
        // singleton exists.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // This executor runs each submitted task at once on the calling thread, so image loads
        // finish while the dispatcher's looper is idled.
        Picasso.setSingletonInstance(new Picasso.Builder(app).executor(new AbstractExecutorService() {
            public void execute(Runnable r) { r.run(); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return Collections.emptyList(); }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long t, TimeUnit u) { return true; }
        }).build());
        // Overriding the AsyncTask executor with an in-place one makes the work of each task run
        // synchronously during the idles.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable r) { r.run(); }
        });
        // Overlay permission is granted by default; one test revokes it before start.
        ShadowSettings.setCanDrawOverlays(true);
        LockerPreferences.setLockerEnabled(app, true);
        // a camera app for option 1
        ResolveInfo camera = new ResolveInfo();
        // The fake camera resolves both the image-capture intent and a launcher intent for its own
        // package. Option 1 checks the package of the activity it starts.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.camera";
        camera.activityInfo.name = "com.camera.Main";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.camera"), camera);
    }

    @After
    public void tearDown() {
        // Clearing the Picasso singleton and the provider's static context keeps the next test's
        // setUp from inheriting this test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.setStaticField(PicassoProvider.class, "context", null);
    }

    private LockScreenService start(LockerType type) {
        // The single active type is stored as a one-element list of its integer.
        LockerPreferences.setActiveLockerList(app, Arrays.asList(type.getLockerTypeInt()));
        // This creates and starts the service with flags 0 and start id 1, then sends screen-off
        // so the lock screen shows.
        service = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1).get();
        screenOff();
        return service;
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
    }

    private static void idle(long millis) {
        // idleFor advances the paused main looper's clock by this many milliseconds and runs each
        // post that falls due. This is how the timed tests step through delays; idle(0) runs only
        // the work due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View find(int id) {
        // Views live in the overlay's root view, not in an activity, so every lookup goes through
        // it.
        return service.rootView.findViewById(id);
    }

    /** Touches the window at the centre of view plus (dx, dy), without running the looper. */
    private void touch(int action, View view, float dx, float dy) {
        // getLocationInWindow gives the view's top-left corner in window coordinates; adding half
        // the size gives its centre, before the dx and dy offset.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        long now = SystemClock.uptimeMillis();
        // The event goes to the root view, so normal dispatch routes it to whatever view lies at
        // that point. Work it posts waits for the next idle.
        service.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                location[0] + view.getWidth() / 2f + dx, location[1] + view.getHeight() / 2f + dy, 0));
    }

    private void assertLocked(boolean locked) {
        // Locked means the static flag is on and the root is VISIBLE; unlocked means the flag is
        // off and the root is INVISIBLE, not GONE.
        assertEquals(locked, LockScreenService.isOn());
        assertEquals(locked ? View.VISIBLE : View.INVISIBLE, service.rootView.getVisibility());
    }

    /**
     * Beyond the foreground start, a screen-off closes an open reset form and brings back the
     * locker container.
     */
    @Test
    public void foregroundServiceShowsTheOverlayAndScreenOffHidesTheResetForm() {
        start(LockerType.FOUR_OPTIONS);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's tap intent opens GDPRActivity.
        assertEquals(GDPRActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(service.rootView.isAttachedToWindow());
        // The root is added to the window manager as an application overlay.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) service.rootView.getLayoutParams()).type);
        assertLocked(true);
        assertTrue(find(R.id.locker_view).isShown());

        // The form type is set to PIN_CODE before the form is shown.
        service.resetFormType = LockerType.PIN_CODE;
        service.showResetForm();
        assertEquals(View.VISIBLE, find(R.id.reset_container).getVisibility());
        screenOff();
        assertEquals(View.GONE, find(R.id.reset_container).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.locker_container).getVisibility());
    }

    /**
     * Without overlay permission, the start turns the locker off in the preferences and leaves the
     * root detached with no children.
     */
    @Test
    public void withoutOverlayPermissionTheLockerTurnsOff() {
        ShadowSettings.setCanDrawOverlays(false);
        start(LockerType.FOUR_OPTIONS);
        assertFalse(LockScreenService.isOn());
        assertFalse(LockerPreferences.getLockerEnabled(app));
        assertNull(service.rootView.getParent());
        assertEquals(0, service.rootView.getChildCount());
    }

    /**
     * The loop tries options 0 to 4. Option 0 is a tap that never leaves the centre, and options 1
     * to 4 drag up, right, down and left. started[option] holds the package or MIME type expected
     * to open; null means nothing opens. Option 2 unlocks without starting anything, and only
     * option 0 leaves the screen locked.
     */
    @Test
    public void fourOptionsHighlightTheOptionUnderTheFingerAndOpenIt() throws Exception {
        start(LockerType.FOUR_OPTIONS);
        String[] started = {null, "com.camera", null, "vnd.android.cursor.dir/calls", "vnd.android-dir/mms-sms"};
        float[][] directions = {{0, 0}, {0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (int option = 0; option <= 4; option++) {
            // Each option that unlocked needs a fresh screen-off before the next one is tried.
            if (!LockScreenService.isOn()) {
                screenOff();
            }
            View cursor = find(R.id.cursorView);
            assertEquals(View.INVISIBLE, find(R.id.iconCamera).getVisibility());
            touch(MotionEvent.ACTION_DOWN, cursor, 0, 0);
            // The camera icon is hidden until a finger touches the cursor.
            assertEquals(View.VISIBLE, find(R.id.iconCamera).getVisibility());
            // The drag reaches 40% of the cursor view's width from its centre in the option's
            // direction.
            float r = cursor.getWidth() * 0.4f;
            touch(MotionEvent.ACTION_MOVE, cursor, directions[option][0] * r, directions[option][1] * r);
            // Highlights are tagged "hl1" to "hl4", and only the one for the current option is
            // visible.
            for (int highlight = 1; highlight <= 4; highlight++) {
                assertEquals(highlight == option, service.rootView.findViewWithTag("hl" + highlight).getVisibility() == View.VISIBLE);
            }
            touch(MotionEvent.ACTION_UP, cursor, directions[option][0] * r, directions[option][1] * r);
            idle(0);
            assertLocked(option == 0);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // For option 1 the started intent's package is compared, and for the others its MIME
            // type.
            assertEquals(started[option], intent == null ? null : option == 1 ? intent.getPackage() : intent.getType());
        }
        // With no messaging handler the default SMS app opens.
        ComponentName sms = new ComponentName("com.sms", "com.sms.Main");
        // This registers a launcher activity for the package that the secure setting on the next
        // line names as the default SMS app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.sms");
        // checkActivities(true) makes startActivity throw for intents that no activity resolves,
        // as on a device, instead of just recording them.
        shadowOf(app).checkActivities(true);
        screenOff();
        // Option 4 is selected directly, without a gesture.
        service.onLockerOptionSelected(4);
        assertEquals(sms, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void badgesShowMissedCallsAndUnreadMessages() {
        start(LockerType.FOUR_OPTIONS);
        // Touching the cursor starts the badge counts, and idling lets them complete.
        touch(MotionEvent.ACTION_DOWN, find(R.id.cursorView), 0, 0);
        idle(0);
        // Robolectric has no call log nor SMS inbox: the counts are 0 and the badges stay hidden.
        assertEquals(View.INVISIBLE, find(R.id.badgePhone).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.badgeSms).getVisibility());
        touch(MotionEvent.ACTION_UP, find(R.id.cursorView), 0, 0);

        // The same two-row provider is registered under both the call log authority and "sms", so
        // each count comes back as 2.
        Robolectric.setupContentProvider(TwoRowsProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(TwoRowsProvider.class, "sms");
        touch(MotionEvent.ACTION_DOWN, find(R.id.cursorView), 0, 0);
        idle(0);
        for (int id : new int[]{R.id.badgePhone, R.id.badgeSms}) {
            assertEquals(View.VISIBLE, find(id).getVisibility());
            assertEquals("2", ((TextView) find(id)).getText().toString());
        }
    }

    /**
     * A release resets the hold. 1300 ms followed by a release and 1000 ms more stays locked. A
     * second hold is still locked at 1300 ms and unlocked at 1500 ms, so the threshold lies in
     * that gap.
     */
    @Test
    public void fingerprintHeldFor1400msUnlocks() {
        start(LockerType.FINGERPRINT);
        View sensor = find(R.id.sensor);
        touch(MotionEvent.ACTION_DOWN, sensor, 0, 0);
        idle(1300);
        touch(MotionEvent.ACTION_UP, sensor, 0, 0);
        idle(1000);
        assertLocked(true);
        touch(MotionEvent.ACTION_DOWN, sensor, 0, 0);
        idle(1300);
        assertLocked(true);
        idle(200);
        assertLocked(false);
    }

    @Test
    public void zipperOpensPast70Percent() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        // An accelerometer is added before start, so the service can register exactly one listener
        // for it.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        start(LockerType.ZIPPER);
        assertEquals(1, sensors.getListeners().size());
        View zipper = find(R.id.locker_view);
        // the clock is drawn above the zipper
        ViewGroup screen = (ViewGroup) find(R.id.locker_container).getParent();
        // The clock container has a higher child index than the locker container, so it draws
        // later, on top.
        assertTrue(screen.indexOfChild((View) find(R.id.dateLabel).getParent()) > screen.indexOfChild(find(R.id.locker_container)));
        // Each move advances 5% of the zipper's height.
        float step = zipper.getHeight() * 0.05f;
        // the hanging pull, just under the top of the view
        float dy = zipper.getHeight() * 0.15f - zipper.getHeight() / 2f;
        // dy places the touch at 15% of the height from the top, since the offset is measured from
        // the view's centre.
        touch(MotionEvent.ACTION_DOWN, zipper, 0, dy);
        for (int i = 1; i <= 12; i++) {
            touch(MotionEvent.ACTION_MOVE, zipper, 0, dy + i * step);
        }
        // Twelve steps pull 60% of the height; after release and a 600 ms settle the screen stays
        // locked.
        touch(MotionEvent.ACTION_UP, zipper, 0, dy + 12 * step);
        idle(600);
        assertLocked(true);

        // The second drag resumes at step 12 and reaches step 16, 80% of the height, which
        // unlocks.
        touch(MotionEvent.ACTION_DOWN, zipper, 0, dy + 12 * step);
        for (int i = 13; i <= 16; i++) {
            touch(MotionEvent.ACTION_MOVE, zipper, 0, dy + i * step);
        }
        touch(MotionEvent.ACTION_UP, zipper, 0, dy + 16 * step);
        idle(600);
        assertLocked(false);
        // The tilt listener leaves with the lock screen.
        assertTrue(sensors.getListeners().isEmpty());
    }

    /**
     * On the phone button, horizontal drags of 1.5 or 0.5 times far leave the screen locked, and
     * an upward drag of far unlocks and opens the call log type. On the camera button, a drag of
     * far both up and left unlocks and opens the camera package.
     */
    @Test
    public void zipperDragButtonsFirePhoneAndCamera() {
        start(LockerType.ZIPPER);
        View phone = find(R.id.phone_button);
        float far = phone.getWidth() * 0.4f;
        touch(MotionEvent.ACTION_DOWN, phone, -far / 2, 0);
        touch(MotionEvent.ACTION_UP, phone, far, 0);
        idle(0);
        assertLocked(true);
        touch(MotionEvent.ACTION_DOWN, phone, 0, 0);
        touch(MotionEvent.ACTION_UP, phone, far / 2, 0);
        idle(0);
        assertLocked(true);
        touch(MotionEvent.ACTION_DOWN, phone, 0, 0);
        touch(MotionEvent.ACTION_UP, phone, 0, -far);
        idle(0);
        assertLocked(false);
        assertEquals("vnd.android.cursor.dir/calls", shadowOf(app).getNextStartedActivity().getType());

        screenOff();
        View camera = find(R.id.camera_button);
        touch(MotionEvent.ACTION_DOWN, camera, 0, 0);
        touch(MotionEvent.ACTION_UP, camera, -far, -far);
        idle(0);
        assertLocked(false);
        assertEquals("com.camera", shadowOf(app).getNextStartedActivity().getPackage());
    }

    /**
     * A drag of a third of the width minus 10 px moves the card with the finger, and it settles
     * back to 0 within 300 ms of release. The same distance plus 10 px to the left removes the
     * card and unlocks.
     */
    @Test
    public void swipingTheCardAwayUnlocks() {
        start(LockerType.SWIPE);
        ViewGroup stack = (ViewGroup) find(R.id.locker_view);
        float third = stack.getWidth() / 3f;
        touch(MotionEvent.ACTION_DOWN, stack, 0, 0);
        touch(MotionEvent.ACTION_MOVE, stack, third - 10, 0);
        assertEquals(third - 10, stack.getChildAt(0).getTranslationX(), 0.5f);
        touch(MotionEvent.ACTION_UP, stack, third - 10, 0);
        idle(300);
        assertEquals(0, stack.getChildAt(0).getTranslationX(), 0.5f);
        assertLocked(true);
        touch(MotionEvent.ACTION_DOWN, stack, 0, 0);
        touch(MotionEvent.ACTION_MOVE, stack, -third - 10, 0);
        touch(MotionEvent.ACTION_UP, stack, -third - 10, 0);
        assertEquals(0, stack.getChildCount());
        assertLocked(false);
    }

    @Test
    public void showsClockDateAlarmBatteryAndBackground() {
        // Times are read before and after start, so a minute that rolls over during start does not
        // fail the clock check.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        start(LockerType.FOUR_OPTIONS);
        String after = new SimpleDateFormat("HH:mm").format(new Date());
        ViewGroup digits = (ViewGroup) find(R.id.timeDigitsContainer);
        String shown = "";
        // Each of the five digit images is matched with sameAs against the theme's components for
        // 0 to 9 and "dot"; the matches are joined into a string such as "07:45".
        for (int i = 0; i < 5; i++) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) digits.getChildAt(i)).getDrawable()).getBitmap();
            for (String component : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "dot"}) {
                if (bitmap.sameAs(LockerThemeFactory.getCurrentTheme().getTimeComponent(component))) {
                    shown += component.equals("dot") ? ":" : component;
                }
            }
        }
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(new Date()), ((TextView) find(R.id.dateLabel)).getText().toString());
        assertEquals(View.INVISIBLE, find(R.id.alarmContainer).getVisibility());
        // After the next-alarm setting is written, the alarm row shows within 5000 ms of looper
        // time.
        Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Mon 07:00");
        idle(5000);
        assertEquals(View.VISIBLE, find(R.id.alarmContainer).getVisibility());
        assertEquals("Mon 07:00", ((TextView) find(R.id.alarmLabel)).getText().toString());

        TextView charging = (TextView) find(R.id.chargingMessage);
        FourOptionsCircularCursorView cursor = (FourOptionsCircularCursorView) find(R.id.cursorView);
        int normal = cursor.getCursorColor();
        // Charging at 50 shows the charging text and colour. Full shows the fully charged text.
        // Discharging at 15 hides the text and uses the low-battery colour, while 16 restores the
        // normal colour, so the cutoff lies between 15 and 16.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 50);
        assertEquals(View.VISIBLE, charging.getVisibility());
        assertEquals(app.getString(R.string.charging_message, 50), charging.getText().toString());
        assertEquals(app.getColor(R.color.cursor_charging_color), cursor.getCursorColor());
        battery(BatteryManager.BATTERY_STATUS_FULL, 100);
        assertEquals(app.getString(R.string.fully_charged), charging.getText().toString());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15);
        assertEquals(View.INVISIBLE, charging.getVisibility());
        assertEquals(app.getColor(R.color.cursor_low_battery_color), cursor.getCursorColor());
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 16);
        assertEquals(normal, cursor.getCursorColor());

        // The built-in theme's background, scaled by the processor to the display.
        Bitmap background = background();
        // The background bitmap is scaled to the size of the root view.
        assertEquals(service.rootView.getWidth(), background.getWidth());
        assertEquals(service.rootView.getHeight(), background.getHeight());
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg).getPixel(0, 0), background.getPixel(10, 10));
    }

    @Test
    public void anInstalledThemeShowsItsOwnBackground() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.theme.installed";
        shadowOf(app.getPackageManager()).installPackage(info);
        Resources resources = app.getResources();
        // Resources are registered for the installed package, where only "drawable/lockscreen_bg"
        // resolves, to wallpaper_1, and every other name resolves to 0. So the theme's background
        // comes from that drawable.
        ShadowPackageManager.resources.put(info.packageName, new Resources(app.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                return name.equals("drawable/lockscreen_bg") ? R.drawable.wallpaper_1 : 0;
            }
        });
        LockerPreferences.setCurrentTheme(app, info.packageName);
        start(LockerType.FOUR_OPTIONS);
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper_1).getPixel(0, 0), background().getPixel(160, 235));
    }

    @Test
    public void aThemeWithoutItsBackgroundShowsTheDefaultBeneath() throws Exception {
        // The processor's static bitmap is cleared so that no background from an earlier test
        // remains.
        ReflectionHelpers.setStaticField(LockScreenBackgroundProcessor.class, "backgroundBitmap", null);
        // The theme file is an empty temp file, so it supplies no background.
        LockerThemeFactory.applyTheme(new LockerTheme(7, "File", "com.theme.file", File.createTempFile("theme", ".apk")));
        start(LockerType.FOUR_OPTIONS);
        assertNull(background());
        Bitmap shown = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Drawing the view itself into a 10×10 bitmap shows what lies under the empty image: the
        // default bg resource's corner colour.
        find(R.id.mainBg).draw(new Canvas(shown));
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.bg).getPixel(0, 0), shown.getPixel(0, 0));
    }

    /** Lets Picasso and the palette finish, then gives the lock screen's background. */
    private Bitmap background() {
        // The Picasso dispatcher's handler looper is reached by reflection, since it is not the
        // main looper.
        Looper picasso = ReflectionHelpers.<Handler>getField(ReflectionHelpers.getField(Picasso.get(), "dispatcher"), "handler").getLooper();
        // Five rounds alternate between draining the dispatcher and running 250 ms of the main
        // looper, so each hand-off between them can complete.
        for (int i = 0; i < 5; i++) {
            shadowOf(picasso).idle();
            idle(250);
        }
        return ((BitmapDrawable) ((ImageView) find(R.id.mainBg)).getDrawable()).getBitmap();
    }

    private void battery(int status, int level) {
        // The broadcast carries only the status and level extras, and the idle delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level));
        idle(0);
    }

    /**
     * Each of the three intents hides a fresh lock screen: the remove-locker action, a ringing
     * phone state and an outgoing call. An idle phone state leaves the screen locked.
     */
    @Test
    public void removeLockerAndCallsHideTheLockScreen() {
        start(LockerType.FOUR_OPTIONS);
        Intent[] intents = {new Intent("com.selteno.locker.intent.action.REMOVE_LOCKER"),
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING),
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL)};
        for (Intent intent : intents) {
            screenOff();
            assertLocked(true);
            app.sendBroadcast(intent);
            idle(0);
            assertLocked(false);
        }
        screenOff();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle(0);
        assertLocked(true);
    }

    // One running service: a PIN or pattern without its code shows the four options, and itself
    // once the code is set.
    @Test
    public void displayableLockersFallBackToFourOptions() {
        // Each case lists the stored type, the string stored as both PIN and pattern, and the view
        // class expected. A null or empty code falls back to four options, as does INVALID.
        Object[][] cases = {{LockerType.PIN_CODE, null, FourOptionsCircularLockerView.class}, {LockerType.PATTERN, "", FourOptionsCircularLockerView.class},
                {LockerType.PIN_CODE, "1234", PinCodeLockerView.class}, {LockerType.PATTERN, "0-1-2", PatternLockerView.class},
                {LockerType.INVALID, null, FourOptionsCircularLockerView.class}, {LockerType.ZIPPER, null, ZipperView.class}};
        start(LockerType.FOUR_OPTIONS);
        for (Object[] c : cases) {
            // dismiss runs before each change, so the following screen-off builds the locker from
            // the new preferences within the one running service.
            service.dismiss();
            LockerPreferences.setPinCode(app, (String) c[1]);
            LockerPreferences.setPattern(app, (String) c[1]);
            LockerPreferences.setActiveLockerList(app, Arrays.asList(((LockerType) c[0]).getLockerTypeInt()));
            screenOff();
            assertEquals(c[2], find(R.id.locker_view).getClass());
        }
    }
}
