// Stand-in for the Google Mobile Ads SDK's InitializationStatus: handed over when set-up is done.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
