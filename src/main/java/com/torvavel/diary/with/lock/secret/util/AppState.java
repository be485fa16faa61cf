/*
 * Keeps mutable state for the whole process in public static fields, so every screen reads and
 * writes the same preference key names, entry and image lists, flags and selected day until the
 * process ends. Stateless helpers sit alongside for date text, the keyboard, a progress dialog,
 * the app settings page and the theme colour lists. The lock decision runs from onPause through
 * shouldLock: it consumes needsUnlock, asks PrefUtils whether any lock key exists, then checks the
 * screen and whether the app is still in front through ActivityManager. isLockActive separately
 * reports whether a lock is already pending or a lock screen is showing.
 */
package com.torvavel.diary.with.lock.secret.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.activity.PatternActivity;
import com.torvavel.diary.with.lock.secret.activity.PinActivity;
import com.torvavel.diary.with.lock.secret.activity.SecurityActivity;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * State shared by the screens of one process: preference keys, flags, lists and small helpers.
 */
public class AppState {

    // Preference keys. The pin key and "pattern" hold strings, so a lock is set when its key exists.
    public static final String pinKey = "pin";
    /**
     * PrefUtils looks keys up by exact name, so renaming any of these strings leaves values
     * already saved under the old name unread.
     */
    public static final String backupPinKey = "backup_pin";
    public static final String securityQuestionKey = "security_question";
    public static final String securityAnswerKey = "security_answer";
    public static final String SECURITY_ENABLED_KEY = "security_enabled";
    public static final String fontColorKey = "font_color";
    public static final String fontSizeKey = "font_size";
    public static final String TEXT_SIZE_KEY = "text_size";
    public static final String sizeIndexKey = "size_index";
    public static final String lineSpacingKey = "line_spacing";
    public static final String linesKey = "show_lines";
    public static final String themeKey = "background_index";

    // Lists
    public static ArrayList<DiaryEntry> diaryEntries = new ArrayList<>();
    public static ArrayList<DiaryEntry> notes = new ArrayList<>();
    public static ArrayList<String> backgroundNames = new ArrayList<>();
    public static ArrayList<Bitmap> themeImages = new ArrayList<>();
    /**
     * Indexed by theme_number: 1 is light, 2 is dark. Index 0 is a filler.
     */
    public static ArrayList<Integer> themeColors = new ArrayList<>();
    public static ArrayList<Integer> themeTextColors = new ArrayList<>();
    public static ArrayList<String> selectedImagePaths = new ArrayList<>();
    public static ArrayList<String> pickedPaths = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> albumList = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> filteredImages = new ArrayList<>();

    /**
     * Starts null, and toDate calls getDate on its argument, so a caller passing this field must
     * check it first.
     */
    public static CalendarDay selectedDay;

    // Flags
    public static boolean lockPending = false;
    /**
     * Set by PhoneUnlockedReceiver when the screen goes off.
     */
    public static boolean needsUnlock = false;
    public static boolean isSharing = false;
    public static boolean pickingImage = false;
    public static boolean cameraPending = false;
    public static boolean changingLock = false;
    public static boolean editEnabled = false;
    public static boolean isBackAllowed = false;
    public static boolean isResetMode = false;
    public static boolean isSecurityCheckPending = false;
    public static boolean securityBackPressed = false;
    public static boolean settingsBackPressed = false;
    public static boolean skipFeedback = false;
    public static boolean returnToHome = false;
    public static boolean restartRequested = false;
    public static boolean leavingApp = false;
    public static boolean wasInBackground = false;
    public static boolean themeChanged = false;
    public static boolean isSplashDisplayed = true;
    public static String lockStatus = "";

    /**
     * Sunday comes first to match Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
     * Saturday; getWeekday subtracts one to index this array.
     */
    private static final int[] WEEKDAYS = {R.string.title_CN, R.string.title_t2, R.string.title_t3,
            R.string.title_t4, R.string.title_t5, R.string.title_t6, R.string.title_t7};

