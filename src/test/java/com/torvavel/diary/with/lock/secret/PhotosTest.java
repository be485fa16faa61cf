/*
 * Robolectric tests for diary photos, run with native graphics so that real JPEGs are encoded and
 * decoded. Pictures are written into a DCIM folder in the cache dir, and FakeMediaStore,
 * registered under the "media" authority, lists them as rows of path, album name and modification
 * time. Tests go from Home to EditActivity, then to the album list (AddPhotoActivity) and the
 * gallery (GalleryViewActivity), or take the camera route. Results travel back by hand through
 * receiveResult. Tests then check the database, AppState's selected and picked paths, and the
 * copies in MainApplication.imagesPath.
 */
package com.torvavel.diary.with.lock.secret;

import static com.torvavel.diary.with.lock.secret.UiSteps.app;
import static com.torvavel.diary.with.lock.secret.UiSteps.click;
import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.home;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.next;
import static com.torvavel.diary.with.lock.secret.UiSteps.open;
import static com.torvavel.diary.with.lock.secret.UiSteps.startHome;
import static com.torvavel.diary.with.lock.secret.UiSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.torvavel.diary.with.lock.secret.activity.AddPhotoActivity;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.activity.GalleryViewActivity;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.Splash_screen;
import com.torvavel.diary.with.lock.secret.activity.ViewImageActivity;
import com.torvavel.diary.with.lock.secret.adapter.AlbumAdapter;
import com.torvavel.diary.with.lock.secret.adapter.GalleryAlbumAdapter;
import com.torvavel.diary.with.lock.secret.database.DiaryDatabaseHelper;
import com.torvavel.diary.with.lock.secret.database.model.Photo;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Photos from the gallery (MediaStore albums) and the camera, the viewer, removal; then the gallery's pick and copy rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosTest {

    /**
     * JUnit builds a new instance for every test, so DiaryFlow.reset() runs before each one
     * through this initializer, ahead of setUp.
     */
    private final DiaryDatabaseHelper db = DiaryFlow.reset();
    /**
     * Holds the rows that picture() adds; it is registered as the content provider in setUp.
     */
    private final FakeMediaStore media = new FakeMediaStore();
    private File folder;

    @Before
    public void setUp() {
        // The app's AsyncTasks run their background step at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MediaStore queries go to the "media" authority, so registering the fake here lets the
        // app's album and gallery lists see only the rows this test adds.
        ShadowContentResolver.registerProviderInternal("media", media);
        // Every picture file lives in this folder, and its name is also the album name used in the
        // fake rows.
        folder = new File(app().getCacheDir(), "DCIM");
        folder.mkdirs();
    }

    @Test
    public void galleryPicksComeBackIntoTheNewEntry() throws Exception {
        picture("a.jpg", 400, 300);
        picture("b.jpg", 400, 300);
        HomeActivity home = home();
        home.findViewById(R.id.fab).performClick();
        EditActivity edit = follow(home, EditActivity.class);
        chooseSource(edit, 1);
        AddPhotoActivity albums = follow(edit, AddPhotoActivity.class);
        ((GridView) albums.findViewById(R.id.galleryPhotoView)).getChildAt(0).performClick();
        GalleryViewActivity gallery = follow(albums, GalleryViewActivity.class);
        pick(gallery, 0, 1);
        click(gallery, R.id.iv_ok);
        // Results are handed back one level at a time, gallery to album list, then album list to
        // edit screen. The album list must have set its result from the gallery's before that
        // result is passed on to the edit screen.
        shadowOf(albums).receiveResult(gallery.getIntent(), shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        shadowOf(edit).receiveResult(albums.getIntent(), shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        idle();
        // The photo strip becomes visible once picked photos have reached the edit screen.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rv_photos).getVisibility());

        ((EditText) edit.findViewById(R.id.et_title)).setText("Album");
        edit.findViewById(R.id.iv_save).performClick();
        // Reads today's entries with the "all" filter and takes the first, the one just saved with
        // title "Album".
        List<Photo> photos = db.getDiaries(CalendarDay.today().getDate().getTime(), "all").get(0).photos;
        assertEquals(2, photos.size());
        for (Photo photo : photos) {
            // Each saved photo points at a non-empty copy under the app's images path, not at the
            // gallery file.
            assertTrue(photo.url.startsWith(MainApplication.imagesPath));
            assertTrue(new File(photo.url).length() > 0);
        }
    }

    @Test
    public void cameraPhotoJoinsTheEntryPhotosOpenInTheViewerAndOneIsRemoved() throws Exception {
        String first = picture("1.jpg", 200, 200);
        // The entry starts with two gallery photos, so the camera shot below makes three.
        long id = DiaryFlow.addEntry(CalendarDay.today(), "Beach", 0, first, picture("2.jpg", 200, 200));
        HomeActivity home = home();
        DiaryFlow.row(home, R.id.rv_notes, 0).findViewById(R.id.lnr_view).performClick();
        EditActivity edit = follow(home, EditActivity.class);
        edit.findViewById(R.id.iv_edit).performClick();

        // List item 0 is the camera. The app starts a chooser that wraps an ACTION_IMAGE_CAPTURE
        // intent.
        chooseSource(edit, 0);
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent's EXTRA_OUTPUT names the file the camera would write, and the test
        // writes a JPEG there in its place.
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(shot, 300, 200);
        // The result carries no data; the app reads the shot from the output file it chose.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        // Once the shot is copied it is deleted, and the strip shows the two old photos plus the
        // copy.
        assertFalse(shot.exists());
        assertEquals(3, ((RecyclerView) edit.findViewById(R.id.rv_photos)).getAdapter().getItemCount());

        DiaryFlow.row(edit, R.id.rv_photos, 0).findViewById(R.id.iv_selected_image).performClick();
        ViewImageActivity viewer = follow(edit, ViewImageActivity.class);
        // The current-page and total-page labels, read together, show the position in the three
        // photos.
        assertEquals("01 of 03", text(viewer, R.id.tv_current_page) + text(viewer, R.id.tv_total_page));
        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        idle();
        assertEquals("03 of 03", text(viewer, R.id.tv_current_page) + text(viewer, R.id.tv_total_page));

        // Removes the second photo, "2.jpg", after the confirm dialog. This leaves the first
        // gallery photo and the camera copy.
        DiaryFlow.row(edit, R.id.rv_photos, 1).findViewById(R.id.iv_remove).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to remove photo ?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        edit.findViewById(R.id.iv_save).performClick();
        List<Photo> kept = db.getDiary(id).photos;
        assertEquals(2, kept.size());
        assertEquals(first, kept.get(0).url);
        assertTrue(kept.get(1).url.startsWith(MainApplication.imagesPath));
    }

    @Test
    public void galleryPickTakesEachPictureOnceAndTheStripUnpicks() throws Exception {
        picture("a.jpg", 200, 200);
        picture("b.jpg", 200, 200);
        GalleryViewActivity gallery = pickedAlbum();
        pick(gallery, 0);
        // Tapping a picture already picked shows a toast and leaves the count at 2.
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());
        assertEquals("Total images: 2", text(gallery, R.id.tv_selected_image_count));

        // Saved before the removal, since removing the first strip item should leave only this
        // path.
        String second = AppState.selectedImagePaths.get(1);
        DiaryFlow.row(gallery, R.id.rv_selected_images_bottom, 0).findViewById(R.id.iv_remove).performClick();
        assertEquals(Arrays.asList(second), AppState.selectedImagePaths);
        assertEquals("Total images: 1", text(gallery, R.id.tv_selected_image_count));
        // The first grid tile loses its selected mark once it is removed from the strip.
        assertEquals(View.GONE, DiaryFlow.row(gallery, R.id.galleryGridView, 0).findViewById(R.id.relSelectes).getVisibility());
        DiaryFlow.row(gallery, R.id.rv_selected_images_bottom, 0).findViewById(R.id.iv_remove).performClick();
        // With nothing picked, the OK button is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.iv_ok).getVisibility());
    }

    @Test
    public void okWritesDownscaledJpegCopiesOfThePicks() throws Exception {
        // The large picture comes back as 600x450, keeping its 4:3 shape, while the 120x90 one
        // keeps its size.
        picture("big.jpg", 2400, 1800);
        picture("small.jpg", 120, 90);
        GalleryViewActivity gallery = pickedAlbum();
        click(gallery, R.id.iv_ok);

        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Set<String> sizes = new HashSet<>();
        for (String path : AppState.pickedPaths) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the header of each copy, enough for its size and MIME type without
            // decoding the pixels.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            assertEquals("image/jpeg", bounds.outMimeType);
            assertTrue(path.startsWith(MainApplication.imagesPath));
            sizes.add(bounds.outWidth + "x" + bounds.outHeight);
        }
        assertEquals(new HashSet<>(Arrays.asList("600x450", "120x90")), sizes);
    }

    @Test
    public void albumsAreListedOnceEachAndSearchesIgnoreCase() throws Exception {
        picture("a.jpg", 200, 200);
        picture("b.jpg", 200, 200);
        File shot = new File(folder, "c.jpg");
        jpeg(shot, 200, 200);
        // A third picture in the same folder, but listed under the album "Camera".
        media.rows.add(new String[]{shot.getPath(), "Camera", String.valueOf(shot.lastModified())});
        startHome();
        AddPhotoActivity albums = open(AddPhotoActivity.class, new Intent(app(), AddPhotoActivity.class));
        idle();
        AlbumAdapter list = (AlbumAdapter) ((GridView) albums.findViewById(R.id.galleryPhotoView)).getAdapter();
        // Three rows give two albums, because DCIM's two rows are listed once.
        assertEquals(2, list.getCount());
        AlbumAdapter none = new AlbumAdapter(albums, new ArrayList<>());
        // Filtering an adapter built on an empty list still yields nothing.
        none.getFilter().filter("CAM");
        assertEquals(0, none.getCount());
        // "CAM" matches "Camera" though the case differs.
        list.getFilter().filter("CAM");
        assertEquals(1, list.getCount());
        assertEquals("Camera", ((HashMap<?, ?>) list.getItem(0)).get("album_name"));

        GalleryViewActivity gallery = open(GalleryViewActivity.class, new Intent(app(), GalleryViewActivity.class).putExtra("name", "DCIM"));
        idle();
        GalleryAlbumAdapter grid = (GalleryAlbumAdapter) ((RecyclerView) gallery.findViewById(R.id.galleryGridView)).getAdapter();
        // The gallery grid's filter also ignores case: "B.JPG" finds b.jpg.
        grid.getFilter().filter("B.JPG");
        assertEquals(1, grid.getItemCount());
    }

    @Test
    public void okSkipsAPickWhoseFileIsGone() throws Exception {
        String gone = picture("gone.jpg", 200, 200);
        picture("kept.jpg", 200, 200);
        GalleryViewActivity gallery = pickedAlbum();
        // The file is deleted after it is picked but before OK. The copy step then writes only the
        // picture that still exists.
        new File(gone).delete();
        click(gallery, R.id.iv_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(1, AppState.pickedPaths.size());
        assertTrue(new File(AppState.pickedPaths.get(0)).length() > 0);
    }

    @Test
    public void cameraShotIsNotAddedWithoutItsCopyAndKeptWhenItsExifCannotBeRead() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.fab).performClick();
        EditActivity edit = follow(home, EditActivity.class);
        RecyclerView photos = edit.findViewById(R.id.rv_photos);
        // A file stands where the images folder should be, so no copy can be written.
        File images = new File(MainApplication.imagesPath);
        // Deleting first makes sure a plain file is created even if a folder was there.
        images.delete();
        images.createNewFile();
        chooseSource(edit, 0);
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        Uri capture = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(capture.getPath());
        jpeg(shot, 300, 200);
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, null);
        idle();
        // With no copy written, the shot is not deleted and nothing joins the strip.
        assertTrue(shot.exists());
        assertEquals(0, photos.getAdapter().getItemCount());

        // The shot comes through the content resolver while its path can't be opened to read its EXIF.
        images.delete();
        images.mkdirs();
        // Moving the shot leaves nothing at the EXTRA_OUTPUT path, so only the stream registered
        // for the capture URI can supply its bytes.
        File copy = new File(folder, "shot.jpg");
        shot.renameTo(copy);
        shadowOf(edit.getContentResolver()).registerInputStream(capture, new FileInputStream(copy));
        chooseSource(edit, 0);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, null);
        idle();
        // The shot is added even though its EXIF could not be read from a path.
        assertEquals(1, photos.getAdapter().getItemCount());
    }

    @Test
    public void viewerOpenedBeforeTheAppIsReadyRestartsTheApp() {
        // Saved so the finally block can restore it, otherwise later tests would see no moods.
        String[] moods = AppUtils.moodNames;
        // The process was restored straight into the viewer: Home has not loaded the moods.
        AppUtils.moodNames = null;
        try {
            Intent intent = new Intent(app(), ViewImageActivity.class).putExtra("photos", new ArrayList<Photo>());
            // Only onCreate runs. The viewer finishes at once and starts Splash_screen, which
            // next() asserts.
            ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).create().get();
            assertTrue(viewer.isFinishing());
            next(viewer, Splash_screen.class);
        } finally {
            AppUtils.moodNames = moods;
        }
    }

    /** The DCIM album opened, its two pictures picked. */
    private GalleryViewActivity pickedAlbum() {
        startHome();
        // The intent AlbumAdapter sends for a tapped album.
        Intent album = new Intent(app(), GalleryViewActivity.class).putExtra("name", "DCIM");
        GalleryViewActivity gallery = open(GalleryViewActivity.class, album);
        pick(gallery, 0, 1);
        return gallery;
    }

    private static void chooseSource(EditActivity edit, int item) {
        edit.findViewById(R.id.iv_add_photo).performClick();
        // In the source dialog, item 0 is the camera and item 1 the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static void pick(GalleryViewActivity gallery, int... positions) {
        for (int position : positions) {
            DiaryFlow.row(gallery, R.id.galleryGridView, position).performClick();
            // Idling after each tap lets that pick's work finish before the next tap reads the
            // selection.
            idle();
        }
    }

    /** A JPEG in the "DCIM" album of the fake MediaStore. */
    private String picture(String name, int width, int height) throws Exception {
        File file = new File(folder, name);
        jpeg(file, width, height);
        // The row's columns are path, album name and last-modified time.
        media.rows.add(new String[]{file.getPath(), "DCIM", String.valueOf(file.lastModified())});
        return file.getPath();
    }

    private static void jpeg(File file, int width, int height) throws Exception {
        // A solid colour is enough, since only the file's size and format are checked.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
