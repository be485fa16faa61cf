/*
 * Runs the diary's home screen: a calendar that marks days with entries, a list of the entries for
 * the chosen day, and a side drawer for rating, sharing, settings, changing or removing the lock,
 * and account sign-in. On create, and on a resume after onPause armed AppState.lockPending, it
 * opens the PIN or pattern screen when a lock key is stored. onSuccess and onDateSelected both
 * refill the shared AppState.diaryEntries list from EntryLoader and refresh the adapter, and
 * openEntry takes an index into that list. Sign-in feeds an account picker result into a Google
 * sign-in intent, and then into a Drive client wrapped in DriveBackupManager.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.DiaryAdapter;
import com.torvavel.diary.with.lock.secret.callback.SuccessListener;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.decorator.SelectorDecorator;
import com.torvavel.diary.with.lock.secret.decorator.EventDecorator;
import com.torvavel.diary.with.lock.secret.decorator.SingleDayDecorator;
import com.torvavel.diary.with.lock.secret.entry.DriveBackupManager;
import com.torvavel.diary.with.lock.secret.entry.EntryLoader;
import com.torvavel.diary.with.lock.secret.lock.pinlock.config.PinLockConfig;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.AppUtils;
import com.torvavel.diary.with.lock.secret.util.NetworkUtils;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.navigation.NavigationView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.jetradarmobile.snowfall.SnowfallView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own listener for clicks, for refresh callbacks through SuccessListener.onSuccess,
 * for connection failures and for calendar date selection, so every view id handled in onClick
 * must be registered with this activity.
 */
