/*
 * Keeps the Drive service client given at construction and a single-thread executor, and exposes a
 * static path for the backup zip under external storage.
 */
package com.torvavel.diary.with.lock.secret.entry;

import android.os.Environment;

import com.google.api.services.drive.Drive;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveBackupManager {

    // Local path of the backup archive downloaded from Drive
    public static String backupFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownloadedDiaryLock.zip";

    private final Drive drive;
    private final Executor executor = Executors.newSingleThreadExecutor();

    public DriveBackupManager(Drive drive) {
        this.drive = drive;
    }
}
