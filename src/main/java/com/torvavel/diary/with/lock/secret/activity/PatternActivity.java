/*
 * Lets the user create, confirm, verify, reset or remove a pattern lock drawn on a 3x3 grid, and
 * keeps the pattern in preferences through PrefUtils. onCreate picks the mode from whether a
 * "pattern" preference exists, forcing creation while AppState.isResetMode is set. It also reads
 * the "from", "remove" and "change" extras and wires the listener. Each finished drawing runs
 * through the listener's chain of branches, which moves the step, firstPattern and confirmed
 * fields between draws until it calls savePattern or finishPatternAction. The Forgot button and
 * first-time setups hand off to SecurityActivity, whose result in onActivityResult completes the
 * save, the removal or a reset.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.lock.patternlock.PatternLockView;
import com.torvavel.diary.with.lock.secret.lock.patternlock.listener.PatternLockListener;
import com.torvavel.diary.with.lock.secret.lock.patternlock.utils.PatternUtils;
import com.torvavel.diary.with.lock.secret.lock.patternlock.utils.ResourceUtils;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class PatternActivity extends AppCompatActivity {
    private AdView adView;
    /**
     * Banner created through MainApplication in onCreate; held so onDestroy can destroy it.
     */
    private com.facebook.ads.AdView facebookAdView;

    private Context context = this;
    /**
     * Raw extras from the launching intent, read in onCreate; from, removeExtra and change are
     * compared with string literals to choose which flow a drawing follows.
     */
    String from = "";
    String removeExtra = "";
    String what = "";
    String change = "";
    private ImageView backButton;

    private PatternLockView patternLockView;
    private TextView titleTextView;
    private TextView leftButton;
    private ConstraintLayout mainLayout;
    /**
     * Static, so the value is shared by every instance of this activity: MODE_AUTH when a pattern
     * is already stored, MODE_CREATE when none is stored or a reset is running.
     */
    public static String mode;
    private String currentPattern = "";
    /**
     * Progress marker between draws. Empty means no first drawing has been taken yet. Any other
     * value ("a" or "12") sends the next drawing either to confirmation or, in auth mode, to a
     * check against the stored pattern.
     */
    private String step = "";
    /**
     * First drawing of a new pattern; the next drawing must equal it exactly before it is saved.
     */
    String firstPattern;
    /**
     * Becomes "yes" once the old pattern was verified, or a new one accepted, in the "from" flow,
     * which lets the confirm branch run even while mode is MODE_AUTH.
     */
    String confirmed = "";
    /**
     * New pattern held until SecurityActivity returns request 111, when onActivityResult writes it
     * to preferences.
     */
    private String pattern;


    private PatternLockListener patternListener = new PatternLockListener() {

        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onComplete(final List<PatternLockView.Dot> dots) {
            // Drawings whose text is shorter than four characters skip all the branches and get a
            // connect-dots toast instead.
            final String patternText = PatternUtils.patternToString(patternLockView, dots);
            if (patternText.length() >= 4) {
                // The 200 ms delay keeps the finished path visible briefly before it is cleared
                // and judged.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Reset mode takes the first drawing as the new pattern. Clearing the flag
                        // and from sends the next drawing to the step branch, where MODE_CREATE
                        // from onCreate makes it a confirmation.
                        if (AppState.isResetMode) {

                            currentPattern = patternText;
                            patternLockView.clearPattern();
                            titleTextView.setText(getResources().getString(R.string.re_draw_pattern_confirm));
                            leftButton.setVisibility(View.GONE);
                            step = "12";
                            AppState.isResetMode = false;
                            firstPattern = patternText;
                            from = "";
                        } else if (removeExtra.equals("remove")) {
                            currentPattern = patternText;
                            if (PrefUtils.getString(context, "pattern").equalsIgnoreCase(currentPattern)) {
                                finishPatternAction(patternText);
                            } else {
                                showErrorShake();
                                patternLockView.clearPattern();
                            }

                        } else if (!from.equals("")) {
                            currentPattern = patternText;
                            if (PrefUtils.getString(context, "pattern").equalsIgnoreCase(currentPattern)) {
                                from = "";
                                confirmed = "yes";
                                patternLockView.clearPattern();
                                titleTextView.setText(getResources().getString(R.string.draw_pattern_unlock));
                                leftButton.setVisibility(View.GONE);

                            } else {
                                // When from is "new", a drawing that differs from the stored one
                                // is taken directly as the first drawing of the new pattern, and
                                // the next drawing becomes its confirmation.
                                if (from.equals("new")) {
                                    Log.e("MainActivity", "run: 7777777");
                                    patternLockView.clearPattern();
                                    titleTextView.setText(getResources().getString(R.string.re_draw_pattern_confirm));
                                    leftButton.setVisibility(View.GONE);
                                    firstPattern = patternText;
                                    confirmed = "yes";
                                    step = "a";
                                    from = "";
                                } else {
                                    showErrorShake();
                                    patternLockView.clearPattern();
                                }

                            }
                        } else {
                            // No first drawing yet: keep this one and ask for the same pattern
                            // again.
                            if (step.equals("")) {

                                currentPattern = patternText;

                                step = "a";
                                patternLockView.clearPattern();


                                titleTextView.setText(getResources().getString(R.string.re_draw_pattern_confirm));
                                leftButton.setVisibility(View.GONE);
                                firstPattern = patternText;

                            } else if (mode.equalsIgnoreCase("MODE_CREATE") || confirmed.equals("yes")) {
                                currentPattern = patternText;
                                if (currentPattern.equals(firstPattern)) {

                                    patternLockView.clearPattern();
                                    savePattern(patternText);

                                } else {
                                    showErrorShake();
                                    patternLockView.clearPattern();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.draw_correct_pattern), Toast.LENGTH_SHORT).show();

                                }

                            } else {
                                currentPattern = patternText;
                                if (PrefUtils.getString(context, "pattern").equalsIgnoreCase(currentPattern)) {
                                    finishPatternAction(patternText);
                                } else {

                                    showErrorShake();
                                    patternLockView.clearPattern();

                                }
                            }
                        }


                    }
                }, 200);
            } else {
                patternLockView.clearPattern();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_dots), Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        public void onCleared() {

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> dots) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        // Theme number 1 or 2 chooses the palette; any other value leaves both colors at 0.
        int statusColor=0;
        int toolbarColor=0;
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark);
            toolbarColor = getResources().getColor(R.color.colorPrimary);

        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark1);
            toolbarColor = getResources().getColor(R.color.colorPrimary1);

        }
        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }

        View view = findViewById(R.id.mToolbar);
        view.setBackgroundColor(toolbarColor);



        leftButton = findViewById(R.id.mLeftButton);
        titleTextView = findViewById(R.id.title_text_view);
        mainLayout = findViewById(R.id.cl_main);
        adView = findViewById(R.id.adView);
        facebookAdView = MainApplication.getInstance().createBannerAd(PatternActivity.this);
        backButton = findViewById(R.id.iv_back);
        // The back arrow is shown only while AppState allows leaving without unlocking.
        backButton.setVisibility(AppState.isBackAllowed ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(v -> {
            PatternActivity.this.goBack(v);
        });

        // Theme lists are loaded only when they are still empty.
        if (AppState.themeColors.size() == 0) {
            AppState.themeColors.clear();
            AppState.themeTextColors.clear();
            AppState.loadThemes(context);
        }

        from = getIntent().getStringExtra("from");
        removeExtra = getIntent().getStringExtra("remove");
        what = getIntent().getStringExtra("what");
        change = getIntent().getStringExtra("change");
        mode = PrefUtils.contains(context, "pattern") ? "MODE_AUTH" : "MODE_CREATE";
        if (AppState.isResetMode) {

            mode = "MODE_CREATE";
        }

        // Only the plain unlock case sets step to "a", so its first drawing is checked against the
        // stored pattern instead of being taken as a new one.
        if (mode.equalsIgnoreCase("MODE_AUTH")) {
            if (removeExtra.equals("remove")) {
                titleTextView.setText(getResources().getString(R.string.pattern_to_remove_lock));
                leftButton.setVisibility(View.VISIBLE);
            } else if (!from.equals("")) {
                titleTextView.setText(getResources().getString(R.string.please_enter_pattern));
                leftButton.setVisibility(View.VISIBLE);
            } else {
                step = "a";
                titleTextView.setText(getResources().getString(R.string.please_enter_pattern));
                leftButton.setVisibility(View.VISIBLE);

            }
        } else {
            titleTextView.setText(getResources().getString(R.string.draw_pattern_unlock));
            leftButton.setVisibility(View.GONE);

        }

        patternLockView = findViewById(R.id.patter_lock_view);
        // 3x3 grid; the settings below shape appearance, feedback and input.
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(PatternActivity.this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(PatternActivity.this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(PatternActivity.this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setViewMode(PatternLockView.VIEW_MODE_CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(PatternActivity.this, R.color.white));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.addPatternLockListener(patternListener);

        leftButton.setText(getResources().getString(R.string.forgot));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 112 asks the security question; onActivityResult then removes the lock
                // or restarts this activity in reset mode.
                startActivityForResult(new Intent(PatternActivity.this, SecurityActivity.class).putExtra("what", "forgot"), 112);


            }
        });

    }

    private void goBack(View view) {
        onBackPressed();
    }

    /**
     * Called only after a confirmed match. Unless change is exactly "change", the pattern is
     * written only when a security question and answer already exist. Otherwise it is held in the
     * pattern field while SecurityActivity request 111 collects them. The "change" path writes
     * directly. Both writing paths set lock to "pattern" and store the pattern under "pattern" and
     * "bacup_pattern".
     */
    private void savePattern(String pattern) {
        if (!change.equals("change")) {
            this.pattern = pattern;
            if (PrefUtils.contains(context, AppState.securityQuestionKey) && PrefUtils.contains(context, AppState.securityAnswerKey)) {
                PrefUtils.putString(context, "pattern", pattern);
                PrefUtils.putString(context, "bacup_pattern", pattern);
                PrefUtils.putBoolean(context, "has_pattern", true);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_success), Toast.LENGTH_SHORT).show();
                PrefUtils.putString(context, "lock", "pattern");
                finish();
            } else {
                startActivityForResult(new Intent(PatternActivity.this, SecurityActivity.class).putExtra("what", "newPIN"), 111);
            }


        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_update), Toast.LENGTH_SHORT).show();
            PrefUtils.putString(getApplicationContext(), "lock", "pattern");
            PrefUtils.putString(getApplicationContext(), "pattern", pattern);
            PrefUtils.putString(getApplicationContext(), "bacup_pattern", pattern);
            PrefUtils.putBoolean(getApplicationContext(), "has_pattern", true);
            finish();
        }
    }

    /**
     * Runs after a drawing matched the stored pattern. With remove, it deletes the pattern keys
     * together with the security question and answer and sets SettingActivity.pinStateChanged.
     * Otherwise it clears back permission and closes.
     */
    private void finishPatternAction(final String patternText) {
        if (removeExtra.equals("remove")) {
            PrefUtils.removeKey(context, "lock");
            PrefUtils.removeKey(context, "pattern");
            PrefUtils.removeKey(context, "bacup_pattern");
            PrefUtils.removeKey(context, "has_pattern");
            PrefUtils.removeKey(context, AppState.securityQuestionKey);
            PrefUtils.removeKey(context, AppState.securityAnswerKey);
            SettingActivity.pinStateChanged = true;
            finish();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pattern_success), Toast.LENGTH_SHORT).show();
        } else {
            AppState.isBackAllowed = false;
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the security setup started by savePattern: an OK result with situation "set"
        // saves the returned question and answer together with the held pattern. A cancel only
        // clears the pending-check flag and leaves this screen open with nothing stored.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK && data.getStringExtra("situation").equals("set")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pattern_success), Toast.LENGTH_SHORT).show();
                PrefUtils.putString(getApplicationContext(), "lock", "pattern");

                String questionValue = data.getStringExtra("question");
                final String answerValue = data.getStringExtra("answer");
                PrefUtils.putString(getApplicationContext(), AppState.securityQuestionKey, questionValue);
                PrefUtils.putString(getApplicationContext(), AppState.securityAnswerKey, answerValue);
                PrefUtils.putString(getApplicationContext(), "pattern", pattern);
                PrefUtils.putString(getApplicationContext(), "bacup_pattern", pattern);
                PrefUtils.putBoolean(getApplicationContext(), "has_pattern", true);
                AppState.isSecurityCheckPending = false;
                AppState.isBackAllowed = false;
                finish();

            }

            if (resultCode == RESULT_CANCELED) {
                AppState.isSecurityCheckPending = false;
            }


        }
        // Result of the Forgot flow. A correct answer either removes the lock or starts a fresh
        // PatternActivity in reset mode, where onCreate chooses MODE_CREATE. "forgotChange" does
        // not equal "change", so the later save goes through the security-question check.
        if (requestCode == 112) {

            if (resultCode == RESULT_OK && data.getStringExtra("situation").equals("set")) {
                if (removeExtra.equals("remove")) {
                    PrefUtils.removeKey(context, "lock");
                    PrefUtils.removeKey(context, "pattern");
                    PrefUtils.removeKey(context, "bacup_pattern");
                    PrefUtils.removeKey(context, "has_pattern");
                    PrefUtils.removeKey(context, AppState.securityQuestionKey);
                    PrefUtils.removeKey(context, AppState.securityAnswerKey);
                    SettingActivity.pinStateChanged = true;
                    AppState.isSecurityCheckPending = false;
                    finish();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pattern_success), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, PatternActivity.class);
                    intent.putExtra("change", "forgotChange");
                    intent.putExtra("remove", "");
                    // Set before startActivity so the new instance's onCreate and first drawing
                    // see reset mode.
                    AppState.isResetMode = true;
                    startActivity(intent);
                    AppState.isSecurityCheckPending = false;
                    finish();

                }

            }

            if (resultCode == RESULT_CANCELED) {
                AppState.isSecurityCheckPending = false;
            }
        }
    }

    /**
     * Feedback for a wrong drawing: a 400 ms vibration when a vibrator service is returned, plus
     * the error_shake animation on the grid.
     */
    private void showErrorShake() {
        Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(400);
        }

        Animation animShake = AnimationUtils.loadAnimation(context, R.anim.error_shake);
        patternLockView.startAnimation(animShake);
    }

    /**
     * Back works only while AppState.isBackAllowed is true, and each allowed press consumes the
     * flag; otherwise the press is ignored and the screen stays.
     */
    @Override
    public void onBackPressed() {

        if (AppState.isBackAllowed) {
            AppState.isBackAllowed = false;
            super.onBackPressed();
        }

    }

    /**
     * Click entry point that follows the same back rule.
     */
    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the Facebook banner created in onCreate.
        if (facebookAdView != null) {
            facebookAdView.destroy();
        }
        super.onDestroy();
    }
}