public class HomeActivity extends AppCompatActivity implements
        View.OnClickListener, SuccessListener,
        GoogleApiClient.OnConnectionFailedListener,
        OnDateSelectedListener {
    /**
     * Created in onCreate; nothing else in this class reads it.
     */
    FirebaseAnalytics firebaseAnalytics;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private FirebaseAuth firebaseAuth;
    private NavigationView navigationView;
    /**
     * Created in onCreate and used by onSuccess and onDateSelected to load the entries for one day
     * into AppState.diaryEntries.
     */
    private EntryLoader entryRepository;
    private MaterialCalendarView calendarView;
    /**
     * Built when the activity is constructed and kept for its whole life. onSuccess removes every
     * decorator and adds this same instance back, so the highlighted day survives each refresh.
     */
    private final SingleDayDecorator selectedDayDecorator = new SingleDayDecorator(this);
    private ActionBar actionBar;
    private RecyclerView notesList;
    private TextView noDiaryText;
    private TextView todayDateText;
    private TextView selectedDateText;
    private DiaryAdapter notesAdapter;
    private ImageView favButton;
    /**
     * Holds the activity itself; the code casts it to Activity or FragmentActivity wherever an
     * activity rather than a plain Context is needed.
     */
    private Context context = this;
    private LinearLayout topLayout;
    private ImageView drawerButton;
    private ImageView fabButton;
    private ImageView todayButton;
    private ImageView rateUsIcon,shareIcon,settingsIcon,changeSecurityIcon,removeSecurityIcon;
    private ImageView settingNextIcon;
    private ImageView backgroundImage;
    private LinearLayout rateUsLayout;
    private LinearLayout shareLayout;
    private LinearLayout settingsLayout;
    private LinearLayout changeSecurityLayout;
    private LinearLayout removeSecurityLayout;
    private TextView changeSecurityText;
    private TextView removeSecurityText;
    private View changePinDivider;
    private View removeSecurityDivider;
    private RelativeLayout mainLayout;
    private TextView userEmailText;
    /**
     * Five alternative snow views. onResume makes only the one matching the "snow_type" preference
     * (0 to 4) visible and hides the other four.
     */
    private SnowfallView snowfall1, snowfall2, snowfall3, snowfall4, snowfall5;
    private RelativeLayout snowLayout;
    /**
     * Filled by hasStoragePermissions with the storage permissions not yet granted. openEntry
     * requests exactly this list, and onRequestPermissionsResult checks rationales against it, so
     * it must not change between the request and the result.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    ArrayList<String> tempList = new ArrayList<>();
    /**
     * Index into AppState.diaryEntries, remembered by openEntry so the entry can be opened after
     * the permission dialog returns.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Startup lock check: a stored PIN, pattern or fingerprint key counts as a lock.
        // lockPending is cleared first, so the onResume that follows does not start a second lock
        // screen. If "lock" is neither "pin" nor "pattern", no screen is started.
        if (PrefUtils.contains(context, AppState.pinKey) || PrefUtils.contains(context, "pattern") || PrefUtils.contains(context, "finger_print")) {
            AppState.lockPending = false;
            if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).putExtra("remove", ""));
            } else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).putExtra("remove", "").putExtra("from", ""));
            }
        }
        // Creates the app's folders before any entries are loaded.
        MainApplication.getInstance().createDirectories();
        // Views must be looked up before listeners, the toolbar and the adapter are attached to
        // them below.
        findMainViews();
        setClickListeners();
        firebaseAuth = FirebaseAuth.getInstance();
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        entryRepository = new EntryLoader(context);
        AppUtils.loadMoodResources(context, 2);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The adapter gets this activity as its second argument, alongside the context.
        notesAdapter = new DiaryAdapter(context, this);
        LinearLayoutManager notesLayoutManager = new LinearLayoutManager(getApplicationContext());
        notesList.setLayoutManager(notesLayoutManager);
        // Stops the list from taking part in nested scrolling, so a scrolling parent moves it
        // together with the calendar.
        notesList.setNestedScrollingEnabled(false);
        notesList.setAdapter(notesAdapter);


        // The drawer toggle is subclassed so the main content moves with the drawer as it slides.
        drawerToggle = new ActionBarDrawerToggle(
                (Activity) context, drawerLayout, R.string.drawer_open, R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            @SuppressLint("NewApi")
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slide the main content together with the drawer
                mainLayout.setTranslationX(slideOffset * drawerView.getWidth());
                // The main layout has been moved sideways, so the drawer is brought to the front
                // and laid out again to keep it drawn above the content. For example, a
                // slideOffset of 0.5 with a 600 px drawer shifts the content 300 px.
                drawerLayout.bringChildToFront(drawerView);
                drawerLayout.requestLayout();
            }
        };
        drawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.white));
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        drawerToggle.syncState();
        calendarView.setHeaderTextAppearance(R.style.CustomDayTextAppearanceHeader);//  set month and year text style
        calendarView.setWeekDayTextAppearance(R.style.CustomDayTextAppearance);   // set weekday name text style
        calendarView.setOnDateChangedListener(this);   // called when a date is selected
        // The same pair of decorators is added again in onSuccess after all decorators are
        // removed.
        calendarView.addDecorators(new SelectorDecorator(this), selectedDayDecorator);
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
            }
        });
        // Selects today at startup, so the first onResume refresh through onSuccess loads today's
        // entries.
        AppState.selectedDay = CalendarDay.today();
        // In MessageFormat a doubled apostrophe prints as one, so this shows "Today's date:- "
        // followed by the weekday, month name, day and year, in that order.
        todayDateText.setText(
                MessageFormat.format("Today''s date:- {0}, {1} {2} {3}",
                        AppState.getWeekday(context, AppState.selectedDay.getDate().getTime()),
                        AppState.getMonthName(AppState.selectedDay.getDate().getTime()),
                        AppState.getDayOfMonth(AppState.selectedDay.getDate().getTime()),
                        AppState.getYear(AppState.selectedDay.getDate().getTime()))
        );
        // Same fields as the line above but without the weekday. onDateSelected rewrites this text
        // whenever a day is picked.
        selectedDateText.setText(
                MessageFormat.format("Selected date:- {0} {1} {2}",
                        AppState.getMonthName(AppState.selectedDay.getDate().getTime()),
                        AppState.getDayOfMonth(AppState.selectedDay.getDate().getTime()),
                        AppState.getYear(AppState.selectedDay.getDate().getTime()))
        );


    }

    /**
     * Every registered view is sent to onClick, which branches on the view id.
     */
    private void setClickListeners() {
        drawerButton.setOnClickListener(this);
        fabButton.setOnClickListener(this);
        todayButton.setOnClickListener(this);
        favButton.setOnClickListener(this);
    }

    private void findMainViews() {
        favButton = findViewById(R.id.iv_fav);
        mainLayout = findViewById(R.id.lnr_main);
        calendarView = findViewById(R.id.calendarView);
        toolbar = findViewById(R.id.toolbar);
        navigationView = findViewById(R.id.navView);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerButton = findViewById(R.id.iv_drawer);
        fabButton = findViewById(R.id.fab);
        notesList = findViewById(R.id.rv_notes);
        todayDateText = findViewById(R.id.tv_today_date);
        selectedDateText = findViewById(R.id.tv_select_date);
        noDiaryText = findViewById(R.id.tv_no_diary);


        snowLayout = findViewById(R.id.rel_snow);

        backgroundImage = findViewById(R.id.iv_bg);
        todayButton = findViewById(R.id.iv_today);


        snowfall1 = findViewById(R.id.snowflake1);
        snowfall2 = findViewById(R.id.snowflake2);
        snowfall3 = findViewById(R.id.snowflake3);
        snowfall4 = findViewById(R.id.snowflake4);
        snowfall5 = findViewById(R.id.snowflake5);
        // The drawer header is inflated here, and its views are looked up inside that header
        // rather than in the activity layout.
        View headerView = navigationView.inflateHeaderView(R.layout.content_drawer_menu);
        findHeaderViews(headerView);
    }

    /**
     * Looks up the drawer header's views, sets the sign-in label, and routes the menu rows and the
     * email label to onClick.
     */
    @SuppressLint("StaticFieldLeak")
    private void findHeaderViews(View parentView) {
        userEmailText = parentView.findViewById(R.id.tv_user_email);
        rateUsLayout = parentView.findViewById(R.id.lnr_rate_us);
        shareLayout = parentView.findViewById(R.id.lnr_share);
        settingsLayout = parentView.findViewById(R.id.lnr_settings);
        changeSecurityLayout = parentView.findViewById(R.id.lnr_change_security);
        removeSecurityLayout = parentView.findViewById(R.id.lnr_remove_security);
        topLayout = parentView.findViewById(R.id.lnr_top);

        rateUsIcon = parentView.findViewById(R.id.img_rate_us);
        settingNextIcon = parentView.findViewById(R.id.iv_setting_next);
        shareIcon = parentView.findViewById(R.id.img_share);
        settingsIcon = parentView.findViewById(R.id.img_settings);
        changeSecurityIcon = parentView.findViewById(R.id.img_change_security);
        removeSecurityIcon = parentView.findViewById(R.id.img_remove_security);

        changeSecurityText = parentView.findViewById(R.id.tv_change_security);
        removeSecurityText = parentView.findViewById(R.id.tv_remove_security);

        changePinDivider = parentView.findViewById(R.id.v_change_pin);
        removeSecurityDivider = parentView.findViewById(R.id.v_remove_security);

        // Must run after userEmailText is found, because onClick compares the label text to decide
        // whether to sign in.
        updateEmailText();

        rateUsLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);
        changeSecurityLayout.setOnClickListener(this);
        removeSecurityLayout.setOnClickListener(this);
        // Tapping the email label only starts sign-in while the label reads "SIGN IN".
        userEmailText.setOnClickListener(this);

    }

    /**
     * An empty "email" preference shows the literal "SIGN IN", and onClick checks for exactly that
     * text. A saved email replaces it after the account picker returns.
     */
    private void updateEmailText() {
        if (!PrefUtils.getString(context, "email").equals("")) {
            userEmailText.setText(PrefUtils.getString(context, "email"));
        } else {
            userEmailText.setText("SIGN IN");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the app is not ready, the else branch restarts the app from its launcher intent
        // instead of showing this screen.
        if (AppState.isAppReady((Activity) context)) {
            // lockPending is set in onPause. It is cleared before the lock screen starts, so
            // returning from that screen does not start it again.
            if (AppState.lockPending && (PrefUtils.contains(context, AppState.pinKey) || PrefUtils.contains(context, "pattern") || PrefUtils.contains(context, "finger_print"))) {
                AppState.lockPending = false;
                if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
                    startActivity(new Intent(context, PinActivity.class).putExtra("remove", ""));
                } else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern")) {
                    startActivity(new Intent(context, PatternActivity.class).putExtra("remove", "").putExtra("from", ""));
                }
            } else {
                // Only one of the five views is made visible, chosen by "snow_type"; for example,
                // a value of 2 shows snowfall3 and hides the other four. A value outside 0 to 4
                // leaves all five views as they were.
                if (PrefUtils.getInt(context, "snow_type") == 0) {
                    snowfall1.a();
                    snowfall1.setVisibility(View.VISIBLE);
                    snowfall2.setVisibility(View.GONE);
                    snowfall3.setVisibility(View.GONE);
                    snowfall4.setVisibility(View.GONE);
                    snowfall5.setVisibility(View.GONE);
                }
                if (PrefUtils.getInt(context, "snow_type") == 1) {

                    snowfall1.setVisibility(View.GONE);
                    snowfall2.a();
                    snowfall2.setVisibility(View.VISIBLE);
                    snowfall3.setVisibility(View.GONE);
                    snowfall4.setVisibility(View.GONE);
                    snowfall5.setVisibility(View.GONE);
                }
                if (PrefUtils.getInt(context, "snow_type") == 2) {
                    snowfall1.setVisibility(View.GONE);
                    snowfall2.setVisibility(View.GONE);
                    snowfall3.a();
                    snowfall3.setVisibility(View.VISIBLE);
                    snowfall4.setVisibility(View.GONE);
                    snowfall5.setVisibility(View.GONE);
                }
                if (PrefUtils.getInt(context, "snow_type") == 3) {
                    snowfall1.setVisibility(View.GONE);
                    snowfall2.setVisibility(View.GONE);
                    snowfall3.setVisibility(View.GONE);
                    snowfall4.a();
                    snowfall4.setVisibility(View.VISIBLE);
                    snowfall5.setVisibility(View.GONE);
                }
                if (PrefUtils.getInt(context, "snow_type") == 4) {
                    snowfall1.setVisibility(View.GONE);
                    snowfall2.setVisibility(View.GONE);
                    snowfall3.setVisibility(View.GONE);
                    snowfall4.setVisibility(View.GONE);
                    snowfall5.a();
                    snowfall5.setVisibility(View.VISIBLE);
                }
                // Cleared here because the share action sets it just before opening the chooser.
                AppState.isSharing = false;
                // Reloads the decorators and the entry list for AppState.selectedDay, so changes
                // made on other screens appear on return.
                onSuccess();
                applyTheme();
                // Theme colours are loaded only while the shared list is empty, so they are loaded
                // at most once until something empties it.
                if (AppState.themeColors.size() == 0) {
                    AppState.themeColors.clear();
                    AppState.loadThemes(context);

                }


            }
        } else {
            // Restarts the app's own launch activity, and CLEAR_TOP removes activities above it if
            // it is already in the task.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }




    /**
     * AppState.shouldLock decides whether leaving the screen should ask for the lock again, and
     * onResume reads and clears the flag it sets.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AppState.shouldLock(context)) {
            AppState.lockPending = true;
        }
    }

    /**
     * One handler for the toolbar buttons and the drawer rows. The drawer rows close the drawer
     * before acting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_drawer:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.fab:
                startActivity(new Intent(context, EditActivity.class));
                break;
            case R.id.iv_fav:
                startActivity(new Intent(context, FavoritesActivity.class));
                break;
            // Moves the calendar to today's month and selects today. onDateSelected is then called
            // directly, so the label, the highlight and the list update the same way as after a
            // tap.
            case R.id.iv_today:
                Toast.makeText(getApplicationContext(), "Current", Toast.LENGTH_SHORT).show();
                calendarView.setCurrentDate(CalendarDay.today());
                calendarView.setSelectedDate(CalendarDay.today());
                onDateSelected(calendarView, CalendarDay.today(), true);
                break;




            case R.id.lnr_rate_us:
                // Google Play Store (Market) is opened
                drawerLayout.closeDrawer(GravityCompat.START);
                // If no app handles the market scheme, the same details page opens as a web URL
                // instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
                break;
            // Marks that the lock is being changed before the lock screen starts.
            // PinLockConfig.pinAction is set only for a PIN lock, and when "lock" is neither value
            // nothing starts.
            case R.id.lnr_change_security:
                drawerLayout.closeDrawer(GravityCompat.START);
                if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
                    AppState.changingLock = true;
                    PinLockConfig.pinAction = "changePin";
                    Intent intent1 = new Intent(context, PinActivity.class);
                    intent1.putExtra("from", "change");
                    intent1.putExtra("change", "change");
                    intent1.putExtra("remove", "remove1");
                    startActivity(intent1);
                } else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern")) {
                    AppState.changingLock = true;
                    Intent intent1 = new Intent(context, PatternActivity.class);
                    intent1.putExtra("from", "change");
                    intent1.putExtra("change", "change");
                    intent1.putExtra("remove", "remove1");
                    startActivity(intent1);
                }

                break;
            case R.id.lnr_remove_security:
                drawerLayout.closeDrawer(GravityCompat.START);
                String removeMessage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // use the remove security alert dialog message according to Current lock type
                    if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
                        removeMessage = getResources().getString(R.string.remove_pin); // message if current lock is pin
                    } else {
                        removeMessage = getResources().getString(R.string.remove_pattern); // alert dialog message if current lock is pattern
                    }

                    // "Yes" goes to confirmRemoveSecurity, "No" dismisses the dialog, and
                    // cancelling does nothing else. Any lock value other than "pin" gets the
                    // pattern message. On SDK levels below 17 no dialog is shown.
                    new AlertDialog.Builder(context)
                            .setMessage(removeMessage)
                            .setCancelable(true)
                            .setPositiveButton(getResources().getString(R.string.yes), (di, i) -> confirmRemoveSecurity(di, i))
                            .setNegativeButton(getResources().getString(R.string.no), (di, i) -> dismissDialog(di, i))
                            .setOnCancelListener(HomeActivity::onDialogCancel)
                            .create()
                            .show();

                }
                break;
            case R.id.lnr_settings:
                drawerLayout.closeDrawer(GravityCompat.START);
                startActivity(new Intent(this,SettingActivity.class));
                break;
            // isSharing is set before the chooser opens and cleared again in onResume when the
            // user comes back.
            case R.id.lnr_share:
                AppState.isSharing = true;
                drawerLayout.closeDrawer(GravityCompat.START);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String shareMessage = "Download this amazing " + getResources().getString(R.string.app_name) + " app from play store\n\n";
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Choose one"));
                break;

            case R.id.tv_user_email:
                drawerLayout.closeDrawer(GravityCompat.START);
                if (userEmailText.getText().toString().equals("SIGN IN")) {
                    // Sign-in needs a network connection; without one only a toast is shown.
                    if (NetworkUtils.isOnline((Activity) context)) {


                        launchAccountPicker();

                    } else {
                        Toast.makeText(getApplicationContext(), "Make sure you have Internet Access", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }
    }

    /**
     * Cancel listener for the remove-security dialog. Cancelling has no effect beyond closing the
     * dialog.
     */
    private static void onDialogCancel(DialogInterface dialog) {
    }

    /**
     * Positive button of the remove dialog. A "pin" lock starts the PIN screen with only the
     * "remove" extra. Any other value starts the pattern screen with both "remove" and "change"
     * extras. Both paths set changingLock first.
     */
    private void confirmRemoveSecurity(DialogInterface dialog, int which) {
        if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
            Intent i = new Intent(context, PinActivity.class);
            AppState.changingLock = true;
            i.putExtra("remove", "remove");
            startActivity(i);
        } else {
            Intent i = new Intent(context, PatternActivity.class);
            AppState.changingLock = true;
            i.putExtra("remove", "remove");
            i.putExtra("change", "change");
            startActivity(i);
        }

    }

    /**
     * Negative button of the remove dialog; it only closes it.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Clearing all decorators and adding the two selectors back keeps the same SingleDayDecorator
     * instance. The event decorator is added only when the database reports at least one diary
     * date. The list is then reloaded for AppState.selectedDay, or for today if that is null.
     */
    @Override
    public void onSuccess() { // refreshes the calendar decorators and the entry list
        calendarView.removeDecorators();
        calendarView.addDecorators(new SelectorDecorator(this), selectedDayDecorator);
        if (DiaryDatabaseHelper.getInstance(context).getDiaryDates().size() > 0) {
            calendarView.addDecorator(new EventDecorator(this, DiaryDatabaseHelper.getInstance(context).getDiaryDates()));
        }
        AppState.diaryEntries.clear();
        if (AppState.selectedDay != null) {
            AppState.diaryEntries.addAll(entryRepository.loadEntries(AppState.selectedDay.getDate().getTime()));
        } else {
            AppState.diaryEntries.addAll(entryRepository.loadEntries(CalendarDay.today().getDate().getTime()));
        }
        // An empty day shows the "no diary" text in place of the list, and the two views are
        // always toggled together.
        if (AppState.diaryEntries.size() == 0) {
            noDiaryText.setVisibility(View.VISIBLE);
            notesList.setVisibility(View.GONE);

        } else {
            noDiaryText.setVisibility(View.GONE);
            notesList.setVisibility(View.VISIBLE);

        }
        notesAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the picked day in AppState, moves the highlight there, refreshes the label, and
     * reloads the shared entry list for that day. The entries are keyed by AppState.toDate(date),
     * not by the millisecond value that onSuccess uses.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {   // to get selected calendar date
        AppState.selectedDay = date;

        selectedDayDecorator.setSelectedDay(date.getDate());
        // The decorator's day was changed in place, so the calendar must re-run its decorators to
        // redraw the highlight.
        calendarView.invalidateDecorators();
        selectedDateText.setText(
                MessageFormat.format("Selected date:- {0} {1} {2}",
                        AppState.getMonthName(AppState.selectedDay.getDate().getTime()),
                        AppState.getDayOfMonth(AppState.selectedDay.getDate().getTime()),
                        AppState.getYear(AppState.selectedDay.getDate().getTime()))
        );
        Log.e(HomeActivity.class.getSimpleName(), "onDateSelected: --> YEAR--->" + date.getYear());
        // The shared list is cleared before refilling, so entries from the previous day never
        // remain.
        AppState.diaryEntries.clear();

        AppState.diaryEntries.addAll(entryRepository.loadEntries(AppState.toDate(date)));
        if (AppState.diaryEntries.size() == 0) {
            noDiaryText.setVisibility(View.VISIBLE);
            notesList.setVisibility(View.GONE);
        } else {
            noDiaryText.setVisibility(View.GONE);
            notesList.setVisibility(View.VISIBLE);
        }
        notesAdapter.notifyDataSetChanged();

    }



    /**
     * Both flags are only reset to false once the Drive client has been built.
     */
    private boolean signInPending = false;
    private boolean backupPending = false;
    /**
     * Stays null until a Google sign-in succeeds in initDriveService.
     */
    private DriveBackupManager driveBackupService;
    /**
     * Only read by onConnectionFailed, which disconnects it if it is connected.
     */
    private GoogleApiClient apiClient;

    /**
     * Request code for the account picker started by launchAccountPicker, matched in
     * onActivityResult.
     */
    private static final int REQ_ACCOUNT_PICKER = 834;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 123 are ignored here and never reach the switch below.
        if (requestCode == 123) {

            return;
        }

        switch (requestCode) {
            case REQ_ACCOUNT_PICKER:
                // A null intent, for example when the picker is backed out of, leaves the saved
                // email and the label unchanged.
                if (data != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // The chosen account is saved and shown, and the success toast appears before
                    // the Google sign-in below has run.
                    PrefUtils.putString(context, "email", accountName);
                    updateEmailText();
                    Toast.makeText(getApplicationContext(), "Login Successful", Toast.LENGTH_SHORT).show();
                    // Starts Google sign-in for the chosen account with the email and drive.file
                    // scopes. Its result comes back under request code 719.
                    GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().setAccountName(accountName).requestScopes(new Scope("https://www.googleapis.com/auth/drive.file")).build();
                    GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);
                    Intent intent = client.getSignInIntent();
                    startActivityForResult(intent, 719);

                }

                break;
            case 719:
                // Only a successful result with data is passed on; any other result is dropped
                // without a message.
                if (resultCode == RESULT_OK && data != null) {
                    handleSignInIntent(data);
                }
                break;
        }
    }

    /**
     * Reads the signed-in account from the result without blocking. On success the Drive client is
     * built, and on failure a toast is shown.
     */
    private void handleSignInIntent(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(googleSignInAccount -> initDriveService(googleSignInAccount)).addOnFailureListener(e -> showSignInError(e));
    }

    /**
     * Builds a Drive client from an OAuth2 credential with the drive.file scope for the signed-in
     * account, using the Android HTTP transport and the Gson JSON factory. It then wraps the
     * client in DriveBackupManager.
     */
    private void initDriveService(GoogleSignInAccount googleSignInAccount) {
        GoogleAccountCredential googleAccountCredential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        googleAccountCredential.setSelectedAccount(googleSignInAccount.getAccount());
        Drive driveService = new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), googleAccountCredential).setApplicationName("Secret Diary With Lock Backup").build();
        driveBackupService = new DriveBackupManager(driveService);
        if (signInPending) {
            signInPending = false;
        }
        if (backupPending) {
            backupPending = false;
        }
    }

    /**
     * Shows a generic toast only; the exception itself is not displayed.
     */
    private void showSignInError(Exception e) {
        Toast.makeText(getApplicationContext(), "Unable to sign in.", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows a toast, and if the API client exists and is connected, stops its auto-management and
     * disconnects it.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        Toast.makeText(getApplicationContext(), "Connection failed, please try again later", Toast.LENGTH_SHORT).show();
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.stopAutoManage((FragmentActivity) context);
            apiClient.disconnect();
        }
    }


    /**
     * Colours the status bar, toolbar, icons and drawer header from the "theme_number" preference,
     * loads the background image, and shows or hides the lock options.
     */
    private void applyTheme() {
        int statusColor = 0;
        int toolColor = 0;
        // Only theme numbers 1 and 2 pick colours. Any other value leaves both colours at 0, which
        // as an ARGB colour is fully transparent.
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark);
            toolColor = getResources().getColor(R.color.colorPrimary);
        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark1);
            toolColor = getResources().getColor(R.color.colorPrimary1);
        }

        // Status bar colouring needs API 21 or later, and the window must be allowed to draw the
        // system bar backgrounds for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
        toolbar.setTitle("");
        toolbar.setBackgroundColor(toolColor);
        calendarView.setArrowColor(statusColor);
        fabButton.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);

        rateUsIcon.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);
        shareIcon.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);
        settingsIcon.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);
        changeSecurityIcon.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);
        removeSecurityIcon.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);
        settingNextIcon.setColorFilter(toolColor, android.graphics.PorterDuff.Mode.SRC_IN);

        topLayout.setBackgroundColor(statusColor);

        // The background file name is looked up in AppState.backgroundNames by the index stored
        // under AppState.themeKey. If the asset fails to open, the error is printed and the
        // previous image stays.
        try (InputStream inputStream = getAssets().open("backgrounds/" + AppState.backgroundNames.get(PrefUtils.getInt(context, AppState.themeKey)))) {
            backgroundImage.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Without a "lock" preference, the change and remove rows and their dividers are hidden;
        // otherwise all four are shown.
        if (!PrefUtils.contains(context, "lock")) {
            changeSecurityLayout.setVisibility(View.GONE);
            changePinDivider.setVisibility(View.GONE);
            removeSecurityLayout.setVisibility(View.GONE);
            removeSecurityDivider.setVisibility(View.GONE);
        } else {

            changeSecurityLayout.setVisibility(View.VISIBLE);
            changePinDivider.setVisibility(View.VISIBLE);
            removeSecurityLayout.setVisibility(View.VISIBLE);
            removeSecurityDivider.setVisibility(View.VISIBLE);

            // The labels change only when the lock type and its stored key agree. Otherwise the
            // texts from the layout or a previous call are kept.
            if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin") && PrefUtils.contains(context, AppState.pinKey)) {
                changeSecurityText.setText("Change PIN");
                removeSecurityText.setText("Remove PIN");
            } else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern") && PrefUtils.contains(context, "pattern")) {
                changeSecurityText.setText("Change Pattern");
                removeSecurityText.setText("Remove Pattern");
            }

        }
    }


    /**
     * Calls finish after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }


    /**
     * An entry without photos opens straight away. One with photos needs storage access first.
     * hasStoragePermissions must run before the request, because it fills pendingPermissions with
     * the permissions still missing, and the result comes back under code 141.
     */
    public void openEntry(int i) {
        selectedPosition = i;
        if (AppState.diaryEntries.get(i).photos.size() == 0) {
            openEditor(i);
        } else {


            if (hasStoragePermissions()) {
                openEditor(i);

            } else {
                ActivityCompat.requestPermissions((Activity) context,pendingPermissions.toArray(new String[pendingPermissions.size()]),141);

            }

        }
    }

    /**
     * Sends the chosen entry to the editor as a Serializable inside a Bundle under "ARRAYLIST",
     * with "update" set to true.
     */
    private void openEditor(int i) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("update", true);
        Bundle b = new Bundle();
        b.putSerializable("ARRAYLIST", AppState.diaryEntries.get(i));
        intent.putExtra("BUNDLE", b);
        context.startActivity(intent);
    }


    /**
     * Rebuilds pendingPermissions from scratch on each call. For example, with write granted and
     * read denied, the list becomes [READ_EXTERNAL_STORAGE] and the method returns false.
     */
    private boolean hasStoragePermissions() {
        pendingPermissions.clear();

        int writeExternalPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readExternalPermissions = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);


        if (!(writeExternalPermission == PackageManager.PERMISSION_GRANTED)) {
            pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!(readExternalPermissions == PackageManager.PERMISSION_GRANTED)) {
            pendingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        Log.e("TAG", "listPermissionsNeeded===>" + pendingPermissions);
        if (pendingPermissions.isEmpty()) {
            return true;
        }
        return false;
    }


    /**
     * Handles the storage permission request made by openEntry under code 141. The entry at
     * selectedPosition is opened only when every permission was granted.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,

                                           @NonNull String[] permissions,

                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 141: {

                ArrayList<Boolean> permissionValid = new ArrayList<>();

                for (int grantResult : grantResults) {
                    permissionValid.add(grantResult == PackageManager.PERMISSION_GRANTED);
                }
                // If any permission is denied, the entry is not opened. A rationale toast is shown
                // if the system would still allow asking again. If it would not for all of them
                // (for example "don't ask again" was chosen), AppState.openAppSettings handles
                // it.
                if (permissionValid.contains(false)) {

                    // Rationales are checked against pendingPermissions, which still holds the
                    // list sent in the request.
                    ArrayList<Boolean> rationales = new ArrayList<>();
                    for (int p = 0; p < pendingPermissions.size(); p++) {
                        rationales.add(shouldShowRequestPermissionRationale(pendingPermissions.get(p)));
                    }


                    System.out.println("=======premis>>>> " + rationales);

                    if (rationales.contains(true)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.deny_permission), Toast.LENGTH_LONG).show();
                    } else {
                        AppState.openAppSettings(context);
                    }

                } else {
                    // Every permission was granted, so the entry remembered by openEntry is opened
                    // now.
                    openEditor(selectedPosition);
                }

            }
        }
    }


    /**
     * Ends this activity; onBackPressed calls it after the default back handling.
     */
    private void closeScreen() {
        finish();
    }


    /**
     * Only logs that the activity is being destroyed; nothing is released here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(HomeActivity.class.getSimpleName(), "onDestroy: ");

    }

    /**
     * Opens the system account chooser limited to Google accounts, and its result returns under
     * REQ_ACCOUNT_PICKER. If no activity can handle the intent, the exception is caught and
     * nothing is shown.
     */
    private void launchAccountPicker() {

        Intent intent = AccountPicker.newChooseAccountIntent(null,
                null,
                new String[]{"com.google"}, false, null,
                null, null, null);
        try {
            startActivityForResult(intent, REQ_ACCOUNT_PICKER);
        } catch (ActivityNotFoundException e) {

        }
    }



}
