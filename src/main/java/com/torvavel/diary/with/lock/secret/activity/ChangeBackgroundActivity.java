/*
 * Shows the images in the app's "backgrounds" asset folder as a two-column grid of thumbnails.
 * initUi empties the shared AppState.themeImages and starts LoadBackgroundsTask. That task decodes
 * each asset on a worker thread, scales it to 500x500 and adds it to the list, then binds a
 * ThemeAdapter with the task as its callback. onResume either opens the PIN or pattern screen for
 * a pending lock or applies the colors of theme 1 or 2. onPause sets lockPending when
 * AppState.shouldLock says so.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.ThemeAdapter;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ChangeBackgroundActivity extends AppCompatActivity {

    private RecyclerView backgroundList;
    private AssetManager assets;
    private com.facebook.ads.AdView fbAdView;
    private AdView adView;
    private Dialog loadingDialog;
    private ThemeAdapter adapter;
    /**
     * Holds this activity itself; it is cast to Activity for AppState.isAppReady.
     */
    private Context context = this;
    /**
     * Names listed under assets/backgrounds, filled on the worker thread.
     */
    private String[] fileNames;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Set by applyTheme to black for theme 1 and white for theme 2.
     */
    private int textColor;
    private Toolbar toolbar;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_background);

        if (AppState.isAppReady((Activity) context)) {
            initUi();

        } else {
            // When the app is not ready, it relaunches the launcher activity with CLEAR_TOP and
            // closes; initUi never runs, so the view fields stay null.
            AppState.wasInBackground = false;
            Intent launchIntent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            finish();
        }
    }

    private void initUi() {

        assets = getAssets();
        // Emptying themeImages before the task starts keeps images from an earlier visit from
        // appearing twice.
        AppState.themeImages.clear();
        // The task starts before findViews; this works because onPostExecute, which uses
        // backgroundList, is posted to the main thread and so runs only after onCreate returns.
        new ChangeBackgroundActivity.LoadBackgroundsTask().execute();

        findViews();

        fbAdView = MainApplication.getInstance().createBannerAd(this);


        // Two thumbnails per row.
        GridLayoutManager layoutManager = new GridLayoutManager(ChangeBackgroundActivity.this, 2);

        backgroundList.setLayoutManager(layoutManager);

        // Sets the shared leavingApp flag before closing; onResume clears it again when a screen
        // of this class comes back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppState.leavingApp = true;
                finish();

            }
        });

    }

    private void findViews() {
        backgroundList = findViewById(R.id.rv_bg);
        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        adView = findViewById(R.id.adView);
    }

    @Override
    protected void onResume() {
        super.onResume();


        // With a pending lock and a stored PIN, pattern or fingerprint key, the flag is cleared
        // and the screen named by the "lock" preference opens; the theme is applied only on the
        // other branch.
        if (AppState.lockPending && (PrefUtils.contains(ChangeBackgroundActivity.this, AppState.pinKey)
                || PrefUtils.contains(ChangeBackgroundActivity.this, "pattern")
                || PrefUtils.contains(ChangeBackgroundActivity.this, "finger_print"))) {

            AppState.lockPending = false;
            if (PrefUtils.getString(this.context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(this.context, PinActivity.class).putExtra("remove", ""));
            } else if (PrefUtils.getString(this.context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(this.context, PatternActivity.class).putExtra("remove", "").putExtra("from", ""));
            }
        } else {
            applyTheme();
        }

        // Clearing it on resume keeps a flag left by an earlier exit from carrying over.
        if(AppState.leavingApp){
            AppState.leavingApp =false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // shouldLock decides whether the next resume must show the lock screen.
        if (AppState.shouldLock(context)) {
            AppState.lockPending = true;
        }
    }

    @Override
    protected void onDestroy() {
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppState.leavingApp = true;
        finish();
    }

    /**
     * Chooses colors for theme_number 1 or 2 only; any other value leaves both colors at 0, a
     * fully transparent color, and leaves textColor as it was.
     */
    private void applyTheme() {

        int colorPrimaryDark = 0, colorPrimary = 0;
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
            colorPrimary = getResources().getColor(R.color.colorPrimary);
            textColor = Color.parseColor("#000000");
        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark1);
            colorPrimary = getResources().getColor(R.color.colorPrimary1);
            textColor = Color.parseColor("#FFFFFF");

        }

        // setStatusBarColor exists only from Lollipop (API 21).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        }

        toolbar.setBackgroundColor(colorPrimary);


    }

    /**
     * Decodes the background assets off the main thread while loadingDialog is shown, and also
     * serves as the ThemeAdapter callback.
     */
    private class LoadBackgroundsTask extends AsyncTask<Void, Void, Void> implements ThemeAdapter.ThemeCallback {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = AppState.createProgressDialog(context, "Loading...");
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // AssetManager.list returns bare file names, so each name is joined to the folder
                // name when it is opened.
                fileNames = getAssets().list("backgrounds");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                for (String filename : fileNames) {
                    try {
                        InputStream inputStream = assets.open("backgrounds" + "/" + filename);

                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        // Each image is scaled to exactly 500x500 without filtering, whatever its
                        // aspect ratio. Example: a 1080x1920 asset becomes 500x500, about 1 MB at
                        // 4 bytes per pixel.
                        bitmap = Bitmap.createScaledBitmap(bitmap, 500, 500,
                                false);

                        AppState.themeImages.add(bitmap);

                    } catch (IOException e) {
                        // A file that cannot be read posts a toast and a finish to the main
                        // thread, but the loop still goes on with the remaining files.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "Something went to wrong.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }
                }
            } catch (OutOfMemoryError e) {
                // Running out of memory stops the whole loop; images added before that stay in
                // themeImages, and the screen closes on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Insufficient memory to load images", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showBackgrounds(aVoid);
        }

        /**
         * Binds a new ThemeAdapter once every image is decoded, passes this task as its
         * ThemeCallback, and closes the dialog.
         */
        protected void showBackgrounds(Void aVoid) {
            adapter = new ThemeAdapter(context, this);
            backgroundList.setAdapter(adapter);
            loadingDialog.dismiss();
        }
    }
}
