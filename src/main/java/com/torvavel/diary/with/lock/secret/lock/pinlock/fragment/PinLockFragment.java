/*
 * Keeps the typed digits in a buffer, repaints the dot row after each change, and acts once the
 * buffer reaches the configured length. setConfiguration has to be called before the view is
 * created, because onCreateView reads the code length and left button from it. setConfiguration
 * also resets the mode, so setMode only takes effect if called afterwards. A fingerprint check
 * runs from onResume to onPause in auth mode and leads to the same onAuthenticated path as a
 * correct PIN.
 */
package com.torvavel.diary.with.lock.secret.lock.pinlock.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.Fragment;

import com.torvavel.diary.with.lock.secret.lock.pinlock.PinStorage;
import com.torvavel.diary.with.lock.secret.lock.pinlock.helper.LockScreenConfiguration;

/**
 * The PIN screen: one dot per digit over a 0-9 keypad, built in code. In create mode the entered
 * code goes to the CodeCreateListener; in auth mode it is compared with the stored PIN and the
 * LoginListener is told the outcome. Opened with the argument "from" = "change", a correct PIN
 * switches the screen to create mode for the new code.
 */
public class PinLockFragment extends Fragment {

    /**
     * Opaque grey, used for the ring of every dot and for the fill of entered digits.
     */
    private static final int DOT_COLOR = 0xFF757575;

