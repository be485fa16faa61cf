/*
 * Settings screen for theme, font color, font size, font type, ruled lines, background, snowflake
 * type and the app lock. Taps go through one onClick switch that opens dialogs or other
 * activities, and those callbacks write the choices to PrefUtils and refresh the labels.
 * applyTheme repaints the colors and the lock label from the saved preferences, and it runs on
 * resume unless a pending lock sends the user to the PIN or pattern screen first. Some public
 * static change flags are set here, and the "lock", "pin", "pattern" and "finger_print"
 * preferences decide which lock dialogs appear.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.dialog.ColorPickerDialog;
import com.torvavel.diary.with.lock.secret.dialog.FontPickerDialog;
import com.torvavel.diary.with.lock.secret.dialog.SnowTypeDialog;
import com.torvavel.diary.with.lock.secret.dialog.TextSizeDialog;
import com.torvavel.diary.with.lock.secret.dialog.ThemeDialogFragment;
import com.torvavel.diary.with.lock.secret.lock.pinlock.config.PinLockConfig;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;

import java.util.Arrays;
import java.util.List;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, ThemeDialogFragment.ThemeListener
{
    /**
     * Public static flags shared with other screens. All start true, and this screen only ever
     * sets them to true: on a theme pick, on a font color pick, and in onResume for the font type
     * and pin state flags.
     */
    public static boolean
            themeChanged = true, fontTypeChanged = true, colorChanged = true, fontSizeChanged = true,
            linesChanged = true, pinStateChanged = true;
    private Toolbar toolbar;
    private LinearLayout themeLayout, changeBgLayout, fontColorLayout, pinLayout, fontSizeLayout, linesLayout, fontTypeLayout, snowFlakeLayout;
    private TextView themeNameText, fontSizeText, fontNameText, pinText;
    private ImageView fontColorIcon, backButton, themeColorIcon, backgroundIcon, colorIcon, sizeIcon, typeIcon, pinIcon, snowFlakeIcon;
    private AppCompatCheckBox linesCheckBox;
    private int selectedTheme = 0;
    /**
     * The lock screen chosen in onLockTypeSelected is held here until onProceed starts it, so it
     * must be assigned before the interstitial callback runs.
     */
    private Intent pendingIntent;
    private Context context = SettingActivity.this;
    private List<String> textSizeNames;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // When the app is not ready, the screen relaunches the package's launch intent with
        // CLEAR_TOP and closes itself without binding any views.
        if (AppState.isAppReady((Activity) context))
        {
            populate();
        }
        else
        {
            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

    }

    private void populate()
    {
        bindViews();
        bindListeners();
        // theme_number 1 is labeled "Light (Default)". Every other value, including an unset one,
        // is labeled "Dark".
        selectedTheme = PrefUtils.getInt(context, "theme_number");
        textSizeNames = Arrays.asList(getResources().getStringArray(R.array.text_size));
        String themeName = "Dark";
        if (PrefUtils.getInt(context, "theme_number") == 1)
        {
            themeName = "Light (Default)";
        }
        themeNameText.setText(themeName);
        // Only the saved sizes 14, 16, 18, 22 and 26 get a label; for example, 22 shows "Large".
        // Any other value leaves the layout's own text in place.
        if (PrefUtils.getInt(context, AppState.fontSizeKey) == 14)
        {
            fontSizeText.setText("Tiny");
        }
        if (PrefUtils.getInt(context, AppState.fontSizeKey) == 16)
        {
            fontSizeText.setText("Small");
        }
        if (PrefUtils.getInt(context, AppState.fontSizeKey) == 18)
        {
            fontSizeText.setText("Medium (Default)");
        }
        if (PrefUtils.getInt(context, AppState.fontSizeKey) == 22)
        {
            fontSizeText.setText("Large");
        }
        if (PrefUtils.getInt(context, AppState.fontSizeKey) == 26)
        {
            fontSizeText.setText("Huge");
        }
        String fontName = PrefUtils.getString(SettingActivity.this, "font_type");
        // The font label is the stored file name up to its first dot, so "Roboto.ttf" shows
        // "Roboto". The stored name needs a dot, because indexOf returns -1 otherwise and
        // substring then throws.
        fontNameText.setText(fontName.substring(0, fontName.indexOf(".")));
        ((TextView) findViewById(R.id.tv_privicy)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.tv_privicy)).setText(Html.fromHtml(SettingActivity.this.getResources().getString(R.string.link)));
    }

    private void bindListeners()
    {
        themeLayout.setOnClickListener(this);
        fontColorLayout.setOnClickListener(this);
        pinLayout.setOnClickListener(this);
        changeBgLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);
        linesLayout.setOnClickListener(this);
        fontTypeLayout.setOnClickListener(this);
        snowFlakeLayout.setOnClickListener(this);
    }

    private void bindViews()
    {
        themeLayout = findViewById(R.id.lnr_theme);
        changeBgLayout = findViewById(R.id.lnr_change_bg);
        fontColorLayout =findViewById(R.id.lnr_font_color);
        fontColorIcon = findViewById(R.id.iv_font_color);
        toolbar = findViewById(R.id.toolbar);
        pinLayout = findViewById(R.id.lnr_pin);
        backButton = findViewById(R.id.iv_back);
        fontSizeLayout = findViewById(R.id.lnr_font_size);
        linesCheckBox = findViewById(R.id.cb_lines);
        linesLayout = findViewById(R.id.lnr_lines);
        fontTypeLayout = findViewById(R.id.lnr_font_type);
        snowFlakeLayout = findViewById(R.id.lnr_snow_flake);
        themeNameText = findViewById(R.id.tv_theme_name);
        fontNameText = findViewById(R.id.tv_font_name);
        fontSizeText = findViewById(R.id.tv_font_type);
        pinText = findViewById(R.id.tv_pin);
        themeColorIcon = findViewById(R.id.iv_theme_color);
        backgroundIcon = findViewById(R.id.iv_bg);
        colorIcon = findViewById(R.id.iv_color);
        sizeIcon = findViewById(R.id.iv_size);
        typeIcon = findViewById(R.id.iv_type);
        pinIcon = findViewById(R.id.iv_pin);
        snowFlakeIcon = findViewById(R.id.iv_snow_flaske);
    }

    @Override
    public void onClick(View view)
    {
        // Every listener set in bindListeners leads here, and the view id picks the action.
        switch (view.getId())
        {
            case R.id.lnr_theme:
                ThemeDialogFragment themeDialogFragment = new ThemeDialogFragment();
                themeDialogFragment.setListener(this);
                themeDialogFragment.show(getFragmentManager(), "Dialog Fragment");
                break;
            case R.id.lnr_change_bg:
                startActivity(new Intent(this, ChangeBackgroundActivity.class));
                break;
            case R.id.lnr_font_color:
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context);
                colorPickerDialog.setColorListener((v, color) -> onFontColorPicked(v, color));
                colorPickerDialog.show();
                break;
            case R.id.lnr_pin:
                // When any of the pin, pattern or fingerprint keys is stored, the change/remove
                // menu appears. Otherwise the user first picks a lock type.
                if (PrefUtils.contains(context, AppState.pinKey) || PrefUtils.contains(context, "pattern") || PrefUtils.contains(context, "finger_print"))
                {
                    showPinOptions();
                }
                else
                {
                    showLockChooser();
                }
                break;
            case R.id.iv_back:
                AppState.settingsBackPressed = true;
                finish();
                break;
            case R.id.lnr_font_size:
                showFontSizeDialog();
                break;
            case R.id.lnr_lines:
                // The tag holds the state the next tap switches to, so it is always the opposite
                // of the box. For example, tag "true" means the box is unchecked, and a tap checks
                // it, saves true and stores "false". applyTheme sets the tag the same way from the
                // saved value.
                if (linesCheckBox.getTag().equals("true"))
                {
                    linesCheckBox.setTag("false");
                    linesCheckBox.setChecked(true);
                    PrefUtils.putBoolean(SettingActivity.this, AppState.linesKey, true);
                }
                else
                {
                    linesCheckBox.setTag("true");
                    linesCheckBox.setChecked(false);
                    PrefUtils.putBoolean(SettingActivity.this, AppState.linesKey, false);
                }
                break;
            case R.id.lnr_font_type:
                FontPickerDialog dialog = new FontPickerDialog();
                dialog.setFontListener(this::setFontType);
                dialog.show(getFragmentManager(), "Dialog Fragment");
                break;
            case R.id.lnr_snow_flake:
                SnowTypeDialog snowDialog = new SnowTypeDialog();
                snowDialog.setListener(SettingActivity::onSnowFlakeChosen);
                snowDialog.show(getSupportFragmentManager(), "");
                break;
        }
    }

    private void onFontColorPicked(View v, int color)
    {
        // -1 is treated as "nothing picked". Because -1 is also 0xFFFFFFFF, opaque white is never
        // saved through this path.
        if (color != -1)
        {

            PrefUtils.putInt(context, AppState.fontColorKey, color);
            fontColorIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            colorChanged = true;
        }
    }

    private void setFontType(String name)
    {
        PrefUtils.putString(SettingActivity.this, "font_type", name);
        fontNameText.setText(name.substring(0, name.indexOf(".")));

    }

    private static void onSnowFlakeChosen(String type)
    {

    }

    private void showPinOptions()
    {
        String[] lockOptions = {};
        // Options exist only when the lock type is "pin" or "pattern". For any other type, such as
        // a fingerprint lock, the dialog opens with an empty list.
        if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin"))
        {
            lockOptions = new String[]{getResources().getString(R.string.change_pin_dialog), getResources().getString(R.string.remove_pin_dialog)};
        }
        else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern"))
        {
            lockOptions = new String[]{getResources().getString(R.string.change_pattern_dialog), getResources().getString(R.string.remove_pattern_dialog)};
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_action))
                .setItems(lockOptions, (dialog, which) -> onLockActionSelected(dialog, which));
        builder.setOnDismissListener(dialog -> onActionDismissed(dialog));
        builder.create().show();
    }

    private static void onActionDismissed(DialogInterface dialog)
    {

    }

    private void onLockActionSelected(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // Item 0 is always "change" and item 1 is always "remove", for both lock types, matching
        // the order built in showPinOptions.
        if (which == 0)
        {
            if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin"))
            {
                AppState.changingLock = true;
                // Only the PIN path sets PinLockConfig.pinAction. Both paths raise
                // AppState.changingLock before starting the lock screen.
                PinLockConfig.pinAction = "changePin";
                Intent intent = new Intent(context, PinActivity.class);
                intent.putExtra("from", "change");
                intent.putExtra("change", "change");
                intent.putExtra("remove", "remove1");
                startActivity(intent);
            }
            else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern"))
            {
                AppState.changingLock = true;
                Intent intent = new Intent(context, PatternActivity.class);
                intent.putExtra("from", "change");
                intent.putExtra("change", "change");
                intent.putExtra("remove", "remove1");
                startActivity(intent);

            }
        }
        else// remove action
        {
            showRemoveDialog();
        }
    }

    private void showRemoveDialog()
    {
        // AlertDialog.Builder.setOnDismissListener exists from API 17, and the whole dialog is
        // inside this check. On older releases choosing remove shows nothing and changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {

            String msg = PrefUtils.getString(context, "lock").equalsIgnoreCase("pin") ?
                    getResources().getString(R.string.remove_pin) :
                    getResources().getString(R.string.remove_pattern);
            new AlertDialog.Builder(context).setMessage(msg).setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.yes), (dialog, which) -> onRemoveConfirmed(dialog, which))
                    .setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> onRemoveCancelled(dialog, which))
                    .setOnDismissListener((dialog) -> onRemoveDismissed(dialog)).create().show();
        }
    }

    private void onRemoveConfirmed(DialogInterface dialog, int which)
    {
        // A lock type other than "pin" goes to PatternActivity. The pattern intent carries
        // "change" as well as "remove".
        if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin"))
        {
            Intent intent = new Intent(context, PinActivity.class);
            AppState.changingLock = true;
            intent.putExtra("remove", "remove");
            startActivity(intent);
        }
        else
        {
            Intent intent = new Intent(context, PatternActivity.class);
            AppState.changingLock = true;
            intent.putExtra("remove", "remove");
            intent.putExtra("change", "change");
            startActivity(intent);

        }
    }

    private static void onRemoveDismissed(DialogInterface dialog)
    {
    }

    private static void onRemoveCancelled(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    private void showLockChooser()
    {
        // Index 0 picks the PIN lock and index 1 picks the pattern lock, as onLockTypeSelected
        // reads them.
        final CharSequence[] lockTypes = {"PIN Lock", "Pattern Lock"};
        new AlertDialog.Builder(context).setTitle("Choose Lock")
                .setItems(lockTypes, (dialog, which) -> onLockTypeSelected(dialog, which))
                .setCancelable(true).create().show();
    }

    private void onLockTypeSelected(DialogInterface dialog, int which)
    {
        // Both branches start the new lock in "newPin" mode with empty "from" and "change" extras;
        // the pattern intent also sends an empty "remove".
        if (which == 0)
        {
            AppState.changingLock = true;
            pendingIntent = new Intent(context, PinActivity.class).putExtra("from", "").putExtra("what", "newPin").putExtra("change", "");
        }
        else
        {
            AppState.changingLock = true;
            pendingIntent = new Intent(context, PatternActivity.class).putExtra("from", "").putExtra("what", "newPin").putExtra("change", "").putExtra("remove", "");
        }
        // The lock screen opens only if the listener's onStart is called, which runs onProceed.
        // onStop leads to onCancel, which does nothing, so the pending intent is not started.
        MainApplication.showInterstitial((Activity) context, null, false, new StateListener() {
            @Override
            public void onStart() {
                onProceed();
            }

            @Override
            public void onStop() {
                onCancel();
            }
        });
    }

    public void showFontSizeDialog()
    {
        TextSizeDialog dialog = new TextSizeDialog();
        dialog.setListener(this::setFontSizeLabel);
        dialog.show(getFragmentManager(), "");
    }

    private void setFontSizeLabel(String label)
    {
        fontSizeText.setText(label);
    }

    @Override
    public void onThemeSelected(int index)
    {
        themeChanged = true;
        selectedTheme = index;
        // The index is saved before applyTheme runs, because applyTheme reads its colors back from
        // the preferences.
        PrefUtils.putInt(context, "theme_number", selectedTheme);
        applyTheme();
        String themeName = "Dark";
        if (PrefUtils.getInt(context, "theme_number") == 1)
        {
            themeName = "Light (Default)";
        }
        themeNameText.setText(themeName);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onPause sets lockPending when AppState.shouldLock is true. On return, if a lock is
        // stored, the lock screen for the saved type opens instead of the repaint.
        if (AppState.lockPending && (PrefUtils.contains(context, AppState.pinKey) ||
                PrefUtils.contains(context, "pattern") || PrefUtils.contains(context, "finger_print")))
        {
            // The flag is cleared before the lock screen starts, so the next resume does not open
            // it again. A lock type other than "pin" or "pattern" opens nothing, and the repaint
            // is still skipped.
            AppState.lockPending = false;
            if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pin"))
            {
                startActivity(new Intent(context, PinActivity.class).putExtra("remove", ""));
            }
            else if (PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern"))
            {
                startActivity(new Intent(context, PatternActivity.class)
                        .putExtra("remove", "").putExtra("from", ""));
            }
        }
        else
        {
            applyTheme();
        }

        // These two flags are switched back to true on every resume.
        if (!fontTypeChanged)
        {
            fontTypeChanged = true;
        }
        if (!pinStateChanged)
        {
            pinStateChanged = true;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Only records that a lock is needed; onResume acts on it.
        if (AppState.shouldLock(context))
        {
            AppState.lockPending = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed already finishes the activity, so the extra finish call only repeats
        // the request.
        super.onBackPressed();
        finish();
    }

    private void applyTheme()
    {
        int colorPrimaryDark = 0, colorPrimary = 0;

        // Same color choice as the other screens: theme 1 uses the default palette, theme 2 uses
        // the "1" variants, and any other value leaves both colors at 0.
        if (PrefUtils.getInt(SettingActivity.this, "theme_number") == 1)
        {
            colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark);
            colorPrimary = getResources().getColor(R.color.colorPrimary);
        }
        if (PrefUtils.getInt(SettingActivity.this, "theme_number") == 2)
        {
            colorPrimaryDark = getResources().getColor(R.color.colorPrimaryDark1);
            colorPrimary = getResources().getColor(R.color.colorPrimary1);
        }

        // setStatusBarColor exists only from Lollipop. It needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        // before the window draws the status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(colorPrimaryDark);
        }
        toolbar.setBackgroundColor(colorPrimary);
        fontColorIcon.setColorFilter(PrefUtils.getInt(context, AppState.fontColorKey), PorterDuff.Mode.SRC_IN);

        themeColorIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        backgroundIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        colorIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        sizeIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        typeIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        pinIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);
        snowFlakeIcon.setColorFilter(colorPrimary, PorterDuff.Mode.SRC_IN);

        if (PrefUtils.getBoolean(context, AppState.linesKey))
        {
            linesCheckBox.setTag("false");
            linesCheckBox.setChecked(true);
        }
        else
        {
            linesCheckBox.setTag("true");
            linesCheckBox.setChecked(false);
        }
        // The label follows the saved lock type and whether that type's key is stored. For
        // example, lock "pattern" with a "pattern" key shows the pattern label; without the key it
        // shows "not set". A type other than pin, pattern or finger also shows "not set".
        String lockLabel = PrefUtils.getString(context, "lock").equalsIgnoreCase("pin") ? (
                PrefUtils.contains(context, AppState.pinKey) ?
                        getResources().getString(R.string.pin) : getResources().getString(R.string.not_set)) :
                PrefUtils.getString(context, "lock").equalsIgnoreCase("pattern") ?
                        (PrefUtils.contains(context, "pattern") ?
                                getResources().getString(R.string.pattern) :
                                getResources().getString(R.string.not_set)) : PrefUtils.getString(context, "lock").equalsIgnoreCase("finger") ?
                        (PrefUtils.contains(context, "finger_print") ? "Fingerprint" :
                                getResources().getString(R.string.not_set)) : getResources().getString(R.string.not_set);
        pinText.setText(lockLabel
        );
    }

    public void onProceed()
    {
        // Starts the intent saved by onLockTypeSelected.
        startActivity(pendingIntent);
    }

    public void onCancel()
    {

    }
}
