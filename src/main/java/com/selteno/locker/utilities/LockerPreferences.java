/*
 * Persists the lock screen's settings in one private SharedPreferences file through static get/set
 * pairs, each of which goes through a lazily created shared instance. Scalar values are stored
 * directly, the current user as Gson JSON, the active locker list as a Gson JSON array of
 * integers, and the theme history as an org.json array built from each theme's own toJSON. Setters
 * write with apply(), so the in-memory value changes at once and the disk write happens later.
 * Changing the current theme or the active locker list also calls every listener in the matching
 * static list, synchronously on the caller's thread, after the new value is written.
 */
package com.selteno.locker.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selteno.locker.model.LockerTheme;
import com.selteno.locker.model.LockerType;
import com.selteno.locker.model.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import timber.log.Timber;

public class LockerPreferences {
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static LockerPreferences instance;
    /**
     * The single preferences file that every accessor reads and writes; it is public, so code
     * outside this class can also edit any key directly.
     */
    public SharedPreferences sharedPreferences;

    /**
     * Name of the preferences file; changing it would make stored settings read as empty, since
     * every getter would fall back to its default.
     */
    public static final String SHARED_PREFERENCES_KEY = "com.selteno.locker.core.prefs";
    /**
     * Key strings under which each value is stored; renaming one orphans the value already saved
     * under the old name.
     */
    public static final String KEY_LOCKER_ENABLED = "locker_enabled",
            KEY_LOCKER_APP_STARTED = "locker_app_started",
            KEY_CURRENT_USER = "current_user",
            KEY_CURRENT_THEME = "locker_current_theme",
            KEY_THEME_HISTORY = "locker_theme_history",
            KEY_ACTIVE_LOCKER_LIST = "active_locker_list",
            KEY_PIN_CODE = "pin_code",
            KEY_PIN_CODE_RECOVERY_SET = "pin_code_recovery_set",
            KEY_SOUND_ENABLED = "locker_sound_enabled",
            KEY_PATTERN = "locker_pattern",
            KEY_PATTERN_SECURITY_QUESTION = "locker_pattern_security_question",
            KEY_PATTERN_SECURITY_ANSWER = "locker_pattern_security_answer",
            KEY_PIN_CODE_RECOVERY_EMAIL = "pin_code_recovery_email",
            KEY_BACKGROUND_URL = "locker_background_url",
            KEY_APP_OPEN_COUNT = "app_open_count",
            KEY_IS_RATED = "is_rated",
            KEY_ACTIVATION_COUNT = "activation_count",
            KEY_RUNTIME_EXPLAIN_SHOWN = "runtime_explain_shown";

    /**
     * Static and shared by all callers, who add and remove entries on the list directly;
     * setCurrentTheme iterates it, so a callback must not change the list while it runs.
     */
    public static List<CurrentThemeChangedListener> currentThemeChangedListeners = new ArrayList<>();
    /**
     * Same pattern for setActiveLockerList, which passes each listener the integer list it just
     * stored.
     */
    public static List<ActiveLockerListChangedListener> activeLockerListChangedListeners = new ArrayList<>();

