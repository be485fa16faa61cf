// Stand-in for the Crashlytics crash library's report type: its files, headers and kind.
package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

interface an {
    /** The file name. */
    String a();

    /** The report identifier. */
    String b();

    /** The main file. */
    File c();

    /** All the files. */
    File[] d();

    /** The headers sent with the report. */
    Map<String, String> e();

    /** Removes the report's files. */
    void f();

    a g();

    enum a {
        JAVA,
        NATIVE
    }
}
