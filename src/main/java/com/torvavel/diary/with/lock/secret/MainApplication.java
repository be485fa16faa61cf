/*
 * Sets up the app process at startup and keeps one shared interstitial ad. onCreate stores the
 * singleton, overrides the serif font, starts the ad SDKs and gathers the background asset names
 * into AppState. Unless it is running in the Audience Network ads process, it then loads the first
 * interstitial, hands a launch-URL listener to av and registers a screen receiver.
 * loadInterstitialAd refills the interstitialAd field, and showInterstitial shows that ad, then
 * destroys and reloads it once dismissed, so the field is shared state across callers.
 */
package com.torvavel.diary.with.lock.secret;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.widget.LinearLayout;

import com.torvavel.diary.with.lock.secret.callback.StateListener;
import com.torvavel.diary.with.lock.secret.util.AppState;
import com.torvavel.diary.with.lock.secret.util.FontUtils;
import com.torvavel.diary.with.lock.secret.util.PhoneUnlockedReceiver;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.onesignal.aj;
import com.onesignal.av;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MainApplication extends Application {
    /**
     * It is set at the start of onCreate; getInstance() returns null before then.
     */
    private static MainApplication instance;
    public com.facebook.ads.InterstitialAd interstitialAd;
    public static String imagesPath;
    public static String dataPath;

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * If an ad is loaded, it is shown, and the listener set here replaces the one from
     * loadInterstitialAd, so onStart() waits for dismissal and an error gives onStop() instead.
     * With no loaded ad, stateListener.onStart() runs at once.
     */
    public static void showInterstitial(Activity activity, Intent intent, boolean startActivity, final StateListener stateListener) {
        if (!getInstance().showLoadedInterstitial()) {
            stateListener.onStart();
        } else {
            getInstance().interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Dismissal destroys the ad and clears the field before a fresh load, so until
                    // the new ad finishes loading, showLoadedInterstitial returns false.
                    MainApplication.getInstance().interstitialAd.destroy();
                    MainApplication.getInstance().interstitialAd.setAdListener(null);
                    MainApplication.getInstance().interstitialAd = null;
                    MainApplication.getInstance().loadInterstitialAd();
                    stateListener.onStart();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    MainApplication.getInstance().loadInterstitialAd();
                    stateListener.onStop();
                    Log.e("MainApplication", "onError: ::: ON FACEBOOK AD ERROR : " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("MainApplication", "onAdLoaded: on interstitial fb loaded");
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }
    }

    public boolean showLoadedInterstitial() {
        try {
            // A null field, such as before the first load, throws NullPointerException here, and
            // the catch turns it into false.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static void onInitialized(InitializationStatus status) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton is assigned first so that code reached from the rest of onCreate can call
        // getInstance().
        instance = this;

        FontUtils.overrideFont(getApplicationContext(), "serif", "JosefinSansRegular.ttf");

        MobileAds.initialize(this, MainApplication::onInitialized);

        try {
            // Each file name under assets/backgrounds is appended to AppState.backgroundNames; if
            // the listing fails, a stack trace is printed and the list is left as it was.
            String[] assets = getAssets().list("backgrounds");
            AppState.backgroundNames.addAll(Arrays.asList(assets));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Skip the remaining setup inside the Audience Network ads process
        if (AudienceNetworkAds.isInAdsProcess(MainApplication.this)) {
            return;
        }
        // Initialize the Audience Network SDK
        AudienceNetworkAds.initialize(MainApplication.this);
        // The first interstitial is loaded here, and only in the main app process.
        loadInterstitialAd();

        // This replaces the VM policy with one that enables no checks, so StrictMode detects no VM
        // violations from here on.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        av.b(MainApplication.this)
                .a(new LaunchUrlListener())
                .a(true)
                .a();

        // The receiver is registered at runtime because ACTION_SCREEN_OFF is not delivered to
        // receivers declared in the manifest.
        PhoneUnlockedReceiver receiver = new PhoneUnlockedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, intentFilter);
    }

    public class LaunchUrlListener implements av.k {

        @Override
        public void a(aj result) {

            // The launch URL comes from result.a.d.k; nothing happens when it is null.
            String launchUrl = result.a.d.k;
            String url = result.a.d.g;

            Log.e("launchURL", "0------->" + launchUrl);
            if (launchUrl != null) {
                Log.d("", "Launch URL: " + launchUrl);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(launchUrl));
                    // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the
                    // Application context, not from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app opens the launch URL, so the app itself is opened instead.
                    Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Builds both hidden folder paths under the external storage root, stores them in the static
     * fields, and creates each missing folder along with its parents; the mkdirs results are not
     * checked.
     */
    public void createDirectories() {
        imagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.DailyDiaryWithLockSecret/.images/";
        dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.DailyDiaryWithLockSecret/.data/";

        File folder = new File(imagesPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        folder = new File(dataPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

    }

    public void loadInterstitialAd() {
        Log.e("MainApplication", "LoadAdsFb: :: FB AD CALLED :");
        try {
            // Each call creates a new ad from the inter_fb_ad string resource and overwrites
            // interstitialAd.
            interstitialAd = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.inter_fb_ad));
            interstitialAd.loadAd();
            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("MainApplication", "--> onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("MainApplication", "--> onInterstitialDismissed");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("MainApplication", "onError --> " + adError.getErrorMessage());
                    Log.e("MainApplication", "onError --> " + adError.getErrorCode());
                    // After a load error the load is retried in 8000 ms, and this repeats while
                    // errors continue; new Handler() binds to the looper of the thread that
                    // delivers this callback.
                    new Handler().postDelayed(() -> retry(), 8000);
                }

                private void retry() {
                    loadInterstitialAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("MainApplication", "--> onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("MainApplication", "--> onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("MainApplication", "--> onLoggingImpression");
                }
            });

        } catch (Exception ex) {
            // An exception while creating or loading the ad is only logged, and no retry is
            // scheduled.
            Log.e("MainApplication", "LoadAdsFb: ==>> " + ex.getMessage());
        }
    }

    /**
     * Creates a banner 50 dp high and loads it, and puts it into the activity's
     * fb_banner_container only once it has loaded. Returns the view, or null if its constructor
     * threw.
     */
    public AdView createBannerAd(Activity activity) {
        AdView adView = null;
        try {
            adView = new AdView(this, getResources().getString(R.string.banner_fb_ad), AdSize.BANNER_HEIGHT_50);

            LinearLayout container = activity.findViewById(R.id.fb_banner_container);
            AdView finalAdView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.e("MainApplication", "--> " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.e("MainApplication", "--> onAdLoaded");
                    // Clearing the container first keeps only one banner in it, even if onAdLoaded
                    // runs again.
                    container.removeAllViews();
                    container.addView(finalAdView);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.e("MainApplication", "--> onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.e("MainApplication", "--> onLoggingImpression");
                }
            });
            adView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adView;
    }
}
