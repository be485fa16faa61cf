/*
 * Lets the user pick photos from one device album and copies the picks into the app's image
 * folder. LoadAlbumImages queries MediaStore in the background for the bucket named by the "name"
 * extra, keeps one map per existing non-empty file, sorts them with HashMapComparator on
 * "timestamp" and fills a three-column grid, or closes the screen when none are found. Picks
 * collect in the shared AppState.selectedImagePaths and show in a horizontal strip with a count.
 * The OK button starts SaveImagesTask, which writes each pick as a new JPEG, records the paths in
 * AppState.pickedPaths, and then shows an interstitial whose start callback finishes with
 * RESULT_OK.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.GalleryAlbumAdapter;
import com.torvavel.diary.with.lock.secret.adapter.SelectedImagesAdapter;
import com.torvavel.diary.with.lock.secret.callback.IndexListener;
import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.HashMapComparator;
import com.torvavel.diary.with.lock.secret.util.ImageUtils;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

public class GalleryViewActivity extends AppCompatActivity
        implements IndexListener {

    /**
     * Kept as the activity so it can be cast to Activity for AppState calls and the interstitial.
     */
    private Context context = this;
    private GalleryAlbumAdapter albumAdapter;
    private ImageView backButton;
    private Dialog loadingDialog;
    private ImageView okButton;
    private SelectedImagesAdapter selectedAdapter;
    private RecyclerView selectedImagesRecycler;
    private TextView selectedCountText;
    /**
     * Bucket display name matched in the MediaStore query; it comes from the "name" extra.
     */
    private String albumName = "";
    private String albumPath = "";
    private RecyclerView galleryGrid;
    /**
     * Filled on the background thread and handed to GalleryAlbumAdapter only in onPostExecute;
     * each map comes from ImageUtils.buildImageInfo.
     */
    private ArrayList<HashMap<String, String>> imageItems = new ArrayList<>();
    private int pendingIndex = 0;
    /**
     * Handed to the strip adapter; onPhotoSelected resets it to the one new path before each
     * addImages call, while the full pick list lives in AppState.selectedImagePaths.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    private boolean selectionEnabled = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_view);

        // On the not-ready path the app's launch activity is started and this screen closes;
        // unlike FavoritesActivity, restartRequested is not set here.
        if(AppState.isAppReady((Activity) context)){
            setupViews();
        }else{
            Log.e("GalleryViewActivity", "onCreate: 000GALlry view RESTART" );
            Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchIntent);
            finish();
        }

    }

    private void setupViews() {

        // Theme 1 or 2 selects a colour pair; other values leave 0, a transparent colour, for the
        // toolbar, count label and status bar.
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

        toolbar = findViewById(R.id.toolbar);
        okButton = findViewById(R.id.iv_ok);

        Intent intent = getIntent();
        this.albumName = intent.getStringExtra("name");
        this.albumPath = intent.getStringExtra("album_path");
        this.galleryGrid = findViewById(R.id.galleryGridView);
        this.backButton = findViewById(R.id.iv_back);
        this.selectedCountText = findViewById(R.id.tv_selected_image_count);

        selectedCountText.setBackgroundColor(colorPrimary);

        selectedImagesRecycler = findViewById(R.id.rv_selected_images_bottom);
        selectedAdapter = new SelectedImagesAdapter(context, this);

        selectedImagesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedImagesRecycler.setAdapter(selectedAdapter);
        // The strip, count and OK button start from picks already held in
        // AppState.selectedImagePaths, before the album has loaded.
        selectedAdapter.addImages(AppState.selectedImagePaths);
        updateSelectionCount();

        // albumAdapter stays null until this task's onPostExecute assigns it.
        new LoadAlbumImages().execute();


        // OK saves the picks; the arrow only finishes without setting a result, so the caller
        // receives RESULT_CANCELED.
        okButton.setOnClickListener(this::saveSelectedImages);
        backButton.setOnClickListener(this::onBackClicked);

        toolbar.setBackgroundColor(colorPrimary);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colorPrimaryDark);
        }
        selectedPaths.addAll(AppState.selectedImagePaths);
    }

    private void saveSelectedImages(View view) {
        new SaveImagesTask().execute();
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onItemSelected(int position) {

        Toast.makeText(getApplicationContext(), "click photo", Toast.LENGTH_SHORT).show();
    }

    /**
     * The chosen path is added to the shared AppState.selectedImagePaths, which SaveImagesTask
     * reads, and only that single path is passed to the strip adapter before the strip scrolls to
     * its last item. Nothing checks for duplicates, so choosing the same photo twice records it
     * twice and SaveImagesTask writes two files.
     */
    public void onPhotoSelected(ArrayList<HashMap<String, String>> imageList, int position) {

        selectedPaths.clear();
        selectedPaths.add(imageList.get(position).get("path"));
        AppState.selectedImagePaths.add(imageList.get(position).get("path"));
        selectedAdapter.addImages(selectedPaths);
        selectedImagesRecycler.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);

        updateSelectionCount();
    }

    /**
     * The OK button depends on the shared pick list being non-empty, while the label counts the
     * strip adapter's items.
     */
    @SuppressLint("SetTextI18n")
    public void updateSelectionCount() {
        if (AppState.selectedImagePaths.size() > 0) {
            okButton.setVisibility(View.VISIBLE);
        } else {
            okButton.setVisibility(View.GONE);
        }

        selectedCountText.setText("Total images: " + selectedAdapter.getItemCount());
    }

    @Override
    public void onItemRemoved(int photoPosition) {

    }

    /**
     * Requires the album to have loaded, since albumAdapter is null before that.
     */
    public void refreshGallery() {
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * Reached when the interstitial reports onStop; it does nothing, so the screen stays open with
     * the picks.
     */
    public void onCancelled() {

    }

    public void onCompleted() {


        // The result carries no extras; the written file paths are left in
        // AppState.pickedPaths.
        Intent returnIntent = new Intent();
        ((Activity) context).setResult(Activity.RESULT_OK, returnIntent);
        ((Activity) context).finish();
    }

    /**
     * Sets AppState.restartRequested, as the empty-album path also does, before closing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppState.restartRequested = true;
        finish();
    }

    /**
     * The result is reached only through these callbacks: onStart finishes with RESULT_OK, onStop
     * leaves the screen open.
     */
    private void showInterstitial() {
        MainApplication.showInterstitial((Activity) context, null, false, new StateListener() {
            @Override
            public void onStart() {
                onCompleted();
            }

            @Override
            public void onStop() {
                onCancelled();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadAlbumImages extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog = AppState.createProgressDialog(context, "Loading...");
            loadingDialog.show();
        }

        protected Void doInBackground(Void... params) {
            try {
                // _data holds the file path. Matching on bucket_display_name lists together albums
                // that share a display name in different folders. Any exception, including one
                // from a null cursor, is caught; items added before it are kept, unsorted.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{"_data", "bucket_display_name", "date_modified"},
                        "bucket_display_name = ?", new String[]{albumName}, null);//Read all the images of the album from the cursor
                while (cursor.moveToNext()) {//Get the columns
                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    String folder = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                    String timeStamp = cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                    Log.e("TAG", "Image Path==>" + path);
                    File file = new File(path);
                    // sizeInKb holds kilobytes, the length divided by 1024. displaySize switches
                    // to megabytes at 1024 or more: 2,560,000 bytes gives 2500, then 2.44.
                    float sizeInKb = ((float) file.length()) / 1024.0f;
                    String fileName = file.getName();
                    float displaySize = sizeInKb;
                    if (displaySize >= 1024.0f) {
                        displaySize /= 1024.0f;
                    }
                    // A missing date_modified becomes the empty string before it reaches
                    // ImageUtils.formatShortDate and the map.
                    if (timeStamp == null) {
                        timeStamp = "";
                    }
                    if (file.exists() && file.length() != 0) {//Skip missing or empty files
                        imageItems.add(ImageUtils.buildImageInfo(folder, path, timeStamp,
                                ImageUtils.formatShortDate(timeStamp), displaySize, sizeInKb, fileName));
                    }
                }
                cursor.close();//Close the cursor
                // Sorting after the loop orders the whole list once by its "timestamp" entries,
                // with "dsc" passed as the direction.
                Collections.sort(imageItems, new HashMapComparator("timestamp", "dsc"));
            } catch (SQLiteFullException full) {
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            loadingDialog.dismiss();
            // With nothing to pick from, the screen closes and sets AppState.restartRequested.
            if (imageItems.size() == 0) {
                AppState.restartRequested = true;
                finish();
            } else {
                albumAdapter = new GalleryAlbumAdapter(GalleryViewActivity.this, imageItems);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                galleryGrid.setLayoutManager(mLayoutManager);

                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);

                galleryGrid.setLayoutManager(gridLayoutManager);
                galleryGrid.setAdapter(albumAdapter);
                albumAdapter.notifyDataSetChanged();
                galleryGrid.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveImagesTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = null;

        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog is only shown while the activity is alive.
            if (!isDestroyed()) {
                progressDialog.show();
            }
        }

        protected Void doInBackground(Void... params) {

            // Each pick is decoded at reduced size, written under a random UUID name at JPEG
            // quality 60, and passed to the media scanner. The name is appended directly to
            // MainApplication.imagesPath, so that path must end with a separator.
            if (AppState.selectedImagePaths.size() > 0) {
                for (int i = 0; i < AppState.selectedImagePaths.size(); i++) {

                    Bitmap bitmap = decodeSampledBitmap(new File(AppState.selectedImagePaths.get(i)));
                    // A pick that can no longer be decoded (its file gone) is skipped.
                    if (bitmap == null) {
                        continue;
                    }
                    File diaryDir;
                    try {
                        diaryDir = new File(MainApplication.imagesPath);
                    } catch (NullPointerException e2) {
                        diaryDir = new File(MainApplication.imagesPath);
                    }
                    // mkdirs also creates any missing parent folders.
                    if (!diaryDir.exists()) {
                        diaryDir.mkdirs();
                    }
                    String imagePath = MainApplication.imagesPath + UUID.randomUUID().toString() + ".jpg";

                    // The path is recorded before the write and taken out again when writing fails.
                    AppState.pickedPaths.add(imagePath);

                    File file = new File(imagePath);

                    OutputStream fOut = null;

                    // Any file already at the new name is deleted before writing.
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        fOut = new FileOutputStream(file);
                        // A false return from compress is turned into an IOException so the catch
                        // drops the recorded path.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut)) {
                            throw new IOException("JPEG not written");
                        }
                        fOut.close();
                        // Scanning lets media queries find the new file; both callbacks are empty.
                        MediaScannerConnection.scanFile(GalleryViewActivity.this, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                            public void onMediaScannerConnected() {
                            }

                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppState.pickedPaths.remove(imagePath);
                    } finally {
                        // Repeats flush and close so a stream opened before a failure is also
                        // closed; errors here are only logged.
                        if (fOut != null) {
                            try {
                                fOut.flush();
                                fOut.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    bitmap.recycle();
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            // isDestroyed exists only from Jelly Bean MR1, so older versions skip that check. On a
            // live activity the dialog closes and the interstitial decides how the screen ends.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                if (!(progressDialog == null || !progressDialog.isShowing())) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                showInterstitial();
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Reads the image bounds first, then doubles sampleSize until halving once more would take
     * either side below 75 pixels, and decodes at that size. Any failure to open or read the file
     * returns null, which SaveImagesTask skips.
     */
    public Bitmap decodeSampledBitmap(File file) {
        try {
            int sampleSize = 1;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass only fills outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            options.inSampleSize = 6;
            FileInputStream fileis = new FileInputStream(file);
            BitmapFactory.decodeStream(fileis, null, options);
            fileis.close();
            while (true) {
                // Example: a 4000 by 3000 image tests 2000,1500 at 1, then 1000,750, 500,375,
                // 250,187 and 125,93 at 16; at 32 it gives 62,46, below 75, so it decodes at 32 to
                // about 125 by 93.
                if (options.outWidth / sampleSize / 2 < 75 || options.outHeight / sampleSize / 2 < 75) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = sampleSize;
                    FileInputStream fileis2 = new FileInputStream(file);
                    Bitmap bitmap = BitmapFactory.decodeStream(fileis2, null, options2);
                    fileis2.close();
                    return bitmap;
                }
                sampleSize *= 2;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ask for the pin or pattern again when returning while a lock is set
        if (AppState.lockPending &&(PrefUtils.contains(context, AppState.pinKey) || PrefUtils.contains(context, "pattern")|| PrefUtils.contains(context, "finger_print"))) {
            AppState.lockPending = false;
            if(PrefUtils.getString(context,"lock").equalsIgnoreCase("pin"))
                startActivity(new Intent(context, PinActivity.class).putExtra("remove",""));
            else if(PrefUtils.getString(context,"lock").equalsIgnoreCase("pattern"))
                startActivity(new Intent(context, PatternActivity.class).putExtra("remove","").putExtra("from",""));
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


}
