/*
 * Builds string maps describing albums and images, using the same keys that HashMapComparator
 * sorts on, and reads MediaStore for an album matched by bucket display name. Three lookups run
 * separate queries: a raw row count wrapped in parentheses, a cover path, and a count of files
 * that exist and are not empty. formatShortDate turns millisecond text into short date text.
 */
package com.torvavel.diary.with.lock.secret.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ImageUtils {

    /**
     * Stores timestamp under "timestamp" and countText under "count". imageCount goes under "int count",
     * the one key HashMapComparator compares as a number.
     */
    public static HashMap<String, String> buildAlbumInfo(String name, String coverPath, String timestamp, String formatedDate, String countText, Integer imageCount) {
        HashMap<String, String> albumInfo = new HashMap<>();
        albumInfo.put("album_name", name);
        albumInfo.put("path", coverPath);
        albumInfo.put("timestamp", timestamp);
        albumInfo.put("date", formatedDate);
        albumInfo.put("count", countText);
        // A null imageCount becomes the text "null", which the numeric sort in HashMapComparator
        // cannot parse.
        albumInfo.put("int count", String.valueOf(imageCount));

        return albumInfo;
    }

    /**
     * Sizes are stored as float text, so 12.5f becomes "12.5". dateAdded goes under "timestamp",
     * the same key buildAlbumInfo uses.
     */
    public static HashMap<String, String> buildImageInfo(String albumName, String path, String dateAdded, String formatedDate, float displaySize, float lengthInKb, String fileName) {

        HashMap<String, String> imageInfo = new HashMap<String, String>();

        imageInfo.put("album_name", albumName);
        imageInfo.put("path", path);
        imageInfo.put("timestamp", dateAdded);
        imageInfo.put("date", formatedDate);
        imageInfo.put("size", String.valueOf(displaySize));
        imageInfo.put("size in KB", String.valueOf(lengthInKb));
        imageInfo.put("image_name", fileName);

        return imageInfo;
    }

    /**
     * Counts every row the query returns, whether or not the file exists, so five rows give "(5)".
     * Any exception, including one from a null cursor, is printed, and the count reached so far is
     * still returned.
     */
    public static String formatImageCount(Context context, String albumName) {
        int i = 0;
        try {
            Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
            String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME  + " = ?";
            // String.valueOf turns a null album name into the text "null", which is then matched
            // as a bucket name.
            Cursor cur = context.getContentResolver().query(imagesUri, proj, whereClause, new String[]{String.valueOf(albumName)}, null);
            while (cur.moveToNext()) {
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                i++;
            }
            cur.close();
        } catch (Exception e) { e.printStackTrace(); }

        return "(" + i + ")";
    }

    /**
     * Each existing non-empty file overwrites fPath, so the last such row wins, and with none it
     * returns the empty string. No sort order is passed, so which row comes last is up to the
     * provider.
     */
    public static String getFirstImagePath(Context context, String albumName) {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
        String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME  + " = ?";
        Cursor cur = context.getContentResolver().query(imagesUri, proj, whereClause, new String[]{String.valueOf(albumName)}, null);
        String fPath = "";
        while (cur.moveToNext()) {
            String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            File imageFile = new File(path);

            if(imageFile.exists()) {

                // Zero-byte files are skipped so they never become the cover.
                if(imageFile.length() == 0) continue;

                fPath = path;
            }
        }
        cur.close();

        return fPath;
    }

    /**
     * Counts only rows whose file exists with a non-zero length, so the result can be lower than
     * formatImageCount's number for the same album.
     */
    public static int countValidImages(Context context, String albumName) {
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
        int i = 0;
        String whereClause = MediaStore.Images.Media.BUCKET_DISPLAY_NAME  + " = ?";
        Cursor cur = context.getContentResolver().query(imagesUri, proj, whereClause, new String[]{String.valueOf(albumName)}, null);
        while (cur.moveToNext()) {
            String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            File imageFile = new File(path);
            if(imageFile.exists()) {
                if(imageFile.length() == 0) continue;
                i++;
            }
        }
        cur.close();
        Log.e("TAG", "Totle Iamges==>" + i);

        return i;
    }

    //---------------------------------------------------------------------------------------------
    // "dd/MM HH:mm"
    public static String formatShortDate(String date) {
        try {
            if(date == null) return "";
            // The text must be epoch milliseconds. Non-numeric text is printed as an exception
            // and, like null, yields the empty string. Formatting uses the device's default time
            // zone.
            long millis = Long.parseLong(date);
            Date obtainedDate = new Date(millis);
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM HH:mm");
            return formatter.format(obtainedDate);
        }
        catch (Exception e) { e.printStackTrace(); }
        return "";
    }
}
