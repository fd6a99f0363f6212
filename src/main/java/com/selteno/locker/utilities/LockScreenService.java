/*
 * Runs as a long-lived Android service that shows a full-screen lock screen in a system overlay
 * window each time the screen turns off. A single invisible FrameLayout is attached to the
 * WindowManager for the service's lifetime. On each screen-off broadcast, init picks a locker type
 * from preferences, inflates its layout into that container and binds the clock, battery and
 * reset-form views. The visible locker reports unlock or a chosen shortcut through
 * onLockerOptionSelected, which may launch the dialer, camera or messages and then calls dismiss
 * to tear the layout down. lockerRootView is the shared marker: non-null means a locker is
 * showing, and dismiss sets it back to null.
 */
package com.selteno.locker.utilities;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selteno.locker.ApplicationManager;
import com.selteno.locker.R;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.swipe_stack.SwipeStack;
import com.selteno.locker.ui.BasicLockerView;
import com.selteno.locker.ui.DragButton;
import com.selteno.locker.ui.GDPRActivity;
import com.selteno.locker.ui.PatternLockerView;
import com.selteno.locker.ui.PatternSetupActivity;
import com.selteno.locker.ui.PinCodeLockerView;
import com.selteno.locker.ui.PinCodeSetupActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Service responsible for displaying the lock screen
 **/
public class LockScreenService extends Service implements OnLockerOptionSelectedListener, LockerPreferences.CurrentThemeChangedListener, LockerPreferences.ActiveLockerListChangedListener {
    /**
     * Boolean extra read by onStartCommand; when it is true and no locker is showing, init runs at
     * once instead of waiting for the next screen-off.
     */
    public static final String KEY_AUTOSTART = "autostart";
    public static final int FOREGROUND_NOTIFICATION_ID = 101;
    public static final String CHANNEL_ID = "locker_channel_id";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static LockScreenService instance;

    public static LockScreenService getInstance() {
        return instance;
    }

    /**
     * True only while the service exists and a locker is on screen; init sets isON and dismiss
     * clears it.
     */
    public static boolean isOn() {
        return instance != null && instance.isON;
    }

    /**
     * Foreground mode with an ongoing notification is used only on Android O and above; older
     * releases run the service as a plain started service.
     */
    public static boolean shouldStartInForeground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Set to true by init once the enabled and permission checks pass, and set to false by dismiss
     * and onLockerOptionSelected.
     */
    public boolean isON = false;

    private LockerTheme lockerTheme;

    private WindowManager windowManager;

    TextView chargingMessage;

    ImageView mainBg;

    ViewGroup lockerContainer;

    ViewGroup resetContainer;

    ViewGroup rootView;

    BasicLockerView lockerView;

    TextView resetMessage;

    EditText resetQuestion;

    EditText resetAnswer;

    Button resetSubmitBtn;

    ViewGroup lockerRootView;

    LayoutInflater layoutInflater;

    /**
     * lockerList holds the result of getDisplayableLockerList from the last init, and its first
     * entry picks the layout. activeLockerList holds the types enabled in preferences and is
     * refreshed by onActiveLockerListChanged.
     */
    List<LockerType> lockerList;
    private List<LockerType> activeLockerList;
    /**
     * Set when a PIN or pattern locker runs out of attempts. It chooses the reset-form message and
     * which setup activity onResetFormSuccess opens.
     */
    public LockerType resetFormType;

    /**
     * Holds the last positive option passed to onLockerOptionSelected. init and the screen-off
     * receiver reset it to 0.
     */
    int lastSelectedOption = 0;

    /**
     * Assigned only in the ZIPPER case of setupLockerView and never cleared, so later code checks
     * getParent() to skip buttons from an earlier, detached layout.
     */
    private DragButton phoneButton;
    private DragButton cameraButton;

    private List<LockerType> availableLockerList = null;
    {
        // Fills the list when the service is constructed. getDisplayableLockerList replaces it
        // with a fresh list on every call, so filtering done for one init does not carry into the
        // next.
        availableLockerList = Utilities.getAvailableLockerTypesList();
    }


