package com.crashlytics.android.core;

/**
 * Routes each report to the sender for its type (Java or native).
 */
class h implements t {

    private final v a_4;
    private final af b;

    /**
     * @param javaSender the java sender
     * @param nativeSender the native sender
     */
    public h(v javaSender, af nativeSender) {
        this.a_4 = javaSender;
        this.b = nativeSender;
    }

    /**
     * Handles the report by type. 
     * @param report the report
     * @return true if the report is handled
     */
    @Override
    public boolean a(s report) {
        // Only JAVA and NATIVE reports reach a sender. Any other type returns false, so the caller
        // can tell the report was not taken.
        switch (report.b.g()) {
            case JAVA:
                a_4.a(report);
                return true;
            case NATIVE:
                b.a(report);
                return true;
            default:
                return false;
        }
    }

}
