package com.crashlytics.android.core;

import java.io.File;
import java.io.IOException;

/**
 * Used for creating/retrieving a file marker
 */
class m {

    private final String fileName;
    private final io.fabric.sdk.android.services.e.a fileStore;

    /**
     * @param fileName name of marker file
     * @param fileStore file storage that marker will be placed
     */
    public m(String fileName, io.fabric.sdk.android.services.e.a fileStore) {
        this.fileName = fileName;
        this.fileStore = fileStore;
    }

    /**
     * Creates an empty marker file, suppressing any IOExceptions that may be
     * thrown by the OS.
     * 
     * @return {@code true} if marker is created, {@code false} otherwise
     */
    public boolean a() {
        // Stays false both when the file already exists and when createNewFile throws.
        boolean created = false;

        try {
            created = getMarkerFile().createNewFile();
        } catch (IOException ioe) {
            io.fabric.sdk.android.c.h().e("CrashlyticsCore", "Error creating marker: " + fileName, ioe);
        }

        return created;
    }

    /**
     * @return {@code true} if marker file exists, {@code false} otherwise
     */
    public boolean b() {
        return getMarkerFile().exists();
    }

    public boolean c() {
        // Returns false if the marker was missing or could not be deleted.
        return getMarkerFile().delete();
    }

    private File getMarkerFile() {
        // The path is rebuilt on every call from fileStore.a() and the fixed file name.
        return new File(fileStore.a(), fileName);
    }
}