    //************* Receivers *****************
    BroadcastReceiver batteryChargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra gives -1, which equals no BatteryManager status constant, so
            // it is handled as not charging. A missing level gives 0.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            onBatteryChargingStatusChanged(status, level);
        }
    };


    /**
     * Registered in onCreate for the whole service lifetime; only screen-off events pass the
     * filter.
     */
    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // A null lockerRootView means no locker is showing, because dismiss nulls it, so a
                // new locker is built.
                if (lockerRootView == null) {
                    init();
                } else {
                    // A locker is already showing, so it is returned to its main face: the reset
                    // form is hidden and the remembered option is cleared, leaving a half-filled
                    // reset form closed.
                    if (lockerContainer != null) {
                        lockerContainer.setVisibility(View.VISIBLE);
                    }
                    if (resetContainer != null) {
                        resetContainer.setVisibility(View.GONE);
                    }
                    lastSelectedOption = 0;
                }
            }
        }
    };
    //***************

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the instance before any setup, so static callers can see the service from this
        // point on.
        instance = this;

        layoutInflater = LayoutInflater.from(this);
        registerScreenReceiver();

        windowManager = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));

        //runs for a minute, ticking every 5 seconds, then restarts
        timeInspector = new CountDownTimer(60*1000, 5*1000) {
            @Override
            public void onTick(long l) {
                updateTime();
            }

            @Override
            public void onFinish() {
                timeInspector.start();
            }
        };

        // The theme must be loaded before any locker is built, because setupLockerView, initViews
        // and updateTime all read lockerTheme.
        updateLockerTheme();
        activeLockerList = LockerPreferences.getActiveLockerList(this);

        // These listener lists are static, so onDestroy removes the service from them again.
        LockerPreferences.currentThemeChangedListeners.add(this);
        LockerPreferences.activeLockerListChangedListeners.add(this);

        // Created once and kept as the overlay container for the service's lifetime. Each locker
        // layout is added to it and removed from it, and it stays invisible until init shows a
        // locker.
        rootView = new FrameLayout(getApplicationContext());
        rootView.setVisibility(View.INVISIBLE);

        // Does nothing if overlay permission is missing; init tries again, which covers permission
        // granted after the service started.
        attachRootViewToWindowManagerIfNecessary();
    }

    @Override
    public void onDestroy() {
        // screenReceiver is always registered in onCreate. The battery receiver is registered by
        // initViews and unregistered by dismiss, so it is still registered only while
        // lockerRootView is non-null.
        unregisterReceiver(screenReceiver);
        if (lockerRootView != null) {
            unregisterReceiver(batteryChargeReceiver);
        }
        // The overlay is removed only if it was actually attached, which fails to happen when
        // overlay permission was never granted.
        if (rootView.getParent() != null) {
            windowManager.removeView(rootView);
        }
        instance = null;
        timeInspector.cancel();
        LockerPreferences.currentThemeChangedListeners.remove(this);
        LockerPreferences.activeLockerListChangedListeners.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCurrentThemeChanged(String themeName) {
        // Only the lockerTheme field changes here; views already on screen keep their current look
        // until the next init builds new ones.
        updateLockerTheme();
    }

    private void updateLockerTheme() {
        // The background is processed with a null listener, so nothing in this method receives the
        // result. updateTheme later asks again with a callback that sets the bitmap.
        this.lockerTheme = LockerThemeFactory.getCurrentTheme();
        LockScreenBackgroundProcessor.processBackground(this, lockerTheme, null);
    }


    @Override
    public void onActiveLockerListChanged(List<Integer> lockerIds) {
        // The ids argument is ignored and the full list is read again from preferences.
        this.activeLockerList = LockerPreferences.getActiveLockerList(this);
    }


    /**
     * Builds and shows a locker. The order of steps matters: lockerList must be set before
     * setupLockerView reads its first entry, and setupLockerView must create lockerRootView before
     * initViews looks up children inside it.
     */
    public void init() {
        if (!LockerPreferences.getLockerEnabled(getApplicationContext())) {
            return;
        }
        // If overlay permission was revoked on Android M or later, the locker preference is
        // switched off, so later screen-off events stop at the first check instead of failing to
        // draw.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            LockerPreferences.setLockerEnabled(getApplicationContext(), false);
            return;
        }

        attachRootViewToWindowManagerIfNecessary();

        lastSelectedOption = 0;
        lockerList = getDisplayableLockerList();
        isON = true;
        setupLockerView();

        initViews();
        // lockerRootView stays null when activeLockerList is empty; in that case rootView stays
        // invisible and nothing is shown.
        if (lockerRootView != null) {

            rootView.setVisibility(View.VISIBLE);
            rootView.addView(lockerRootView);
        }
    }

    /*********** Attaching rootView to WindowManager (needs permission on 6.0 and above) *************************************/
    private void attachRootViewToWindowManagerIfNecessary() {
        // Attaches the overlay only once and only when drawing over other apps is allowed, which
        // is always the case below Android M.
        if (rootView.getParent() == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getApplicationContext())) {

                int LAYOUT_FLAG;
                // Picks the window type by API level: 26 and above use TYPE_APPLICATION_OVERLAY,
                // 19 to 25 use TYPE_PHONE, and 18 and below use TYPE_SYSTEM_ALERT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

                else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;

                else
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

                // Full-screen in both directions, laid out over the whole screen, asking the
                // system to dismiss the keyguard, with a translucent pixel format so transparent
                // theme areas show through.
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        LAYOUT_FLAG,
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSLUCENT
                );

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                }

                windowManager.addView(rootView, params);
            }
        }
    }
    /*********** Attaching rootView to WindowManager (needs permission on 6.0 and above) *************************************/

    public List<LockerType> getDisplayableLockerList() {
        // Starts from all available types and drops those not enabled in preferences, plus
        // PIN_CODE or PATTERN when no code or pattern is stored. For example, with PIN_CODE and
        // SWIPE active but an empty stored PIN, only SWIPE remains. If nothing survives,
        // FOUR_OPTIONS is added, so the returned list is never empty.
        availableLockerList = Utilities.getAvailableLockerTypesList();
        // Iterates backwards so that removing the current element does not shift entries that are
        // still to be visited.
        for (int i = availableLockerList.size()-1;i>=0;i--) {
            LockerType lockerType = availableLockerList.get(i);
            if (!activeLockerList.contains(lockerType)) {
                availableLockerList.remove(lockerType);
            } else if (lockerType == LockerType.PIN_CODE) {
                String code = LockerPreferences.getPinCode(getApplicationContext());
                if (code == null || code.length() == 0) {
                    availableLockerList.remove(lockerType);
                }
            } else if (lockerType == LockerType.PATTERN) {
                String pattern = LockerPreferences.getPattern(getApplicationContext());
                if (pattern == null || pattern.length() == 0) {
                    availableLockerList.remove(lockerType);
                }
            }
        }
        if (availableLockerList.size() == 0) {
            availableLockerList.add(LockerType.FOUR_OPTIONS);
        }
        return availableLockerList;
    }

    /**
     * Binds field references to views inside the current lockerRootView, then starts the battery
     * receiver and clock and applies the theme. Any of the looked-up views may be missing from a
     * given layout, so each one is null-checked before use.
     */
    void initViews() {
        if (lockerRootView == null) {
            return;
        }
        lockerContainer = (ViewGroup) lockerRootView.findViewById(R.id.locker_container);
        resetContainer = (ViewGroup) lockerRootView.findViewById(R.id.reset_container);
        chargingMessage = (TextView) lockerRootView.findViewById(R.id.chargingMessage);
        mainBg = (ImageView) lockerRootView.findViewById(R.id.mainBg);

        resetMessage = (TextView) lockerRootView.findViewById(R.id.resetMessage);
        resetQuestion = (EditText) lockerRootView.findViewById(R.id.resetQuestion);
        resetAnswer = (EditText) lockerRootView.findViewById(R.id.resetAnswer);
        resetSubmitBtn = (Button) lockerRootView.findViewById(R.id.resetSubmitBtn);
        if (mainBg != null) {
            mainBg.setImageResource(R.drawable.bg);
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and fills the charging views without waiting for a change.
        registerBatteryChargeReceiver();

        timeInspector.start();
        // Fills the clock right away rather than relying on the timer's tick.
        updateTime();

        if (resetSubmitBtn != null) {
            resetSubmitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The trimmed answer is compared without regard to case against the stored
                    // security answer. The same answer is used for both PIN and pattern resets.
                    String patternSecurityAnswer = LockerPreferences.getPatternSecurityAnswer(getApplicationContext());
                    if (resetAnswer.getText().toString().trim().equalsIgnoreCase(patternSecurityAnswer)) {
                        if (resetContainer != null) {
                            resetContainer.setVisibility(View.GONE);
                        }
                        if (lockerContainer != null) {
                            lockerContainer.setVisibility(View.VISIBLE);
                        }
                        // The setup activity is started first and the locker is torn down after
                        // it, so the user lands in the chosen setup screen.
                        onResetFormSuccess();
                        dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.incorect_reset_answer, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        //*** load theme
        if (!lockerTheme.themeLoaded) {
            // Theme assets load asynchronously the first time; updateTheme runs in the callback,
            // or straight away if the theme is already loaded.
            lockerTheme.load(getApplicationContext(), new LockerTheme.OnThemeLoadFinishListener() {
                @Override
                public void onFinish(String message) {
                    updateTheme();
                }
            });
        } else {
            updateTheme();
        }
    }

    /**
     * Created in onCreate, started by initViews, and cancelled by dismiss and onDestroy.
     */
    CountDownTimer timeInspector;


    /**
     * Inflates the layout for the first type in lockerList and wires its callbacks. The guard
     * checks activeLockerList rather than lockerList, so an empty active list leaves
     * lockerRootView null even though lockerList falls back to FOUR_OPTIONS.
     */
    void setupLockerView() {

        // Cleared first so that a branch which sets no view leaves both fields null rather than
        // pointing at a previous build.
        lockerRootView = null;
        lockerView = null;

        if (activeLockerList.size() > 0) {
            LockerType currentLockerType = lockerList.get(0);
            switch (currentLockerType) {
                case PATTERN:
                    lockerRootView = (ViewGroup) layoutInflater.inflate(R.layout.lock_screen_pattern, null);
                    lockerView = (BasicLockerView) lockerRootView.findViewById(R.id.locker_view);
                    // When the pattern view reports that its attempts are used up, the pattern
                    // reset form is shown.
                    lockerView.setOnAttemptsExpiredListener(new BasicLockerView.OnAttemptsExpiredListener() {
                        @Override
                        public void onAttemptsExpired() {
                            resetFormType = LockerType.PATTERN;
                            showResetForm();
                        }
                    });
                    ((PatternLockerView)lockerView).setPatternMaxWidth((int)getApplicationContext().getResources().getDimension(R.dimen.pattern_locker_max_width));
                    break;
                case FINGERPRINT:
                    lockerRootView = (ViewGroup) layoutInflater.inflate(R.layout.lock_screen_fingerprint, null);
                    lockerView = (BasicLockerView) lockerRootView.findViewById(R.id.locker_view);
                    break;
                case PIN_CODE:

                    lockerRootView = (ViewGroup) layoutInflater.inflate(R.layout.lock_screen_pin_code, null);
                    lockerView = (BasicLockerView) lockerRootView.findViewById(R.id.locker_view);
                    ((PinCodeLockerView)lockerView).setOnCompletionListener(new PinCodeLockerView.OnCompletionListener() {
                        @Override
                        public void onCompletion(PinCodeLockerView pinCodeLockerView, String code) {
                            // A null code is ignored, leaving the entry untouched.
                            if (code == null) {
                                return;
                            }
                            if (code.equals(LockerPreferences.getPinCode(getApplicationContext()))) {
                                pinCodeLockerView.reset();
                                // 0 - unlock
                                onLockerOptionSelected(ApplicationManager.OPTION_NONE);
                            } else {
                                // With attempts left, the entry is cleared for another try. Once
                                // attempts run out, the view is reset and the PIN reset form is
                                // shown.
                                if (pinCodeLockerView.getRemainingAttempts() > 0) {

                                    Toast.makeText(getApplicationContext(), R.string.invalid_pin_code, Toast.LENGTH_SHORT).show();
                                    pinCodeLockerView.clearCode();
                                } else {
                                    pinCodeLockerView.reset();
                                    resetFormType = LockerType.PIN_CODE;
                                    showResetForm();
                                }
                            }
                        }
                    });
                    break;
                case ZIPPER:
                    lockerRootView = (ViewGroup) layoutInflater.inflate(R.layout.lock_screen_zipper, null);
                    lockerView = (BasicLockerView) lockerRootView.findViewById(R.id.locker_view);
                    // Dragging the phone or camera button launches that option, and the launch
                    // path then dismisses the locker.
                    phoneButton = (DragButton) lockerRootView.findViewById(R.id.phone_button);
                    phoneButton.setListener(new DragButton.OnDragButtonTriggeredListener() {
                        @Override
                        public void onDragButtonTriggered() {
                            // 3 - phone
                            onLockerOptionSelected(ApplicationManager.OPTION_DIALER);
                        }
                    });

                    cameraButton = (DragButton) lockerRootView.findViewById(R.id.camera_button);
                    cameraButton.setListener(new DragButton.OnDragButtonTriggeredListener() {
                        @Override
                        public void onDragButtonTriggered() {
                            // 1 - camera
                            onLockerOptionSelected(ApplicationManager.OPTION_CAMERA);
                        }
                    });
                    break;
                case SWIPE:
                    lockerRootView = (ViewGroup) layoutInflater.inflate(R.layout.lock_screen_swipe, null);
                    // This case sets no BasicLockerView, so the theme and battery updates that
                    // need lockerView skip this layout.
                    SwipeStack swipeStack = (SwipeStack) lockerRootView.findViewById(R.id.locker_view);
                    lockerView = null;
                    swipeStack.setAdapter(new SwipeStackAdapter(getApplicationContext(), new SwipeStackAdapter.OnViewCreatedListener() {
                        @Override
                        public void onViewCreated(View view) {
                            // The adapter creates the card view that holds the clock and other
                            // widgets. lockerRootView is swapped to that card just long enough for
                            // initViews to bind fields to its children, then restored.
                            ViewGroup previousRootView = lockerRootView;
                            lockerRootView = (ViewGroup)view;
                            initViews();
                            lockerRootView = previousRootView;
                        }
                    }));
                    swipeStack.setAllowedSwipeDirections(0);
                    swipeStack.setListener(new SwipeStack.SwipeStackListener() {
                        @Override
                        public void onViewSwipedToLeft(int position) {

                        }

                        @Override
                        public void onViewSwipedToRight(int position) {

                        }

                        @Override
                        public void onStackEmpty() {
                            Timber.e("STACK EMPTY");
                            // When every card has been swiped away, the locker is removed.
                            dismiss();
                        }
                    });
                    break;
                case FOUR_OPTIONS:
                default:
                    lockerRootView = (ViewGroup) layoutInflater.inflate(R.layout.lock_screen_four_options, null);
                    lockerView = (BasicLockerView) lockerRootView.findViewById(R.id.locker_view);
                    break;
            }
            if (lockerView != null) {
                lockerView.setOnLockerOptionSelectedListener(this);
                // Theme icons are applied only to drag buttons that are still attached, because
                // stale references from an earlier zipper layout may remain.
                if (phoneButton != null && phoneButton.getParent() != null) {
                    phoneButton.setDrawable(lockerTheme.ICON_PHONE.getDrawable());
                }
                if (cameraButton != null && cameraButton.getParent() != null) {
                    cameraButton.setDrawable(lockerTheme.ICON_CAMERA.getDrawable());
                }
                lockerView.loadTheme(lockerTheme);
            }
        }
        // lockerContainer still refers to the previous build's view here, since initViews rebinds
        // it afterwards.
        if (lockerList.size() == 0) {
            if (lockerContainer != null) {
                lockerContainer.setVisibility(View.GONE);
            }
        } else {
            if (lockerContainer != null) {
                lockerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The intent is null when the system restarts a sticky service, so extras are read only
        // when they are present.
        if(intent != null){
            Bundle extras = intent.getExtras();

            if(extras != null) {
                boolean autoStart = extras.getBoolean(KEY_AUTOSTART, false);
                // Skips init while a locker is already showing, so a second start command does not
                // inflate a duplicate layout.
                if (autoStart && lockerRootView == null) {
                    init();
                }
            }
        }
        if (shouldStartInForeground()) {
            startForeground();
        }
        // START_STICKY asks the system to recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY;
    }

    /**
     * Builds the ongoing high-priority notification needed to run in the foreground; tapping it
     * opens GDPRActivity in a new, cleared task.
     */
    void startForeground() {
        Intent notificationIntent = new Intent(this, GDPRActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.mipmap.icon);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        notificationBuilder.setContentText(getString(R.string.service_foreground_body));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

        startForeground(FOREGROUND_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Applies lockerTheme to views that are already built: the processed background goes into
     * mainBg asynchronously, then the drag-button icons and the locker view are themed.
     */
    void updateTheme() {
        if (mainBg != null) {
            LockScreenBackgroundProcessor.processBackground(this, lockerTheme, new LockScreenBackgroundProcessor.OnBackgroundProcessedListener() {
                @Override
                public void onBackgroundProcessed(Bitmap bitmap, int dominantColor) {
                    mainBg.setImageBitmap(bitmap);
                }
            });
        }
        if (lockerView != null) {
            if (phoneButton != null && phoneButton.getParent() != null) {
                phoneButton.setDrawable(lockerTheme.ICON_PHONE.getDrawable());
            }
            if (cameraButton != null && cameraButton.getParent() != null) {
                cameraButton.setDrawable(lockerTheme.ICON_CAMERA.getDrawable());
            }
            lockerView.loadTheme(lockerTheme);
        }

    }

    void registerScreenReceiver(){
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    void registerBatteryChargeReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryChargeReceiver, filter);
    }

    /**
     * Removes the current locker while keeping the overlay window attached, so the next init only
     * has to add a new layout and make rootView visible again.
     */
    public void dismiss() {
        isON = false;
        View currentFocusedView = null;
        if (lockerRootView != null) {
            // The soft keyboard, for example from the reset answer field, is hidden while its view
            // is still attached, because the window token comes from that view.
            currentFocusedView = lockerRootView.getFocusedChild();
            if (currentFocusedView != null) {
                ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
        }
        // The default notification sound plays on unlock when enabled; any playback failure is
        // logged and does not stop the dismissal.
        if (LockerPreferences.getSoundEnabled(this)) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
                ringtone.play();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }

        //unregister battery receiver
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // dismiss, so the failure is caught and logged.
            unregisterReceiver(batteryChargeReceiver);
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        rootView.setVisibility(View.INVISIBLE);

        if (lockerRootView != null ) {
            try {
                rootView.removeView(lockerRootView);
                // Nulling these marks that no locker is showing; the screen-off receiver,
                // onStartCommand and onDestroy all test lockerRootView.
                lockerRootView = null;
                lockerView = null;
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }

        }
        timeInspector.cancel();
        // Disables the system keyguard through KeyguardManager, so the system lock does not appear
        // behind this locker; failures are only logged.
        try {
            ((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).newKeyguardLock("keyguard").disableKeyguard();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * percents is the raw EXTRA_LEVEL value treated as a percentage. For example, status
     * discharging with 12 gives showLowBattery, a hidden message and the low/full colour; status
     * discharging with 50 gives hideCharging and the date colour.
     */
    void onBatteryChargingStatusChanged(int status, int percents) {
        if (lockerView == null) {
            return;
        }
        // Both charging and full count as charging, and in that case the percentage message is
        // shown.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
            lockerView.showCharging();
            if (chargingMessage != null) {
                chargingMessage.setVisibility(View.VISIBLE);
            }
        } else {
            if (percents <= 15) {
                lockerView.showLowBattery();
            } else {
                lockerView.hideCharging();
            }
            if (chargingMessage != null) {
                chargingMessage.setVisibility(View.INVISIBLE);
            }
        }

        if (chargingMessage != null) {
            // At exactly 100 the fully-charged text is used; otherwise the percentage is formatted
            // into the charging string, so 42 fills the charging template with 42.
            chargingMessage.setText(percents == 100 ? getResources().getString(R.string.fully_charged)
                    : String.format(getResources().getString(R.string.charging_message), percents));
            // The date colour is used unless the battery is full or at or below 15 percent, which
            // switch to the low/full colour.
            chargingMessage.setTextColor(status != BatteryManager.BATTERY_STATUS_FULL && percents > 15
                    ? lockerTheme.DATE_TEXT_COLOR.getColor() : lockerTheme.CHARGING_LOW_FULL_TEXT_COLOR.getColor());
        }

        Timber.e("BATTERY CHARGING STATE = " + (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL ? "charging" : "not charging"));

    }

    /**
     * Redraws the clock, date and next alarm inside lockerRootView, so it needs a non-null
     * lockerRootView. The clock is drawn with theme bitmaps rather than text.
     */
    void updateTime() {
        Calendar calendar = Calendar.getInstance();
        String digitsStr = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        LinearLayout timeDigitsContainer = (LinearLayout) lockerRootView.findViewById(R.id.timeDigitsContainer);
        TextView dateLabel = (TextView) lockerRootView.findViewById(R.id.dateLabel);
        LinearLayout alarmContainer = (LinearLayout) lockerRootView.findViewById(R.id.alarmContainer);
        TextView alarmLabel = (TextView) lockerRootView.findViewById(R.id.alarmLabel);
        if (timeDigitsContainer != null) {
            // "HH:mm" - index 2 is the separator
            for (int i = 0; i < 5; i++) {
                ImageView digit = (ImageView) timeDigitsContainer.getChildAt(i);
                if (i == 2) {
                    digit.setImageBitmap(lockerTheme.getTimeComponent("dot"));
                } else {
                    digit.setImageBitmap(lockerTheme.getTimeComponent(digitsStr.charAt(i) + ""));
                }
            }
        }
        if (dateLabel != null) {
            dateLabel.setText(new SimpleDateFormat("MM/dd/yyyy").format(calendar.getTime()));
            dateLabel.setTextColor(lockerTheme.DATE_TEXT_COLOR.getColor());
        }
        if (alarmContainer != null && alarmLabel != null) {
            // NEXT_ALARM_FORMATTED holds the system's formatted next-alarm text. When it is null
            // or empty, the alarm row is hidden with INVISIBLE, so it keeps its space.
            String nextAlarmDateStr = Settings.System.getString(getContentResolver(),  Settings.System.NEXT_ALARM_FORMATTED);
            alarmLabel.setTextColor(lockerTheme.ALARM_TEXT_COLOR.getColor());
            if (nextAlarmDateStr != null && nextAlarmDateStr.length() > 0) {
                alarmLabel.setText(nextAlarmDateStr);
                alarmContainer.setVisibility(View.VISIBLE);
            } else {
                alarmContainer.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onLockerOptionSelected(int option) {
        if (option > 0) {
            lastSelectedOption = option;
        }
        switch (lastSelectedOption) {
            case ApplicationManager.OPTION_DIALER: // phone
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setType("vnd.android.cursor.dir/calls");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                break;

            case ApplicationManager.OPTION_CAMERA: // camera
                // From Android M on, the camera package is found by resolving the image-capture
                // intent and then started through its launcher intent, which opens the camera app
                // itself instead of a capture-for-result screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ResolveInfo resolveInfo = getPackageManager().resolveActivity(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    // When no activity handles image capture, the method returns here and skips
                    // the dismiss at the end.
                    if (resolveInfo == null) {
                        return;
                    }
                    ApplicationInfo appInfo;
                    // The application info is taken from whichever component of the resolve result
                    // carries it: activity, then service, then provider.
                    if (resolveInfo.activityInfo.applicationInfo != null) {
                        appInfo = resolveInfo.activityInfo.applicationInfo;
                    } else if (resolveInfo.serviceInfo.applicationInfo != null) {
                        appInfo = resolveInfo.serviceInfo.applicationInfo;
                    } else {
                        appInfo = resolveInfo.providerInfo.applicationInfo;
                    }
                    if (appInfo != null) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        }
                    }
                } else {
                    try {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(cameraIntent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ApplicationManager.OPTION_MESSAGES: // messages
                try {
                    Intent messagesIntent = new Intent(Intent.ACTION_MAIN);
                    messagesIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    messagesIntent.setType("vnd.android-dir/mms-sms");
                    messagesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(messagesIntent);
                } catch (Exception e) {
                    e.printStackTrace();

                    // If the generic messaging intent fails in any way, the default SMS app's
                    // package is read from secure settings and its launcher intent is started
                    // instead.
                    String defaultSmsApp = Settings.Secure.getString(getContentResolver(), "sms_default_application");
                    Intent sendIntent = getPackageManager().getLaunchIntentForPackage(defaultSmsApp);
                    if (sendIntent != null) {
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(sendIntent);
                        } catch (ActivityNotFoundException e1){
                            e1.printStackTrace();
                        }
                    }
                }
                break;
        }
        // Every path except the early return for a missing camera ends here and removes the
        // locker.
        isON = false;
        dismiss();
    }

    /**
     * Swaps the locker face for the reset form. It relies on initViews having found resetMessage,
     * resetQuestion and resetAnswer in the current layout.
     */
    void showResetForm() {
        if (lockerContainer != null) {
            // INVISIBLE keeps the locker's layout space while it is hidden; the screen-off
            // receiver later shows it again.
            lockerContainer.setVisibility(View.INVISIBLE);
        }
        if (resetContainer != null) {
            resetContainer.setVisibility(View.VISIBLE);
        }
        switch (resetFormType) {
            case PIN_CODE:
                resetMessage.setText(R.string.reset_pin_message);
                break;
            case PATTERN:
            default:
                resetMessage.setText(R.string.reset_pattern_message);
                break;
        }
        // Both PIN and pattern resets use the stored pattern security question, and the answer
        // field is cleared for each new attempt.
        resetQuestion.setText(LockerPreferences.getPatternSecurityQuestion(getApplicationContext()));
        resetAnswer.setText("");
    }

    /**
     * Opens the setup screen that matches resetFormType in a new task so a new pattern or PIN can
     * be set. Any other type opens nothing.
     */
    public void onResetFormSuccess() {
        Intent resetIntent = null;
        if (resetFormType == LockerType.PATTERN) {
            resetIntent = new Intent(getApplicationContext(), PatternSetupActivity.class);
        } else if (resetFormType == LockerType.PIN_CODE) {
            resetIntent = new Intent(getApplicationContext(), PinCodeSetupActivity.class);
        }
        if (resetIntent != null) {
            resetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(resetIntent);
        }
    }

}
