// Stand-in for the OneSignal push SDK's opened result: the opened notification and its payload.
package com.onesignal;

public class aj {
    public Notification a = new Notification();

    public static class Notification {
        public Payload d = new Payload();
    }

    public static class Payload {
        /** Another payload string. */
        public String g;
        /** The launch URL, or null. */
        public String k;
    }
}
