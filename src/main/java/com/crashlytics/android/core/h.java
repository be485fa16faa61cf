package com.crashlytics.android.core;

/**
 * Routes each report to the sender for its type (Java or native).
 */
class h implements t {

    private final v javaSender;
    private final af nativeSender;

    /**
     * @param javaSender the java sender
     * @param nativeSender the native sender
     */
    public h(v javaSender, af nativeSender) {
        this.javaSender = javaSender;
        this.nativeSender = nativeSender;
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
                javaSender.a(report);
                return true;
            case NATIVE:
                nativeSender.a(report);
                return true;
            default:
                return false;
        }
    }

}