    public interface CodeCreateListener {
        /**
         * The new code as PinStorage.getEncodedPin returns it once stored: its digits.
         */
        void onCodeCreated(String encodedCode);
    }

    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed();
    }

    /**
     * When set, views are built with it instead of requireContext.
     */
    private Activity hostActivity;
    /**
     * "auth" or "create".
     */
    private String mode = "create";
    /**
     * When set, the PIN is compared with this value instead of the one from PinStorage.
     */
    private String encodedPin;
    private LockScreenConfiguration configuration;
    private CodeCreateListener codeCreateListener;
    private LoginListener loginListener;

    /**
     * Never holds more digits than the configured length, and is emptied as soon as that length is
     * reached.
     */
    private final StringBuilder code = new StringBuilder();
    private LinearLayout dotsRow;
    private Button leftButton;
    private CancellationSignal fingerprintSignal;

    public void setHostActivity(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setEncodedPin(String encodedPin) {
        this.encodedPin = encodedPin;
    }

    public void setConfiguration(LockScreenConfiguration configuration) {
        this.configuration = configuration;
        // Any mode other than MODE_AUTH becomes "create", and an earlier setMode call is
        // overwritten.
        mode = configuration.getMode() == LockScreenConfiguration.MODE_AUTH ? "auth" : "create";
    }

    public void setCodeCreateListener(CodeCreateListener codeCreateListener) {
        this.codeCreateListener = codeCreateListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = hostActivity != null ? hostActivity : requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        dotsRow = new LinearLayout(context);
        dotsRow.setGravity(Gravity.CENTER);
        int dotSize = dp(16);
        // One empty dot per digit of the code, so e.g. a length of 4 gives four rings.
        for (int i = 0; i < configuration.getCodeLength(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.setMargins(dp(10), dp(24), dp(10), dp(24));
            dotsRow.addView(dot, params);
        }
        root.addView(dotsRow);

        // null marks the slot for the configurable left button and the last symbol is the delete
        // key; every other key types its own digit.
        String[][] keys = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {null, "0", "\u232B"}};
        for (String[] rowKeys : keys) {
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER);
            for (final String key : rowKeys) {
                Button button = new Button(context);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, key == null ? 14 : 24);
                if (key == null) {
                    // leftButton has to be set here, before updateViews below, because updateViews
                    // changes its visibility.
                    leftButton = button;
                    button.setText(configuration.getLeftButtonText());
                    button.setOnClickListener(configuration.getLeftButtonListener());
                } else if (key.equals("\u232B")) {
                    button.setText(key);
                    button.setOnClickListener(v -> deleteDigit());
                } else {
                    button.setText(key);
                    button.setOnClickListener(v -> addDigit(key));
                }
                row.addView(button, new LinearLayout.LayoutParams(dp(88), dp(72)));
            }
            root.addView(row);
        }
        updateViews();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and cancelled in onPause, so the sensor is only listened to while this
        // screen is in front.
        startFingerprint();
    }

    @Override
    public void onPause() {
        if (fingerprintSignal != null) {
            // Clearing the signal lets startFingerprint begin a fresh listen on the next resume.
            fingerprintSignal.cancel();
            fingerprintSignal = null;
        }
        super.onPause();
    }

    private void addDigit(String digit) {
        // Keys pressed once the code is full are ignored.
        if (code.length() >= configuration.getCodeLength()) {
            return;
        }
        code.append(digit);
        updateViews();
        if (code.length() < configuration.getCodeLength()) {
            return;
        }
        String entered = code.toString();
        // The buffer is emptied and the dots redrawn before the check, so after a failure the user
        // starts typing afresh.
        code.setLength(0);
        updateViews();
        if (mode.equals("auth")) {
            String stored = encodedPin != null ? encodedPin : PinStorage.getEncodedPin(getContext());
            if (entered.equals(stored)) {
                onAuthenticated();
            } else {
                // Moves the dot row up to 16 dp to the right and back, three cycles over 400 ms.
                TranslateAnimation shake = new TranslateAnimation(0, dp(16), 0, 0);
                shake.setDuration(400);
                shake.setInterpolator(new CycleInterpolator(3));
                dotsRow.startAnimation(shake);
                if (loginListener != null) {
                    loginListener.onLoginFailed();
                }
            }
        } else if (codeCreateListener != null) {
            // With no listener set, the created code is dropped.
            codeCreateListener.onCodeCreated(entered);
        }
    }

    private void deleteDigit() {
        if (code.length() > 0) {
            code.setLength(code.length() - 1);
            updateViews();
        }
    }

    private void onAuthenticated() {
        Bundle arguments = getArguments();
        // Only a screen opened with "from" = "change" switches to create mode; otherwise success
        // goes straight to the listener.
        if (arguments != null && "change".equals(arguments.getString("from"))) {
            // The old PIN is confirmed: the next code entered is the new one.
            mode = "create";
            // Stops the sensor, so a later fingerprint cannot pass this check again while the new
            // code is typed.
            if (fingerprintSignal != null) {
                fingerprintSignal.cancel();
                fingerprintSignal = null;
            }
            // Hides the left button, which is shown only in auth mode.
            updateViews();
        } else if (loginListener != null) {
            loginListener.onLoginSuccess();
        }
    }

    /**
     * Offers the fingerprint next to the keypad in auth mode, where the device has a sensor with
     * an enrolled finger; elsewhere the keypad alone is offered.
     */
    private void startFingerprint() {
        // Never starts a second listen while one is running, and runs only in auth mode with
        // fingerprint turned on in the configuration.
        if (!configuration.isUseFingerprint() || !mode.equals("auth") || fingerprintSignal != null) {
            return;
        }
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(requireContext());
        if (!manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return;
        }
        fingerprintSignal = new CancellationSignal();
        // Passes no crypto object and flags 0. Only success is handled, so a failed or erroring
        // read leaves the keypad as the way in.
        manager.authenticate(null, 0, fingerprintSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // Cleared first, so the cancel inside onAuthenticated is skipped for a signal that
                // has already finished.
                fingerprintSignal = null;
                onAuthenticated();
            }
        }, null);
    }

    private void updateViews() {
        for (int i = 0; i < dotsRow.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(dp(2), DOT_COLOR);
            // A fill of 0 is fully transparent, so only the ring shows. Example: with 2 of 4
            // digits typed, the first two dots are filled.
            dot.setColor(i < code.length() ? DOT_COLOR : 0);
            dotsRow.getChildAt(i).setBackground(dot);
        }
        // INVISIBLE rather than GONE keeps the button's slot, so the 0 key stays centred.
        leftButton.setVisibility(mode.equals("auth") ? View.VISIBLE : View.INVISIBLE);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
