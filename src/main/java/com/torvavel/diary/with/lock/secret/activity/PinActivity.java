/*
 * Hosts a four-digit PIN lock screen in a PinLockFragment and handles what happens once a PIN is
 * created or entered. onCreate applies the theme and reads the launch extras. showLockScreen then
 * builds the fragment in create mode when no PIN is stored under AppState.pinKey or a reset is
 * pending, and in auth mode otherwise. A created PIN goes to pinCreatedListener, which stores it
 * or first sends the user to SecurityActivity. A correct PIN goes to loginListener, which removes
 * the lock or unlocks. Results from SecurityActivity finish a held save, a removal, or restart
 * this activity for a PIN reset.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvavel.diary.with.lock.secret.MainApplication;
import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.lock.pinlock.PinStorage;
import com.torvavel.diary.with.lock.secret.lock.pinlock.fragment.PinLockFragment;
import com.torvavel.diary.with.lock.secret.lock.pinlock.helper.LockScreenConfiguration;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.facebook.ads.AdView;

public class PinActivity extends AppCompatActivity {
    String pinCode;
    String from = null;
    String removeExtra = "";
    String what = "";
    String change = "";
    private AdView adView;
    private Context context = this;

    public static boolean isUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        // Banner kept so onDestroy can release it.
        adView = MainApplication.getInstance().createBannerAd(PinActivity.this);
        int statusColor=0;
        int toolbarColor=0;
        // Theme number 1 or 2 chooses the palette; any other value leaves both colors at 0.
        if (PrefUtils.getInt(context, "theme_number") == 1) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark);
            toolbarColor = getResources().getColor(R.color.colorPrimary);

        }
        if (PrefUtils.getInt(context, "theme_number") == 2) {
            statusColor = getResources().getColor(R.color.colorPrimaryDark1);
            toolbarColor = getResources().getColor(R.color.colorPrimary1);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusColor);
        }

        // Extras must be read before showLockScreen, which passes from and remove on to the
        // fragment.
        from = getIntent().getStringExtra("from");
        removeExtra = getIntent().getStringExtra("remove");
        what = getIntent().getStringExtra("what");
        change = getIntent().getStringExtra("change");


        showLockScreen();
    }

    @Override
    public void onBackPressed() {

        Log.e("PinActivity", "onBackPressed: "+AppState.isBackAllowed);
        // Back works only while AppState.isBackAllowed is true, and an allowed press consumes the
        // flag.
        if (AppState.isBackAllowed) {
            AppState.isBackAllowed = false;
            super.onBackPressed();
        }
    }

    private void showLockScreen() {
        // The Forgot button opens SecurityActivity with request 112, handled in onActivityResult.
        LockScreenConfiguration.Builder configurationBuilder = new LockScreenConfiguration.Builder(this)
                .setCodeLength(4)
                .setLeftButton("Forgot?", new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        startActivityForResult(new Intent(PinActivity.this, SecurityActivity.class).putExtra("what", "forgot"), 112);

                    }
                }).setUseFingerprint(true);


        boolean hasexistingPin = PrefUtils.contains(this.getApplicationContext(), AppState.pinKey);
        String lockMode = hasexistingPin ? "auth" : "create";
        // isResetMode is read twice, here and again for the configuration below, and cleared only
        // after the second read. Clearing it earlier would give the fragment a "create" mode
        // string but an auth configuration whenever a PIN exists.
        if (AppState.isResetMode) {
            lockMode = "create";
        }

        PinLockFragment pinLockFragment = new PinLockFragment();
        pinLockFragment.setHostActivity(this);
        pinLockFragment.setMode(lockMode);

        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("remove", removeExtra);

        pinLockFragment.setArguments(bundle);


        configurationBuilder.setMode(hasexistingPin ? LockScreenConfiguration.MODE_AUTH : LockScreenConfiguration.MODE_CREATE);


        if (AppState.isResetMode) {
            configurationBuilder.setMode(LockScreenConfiguration.MODE_CREATE);
            AppState.isResetMode = false;
        }

        // Only with a stored PIN does the fragment get the encoded PIN and a login listener; the
        // create listener is attached in both modes.
        if (hasexistingPin) {
            pinLockFragment.setEncodedPin(PinStorage.getEncodedPin(this));
            pinLockFragment.setLoginListener(loginListener);
        }

        pinLockFragment.setConfiguration(configurationBuilder.build());
        pinLockFragment.setCodeCreateListener(pinCreatedListener);

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container_view, pinLockFragment)
                .commit();



    }

    private PinLockFragment.CodeCreateListener pinCreatedListener = new PinLockFragment.CodeCreateListener() {
        @Override
        @SuppressLint("StaticFieldLeak")
        public void onCodeCreated(String stringPIN) {

            Log.e("PinActivity", "onCodeCreated: -->> "+what);
            // Same rules as for patterns: unless change is "change", the PIN is saved only when a
            // security question and answer exist. Otherwise it is held in pinCode until
            // SecurityActivity request 111 returns. Both saving paths write it under pinKey and
            // backupPinKey, set has_pin and set lock to "pin".
            if (!change.equals("change")) {
                pinCode = stringPIN;
                if (PrefUtils.contains(context, AppState.securityQuestionKey) && PrefUtils.contains(context, AppState.securityAnswerKey)) {
                    PrefUtils.putString(PinActivity.this.context, AppState.pinKey, stringPIN);
                    PrefUtils.putString(PinActivity.this.context, AppState.backupPinKey, stringPIN);
                    PrefUtils.putBoolean(context, "has_pin", true);
                    Log.e("PinActivity", "onCodeCreated: --->>>>>>"+AppState.lockStatus );
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                        PrefUtils.putString(context, "lock", "pin");

                        finish();
                    } else {
                        startActivityForResult(new Intent(PinActivity.this, SecurityActivity.class).putExtra("what", "newPIN"), 111);
                    }



            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                PrefUtils.putString(getApplicationContext(), "lock", "pin");
                PrefUtils.putString(getApplicationContext(), AppState.pinKey, stringPIN);
                PrefUtils.putString(getApplicationContext(), AppState.backupPinKey, stringPIN);
                PrefUtils.putBoolean(getApplicationContext(), "has_pin", true);
                finish();
            }
        }
    };

    private PinLockFragment.LoginListener loginListener = new PinLockFragment.LoginListener() {
        @Override
        public void onLoginSuccess() {
            // Removal deletes the PIN keys together with the security question and answer, and
            // flags SettingActivity.pinStateChanged.
            if (removeExtra.equals("remove")) {

                PrefUtils.removeKey(context, "lock");
                PrefUtils.removeKey(context, AppState.pinKey);
                PrefUtils.removeKey(context, AppState.backupPinKey);
                PrefUtils.removeKey(context, "has_pin");
                PrefUtils.removeKey(context, AppState.securityQuestionKey);
                PrefUtils.removeKey(context, AppState.securityAnswerKey);
                SettingActivity.pinStateChanged = true;
                finish();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pin_success), Toast.LENGTH_SHORT).show();

            } else {
                // Unlocking closes the activity from the interstitial's onStart callback, not
                // right after a correct PIN.
                MainApplication.showInterstitial(PinActivity.this, null, false, new StateListener() {
                    @Override
                    public void onStart() {
                        AppState.isBackAllowed = false;
                        finish();
                    }

                    @Override
                    public void onStop() {

                    }
                });
            }

        }

        @Override
        public void onLoginFailed() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("PinActivity", "onActivityResult: ");
        // Only an OK result with situation "set" acts: it saves the question, the answer and the
        // PIN held in pinCode.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK && data.getStringExtra("situation").equals("set")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.pin_success), Toast.LENGTH_SHORT).show();
                PrefUtils.putString(getApplicationContext(), "lock", "pin");

                String questionValue = data.getStringExtra("question");
                final String answerValue = data.getStringExtra("answer");
                PrefUtils.putString(getApplicationContext(), AppState.securityQuestionKey, questionValue);
                PrefUtils.putString(getApplicationContext(), AppState.securityAnswerKey, answerValue);
                PrefUtils.putString(getApplicationContext(), AppState.pinKey, pinCode);
                PrefUtils.putString(getApplicationContext(), AppState.backupPinKey, pinCode);
                PrefUtils.putBoolean(getApplicationContext(), "has_pin", true);
                AppState.isBackAllowed = false;
                finish();

            }

        }
        // Forgot flow: a correct answer either removes the lock or restarts this activity with
        // isResetMode set, so showLockScreen builds it in create mode.
        if (requestCode == 112) {

            if (resultCode == RESULT_OK) {
                String qSituation = data.getStringExtra("situation");
                Log.e("PinActivity", "onActivityResult: ====" + qSituation);
                if (qSituation.equals("set")) {
                    if (removeExtra.equals("remove")) {
                        Log.e("PinActivity", "onActivityResult:  IF ");
                        PrefUtils.removeKey(context, "lock");
                        PrefUtils.removeKey(context, AppState.pinKey);
                        PrefUtils.removeKey(context, AppState.backupPinKey);
                        PrefUtils.removeKey(context, "has_pin");
                        PrefUtils.removeKey(context, AppState.securityQuestionKey);
                        PrefUtils.removeKey(context, AppState.securityAnswerKey);
                        SettingActivity.pinStateChanged = true;
                        finish();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_pin_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("PinActivity", "onActivityResult: --> ELSE ");
                        Intent intent = new Intent(this, PinActivity.class);
                        intent.putExtra("change", "forgotChange");
                        AppState.isResetMode = true;
                        startActivity(intent);
                        finish();
                    }

                }

            }

        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in onCreate.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
