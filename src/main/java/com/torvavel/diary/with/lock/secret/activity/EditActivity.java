/*
 * Shows one diary entry for writing or viewing: a new entry opens editable, and an entry passed
 * with the "update" extra opens read-only until edit is pressed. setupEditor loads the background
 * and font, then bindDiaryToViews fills the fields and records the original title, content, mood
 * and favorite. Back presses compare against those before offering to save. Photos from the
 * gallery screen or the camera picker go into the SelectedPhotoAdapter, and saveDiary copies them
 * into a new DiaryEntry for EntrySaver. Static AppState flags such as skipFeedback, returnToHome,
 * lockPending and cameraPending carry state across screens and lifecycle calls.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.adapter.SelectedPhotoAdapter;
import com.torvavel.diary.with.lock.secret.callback.EntryActionListener;
import com.torvavel.diary.with.lock.secret.callback.IndexListener;
import com.torvavel.diary.with.lock.secret.callback.Marker;
import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.custom.LinedEditText;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.DiaryEntry;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.torvavel.diary.with.lock.secret.entry.EntrySaver;
import com.torvavel.diary.with.lock.secret.mood.MoodDialog;
import com.torvavel.diary.with.lock.secret.picker.ImagePicker;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.AppUtils;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.like.LikeButton;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Acts as its own click listener, IndexListener and EntryActionListener; the EntryActionListener
 * callbacks here only show toasts, log, or finish.
 */
