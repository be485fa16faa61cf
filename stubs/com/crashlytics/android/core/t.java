// Stand-in for the Crashlytics crash library's report handler type: takes a report, tells if taken.
package com.crashlytics.android.core;

interface t {
    boolean a(s report);
}
