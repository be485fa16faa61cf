/*
 * Lists the device's image albums in a one-column grid and returns a result to whichever screen
 * started it. onCreate builds the screen only when AppState.isAppReady passes; otherwise it
 * relaunches the app's launcher activity and closes. initUi applies the theme color, creates the
 * banner and starts LoadAlbumsTask. That task fills the shared AppState.albumList on a worker
 * thread, then binds an AlbumAdapter to it on the main thread. The pause and resume handlers share
 * the static AppState flags leavingApp, wasInBackground and lockPending with other screens to
 * decide when to show the PIN or pattern lock.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.AlbumAdapter;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.HashMapComparator;
import com.torvavel.diary.with.lock.secret.util.ImageUtils;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class AddPhotoActivity extends AppCompatActivity {

    /**
     * Holds this activity itself; later code casts it back to Activity to call setResult and
     * finish.
     */
    private final Context context = this;
    private Toolbar toolbar;
    private GridView galleryView;
    private ImageView backButton;
    private com.facebook.ads.AdView fbAdView;
    private AdView adView;
    private TextView titleView;
    /**
     * Created in onPreExecute and set back to null in showAlbums once dismissed; onDestroy
     * dismisses it if it is still set.
     */
    private Dialog progressDialog = null;
    private int totalImages = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);

        // wasInBackground ends up false on both branches below, so each new instance starts with
        // it cleared.
        if (AppState.wasInBackground) {
            AppState.wasInBackground = false;
        }
        if (AppState.isAppReady((Activity) context)) {
            initUi();

        } else {
            Log.e("AddPhotoActivity", "onCreate: ------->>>>RESTART------");
            AppState.wasInBackground = false;
            // getLaunchIntentForPackage gives the app's launcher activity; FLAG_ACTIVITY_CLEAR_TOP
            // closes the activities above it if it is already in the task.
            Intent launchIntent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            // leavingApp is set before finish so the coming onPause, which checks it, does not
            // mark the app as gone to the background.
            AppState.leavingApp = true;
            finish();
        }
    }


    private void initUi() {

        findViews();

        // Themes load only when the shared color list is empty; the text-color list is cleared too
        // so both lists are refilled together.
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.themeTextColors.clear();
            AppState.loadThemes(this.context);
        }

        // The stored theme_number is used directly as an index into themeColors, so it must be
        // below the list's size.
        toolbar.setBackgroundColor(AppState.themeColors.get(PrefUtils.getInt(context, "theme_number")));

        // setStatusBarColor exists only from Lollipop (API 21); the flag lets the window draw the
        // status bar background itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(AppState.themeColors.get(PrefUtils.getInt(context, "theme_number")));
        }

        fbAdView = MainApplication.getInstance().createBannerAd(this);


        // A single stretched column gives each album a full-width row.
        galleryView.setNumColumns(1);
        galleryView.setColumnWidth(GridView.AUTO_FIT);
        galleryView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);


        // The message is shown in the progress dialog that onPreExecute creates.
        new LoadAlbumsTask("Loading...").execute(new String[]{"getting"});


        backButton.setOnClickListener(view -> closeWithResult(view));

    }

    /**
     * Ends the screen with RESULT_CANCELED and an empty intent; leavingApp is set first so onPause
     * treats this as an in-app exit.
     */
    private void closeWithResult(View view) {
        AppState.leavingApp = true;
        Intent returnIntent = new Intent();
        ((Activity) context).setResult(Activity.RESULT_CANCELED, returnIntent);
        ((Activity) context).finish();
    }

    private void findViews() {

        toolbar = findViewById(R.id.toolbar);
        galleryView = findViewById(R.id.galleryPhotoView);
        backButton = findViewById(R.id.iv_back);
        adView = findViewById(R.id.adView);
        titleView = findViewById(R.id.tv_title);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK result for request code 10 closes this screen, passing RESULT_OK back with an
        // empty intent; any other code or a cancel leaves the album list open.
        if (requestCode == 10 && Activity.RESULT_OK == resultCode) {

            Intent returnIntent = new Intent();
            ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
            ((Activity) context).finish();

        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as closeWithResult: leavingApp is set and RESULT_CANCELED is returned.
        super.onBackPressed();
        AppState.leavingApp = true;
        Intent returnIntent = new Intent();
        ((Activity) context).setResult(Activity.RESULT_CANCELED, returnIntent);
        ((Activity) context).finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("AddPhotoActivity", "onPause: -->>>> " + AppState.leavingApp);
        Log.e("AddPhotoActivity", "onPause: -->>>> " + AppState.wasInBackground);

        // The flag set here is read by whichever screen's onResume runs next, which then opens the
        // lock screen.
        if (AppState.shouldLock(this.context)) {
            AppState.lockPending = true;
        }

        // Marks a move to the background only when the pause is not one of this class's own exits,
        // which all set leavingApp.
        if (!AppState.wasInBackground && !AppState.leavingApp) {
            AppState.wasInBackground = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // A pending lock is acted on only when a PIN, pattern or fingerprint key is stored; the
        // flag is cleared on both branches so the lock screen opens once per pause.
        if (AppState.lockPending && (PrefUtils.contains(this.context, AppState.pinKey)
                || PrefUtils.contains(this.context, "pattern")
                || PrefUtils.contains(this.context, "finger_print"))) {
            AppState.lockPending = false;

            // The "lock" preference picks the screen; a value other than pin or pattern starts no
            // screen here.
            if (PrefUtils.getString(this.context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(this.context, PinActivity.class).putExtra("remove", ""));
            } else if (PrefUtils.getString(this.context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(this.context, PatternActivity.class).putExtra("remove", "").putExtra("from", ""));
            }

        } else {
            AppState.lockPending = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner made in initUi; it is still null when onCreate took the restart
        // branch.
        if (fbAdView != null) {
            fbAdView.destroy();
        }
        // Dismissed while the window is still attached; a later dismiss is then a no-op.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Runs loadAlbums on a worker thread; onPreExecute and onPostExecute run on the main thread,
     * showing and then dismissing the progress dialog around it.
     */
    public class LoadAlbumsTask extends AsyncTask<Object, Object, Object> {

        String message = "";

        public LoadAlbumsTask(String message) {
            this.message = message;

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadAlbums((String[]) objects);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Clearing the shared list before the worker starts keeps albums from an earlier run
            // from being listed twice.
            AppState.albumList.clear();

            progressDialog = AppState.createProgressDialog(AddPhotoActivity.this.context, message);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(Object o) {
            showAlbums((String) o);

        }


        /**
         * Queries every image row with a non-null path and handles only the first row of each
         * bucket name, asking ImageUtils for that album's label, valid count and first image. An
         * album is added only when its first image exists, is not empty and its count is non-zero;
         * the list is then sorted ascending by album_name. An error on one row skips that row, any
         * other error keeps the list as built so far, and the result is always an empty string.
         */
        protected String loadAlbums(String... strings) {


            try {


                String imagePath;
                int numCount;

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // One row per image; the loop keeps the first row of each album.
                Cursor cursor = getContentResolver().query(uri, new String[]{"_data", "bucket_display_name",
                                "date_modified"},
                        "_data IS NOT NULL",
                        null, null);
                HashSet<String> seenAlbums = new HashSet<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        try {
                            imagePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                            String bucketName = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                            // HashSet.add returns false for a name already seen. Example: rows
                            // from buckets A, B, A handle A and B and skip the third row.
                            if (!seenAlbums.add(bucketName)) {
                                continue;
                            }
                            String dateModified = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                            String formatImageCount = ImageUtils.formatImageCount(getApplicationContext(), bucketName);

                            // A null modified date becomes an empty string before it is stored and
                            // passed to formatShortDate.
                            String strDate = dateModified != null ? dateModified : "";
                            numCount = ImageUtils.countValidImages(getApplicationContext(), bucketName);
                            String firstImagePath = ImageUtils.getFirstImagePath(getApplicationContext(), bucketName);

                            // totalImages only grows and is never reset in this class; it is only
                            // logged. The check below uses the album's own count.
                            totalImages = totalImages + numCount;

                            Log.e("AddPhotoActivity", "doInBackground : MainActivity albumlist: " +
                                    "countPhoto:==>" + formatImageCount +
                                    "===album:==> " + bucketName + "===" + " path:==>>" + imagePath +
                                    "=== countPhoto:==>" + formatImageCount);
                            // File.length returns 0 for a missing file, and exists() also rules
                            // that case out; an album whose count is 0 is dropped even when its
                            // first file is present.
                            File file = new File(firstImagePath);
                            long fileLength = file.length();

                            if (file.exists() && fileLength != 0 && numCount != 0) {

                                HashMap<String, String> albumInfo = ImageUtils.buildAlbumInfo(bucketName, firstImagePath, strDate,
                                        ImageUtils.formatShortDate(strDate), formatImageCount, numCount);
                                AppState.albumList.add(albumInfo);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }

                    cursor.close();

                } else {
                    Log.e("TAG", "doInBackground:  CURSOR NULL FOUND==>");
                }

                // The sort runs on the worker thread, so the list is already ordered when
                // onPostExecute reads it.
                Collections.sort(AppState.albumList, new HashMapComparator("album_name", "asc"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * Runs on the main thread after loadAlbums and binds a new AlbumAdapter to the sorted
         * shared list.
         */
        protected void showAlbums(String str) {

            Log.e("AddPhotoActivity", "onPostExecute: MainActivity totalImages:" + totalImages);
            Log.e("AddPhotoActivity", "onPostExecute: MainActivity albumList:" + AppState.albumList.size());
            Log.e("AddPhotoActivity", "onPostExecute: MainActivity albumList:" + AppState.albumList);

            // isDestroyed exists only from API 17; when the activity is already gone, the method
            // returns before binding any adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && AddPhotoActivity.this.isDestroyed()) {
                progressDialog.dismiss();
                return;
            }

            // Setting the field to null after dismissing means onDestroy skips its own dismiss.
            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();
                progressDialog = null;

            }


            AlbumAdapter listAdapter = new AlbumAdapter(AddPhotoActivity.this,
                    AppState.albumList);
            galleryView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();

        }
    }

}
