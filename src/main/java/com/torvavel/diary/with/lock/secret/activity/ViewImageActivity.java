/*
 * Shows the photos passed in the intent ("photos", with "pos" as the start index) in a swipeable
 * pager with a page counter. If the app is not ready, it relaunches the app from its launch intent
 * and closes itself. On pause it records in shared AppState that a lock is due. On resume it
 * either opens the PIN or pattern screen or applies the theme colours to the status bar and
 * toolbar.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.PhotoPagerAdapter;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ViewImageActivity extends AppCompatActivity {

    private Context context = this;
    private FirebaseAnalytics analytics;

    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private ImageView backButton;
    private TextView currentPageText, totalPageText;
    private int position;
    private Toolbar toolbar;
    private ArrayList<Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        analytics = FirebaseAnalytics.getInstance(this);

        // -1 means no position was passed; setupViews turns it into page 0.
        position = getIntent().getIntExtra("pos", -1);//getting position from last intent
        photos.clear();
        // The clear above runs on the field's initial empty list, which this assignment then
        // replaces with the list from the intent.
        photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");

        if (AppState.isAppReady((Activity) context)) {
            setupViews();
        } else {
            Intent startAppAgain = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            // CLEAR_TOP removes activities above the launcher one if it is already in the task.
            // The return keeps onCreate from reaching the back button listener, whose view is set
            // only in setupViews.
            startAppAgain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startAppAgain);
            finish();
            return;
        }

        // backButton is assigned only in setupViews, so this line must follow it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void setupViews() {
        Log.e("ViewImageActivity", "setReffrance: --222--->>> " + photos.size());
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        viewPager = findViewById(R.id.viewpager);
        currentPageText = findViewById(R.id.tv_current_page);
        totalPageText = findViewById(R.id.tv_total_page);


        // The adapter gets this same list, so the pager and the page counter count the same
        // photos.
        adapter = new PhotoPagerAdapter(this, this.photos);
        Log.e("ViewImageActivity", "setReffrance: ----3333-3-->>>> " + photos.size());
        viewPager.setAdapter(adapter);//setting adapter for view pager
        if (position == -1) {//condition to set view pager position
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(position);
        }

        Log.e("ViewImageActivity", "setReffrance: -->>>>> photos.size() > 0->> " + photos.size());
        Log.e("ViewImageActivity", "setReffrance: -->>>>> photos.size() > 0->> " + (photos.size() > 0));

        // The first total is not padded, for example "7". updatePageIndicator replaces it with the
        // padded "07" once scrolling reports a page.
        if (photos.size() > 0) {
            Log.e("ViewImageActivity", "setReffrance: ->>>>>HERE-->>>>  ");
            totalPageText.setText(String.valueOf(photos.size()));
        } else {
            totalPageText.setText("");
        }
        Log.e("ViewImageActivity", "setReffrance: )()()())))()()()(()()(");


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // onPageScrolled fires repeatedly during a swipe, with pos as the leftmost visible
            // page, so the counter follows that page. The other two callbacks do nothing.
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                Log.e("TAG", "onPageScrolled");
                updatePageIndicator(pos);
            }

            public void onPageScrollStateChanged(int state) {
            }

            public void onPageSelected(int pos) {
            }

        });


    }

    /**
     * Pads both numbers to two digits below ten. For example, pos 4 with 7 photos gives "05 of "
     * and "07"; pos 9 with 12 photos gives "10 of " and "12".
     */
    private void updatePageIndicator(int pos) {
        if (pos < 9) {
            currentPageText.setText("0" + (pos + 1) + " of ");
        } else {
            System.out.println("------invisible else---->>>>");
            currentPageText.setText(pos + 1 + " of ");
        }
        Log.e("TAG", "al_my phots==>" + this.photos.size());


        if (this.photos.size() < 10) {
            System.out.println("------invisible second if---->>>>");
            totalPageText.setText("0" + String.valueOf(this.photos.size()));
        } else {
            System.out.println("------invisible second else---->>>>");
            totalPageText.setText(String.valueOf(this.photos.size()));
        }
    }

    /**
     * Themes 1 and 2 choose colour pairs. Any other theme number leaves both colours at 0, which
     * is fully transparent.
     */
    private void applyTheme() {
        int primaryDarkColor = 0;
        int primaryColor = 0;

        if (PrefUtils.getInt(context, "theme_number") == 1) {
            primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);
            primaryColor = getResources().getColor(R.color.colorPrimary);

        }

        if (PrefUtils.getInt(context, "theme_number") == 2) {
            primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark1);
            primaryColor = getResources().getColor(R.color.colorPrimary1);

        }

        // setStatusBarColor exists only from Lollipop, and it needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS before the colour is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(primaryDarkColor);

        }
        // toolbar is set only in setupViews, so this depends on onCreate having taken that branch.
        toolbar.setBackgroundColor(primaryColor);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lockPending is static state in AppState, so it is read on the next resume of this or any
        // other activity that checks it.
        if (AppState.shouldLock(context)) {
            AppState.lockPending = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen opens only when a lock is pending and a PIN, pattern or fingerprint key
        // is stored. The flag is reset first so that returning from the lock screen does not open
        // it again. The theme is not applied on this path.
        if (AppState.lockPending && (PrefUtils.contains(context, AppState.pinKey)
                || PrefUtils.contains(context, "pattern") || PrefUtils.contains(context, "finger_print"))) {
            AppState.lockPending = false;
            // The stored "lock" value is compared without regard to case. Any value other than pin
            // or pattern starts no lock screen.
            if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).putExtra("remove", ""));
            } else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class).putExtra("remove", "").putExtra("from", ""));
            }
        } else {
            applyTheme();
        }
    }

}
