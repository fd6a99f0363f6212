/*
 * Drives the app through Robolectric in one test method. It finds the launcher activity through
 * the package manager, builds it, clicks accept, builds the activity that starts next, grants the
 * overlay and phone permissions, then builds LockScreenService and sends a screen-off broadcast.
 * The steps must run in this order, since each takes its intent from what the step before started.
 * Between steps, settle runs background threads and the paused main looper, and save renders a
 * view twice to a PNG and writes the texts it shows. A StoreServer on port 18089 runs for the
 * whole class.
 */
package com.selteno.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.selteno.locker.stub.StoreServer;
import com.selteno.locker.utilities.LockScreenService;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

/**
 * Starts the program in its host (Robolectric) the way a user would: the launcher activity from
 * the manifest, consent, the main screen with store data from the stand-in server, the overlay
 * permission, screen off and the lock screen. Each step saves target/screens/NN-name.png and a
 * list of its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunner {

    /**
     * Relative to the working directory of the run.
     */
    private static final File SCREENS = new File("target/screens");
    private static StoreServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any activity is built.
        server = StoreServer.start(18089);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        SCREENS.mkdirs();
        // Robolectric makes no content provider of the manifest at start: this one Picasso needs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; if the package declares no launcher activity, get(0) throws.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        // The class is loaded by name from the resolved component, and setup takes the activity
        // through create, start and resume until it is visible.
        Activity consent = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        save("01-consent", consent.getWindow().getDecorView());

        consent.findViewById(R.id.accept).performClick();
        // The click only records the started intent on the shadow; that activity is built by hand
        // below.
        Intent main = shadowOf(consent).getNextStartedActivity();
        // Fresco's default memory chunks need its native library, which this host lacks.
        Fresco.shutDown();
        // BUFFER_MEMORY keeps Fresco's memory chunks in Java buffers.
        Fresco.initialize(consent.getApplication(), ImagePipelineConfig.newBuilder(consent.getApplication())
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        Activity mainActivity = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        // Lets the main screen's background work and posted messages finish before the capture.
        settle();
        save("02-main", mainActivity.getWindow().getDecorView());

        // Set before the service is built, so it sees the overlay permission and the granted
        // permissions from its first command.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(consent.getApplication()).grantPermissions(android.Manifest.permission.READ_CALL_LOG,
                android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.PROCESS_OUTGOING_CALLS);
        // The shadow only records the service start, so the service is built from that intent by
        // hand.
        Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LockScreenService service = Robolectric.buildService(LockScreenService.class, serviceIntent).create()
                .startCommand(0, 1).get();
        // Broadcast after the service has started, so the screen-off step reaches it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        // Reads the service's private rootView field by reflection.
        save("03-lock-screen", (View) ReflectionHelpers.getField(service, "rootView"));
    }

    /** Runs background tasks and the main looper until both are quiet. */
    private static void settle() throws InterruptedException {
        // 20 rounds of 50 ms real sleep plus 500 ms of looper time: about 1 s of real time and 10
        // s on the looper clock.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
    }

    private static void save(String name, View view) throws Exception {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that is not in a window has size 0, so it is measured and laid out at the screen
        // size from the w360dp-h640dp qualifiers.
        if (width == 0 || height == 0) {
            width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
            height = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The host draws no frames: a first draw starts the fades and view animations; one a
        // second later, at that frame time, shows where they end.
        view.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // mAttachInfo is null for a view that is not in a window; the drawing time is moved only
        // for attached views.
        Object attachInfo = ReflectionHelpers.getField(view, "mAttachInfo");
        if (attachInfo != null) {
            // Moves the draw time to the clock after the idle second, so the second draw renders
            // the animations at that point.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        // Cleared so the second draw does not land on top of the first.
        bitmap.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so PNG ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        try (FileWriter out = new FileWriter(new File(SCREENS, name + ".txt"))) {
            out.write(texts.toString());
        }
        // Newlines become | so each step prints on one output line.
        System.out.println("saved " + name + ": " + texts.toString().replace('\n', '|'));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees add
        // no text.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses count as well; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
