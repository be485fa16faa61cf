// Stand-in for the Fabric SDK's prompt settings: the texts and buttons of the crash-report send prompt.
package io.fabric.sdk.android.services.f;

public class o {
    public final String a;
    public final String b;
    public final String c;
    public final boolean d;
    public final String e;
    public final boolean f;
    public final String g;

    /**
     * @param title the title
     * @param message the message
     * @param sendButtonTitle the send button text
     * @param showCancelButton whether a cancel button is shown
     * @param cancelButtonTitle the cancel button text
     * @param showAlwaysSendButton whether an always-send button is shown
     * @param alwaysSendButtonTitle the always-send button text
     */
    public o(String title, String message, String sendButtonTitle, boolean showCancelButton,
             String cancelButtonTitle, boolean showAlwaysSendButton, String alwaysSendButtonTitle) {
        this.a = title;
        this.b = message;
        this.c = sendButtonTitle;
        this.d = showCancelButton;
        this.e = cancelButtonTitle;
        this.f = showAlwaysSendButton;
        this.g = alwaysSendButtonTitle;
    }
}
