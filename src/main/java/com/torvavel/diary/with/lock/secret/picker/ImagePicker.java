package com.torvavel.diary.with.lock.secret.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes a picture with the camera into a file of the app's cache folder. The result comes back to
 * the activity under PICK_IMAGE_ID, and getPickedUri then points at that file.
 */
public class ImagePicker {

    public static final int PICK_IMAGE_ID = 234;

    public static void startPicker(Activity activity, String title) {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file Uri works because MainApplication turns off the StrictMode VM checks.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getImageFile(activity)));
        activity.startActivityForResult(Intent.createChooser(captureIntent, title), PICK_IMAGE_ID);
    }

    /**
     * The captured file for a successful PICK_IMAGE_ID result, otherwise null.
     */
    public static Uri getPickedUri(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE_ID && resultCode == Activity.RESULT_OK) {
            return Uri.fromFile(getImageFile(activity));
        }
        return null;
    }

    private static File getImageFile(Context context) {
        File folder = context.getExternalCacheDir();
        if (folder == null) {
            folder = context.getCacheDir();
        }
        return new File(folder, "camera_image.jpg");
    }
}