    //---------------------------------------------------------------------------------------------
    public static String getWeekday(Context context, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // For a Wednesday, DAY_OF_WEEK is 4, so index 3 picks R.string.title_t4; the calendar uses
        // the device's default time zone.
        return context.getString(WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }

    public static String getMonthName(long millis) {
        // Each formatter is built per call with the default locale, so month names and the am/pm
        // marker follow the device language, and no formatter instance is shared between calls.
        return new SimpleDateFormat("MMMM").format(new Date(millis));
    }

    public static String getDayOfMonth(long millis) {
        return new SimpleDateFormat("d").format(new Date(millis));
    }

    public static String getYear(long millis) {
        return new SimpleDateFormat("yyyy").format(new Date(millis));
    }

    public static String formatTime(long millis) {
        // hh is the 12-hour clock padded to two digits, so 14:05 formats as 02:05 followed by the
        // locale's pm marker.
        return new SimpleDateFormat("hh:mm a").format(new Date(millis));
    }

    public static String formatDate(long millis) {
        // Day first, then month, both padded to two digits, then the four-digit year.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(millis));
    }

    /**
     * The day's midnight in milliseconds, the value entries are stored under.
     */
    public static long toDate(CalendarDay day) {
        return day.getDate().getTime();
    }

    //---------------------------------------------------------------------------------------------
    public static void hideKeyboard(Activity activity) {
        // With nothing focused, the decor view still supplies the window token, so the keyboard is
        // hidden even when no field holds focus.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Built but not shown; the caller shows and dismisses it.
     */
    public static Dialog createProgressDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Not cancelable, so neither the back key nor a tap outside removes it; only the caller's
        // dismiss does.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Opens this app's page in the system settings, where denied permissions can be granted.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Android refuses to start an activity from a context that is not an Activity unless the
        // intent asks for a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Appends the toolbar colour and the text colour of each theme to themeColors and
     * themeTextColors.
     */
    public static void loadThemes(Context context) {
        // Appends rather than replaces, so each call adds three more entries; the first three stay
        // at indices 0 to 2, where theme_number 1 and 2 read them.
        themeColors.add(0);
        themeColors.add(context.getResources().getColor(R.color.colorPrimary));
        themeColors.add(context.getResources().getColor(R.color.colorPrimary1));
        themeTextColors.add(0);
        themeTextColors.add(Color.BLACK);
        themeTextColors.add(Color.WHITE);
    }

    //---------------------------------------------------------------------------------------------
    /**
     * False when the process was started straight into a later screen (for example restored after
     * being killed), so the state the launch through HomeActivity sets up is missing.
     */
    public static boolean isAppReady(Activity activity) {
        return AppUtils.moodNames != null && MainApplication.imagesPath != null;
    }

    /**
     * Called from onPause. True when a lock is set and the screen went off or the user is leaving
     * the app; false while moving between the app's screens or out to share or take a picture.
     */
    public static boolean shouldLock(Context context) {
        // needsUnlock is read and cleared before the lock check, so this call consumes the flag
        // even when no lock is set and false is returned. A missing PowerManager counts as the
        // screen being on.
        boolean screenWentOff = needsUnlock || !isScreenOn(context);
        needsUnlock = false;
        if (!isLockSet(context)) {
            return false;
        }
        // Example: a lock is set, the screen is on and isSharing is true, so screenWentOff is
        // false and the negated group is false, giving no lock; with the screen off the result is
        // true whatever isSharing says.
        return screenWentOff || !(isSharing || pickingImage || isAppInFront(context));
    }

    /**
     * True when a lock is already due or a lock screen is in front.
     */
    public static boolean isLockActive(Context context) {
        // A pending lock answers at once, without querying ActivityManager.
        if (lockPending) {
            return true;
        }
        ComponentName top = getTopActivity(context);
        if (top == null) {
            return false;
        }
        // Compared by full class name, so only these three activities count; any other screen in
        // front, of this app or another, gives false.
        String name = top.getClassName();
        return name.equals(PinActivity.class.getName()) || name.equals(PatternActivity.class.getName())
                || name.equals(SecurityActivity.class.getName());
    }

    private static boolean isLockSet(Context context) {
        // Only presence is checked, so a key stored with an empty or false value still counts as a
        // lock.
        return PrefUtils.contains(context, pinKey) || PrefUtils.contains(context, "pattern")
                || PrefUtils.contains(context, "finger_print");
    }

    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager == null || powerManager.isInteractive();
    }

    private static boolean isAppInFront(Context context) {
        ComponentName top = getTopActivity(context);
        // A known top activity from another package means the user has left the app; a null top
        // skips this test and falls through to the process check.
        if (top != null && !top.getPackageName().equals(context.getPackageName())) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this app's process by a name equal to the package name and requires an importance
        // of exactly foreground, so a visible but not foreground process counts as not in front.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // When the list is null or has no matching process, the app counts as in front, which
        // keeps shouldLock from locking on that ground.
        return true;
    }

    private static ComponentName getTopActivity(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the single most recent task, whose top activity is the screen in front; a null
        // or empty list gives null, which both callers handle.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0).topActivity;
    }
}
