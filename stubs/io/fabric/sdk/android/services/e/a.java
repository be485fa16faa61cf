// Stand-in for the Fabric SDK's file store: the folder where the crash library keeps its files.
package io.fabric.sdk.android.services.e;

import java.io.File;

public interface a {
    File a();
}
