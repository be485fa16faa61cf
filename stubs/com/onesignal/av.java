// Stand-in for the OneSignal push SDK's entry class: its init builder keeps the opened handler.
package com.onesignal;

import android.content.Context;

public class av {
    /**
     * The handler set by the last init. The push service (or a test in its place) hands each
     * opened notification to it.
     */
    public static k openedHandler;

    public static Builder b(Context context) {
        return new Builder();
    }

    public interface k {
        void a(aj result);
    }

    public static class Builder {
        private k handler;

        public Builder a(k handler) {
            this.handler = handler;
            return this;
        }

        /**
         * A setting of the push service; there is none here to apply it to.
         */
        public Builder a(boolean value) {
            return this;
        }

        public void a() {
            openedHandler = handler;
        }
    }
}
