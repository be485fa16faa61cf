// Stand-in for the Crashlytics crash library's report wrapper: the report that is to be sent.
package com.crashlytics.android.core;

class s {
    public final an b;

    public s(an report) {
        this.b = report;
    }
}