public class EditActivity extends AppCompatActivity implements
        View.OnClickListener, IndexListener, EntryActionListener {

    /**
     * These views are public static, so other classes can reach them; each new instance overwrites
     * them in findViews.
     */
    public static CardView moodCard;
    public static CardView photosCard;
    public static TextView noPhotoText;

    public static RecyclerView photoList;
    /**
     * Holds 0 or 1; the like listener sets it and saveDiary writes it into the entry's fav.
     */
    public int favorite = 0;
    boolean resumeHandled = false;
    /**
     * The original values are the baseline for spotting unsaved changes; titleText and contentText
     * hold the last trimmed reads of the two fields.
     */
    private String originalTitle, originalContent, fontName = "Sans.ttf", titleText, contentText;
    /**
     * moodIndex starts at 2, which is the mood a new entry gets unless the user picks another.
     */
    private int originalMood, originalFavorite, moodIndex = 2;
    private SelectedPhotoAdapter photoAdapter;
    private ImageView backButton, saveButton, backgroundImage, addPhotoButton, moodImage, editButton;
    private EditText titleEdit, moodEdit;
    private LinedEditText contentEdit;
    private MoodDialog moodDialog;
    private EntrySaver diaryPresenter;
    private TextView dateText;
    private CalendarDay selectedDay;
    private Context context = this;
    private DiaryEntry diaryEntry;
    private LikeButton favButton;
    private LinearLayout bottomLayout;
    private boolean isUpdate;
    private Typeface typeface;
    private Toolbar toolbar;
    /**
     * Holds only the permissions that the most recent checkPermissions call found missing.
     */
    private List<String> pendingPermissions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // skipFeedback is cleared on each creation, so the save and update toasts show unless the
        // flag is set again.
        if (AppState.skipFeedback)
            AppState.skipFeedback = false;

        // When AppState reports the app isn't ready, the launcher activity is restarted with
        // CLEAR_TOP and this screen finishes; the return keeps setupEditor from binding views in
        // that state.
        if (!AppState.isAppReady((Activity) context)) {
            AppState.skipFeedback = false;
            Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            AppState.returnToHome = true;
            finish();
            return;
        }

        setupEditor();
    }


    @SuppressLint("ClickableViewAccessibility")
    private void setupEditor() {
        // Views must be found before listeners are attached and before bindDiaryToViews touches
        // them.
        findViews();
        setClickListeners();

        try {
            // The background file is chosen from AppState.backgroundNames by the stored theme
            // index; a missing asset only prints the trace and leaves the image empty.
            String assetPath = "backgrounds/"
                    + AppState.backgroundNames.get(
                    PrefUtils.getInt(context, AppState.themeKey));
            InputStream bgStream = context.getAssets().open(assetPath);
            backgroundImage.setImageBitmap(BitmapFactory.decodeStream(bgStream));
            bgStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The font preference is an asset path such as Sans.ttf; it replaces the field's default
        // and gives the typeface used for all three text fields.
        fontName = PrefUtils.getString(context, "font_type");
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);

        // selectedDay is copied here, before bindDiaryToViews may set AppState.selectedDay to
        // today, and gives a new entry its date in saveDiary.
        selectedDay = AppState.selectedDay;
        diaryPresenter = new EntrySaver(this, this);
        // isUpdate picks the read-only path in bindDiaryToViews and the update path in saveDiary.
        isUpdate = getIntent().getBooleanExtra("update", false);

        bindDiaryToViews();
    }


    private void bindDiaryToViews() {

        // mutate gives this screen its own drawable state, so the white tint does not spread to
        // other users of the same resource.
        Drawable favDrawable = getResources().getDrawable(R.drawable.ic_fav).mutate();
        favDrawable.setColorFilter(getResources()
                .getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        favButton.setLikeDrawable(favDrawable);

        Drawable unfavDrawable = getResources().getDrawable(R.drawable.ic_unfav).mutate();
        unfavDrawable.setColorFilter(getResources()
                .getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        favButton.setUnlikeDrawable(unfavDrawable);

        // With no day chosen, today is stored in AppState so the date line below has a day to
        // format.
        if (AppState.selectedDay == null) {
            AppState.selectedDay = CalendarDay.today();
        }
        // The header reads weekday, month name, day of month and year, each derived by AppState
        // from the same day's milliseconds.
        dateText.setText(MessageFormat.format("{0}, {1} {2} {3}",
                AppState.getWeekday(context,
                        AppState.selectedDay.getDate().getTime()),
                AppState.getMonthName(AppState.selectedDay.getDate().getTime()),
                AppState.getDayOfMonth(AppState.selectedDay.getDate().getTime()),
                AppState.getYear(AppState.selectedDay.getDate().getTime())));

        titleEdit.setTypeface(typeface);
        contentEdit.setTypeface(typeface);
        moodEdit.setTypeface(typeface);
        // The stored colour and size are applied alike to title, content and mood so all three
        // match.
        int accentColor = PrefUtils.getInt(context, AppState.fontColorKey);
        titleEdit.setTextColor(accentColor);
        contentEdit.setTextColor(accentColor);
        moodEdit.setTextColor(accentColor);
        titleEdit.setTextSize(PrefUtils.getInt(context, AppState.fontSizeKey));
        contentEdit.setTextSize(PrefUtils.getInt(context, AppState.fontSizeKey));
        moodEdit.setTextSize(PrefUtils.getInt(context, AppState.fontSizeKey));

        // lineSpacing and the line colour are static on LinedEditText, so they hold for every
        // instance; with lines off they are drawn in the transparent colour.
        if (PrefUtils.getBoolean(context, AppState.linesKey)) {
            LinedEditText.setLineColor(getResources().getColor(R.color.textEditLineColor));
            LinedEditText.lineSpacing = PrefUtils.getInt(context, AppState.lineSpacingKey);
            contentEdit.redraw();
        } else {
            LinedEditText.setLineColor(getResources().getColor(R.color.transparent));
        }
        contentEdit.invalidate();

        // In update mode the entry arrives serialised under BUNDLE and ARRAYLIST; the "No content"
        // text stored for an empty body is shown as an empty field, the inverse of what saveDiary
        // writes.
        if (isUpdate) {
            Toast.makeText(getApplicationContext(), "Click edit button to edit diary.", Toast.LENGTH_LONG).show();
            editButton.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);

            Intent intent = getIntent();
            Bundle args = intent.getBundleExtra("BUNDLE");
            diaryEntry = (DiaryEntry) args.getSerializable("ARRAYLIST");
            titleEdit.setText(diaryEntry.title);
            if (diaryEntry.content.equals("No content")) {
                contentEdit.setText("");
            } else {
                contentEdit.setText(diaryEntry.content);
            }
            // moodIndex indexes moodNames and moodIcons directly, so the stored feeling must be a
            // valid index for both arrays.
            moodIndex = diaryEntry.feeling;
            favorite = diaryEntry.fav;
            originalFavorite = favorite;
            moodEdit.setText(AppUtils.moodNames[moodIndex]);
            moodImage.setImageResource(AppUtils.moodIcons[moodIndex]);
            originalMood = moodIndex;
            // The entry's font replaces fontName only after the typeface was built from
            // preferences, so it changes line spacing and what is saved, not the typeface shown.
            fontName = diaryEntry.font;
            photoAdapter = new SelectedPhotoAdapter(this, true, this);
        } else {
            // A new entry starts editable with empty fields, mood index 2 and favorite 0 as its
            // originals.
            editButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
            titleEdit.setText("");
            contentEdit.setText("");
            originalMood = moodIndex;
            originalFavorite = favorite;
            moodEdit.setText(AppUtils.moodNames[moodIndex]);
            moodImage.setImageResource(AppUtils.moodIcons[moodIndex]);
            photoAdapter = new SelectedPhotoAdapter(this, false, this);
        }

        // Runs after fontName may have been replaced by the entry's font, so spacing follows the
        // entry's font in update mode.
        updateLineSpacing();
        photoList.setAdapter(photoAdapter);

        // Edit-button visibility, set just above, decides read-only or editable;
        // AppState.editEnabled mirrors that choice for other code.
        if (editButton.getVisibility() == View.VISIBLE) {
            AppState.editEnabled = false;
            titleEdit.setCursorVisible(false);
            contentEdit.setCursorVisible(false);
            titleEdit.setEnabled(false);
            contentEdit.setEnabled(false);
            moodEdit.setEnabled(false);
            moodCard.setEnabled(false);
            favButton.setEnabled(false);
            addPhotoButton.setEnabled(false);
            photoList.setEnabled(false);
        }

        if (editButton.getVisibility() == View.GONE) {
            AppState.editEnabled = true;
            titleEdit.setCursorVisible(true);
            contentEdit.setCursorVisible(true);
            titleEdit.setEnabled(true);
            contentEdit.setEnabled(true);
            favButton.setEnabled(true);
            moodEdit.setEnabled(true);
            moodCard.setEnabled(true);
            addPhotoButton.setEnabled(true);
            photoList.setEnabled(true);
        }

        // Photos are read from the database by entry id rather than from the passed entry; whether
        // any exist decides between the list and the no-photo text.
        if (isUpdate) {
            DiaryDatabaseHelper db = DiaryDatabaseHelper.getInstance(this);
            ArrayList<Photo> photos = db.getDiary(diaryEntry.id).photos;
            if (photos.size() > 0) {
                photoList.setVisibility(View.VISIBLE);
                noPhotoText.setVisibility(View.GONE);
            } else {
                photoList.setVisibility(View.GONE);
                noPhotoText.setVisibility(View.VISIBLE);
            }
            photoAdapter.addPhotos(photos);
            // Only a stored favorite of 1 marks the button liked.
            if (originalFavorite == 1) {
                favButton.setLiked(true);
            }
        } else {
            photoList.setVisibility(View.GONE);
            noPhotoText.setVisibility(View.VISIBLE);
        }
        // The originals are captured last, after all text is set, and trimmed the same way as in
        // the back checks, so an untouched entry compares equal.
        originalTitle = titleEdit.getText().toString().trim();
        originalContent = contentEdit.getText().toString().trim();
    }


    private void setClickListeners() {
        // Each click source goes to onClick, which dispatches by view id.
        saveButton.setOnClickListener(this);
        moodCard.setOnClickListener(this);
        moodEdit.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // The listener's first override sets favorite to 1 and the second to 0; favorite is
        // compared with originalFavorite on back and written into the saved entry.
        favButton.setOnLikeListener(new com.like.d() {
            @Override
            public void a(LikeButton likeButton) {
                favorite = 1;
                Toast.makeText(getApplicationContext(), "Added to favorites", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void b(LikeButton likeButton) {
                favorite = 0;
                Toast.makeText(getApplicationContext(), "Remove from favorites", Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void findViews() {
        backButton = findViewById(R.id.iv_back);
        saveButton = findViewById(R.id.iv_save);
        titleEdit = findViewById(R.id.et_title);
        favButton = findViewById(R.id.lbFav);
        dateText = findViewById(R.id.tv_current_date);
        noPhotoText = findViewById(R.id.tv_no_photo);
        moodEdit = findViewById(R.id.et_mood);
        moodImage = findViewById(R.id.iv_mood);
        contentEdit = findViewById(R.id.et_content);
        addPhotoButton = findViewById(R.id.iv_add_photo);
        moodCard = findViewById(R.id.cv_mood);
        bottomLayout = findViewById(R.id.lnr_bottom);
        backgroundImage = findViewById(R.id.iv_bg);
        photoList = findViewById(R.id.rv_photos);
        photosCard = findViewById(R.id.cv_photos);
        toolbar = findViewById(R.id.toolbar);
        editButton = findViewById(R.id.iv_edit);
    }

    /**
     * Both selection callbacks are empty; the count passed in is ignored.
     */
    @Override
    public void onItemSelected(int selectedItemCount) {
    }

    @Override
    public void onItemRemoved(int selectedItemCount) {
    }

    /**
     * A failed save is only logged; no message reaches the user.
     */
    @Override
    public void onSaveFailed() {
        Log.e("EditActivity", "handleUIAddDiaryFail: -->>>>>> FAILED------");
    }

    /**
     * The success toast is suppressed while AppState.skipFeedback is set.
     */
    @Override
    public void onSaveSuccess() {
        if (!AppState.skipFeedback) {
            Toast.makeText(getApplicationContext(), "Successfully added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With skipFeedback set, neither this toast nor this finish happens.
     */
    @Override
    public void onUpdateSuccess() {
        if (!AppState.skipFeedback) {
            Toast.makeText(getApplicationContext(), "Successfully updated", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A failed update does nothing here.
     */
    @Override
    public void onUpdateFailed() {
    }

    /**
     * Mood and field errors show the message text passed in as a short toast.
     */
    @Override
    public void onMoodError(String e) {
        Toast.makeText(getApplicationContext(), e, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFieldError(String e) {
        Toast.makeText(getApplicationContext(), e, Toast.LENGTH_SHORT).show();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onClick(View view) {
        // Mood card and mood text share one case; the dialog opens at originalMood, the loaded or
        // default mood, not at one picked since.
        switch (view.getId()) {
            case R.id.cv_mood:
            case R.id.et_mood:
                AppState.hideKeyboard((Activity) context);
                moodDialog = new MoodDialog();
                moodDialog.setPosition(originalMood);
                moodDialog.setMoodListener(new Marker() {

                });
                moodDialog.show(getFragmentManager(), "Dialog Fragment");
                break;

            case R.id.iv_add_photo:
                AppState.hideKeyboard((Activity) context);
                showImageSourceDialog();
                break;

            // Runs the same unchanged-check as onBackPressed: for example, an untouched new entry
            // with mood still 2 and favorite still 0 closes at once, while any edit opens the save
            // dialog.
            case R.id.iv_back:
                titleText = titleEdit.getText().toString().trim();
                contentText = contentEdit.getText().toString().trim();
                if (titleText.equals(originalTitle) && contentText.equals(originalContent) && moodIndex == originalMood && favorite == originalFavorite) {
                    AppState.skipFeedback = false;
                    AppState.returnToHome = true;
                    finish();
                } else {
                    showSaveDialog();
                }
                break;

            case R.id.iv_edit:
                // Switching to edit mode enables every control that bindDiaryToViews disabled and
                // swaps edit for save; notifyDataSetChanged rebinds the photo rows after
                // editEnabled turns true.
                editButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                AppState.editEnabled = true;
                titleEdit.setCursorVisible(true);
                contentEdit.setCursorVisible(true);
                titleEdit.setEnabled(true);
                contentEdit.setEnabled(true);
                moodEdit.setEnabled(true);
                moodCard.setEnabled(true);
                addPhotoButton.setEnabled(true);
                photoList.setEnabled(true);
                favButton.setEnabled(true);
                photoAdapter.notifyDataSetChanged();
                break;

            case R.id.iv_save:
                saveDiary();
                break;
            default:
                break;
        }

    }

    /**
     * finish runs in the interstitial listener's onStart; onStop does nothing, so the screen
     * closes only through onStart.
     */
    private void showAdAndFinish() {
        MainApplication.showInterstitial((Activity) context, null, false, new StateListener() {
            @Override
            public void onStart() {
                finish();
            }

            @Override
            public void onStop() {

            }
        });
    }

    /**
     * The list is cleared first, so afterwards it holds only what this call found missing;
     * onImageSourceSelected requests exactly those and onRequestPermissionsResult reads them back.
     * Any flag other than camera, case ignored, checks the two storage permissions. True means
     * nothing is missing.
     */
    private boolean checkPermissions(String flag) {
        pendingPermissions.clear();
        if (flag.equalsIgnoreCase("camera")) {
            if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.CAMERA);
            }
        } else {
            int writeStoragePerm = ContextCompat.checkSelfPermission(EditActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readStoragePerm = ContextCompat.checkSelfPermission(EditActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writeStoragePerm != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (readStoragePerm != PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        return pendingPermissions.isEmpty();
    }


    /**
     * Item 0 is Camera and item 1 Gallery; the chosen index goes to onImageSourceSelected.
     */
    private void showImageSourceDialog() {
        AppState.hideKeyboard((Activity) context);
        String[] options = new String[]{"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a color");
        builder.setItems(options, (dialog, which) -> onImageSourceSelected(dialog, which));
        builder.show();
    }

    private void onImageSourceSelected(DialogInterface dialog, int which) {
        switch (which) {
            // Camera requests missing permissions with code 101 and gallery with code 121;
            // onRequestPermissionsResult acts on 121 only.
            case 0:
                if (checkPermissions("camera")) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(EditActivity.this,
                            pendingPermissions.toArray(
                                    new String[pendingPermissions.size()]), 101);
                }
                break;
            case 1:
                if (checkPermissions("gallary")) {
                    openGalleryPicker();
                } else {
                    ActivityCompat.requestPermissions(EditActivity.this,
                            pendingPermissions.toArray(
                                    new String[pendingPermissions.size()]), 121);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Both shared path lists are cleared before AddPhotoActivity starts, so on result 111
     * pickedPaths holds only that pick.
     */
    private void openGalleryPicker() {
        AppState.hideKeyboard((Activity) context);
        AppState.selectedImagePaths.clear();
        AppState.pickedPaths.clear();
        startActivityForResult(new Intent(this, AddPhotoActivity.class), 111);
    }

    private void openCamera() {
        // pickingImage is set before the picker starts; onResume clears it unless cameraPending
        // says a picked result is still being handled.
        AppState.pickingImage = true;
        ImagePicker.startPicker(EditActivity.this, "Select your image:");
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // For the storage request, all grants reopen the source dialog so the user chooses again.
        // An empty result, as for an interrupted request, contains no false and reopens it too. On
        // any denial a toast shows when at least one pending permission would show a rationale;
        // otherwise app settings open, e.g. write denied with no rationale leads to settings.
        switch (requestCode) {
            case 121:
                ArrayList<Boolean> granted = new ArrayList<>();
                for (int r : grantResults) {
                    granted.add(r == PackageManager.PERMISSION_GRANTED);
                }
                if (!granted.contains(false)) {
                    showImageSourceDialog();
                } else {
                    ArrayList<Boolean> retry = new ArrayList<>();
                    for (String x : pendingPermissions) {
                        retry.add(shouldShowRequestPermissionRationale(x));
                    }
                    if (retry.contains(true)) {
                        Toast.makeText(getApplicationContext(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                    } else {
                        AppState.openAppSettings(context);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled gallery pick adds nothing.
            if (requestCode == 111 && resultCode == RESULT_OK) {
                // Each path in pickedPaths becomes a Photo with only url set; the list is cleared
                // after copying so a later result cannot add the same paths again.
                photoList.setVisibility(View.VISIBLE);
                noPhotoText.setVisibility(View.GONE);
                ArrayList<Photo> photos = new ArrayList<>();
                photos.clear();

                for (int i = 0; i < AppState.pickedPaths.size(); i++) {
                    Photo photo = new Photo();
                    photo.url = AppState.pickedPaths.get(i);
                    photos.add(photo);
                }
                Log.e("EditActivity", "onActivityResult:  SIZE -->>> " + photos.size());
                AppState.pickedPaths.clear();
                photoAdapter.addPhotos(photos);
                photos.clear();
            }

            // PICK_IMAGE_ID with RESULT_OK is the camera or picker result. It is handled only after the
            // interstitial's onStart runs. cameraPending tells the next onResume not to reset
            // pickingImage.
            if (requestCode == ImagePicker.PICK_IMAGE_ID && resultCode == RESULT_OK) {
                AppState.cameraPending = true;
                MainApplication.showInterstitial((Activity) context, null, false, new StateListener() {
                    @Override
                    public void onStart() {
                        AppState.pickingImage = true;
                        handlePickedImage(requestCode, resultCode, data);
                    }

                    @Override
                    public void onStop() {

                    }
                });
            } else {
                // Every result that is not a successful camera pick, gallery results included,
                // reaches this log line.
                Log.e("EditActivity", "onActivityResult: Cancel from camera");
            }

        } catch (Exception e1) {
            // Any exception in either branch ends in a generic toast; super still runs afterwards.
            Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the picked image into the app's image folder and adds that copy as a photo: decode
     * from the URI, rotate by EXIF, write JPEG, scan, recycle, delete the source file, then add.
     */
    private void handlePickedImage(int requestCode, int resultCode, Intent data) {
        photoList.setVisibility(View.VISIBLE);
        noPhotoText.setVisibility(View.GONE);
        Bitmap rotated;
        // The file path of this URI is used both for the EXIF read and for the delete at the end.
        Uri uri = ImagePicker.getPickedUri(EditActivity.this,
                requestCode, resultCode, data);
        Log.e("EditActivity", "onActivityResult: -->>>>>>>>> path from URI--> " +
                uri.getPath());
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            // A decode failure ends here with a toast; nothing is written or deleted.
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            return;
        }

        // Rotate according to the EXIF orientation of the picked file
        try {
            ExifInterface
                    exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Only 90, 180 and 270 rotate; flipped, transposed and undefined orientations fall to
            // default and keep the bitmap as decoded.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotated = TransformationUtils.rotateImage(bitmap, 90);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotated = TransformationUtils.rotateImage(bitmap, 180);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotated = TransformationUtils.rotateImage(bitmap, 270);
                    break;
                }
                default:
                    rotated = bitmap;
                    break;
            }
        } catch (IOException e) {
            // An unreadable EXIF block only warns, and the unrotated bitmap is still saved.
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.something_went_wrong),
                    Toast.LENGTH_SHORT).show();
            rotated = bitmap;
        }

        // The image folder is created on first use.
        File f = new File(MainApplication.imagesPath);
        if (!f.exists())
            f.mkdirs();

        // A random UUID names each copy, so repeated picks get distinct file names under
        // imagesPath.
        String imagePath = MainApplication.imagesPath +
                UUID.randomUUID().toString() + ".jpg";
        File imageFile = new File(imagePath);
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(imageFile);
            // JPEG quality is 50 out of 100; a false return from compress is turned into an
            // IOException so the catch treats it like a write error.
            if (!rotated.compress(Bitmap.CompressFormat.JPEG, 50, stream))
                throw new IOException("JPEG not written");
            stream.close();
            // The media scan's callbacks are empty; the scan result is not used.
            MediaScannerConnection.scanFile(this,
                    new String[]{imageFile.getAbsolutePath()},
                    null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Without its copy the photo is not added and the picked file is kept.
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // The finally block flushes and closes the stream again, which also covers an
            // exception thrown before the close in the try.
            if (stream != null)
                try {
                    stream.flush();
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        // When the orientation is not 90, 180 or 270 or can't be read, rotated and bitmap are the
        // same object, so the isRecycled check on rotated keeps that one bitmap from being
        // recycled twice.
        if (!bitmap.isRecycled())
            bitmap.recycle();
        if (!rotated.isRecycled()) {
            rotated.recycle();
        }
        // Once the copy is written, the picked source file is deleted by its URI path if it
        // exists.
        File f2 = new File(uri.getPath());
        if (f2.exists()) {
            f2.delete();
        }

        ArrayList<Photo> photos = new ArrayList<>();
        photos.clear();

        // The new copy is added as a single Photo, and pickedPaths is cleared as well.
        Photo photo = new Photo();
        photo.url = imagePath;
        photos.add(photo);
        AppState.pickedPaths.clear();
        photoAdapter.addPhotos(photos);
        photos.clear();
    }

    /**
     * Expects moodDialog to exist from a mood click, since it is dismissed first; newMood must
     * index both moodNames and moodIcons. A mood differing from originalMood counts as a change in
     * the back checks.
     */
    public void setMood(int newMood) {
        moodDialog.dismiss();
        moodIndex = newMood;
        moodEdit.setText(AppUtils.moodNames[newMood]);
        moodImage.setImageResource(AppUtils.moodIcons[newMood]);
    }


    @Override
    public void onBackPressed() {
        // Both back paths trim before comparing, so added surrounding spaces alone count as no
        // change.
        titleText = titleEdit.getText().toString().trim();
        contentText = contentEdit.getText().toString().trim();
        if (titleText.equals(originalTitle)
                && contentText.equals(originalContent)
                && moodIndex == originalMood
                && originalFavorite == favorite) {
            AppState.skipFeedback = false;
            AppState.returnToHome = true;
            finish();
        } else {
            showSaveDialog();
        }
    }


    /**
     * Theme colours are loaded when the list is empty; the dialog title is the trimmed title, or
     * No title when blank.
     */
    private void showSaveDialog() {
        AppState.hideKeyboard((Activity) context);
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.loadThemes(context);
        }

        String title = titleEdit.getText().toString().trim();
        if (title.length() == 0) {
            title = "No title";
        } else {
            title = titleEdit.getText().toString().trim();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage("Would you like to save this diary?")
                .setPositiveButton("YES", (dialog, which) -> onSaveConfirmed(dialog, which))
                .setNegativeButton("NO", (dialog, which) -> onDiscardConfirmed(dialog, which))
                .setNeutralButton("CANCEL", (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    /**
     * YES saves through saveDiary, which still refuses an empty title with a toast and keeps the
     * screen open.
     */
    private void onSaveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        saveDiary();
    }

    /**
     * NO discards edits, sets the return flags and closes through the interstitial.
     */
    private void onDiscardConfirmed(DialogInterface dialog, int which) {
        AppState.skipFeedback = false;
        AppState.returnToHome = true;
        dialog.dismiss();
        showAdAndFinish();
    }

    /**
     * CANCEL only closes the dialog and keeps editing.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeHandled = false;
        // The lock screen is shown when onPause set lockPending and any lock preference is on. The
        // flag is cleared first so the lock screen starts only once. A "lock" value other than pin
        // or pattern starts nothing here.
        if (AppState.lockPending && (PrefUtils.contains(context, AppState.pinKey)
                || PrefUtils.contains(context, "pattern")
                || PrefUtils.contains(context, "finger_print"))) {
            AppState.lockPending = false;
            if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin")) {
                startActivity(new Intent(context, PinActivity.class).putExtra("remove", ""));
            } else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern")) {
                startActivity(new Intent(context, PatternActivity.class)
                        .putExtra("remove", "").putExtra("from", ""));
            }
        } else {
            // cameraPending is consumed once: the resume right after a camera result keeps
            // pickingImage, and the following resume clears it. The theme is applied only on this
            // non-lock path.
            if (!AppState.cameraPending) {
                AppState.pickingImage = false;
            } else {
                AppState.cameraPending = false;
            }
            applyTheme();
        }

    }

    /**
     * Colours follow theme_number: 1 and 2 pick their own pair, and any other value leaves both at
     * 0, which as a colour int is fully transparent. The status bar colour needs Lollipop or
     * later; toolbar and bottom bar are coloured on every version.
     */
    @SuppressLint("NewApi")
    private void applyTheme() {
        Window window;
        int statusColor = 0;
        int toolbarColor = 0;
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark);
            toolbarColor = getResources().getColor(R.color.colorPrimary);
        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark1);
            toolbarColor = getResources().getColor(R.color.colorPrimary1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }
        toolbar.setBackgroundColor(toolbarColor);
        bottomLayout.setBackgroundColor(toolbarColor);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks a pending lock when AppState.shouldLock agrees, for onResume to act on; pausing to
        // open the camera or gallery also passes through here.
        if (AppState.shouldLock(context)) {
            AppState.lockPending = true;
        }
    }

    /**
     * An empty trimmed title only shows a toast. Otherwise both paths build a fresh DiaryEntry,
     * store "No content" for an empty body, stamp timeSecond with the current time in
     * milliseconds, copy each adapter photo's url, and end in showAdAndFinish.
     */
    public void saveDiary() {
        titleText = titleEdit.getText().toString().trim();
        contentText = contentEdit.getText().toString().trim();

        if (titleText.length() == 0) {
            Toast.makeText(getApplicationContext(), "No title", Toast.LENGTH_SHORT).show();
        } else {
            AppState.skipFeedback = false;
            AppState.returnToHome = true;
            // An update keeps the original entry's dateSecond and is written under its id; a new
            // entry takes its date from selectedDay.
            if (isUpdate) {
                DiaryEntry entry = new DiaryEntry();
                entry.dateSecond = diaryEntry.dateSecond;
                entry.title = titleText;
                entry.fav = favorite;
                if (contentText.length() == 0) {
                    entry.content = "No content";
                } else {
                    entry.content = contentText;
                }
                entry.feeling = moodIndex;
                entry.timeSecond = Calendar.getInstance().getTimeInMillis();
                entry.font = fontName;
                entry.fav = favorite;
                ArrayList<Photo> photos = new ArrayList<>();
                photos.clear();
                // Photos are copied by url into new Photo objects in adapter order, so three rows
                // give the entry three photos.
                for (int i = 0; i < photoAdapter.getItemCount(); i++) {
                    Photo p = new Photo();
                    p.url = photoAdapter.getPhoto(i).url;
                    photos.add(p);
                }
                entry.photos = photos;
                AppState.pickedPaths.clear();
                diaryPresenter.update(diaryEntry.id, entry);
            } else {
                DiaryEntry entry = new DiaryEntry();
                entry.dateSecond = selectedDay.getDate().getTime();
                entry.title = titleText;
                entry.fav = favorite;
                if (contentText.length() == 0) {
                    entry.content = "No content";
                } else {
                    entry.content = contentText;
                }
                entry.feeling = moodIndex;
                entry.timeSecond = Calendar.getInstance().getTimeInMillis();
                entry.font = fontName;
                entry.fav = favorite;
                ArrayList<Photo> photos = new ArrayList<>();
                photos.clear();
                for (int i = 0; i < photoAdapter.getItemCount(); i++) {
                    Photo p = new Photo();
                    p.url = photoAdapter.getPhoto(i).url;
                    photos.add(p);
                }
                entry.photos = photos;
                AppState.pickedPaths.clear();
                diaryPresenter.save(entry);
            }
            showAdAndFinish();
        }
    }

    /**
     * Monospace and ComicNeue get tighter spacing than the stored value: with a stored 20,
     * Monospace uses 17 and ComicNeue 13. Other fonts keep what bindDiaryToViews set, and the
     * change applies even with lines off because lineSpacing is static.
     */
    private void updateLineSpacing() {
        if (fontName.equals("Monospace.ttf")) {
            LinedEditText.lineSpacing = PrefUtils.getInt(context, AppState.lineSpacingKey) - 3;
            contentEdit.redraw();
        }

        if (fontName.equals("ComicNeue.ttf")) {
            LinedEditText.lineSpacing = PrefUtils.getInt(context, AppState.lineSpacingKey) - 7;
            contentEdit.redraw();
        }

    }

}