    /**
     * MODE_PRIVATE keeps the file readable only by this app; the Context is used here only and is
     * not kept.
     */
    public LockerPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * The first call creates the instance from the given Context; every later call returns that
     * instance and ignores its argument.
     */
    public static LockerPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new LockerPreferences(context);
        }
        return instance;
    }

    public static void setIsRated(Context context, boolean isRated) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putBoolean(KEY_IS_RATED, isRated).apply();
    }

    public static boolean getIsRated(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getBoolean(KEY_IS_RATED, false);
    }

    public static void setAppOpenCount(Context context, int appOpenCount) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putInt(KEY_APP_OPEN_COUNT, appOpenCount).apply();
    }

    /**
     * Returns 0 until a count is stored; a caller that increments must read, add one and write
     * back, because no method here does it in one step.
     */
    public static int getAppOpenCount(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getInt(KEY_APP_OPEN_COUNT, 0);
    }

    public static void setActivationCount(Context context, int activationCount) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putInt(KEY_ACTIVATION_COUNT, activationCount).apply();
    }

    public static int getActivationCount(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getInt(KEY_ACTIVATION_COUNT, 0);
    }

    /**
     * Serializes the whole User with Gson into one string; a null user is written as the JSON text
     * "null".
     */
    public static void setCurrentUser(Context context, User user) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        String userJson = new Gson().toJson(user);
        sharedPreferences.edit().putString(KEY_CURRENT_USER, userJson).apply();
    }

    public static User getCurrentUser(Context context) {
        String userJson = LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_CURRENT_USER, "");
        User user = new Gson().fromJson(userJson, User.class);
        // Gson returns null for an empty string and for a stored "null", so with nothing saved, or
        // after a null user was stored, the caller gets a new User instead of null.
        return user == null ? new User() : user;
    }

    public static void setPinCodeRecoveryEmail(Context context, String email) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_PIN_CODE_RECOVERY_EMAIL, email).apply();
    }

    /**
     * Returns an empty string, not null, when no email is stored.
     */
    public static String getPinCodeRecoveryEmail(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_PIN_CODE_RECOVERY_EMAIL, "");
    }

    public static void setLockerEnabled(Context context, boolean lockerEnabled) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putBoolean(KEY_LOCKER_ENABLED, lockerEnabled).apply();
    }

    public static boolean getLockerEnabled(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getBoolean(KEY_LOCKER_ENABLED, false);
    }

    public static void setLockerAppStarted(Context context, boolean lockerAppStarted) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putBoolean(KEY_LOCKER_APP_STARTED, lockerAppStarted).apply();
    }

    public static boolean getLockerAppStarted(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getBoolean(KEY_LOCKER_APP_STARTED, false);
    }

    public static void setCurrentTheme(Context context, String themeIdentifier) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_CURRENT_THEME, themeIdentifier).apply();
        // The value is written before listeners run, so a listener that calls getCurrentTheme
        // already sees the new identifier.
        for (CurrentThemeChangedListener currentThemeChangedListener : currentThemeChangedListeners) {
            currentThemeChangedListener.onCurrentThemeChanged(themeIdentifier);
        }
    }

    /**
     * Returns null until a theme is set.
     */
    public static String getCurrentTheme(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_CURRENT_THEME, null);
    }

    /**
     * Reading also rewrites storage: entries that fail the check below are dropped and the pruned
     * list is saved back.
     */
    public static ArrayList<LockerTheme> getThemeHistory(Context context) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        String lockerThemesJson = sharedPreferences.getString(KEY_THEME_HISTORY, "");
        // An empty stored string means no history yet; parsing is skipped and the method falls
        // through to an empty list.
        if (lockerThemesJson != null && lockerThemesJson.length() > 0) {
            try {
                JSONArray lockerTheme_JSONArray = new JSONArray(lockerThemesJson);
                if (lockerTheme_JSONArray != null) {
                    ArrayList<LockerTheme> lockerThemeModels = new ArrayList<>();
                    int size = lockerTheme_JSONArray.length();
                    // Keep only themes whose package is installed or whose source file is still valid
                    for (int i = 0; i < size; i++) {
                        // A null result from fromJSON is skipped in the same way as an invalid
                        // theme.
                        LockerTheme theme = LockerTheme.fromJSON(lockerTheme_JSONArray.getJSONObject(i));
                        if (theme != null && (LockerThemeFactory.isValidThemePackage(theme.packageName) || theme.isValidSourceFile())) {
                            lockerThemeModels.add(theme);
                        }
                    }
                    // Saving the filtered list keeps removed themes gone on later reads; e.g.
                    // stored [a, b, c], where b's package is not installed and its file is
                    // invalid, returns and stores [a, c].
                    setThemeHistory(context, lockerThemeModels);
                    return lockerThemeModels;
                }
            } catch (Exception e) {
                Timber.e(e.getLocalizedMessage());
            }
        }
        // Never returns null, so callers can iterate the result without a check.
        return new ArrayList<>();
    }

    /**
     * Replaces the whole stored history with the given list, in the given order.
     */
    public static void setThemeHistory(Context context, ArrayList<LockerTheme> lockerThemes) {
        // Stays empty if the list is null or if any theme fails to serialize; in both cases the
        // history is stored as an empty string and later reads return an empty list.
        String lockerThemesJson = "";
        try {
            if (lockerThemes != null) {
                JSONArray lockerTheme_JSONArray = new JSONArray();
                for (LockerTheme lockerTheme: lockerThemes) {
                    lockerTheme_JSONArray.put(lockerTheme.toJSON());
                }
                lockerThemesJson = lockerTheme_JSONArray.toString();
            }
        } catch (Exception e) {
            Timber.e(e.getLocalizedMessage());
        }
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_THEME_HISTORY, lockerThemesJson).apply();
    }

    /**
     * Moves or adds a theme to the end of the history, so the last entry is the most recent;
     * identifiers compare ignoring case, e.g. history [a, B, c] plus b becomes [a, c, b].
     */
    public static void addThemeToHistory(Context context, LockerTheme theme) {
        if (theme == null) return;
        // The history read here is already pruned, so invalid themes are also dropped on every
        // add.
        ArrayList<LockerTheme> themes = LockerPreferences.getThemeHistory(context);
        if (themes != null) {
            for (LockerTheme storedTheme: themes) {
                if (storedTheme.getThemeIdentifier().equalsIgnoreCase(theme.getThemeIdentifier())) {
                    themes.remove(storedTheme);
                    // The break right after remove ends the for-each loop before its iterator
                    // advances again, which would throw ConcurrentModificationException; it also
                    // means only the first match is removed.
                    break;
                }
            }
        } else {
            themes = new ArrayList<>();
        }
        themes.add(theme);
        setThemeHistory(context, themes);
    }

    /**
     * Removes the first stored theme whose identifier matches, ignoring case, and saves the
     * result; a theme not in the history changes nothing beyond the pruning done by
     * getThemeHistory.
     */
    public static void deleteThemeFromHistory(Context context, LockerTheme theme) {
        if (theme == null) return;
        ArrayList<LockerTheme> locker_themes = LockerPreferences.getThemeHistory(context);
        if (locker_themes != null) {
            for (LockerTheme storedTheme: locker_themes) {
                if (storedTheme.getThemeIdentifier().equalsIgnoreCase(theme.getThemeIdentifier())) {
                    locker_themes.remove(storedTheme);
                    break;
                }
            }
        }
        setThemeHistory(context, locker_themes);
    }

    /**
     * Stores the list as a Gson JSON array of integers, e.g. [2, 0] as "[2,0]", replacing any
     * previous list.
     */
    public static void setActiveLockerList(Context context, List<Integer> activeLockerList) {
        if (activeLockerList == null) {
            // A null list is stored as "[]", and this empty list is what listeners receive, so
            // they are never handed null.
            activeLockerList = new ArrayList<>();
        }

        Type activeLockerListListType = new TypeToken<List<Integer>>(){}.getType();
        String active_locker_json = new Gson().toJson(activeLockerList, activeLockerListListType);

        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_ACTIVE_LOCKER_LIST, active_locker_json).apply();

        Timber.e("ACTIVE LOCKERS = " + active_locker_json);

        // Listeners run after the write and receive the list object that was passed in, or the
        // substituted empty list.
        for (ActiveLockerListChangedListener activeLockerListChangedListener: activeLockerListChangedListeners) {
            activeLockerListChangedListener.onActiveLockerListChanged(activeLockerList);
        }
    }

    /**
     * Reads the stored integers and maps each through LockerType.getLockerType, keeping the stored
     * order.
     */
    public static ArrayList<LockerType> getActiveLockerList(Context context) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        String lockerTypeJson = sharedPreferences.getString(KEY_ACTIVE_LOCKER_LIST, null);
        // Gson returns null when nothing is stored; the null check below turns that into an empty
        // intermediate list.
        ArrayList<Integer> lockerTypeNumberList = new Gson().fromJson(lockerTypeJson, new TypeToken<ArrayList<Integer>>() {}.getType());

        ArrayList<LockerType> lockerTypes = new ArrayList<>();
        if (lockerTypeNumberList != null) {
            for (Integer lockerNumber: lockerTypeNumberList) {
                lockerTypes.add(LockerType.getLockerType(lockerNumber));
            }
        }

        // With no stored list, or an empty one, the result is a single FOUR_KEY, so callers always
        // get at least one type; storing [] through setActiveLockerList therefore reads back as
        // [FOUR_KEY].
        if (lockerTypes.isEmpty()) {
            lockerTypes.add(LockerType.FOUR_KEY);
        }

        return lockerTypes;
    }

    public static void setPinCode(Context context, String pinCode) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_PIN_CODE, pinCode).apply();
    }

    /**
     * Returns null when no PIN has been stored, so callers can tell an unset PIN from any stored
     * value.
     */
    public static String getPinCode(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_PIN_CODE, null);
    }

    public static void setPinCodeRecoverySet(Context context, boolean pinCodeRecoverySet) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putBoolean(KEY_PIN_CODE_RECOVERY_SET, pinCodeRecoverySet).apply();
    }

    public static boolean getPinCodeRecoverySet(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getBoolean(KEY_PIN_CODE_RECOVERY_SET, false);
    }

    public static void setSoundEnabled(Context context, boolean soundEnabled) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putBoolean(KEY_SOUND_ENABLED, soundEnabled).apply();
    }

    public static boolean getSoundEnabled(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getBoolean(KEY_SOUND_ENABLED, false);
    }

    /**
     * Accepts any answer with at least one non-whitespace character; null, "" and "   " are
     * rejected. It reads no stored state, so it needs no Context.
     */
    public static boolean isValidPatternSecurityAnswer(CharSequence answer) {
        return !(answer == null || answer.toString().trim().length() <= 0);
    }

    public static void setPatternSecurityQuestion(Context context, String question) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_PATTERN_SECURITY_QUESTION, question).apply();
    }

    public static String getPatternSecurityQuestion(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_PATTERN_SECURITY_QUESTION, null);
    }

    public static void setPatternSecurityAnswer(Context context, String answer) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_PATTERN_SECURITY_ANSWER, answer).apply();
    }

    public static String getPatternSecurityAnswer(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_PATTERN_SECURITY_ANSWER, null);
    }

    public static void setPattern(Context context, String pattern) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_PATTERN, pattern).apply();
    }

    /**
     * Returns null when no pattern is stored; the security question, answer and background URL
     * getters default to null in the same way.
     */
    public static String getPattern(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_PATTERN, null);
    }

    public static void setBackgroundUrl(Context context, String backgroundUrl) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putString(KEY_BACKGROUND_URL, backgroundUrl).apply();
    }

    public static String getBackgroundUrl(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getString(KEY_BACKGROUND_URL, null);
    }

    public static boolean getRuntimeExplainShown(Context context) {
        return LockerPreferences.getInstance(context).sharedPreferences.getBoolean(KEY_RUNTIME_EXPLAIN_SHOWN, false);
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setRuntimeExplainShown(Context context) {
        SharedPreferences sharedPreferences = LockerPreferences.getInstance(context).sharedPreferences;
        sharedPreferences.edit().putBoolean(KEY_RUNTIME_EXPLAIN_SHOWN, true).apply();
    }


    /**
     * Called from setCurrentTheme with the identifier just stored.
     */
    public interface CurrentThemeChangedListener {
        void onCurrentThemeChanged(String theme_identifier);
    }

    /**
     * Called from setActiveLockerList with the raw integers, not the LockerType values that
     * getActiveLockerList returns.
     */
    public interface ActiveLockerListChangedListener {
        void onActiveLockerListChanged(List<Integer> activeLockerList);
    }
}
