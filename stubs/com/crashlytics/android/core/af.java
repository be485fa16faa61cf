// Stand-in for the Crashlytics crash library's native report sender (no server here).
package com.crashlytics.android.core;

interface af {
    void a(s report);
}
