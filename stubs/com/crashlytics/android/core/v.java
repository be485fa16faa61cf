// Stand-in for the Crashlytics crash library's Java report sender (no server here).
package com.crashlytics.android.core;

interface v {
    void a(s report);
}
