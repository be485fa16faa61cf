/*
 * Shows a full-screen splash screen and, on first run, stores default values for font colour, font
 * type, theme, text sizes, the security flag and snow type. After 4 seconds it checks the two
 * storage permissions. If both are granted it opens HomeActivity; otherwise it requests the
 * missing ones with code 144. The paused flag links the lifecycle callbacks: onPause, onStop and
 * onDestroy cancel the pending check and set the flag, and onResume reads it.
 * onRequestPermissionsResult opens home when every result is granted. Otherwise it shows a toast
 * or sends the user to the app's system settings.
 */
package com.torvavel.diary.with.lock.secret.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torvavel.diary.with.lock.secret.R;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.PrefUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class Splash_screen extends AppCompatActivity {
    ProgressBar progressBar;
    Runnable permissionRunnable;
    FirebaseAnalytics analytics;
    private Context context = this;
    String logTag = "TAG";
    private List<String> permissionsNeeded = new ArrayList<String>();
    private Handler handler = new Handler();
    private boolean paused = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature and the fullscreen flag are set before setContentView, because
        // Android rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        analytics = FirebaseAnalytics.getInstance(this);

        // Each default is written only when its key is absent, so values the user has already
        // changed survive later launches.
        if (!PrefUtils.contains(context, AppState.fontColorKey)) {
            PrefUtils.putInt(context, AppState.fontColorKey, Color.parseColor("#000000"));
        }
        if (!PrefUtils.contains(context, "font_type")) {
            PrefUtils.putString(context, "font_type", "Sans.ttf");
        }
        if (!PrefUtils.contains(context, "theme_number")) {
            PrefUtils.putInt(context, "theme_number", 1);
        }
        // This one key guards three values: if the font size exists, text size and line spacing
        // are not seeded even when they are missing.
        if (!PrefUtils.contains(context, AppState.fontSizeKey)) {
            PrefUtils.putInt(context, AppState.fontSizeKey, 18);
            PrefUtils.putInt(context, AppState.TEXT_SIZE_KEY, 15);
            PrefUtils.putInt(context, AppState.lineSpacingKey, 2);
        }

        if (!PrefUtils.contains(context, AppState.SECURITY_ENABLED_KEY)) {
            PrefUtils.putBoolean(context, AppState.SECURITY_ENABLED_KEY, false);
        }
        if (!PrefUtils.contains(context, "snow_type")) {
            PrefUtils.putInt(context, "snow_type", 0);
        }

        progressBar = findViewById(R.id.progressBar);

        // Runs on the handler created with the activity, so the permission check and the request
        // both happen on the main thread.
        permissionRunnable = new Runnable() {
            public void run() {
                // checkPermissions refills permissionsNeeded first, so the request array holds
                // only the permissions still missing. For example, if only read is denied, the
                // array has one entry.
                if (checkPermissions()) {
                    openHome();
                } else
                    ActivityCompat.requestPermissions((Activity) context, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 144);
            }
        };

        // The 4000 ms delay can be cut short: any pause before it fires removes this runnable.
        handler.postDelayed(permissionRunnable, 4000);
    }


    /**
     * Clears the splash flag, then finishes the activity so that pressing Back from home does not
     * return to the splash.
     */
    private void openHome() {
        AppState.isSplashDisplayed = false;
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * After any pause but the one for a refused permission request, the user goes straight to home
     * without a new permission check, because the pending check was removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            openHome();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacks(permissionRunnable);
        }
        // Set after the pending check is cancelled, so the next onResume opens home instead of
        // waiting for a check that will never run.
        paused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        paused = true;
        if (handler != null) {
            handler.removeCallbacks(permissionRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        paused = true;
        if (handler != null) {
            handler.removeCallbacks(permissionRunnable);
        }
    }

    private boolean checkPermissions() {

        // Cleared on each call so names from an earlier check do not stay in the list after the
        // user has granted them.
        permissionsNeeded.clear();
        int permissionWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);


        if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        Log.e(logTag, "listPermissionsNeeded===>" + permissionsNeeded);


        // Check for permissions
        if (!permissionsNeeded.isEmpty()) {
            // Returns false if either storage permission is missing, and true only when both are
            // granted.
            return false;
        }

        return true;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 144, the code used by the delayed runnable, is handled.
        switch (requestCode) {
            case 144: {
                List<Boolean> listResult = new ArrayList<>();
                // An empty grantResults (a cancelled request) is treated as a refusal.
                for (int grantResult : grantResults) {
                    listResult.add(grantResult == PackageManager.PERMISSION_GRANTED);
                }
                // Every result must be granted. For example, write granted and read denied gives
                // [true, false], which takes the refusal branch.
                if (!listResult.isEmpty() && !listResult.contains(false)) {
                    paused = false;
                    openHome();
                } else {
                    // Refused: the resume that follows must not open home.
                    paused = false;

                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again. If no missing permission can still be asked for, the
                    // user is sent to settings.
                    List<Boolean> listRationale = new ArrayList<>();
                    for (int i = 0; i < permissionsNeeded.size(); i++) {
                        listRationale.add(shouldShowRequestPermissionRationale(permissionsNeeded.get(i)));
                    }

                    if (listRationale.contains(true)) {
                        Toast.makeText(getApplicationContext(), "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                    } else {
                        AppState.openAppSettings(context);
                    }
                }
            }
        }
    }
}
