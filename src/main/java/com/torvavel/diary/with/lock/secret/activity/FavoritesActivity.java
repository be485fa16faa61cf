/*
 * Shows the favourite diaries: rows come from DiaryDatabaseHelper.getDiaries(0L, "fav") into the
 * shared AppState.notes list that NoteListAdapter draws. onCreate builds the screen only when
 * AppState.isAppReady returns true; otherwise it relaunches the app's start activity and closes.
 * onSuccess reloads the list and switches between the empty text and the RecyclerView, and
 * onResume calls it together with applyTheme unless a lock is pending. onPause and onResume share
 * AppState.lockPending: pausing may set it, and resuming with it set and a lock stored consumes
 * it.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.NoteListAdapter;
import com.torvavel.diary.with.lock.secret.callback.SuccessListener;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lists the diaries returned for the "fav" filter. The rows live in the shared
 * AppState.notes, which this screen empties whenever it is left by back or by the
 * toolbar arrow.
 */
public class FavoritesActivity extends AppCompatActivity
        implements SuccessListener {

    /**
     * Kept as the activity itself so it can be cast to Activity for AppState.isAppReady and passed
     * wherever a Context is needed.
     */
    Context context = this;

    private NoteListAdapter notesAdapter;
    RecyclerView notesRecycler;
    private AdView adView;
    private ImageView backButton;
    private ImageView backgroundImage;
    private TextView noDiaryText;
    private Toolbar toolbar;
    private com.facebook.ads.AdView facebookAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);


        // On the not-ready path no views are bound and setupContent never runs, so fields such as
        // facebookAdView stay null.
        if(AppState.isAppReady((Activity) context)){
            setupContent();
        }else{
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            AppState.restartRequested = true;
            finish();
        }

    }


    private void setupContent(){
        bindViews();

        // Kept only so onDestroy can destroy the banner.
        facebookAdView = MainApplication.getInstance().createBannerAd(this);

        // The adapter is built without a list. onSuccess refills AppState.notes and then
        // notifies it.
        notesAdapter = new NoteListAdapter(context);

        // This first load is replaced by onSuccess from onResume, unless that resume handles a
        // pending lock instead.
        AppState.notes.clear();
        AppState.notes.addAll(DiaryDatabaseHelper.getInstance(context).getDiaries(0L, "fav"));

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        notesRecycler.setLayoutManager(mLayoutManager);
        notesRecycler.setNestedScrollingEnabled(false);
        notesRecycler.setAdapter(notesAdapter);

        loadBackground();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.notes.clear();
                finish();
            }
        });
    }

    private void bindViews() {
        notesRecycler = findViewById(R.id.rv_notes);
        backButton = findViewById(R.id.iv_back);
        noDiaryText = findViewById(R.id.tv_no_diary);
        backgroundImage = findViewById(R.id.iv_bg);
        toolbar = findViewById(R.id.toolbar);
        adView = findViewById(R.id.adView);
    }

    public void loadBackground() {

        InputStream inputstream;

        try {

            // The saved int picks a file name from AppState.backgroundNames. If the key is absent,
            // the name becomes "backgrounds/null". A missing asset throws IOException, and the
            // layout's own background stays.
            inputstream = getAssets().open("backgrounds/" + AppState.backgroundNames.get(PrefUtils.getInt(context,AppState.themeKey)));
            backgroundImage.setImageBitmap(BitmapFactory.decodeStream(inputstream));
            inputstream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads favourites from the database on every call, so changes made on other screens show on
     * return. Example: an empty result hides the RecyclerView and shows the no-diary text; one or
     * more rows do the reverse. The adapter is notified only after the list is refilled.
     */
    @Override
    public void onSuccess() {

        AppState.notes.clear();
        AppState.notes.clear();
        AppState.notes.addAll(DiaryDatabaseHelper.getInstance(context).getDiaries(0L, "fav"));

        if(AppState.notes.size()==0)
        {
            noDiaryText.setVisibility(View.VISIBLE);
            notesRecycler.setVisibility(View.GONE);
        }
        else
            {
            noDiaryText.setVisibility(View.GONE);
            notesRecycler.setVisibility(View.VISIBLE);
        }

        notesAdapter.notifyDataSetChanged();
    }

    /**
     * A resume either handles the pending lock or reloads the list and theme, never both.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Ask for the pin or pattern again when returning while a lock is set
        if (AppState.lockPending &&(PrefUtils.contains(context, AppState.pinKey) || PrefUtils.contains(context, "pattern")|| PrefUtils.contains(context, "finger_print"))) {
            // Cleared before the lock screen starts; onPause sets it again only when
            // AppState.shouldLock returns true.
            AppState.lockPending = false;
            // A "lock" value other than pin or pattern opens nothing, and the list is still not
            // reloaded on this resume.
            if(PrefUtils.getString(context,"lock").equalsIgnoreCase("pin"))
                startActivity(new Intent(context, PinActivity.class).putExtra("remove",""));
            else if(PrefUtils.getString(context,"lock").equalsIgnoreCase("pattern"))
                startActivity(new Intent(context, PatternActivity.class).putExtra("remove","").putExtra("from",""));
        } else {
            onSuccess();
            applyTheme();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // onResume reads and clears this flag.
        if(AppState.shouldLock(context)){
            AppState.lockPending = true;
        }
    }


    @Override
    protected void onDestroy() {
        // Null when onCreate took the restart path.
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppState.notes.clear();
        finish();
    }

    /**
     * Theme 1 or 2 selects a colour pair; any other saved value leaves both at 0, which is a fully
     * transparent colour for the status bar and toolbar.
     */
    private void applyTheme() {

        int colorPrimaryDark = 0;
        int colorPrimary = 0;
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
            colorPrimary = getResources().getColor(R.color.colorPrimary);
        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark1);
            colorPrimary = getResources().getColor(R.color.colorPrimary1);
        }
        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        }

        toolbar.setTitle("");
        toolbar.setBackgroundColor(colorPrimary);
    }
}
