/*
 * Drives the app under Robolectric from its own start into the settings screen, makes one choice
 * in each test, and checks both the settings screen and the screens that should show that choice.
 * startAppIntoSettings runs before each test and keeps Home's controller, so a test can pause and
 * resume Home after a change and then check it. Dialog choices are made by finding the dialog
 * fragment by its tag, clicking a view inside it and idling the main looper, so posted work runs
 * before the asserts. The editor is checked by opening it from Home's fab.
 */
package com.torvavel.diary.with.lock.secret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torvavel.diary.with.lock.secret.UiSteps.click;
import static com.torvavel.diary.with.lock.secret.UiSteps.follow;
import static com.torvavel.diary.with.lock.secret.UiSteps.idle;
import static com.torvavel.diary.with.lock.secret.UiSteps.next;
import static com.torvavel.diary.with.lock.secret.UiSteps.startHome;
import static com.torvavel.diary.with.lock.secret.UiSteps.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvavel.diary.with.lock.secret.activity.ChangeBackgroundActivity;
import com.torvavel.diary.with.lock.secret.activity.EditActivity;
import com.torvavel.diary.with.lock.secret.activity.HomeActivity;
import com.torvavel.diary.with.lock.secret.activity.SettingActivity;
import com.torvavel.diary.with.lock.secret.custom.LinedEditText;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The settings screen's choices, and the screens that show them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept as a controller rather than as an activity so tests can pause and resume Home after
     * changing a setting.
     */
    private ActivityController<HomeActivity> home;
    private SettingActivity settings;

    @Before
    public void startAppIntoSettings() {
        // startHome runs the splash with storage granted and idles 4 s, then builds Home from the
        // intent the splash started.
        home = startHome();
        settings = follow(click(home.get(), R.id.lnr_settings), SettingActivity.class);
    }

    @Test
    public void darkThemeColoursTheBarsAndIconsOfSettingsAndHome() {
        click(settings, R.id.lnr_theme);
        // The theme dialog is a framework DialogFragment tagged "Dialog Fragment"; clicking its
        // dark row should store 2 under theme_number.
        pick("Dialog Fragment", R.id.lnr_dark);

        int bar = settings.getResources().getColor(R.color.colorPrimary1);
        assertEquals(2, PrefUtils.getInt(settings, "theme_number"));
        assertEquals("Dark", text(settings, R.id.tv_theme_name));
        assertEquals(bar, background(settings, R.id.toolbar));
        assertEquals(settings.getResources().getColor(R.color.colorPrimaryDark1), settings.getWindow().getStatusBarColor());
        // PorterDuffColorFilter compares by colour and mode, so this checks that the background
        // image is tinted SRC_IN with the toolbar's colour.
        assertEquals(tint(bar), ((ImageView) settings.findViewById(R.id.iv_bg)).getColorFilter());
        // Home was resumed before the change, so it is checked only after another pause and
        // resume.
        home.pause().resume();
        assertEquals(bar, background(home.get(), R.id.toolbar));
        assertEquals(tint(bar), ((ImageView) home.get().findViewById(R.id.img_share)).getColorFilter());
    }

    @Test
    public void pickedBackgroundIsSavedAndShownBehindHomeAndEditor() throws Exception {
        // Makes AsyncTask work run at once on the calling thread, so the background list is loaded
        // by the time the screen is set up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ChangeBackgroundActivity grid = follow(click(settings, R.id.lnr_change_bg), ChangeBackgroundActivity.class);
        RecyclerView list = grid.findViewById(R.id.rv_bg);
        // Without a measure and layout the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition gives null; 1000×3000 is tall enough for position 2 to
        // be bound.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(5, list.getAdapter().getItemCount());
        // Clicking the third item should store its index, 2, under AppState.themeKey and finish
        // the grid.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(2, PrefUtils.getInt(grid, AppState.themeKey));
        assertTrue(grid.isFinishing());
        home.pause().resume();
        Bitmap chosen;
        // Decodes the asset for position 2; sameAs then compares size, config and pixels with what
        // Home and the editor show.
        try (InputStream in = grid.getAssets().open("backgrounds/" + AppState.backgroundNames.get(2))) {
            chosen = BitmapFactory.decodeStream(in);
        }
        assertTrue(chosen.sameAs(shown(home.get())));
        assertTrue(chosen.sameAs(shown(follow(click(home.get(), R.id.fab), EditActivity.class))));
    }

    @Test
    public void leavingTheBackgroundScreenWhileItLoadsClosesItsLoadingDialog() {
        // An executor that drops every task keeps the loading from ever finishing, so its dialog
        // stays up.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        click(settings, R.id.lnr_change_bg);
        // Built by hand rather than with follow so the controller is kept and the screen can be
        // taken through pause, stop and destroy.
        ActivityController<ChangeBackgroundActivity> grid = Robolectric.buildActivity(ChangeBackgroundActivity.class, next(settings, ChangeBackgroundActivity.class)).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        grid.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    @Test
    public void textColourSizeFontAndLinesReachTheEditor() {
        click(settings, R.id.lnr_font_color);
        // findViewWithTag matches with equals, so the autoboxed int finds the swatch tagged with
        // the same Integer; the editor text is later expected in this colour.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.content).findViewWithTag(0xFFF44336).performClick();
        click(settings, R.id.lnr_font_size);
        // The font size dialog sits under an empty tag; its tv_l row should give the "Large" label
        // and the 22 sp size checked below.
        pick("", R.id.tv_l);
        click(settings, R.id.lnr_font_type);
        // The same font dialog shown a second time builds its list anew.
        DialogFragment fonts = (DialogFragment) settings.getFragmentManager().findFragmentByTag("Dialog Fragment");
        // Dismiss and idle first, so the fragment is removed before it is shown again under the
        // same tag.
        fonts.dismiss();
        idle();
        fonts.show(settings.getFragmentManager(), "Dialog Fragment");
        idle();
        pick("Dialog Fragment", R.id.pacifico);
        click(settings, R.id.lnr_lines);
        assertEquals("Large", text(settings, R.id.tv_font_type));
        assertEquals("Pacifico", text(settings, R.id.tv_font_name));

        EditActivity editor = follow(click(home.get(), R.id.fab), EditActivity.class);
        LinedEditText content = editor.findViewById(R.id.et_content);
        assertEquals(0xFFF44336, content.getCurrentTextColor());
        // Compared in pixels: 22 sp converted with the editor's display metrics, allowing 0.01 for
        // float rounding.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, editor.getResources().getDisplayMetrics()), content.getTextSize(), 0.01);
        assertEquals("Pacifico.ttf", shadowOf(content.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(editor.getResources().getColor(R.color.textEditLineColor), (int) lineColours(content).get(0));
    }

    @Test
    public void linesSwitchedOffAreDrawnTransparentInTheEditor() {
        // click returns its activity, so this clicks the lines row twice.
        click(click(settings, R.id.lnr_lines), R.id.lnr_lines);
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_lines)).isChecked());
        EditActivity editor = follow(click(home.get(), R.id.fab), EditActivity.class);
        assertEquals(editor.getResources().getColor(R.color.transparent), (int) lineColours(editor.findViewById(R.id.et_content)).get(0));
    }

    @Test
    public void chosenSnowfallIsTheOneShownOnHome() {
        click(settings, R.id.lnr_snow_flake);
        // This dialog is an androidx DialogFragment, so it is looked up in the support fragment
        // manager, under an empty tag.
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.tv_l).performClick();
        idle();
        home.pause().resume();
        int[] ids = {R.id.snowflake1, R.id.snowflake2, R.id.snowflake3, R.id.snowflake4, R.id.snowflake5};
        for (int i = 0; i < ids.length; i++) {
            // Only index 3, snowflake4, should be VISIBLE; the other four must be GONE, not just
            // INVISIBLE.
            assertEquals(i == 3 ? View.VISIBLE : View.GONE, home.get().findViewById(ids[i]).getVisibility());
        }
    }

    // ---------------------------------------------------------------------------------------------

    /** Clicks a view in the settings dialog shown under the given tag. */
    private void pick(String tag, int id) {
        ((DialogFragment) settings.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
        idle();
    }

    private static int background(Activity activity, int id) {
        // Throws ClassCastException unless the background is a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private static PorterDuffColorFilter tint(int colour) {
        return new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

    private static Bitmap shown(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_bg)).getDrawable()).getBitmap();
    }

    /** The colours the ruled-lines editor draws its lines in. */
    private static List<Integer> lineColours(View view) {
        List<Integer> colours = new ArrayList<>();
        // Gives the view a non-zero size so that drawing it lays out lines.
        view.layout(0, 0, 600, 400);
        // This Canvas has no bitmap and overrides only drawLine, recording each paint colour in
        // call order, so index 0 is the first line drawn.
        view.draw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                colours.add(paint.getColor());
            }
        });
        return colours;
    }
}
