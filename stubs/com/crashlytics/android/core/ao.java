// Stand-in for the Crashlytics crash library's invalid-report headers.
package com.crashlytics.android.core;

import java.util.Collections;
import java.util.Map;

class ao {
    static final Map<String, String> a = Collections.singletonMap("X-CRASHLYTICS-INVALID-SESSION", "1");
}
