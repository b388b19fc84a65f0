/*
 * Downloads startup media into one folder per type on external storage and finds it again later.
 * download writes into a ".part" file, clears the folder's finished files, then renames the part
 * into place. getCachedVideo and clearCache both skip ".part" names, so they never see a
 * half-written file. getCachedImage points at the fixed name that download gives images.
 * recordShown keeps, in private preferences, the time each type was last shown.
 */
package com.yunos.tv.edu.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cache of the startup media files, one folder per {@link FileType} under
 * {@code <external storage>/yunos/<package>/}, and a record of when each type was last shown.
 */
public class StartupManager {

    private static final String PREFS_NAME = "startup_media";
    private static final String IMAGE_FILE_NAME = "intro_image";
    private static final String DOWNLOAD_SUFFIX = ".part";

    public enum FileType {
        KINDERGARTEN_VIDEO("kg_intro_video"), KINDERGARTEN_IMAGE("kg_intro_image");

        final String folder;

        FileType(String folder) {
            this.folder = folder;
        }
    }

    private final Context mContext;

    public StartupManager(Context context) {
        // The application context is kept, so the manager holds no activity however long it lives.
        mContext = context.getApplicationContext();
    }

    private File getCacheDir(FileType type) {
        return new File(Environment.getExternalStorageDirectory(),
                "yunos/" + mContext.getPackageName() + "/" + type.folder);
    }

    /** The cached file of a video type, or null when none has been downloaded. */
    public File getCachedVideo(FileType type) {
        // listFiles gives null when the folder does not exist yet, as before any download. The
        // first finished file found is returned; download deletes the older finished files before
        // renaming its own.
        File[] files = getCacheDir(type).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.getName().endsWith(DOWNLOAD_SUFFIX)) {
                    return file;
                }
            }
        }
        return null;
    }

    /** The path where the image of a type is cached; the file exists only once it was downloaded. */
    public String getCachedImage(FileType type) {
        return new File(getCacheDir(type), IMAGE_FILE_NAME).getAbsolutePath();
    }

    /** Downloads url into the cache of type, replacing what was cached. */
    public void download(FileType type, String url) throws IOException {
        File dir = getCacheDir(type);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The image always takes the fixed name that getCachedImage points to. A video keeps the
        // last segment of its URL, so a URL ending in /intro.mp4 is saved as intro.mp4.
        String name = type == FileType.KINDERGARTEN_IMAGE ? IMAGE_FILE_NAME : Uri.parse(url).getLastPathSegment();
        File part = new File(dir, name + DOWNLOAD_SUFFIX);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws before anything is written, leaving the earlier
            // cache untouched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // Clearing only after the body is fully written means a failed download keeps the old
        // file. The new .part survives because clearCache skips that suffix.
        clearCache(type);
        if (!part.renameTo(new File(dir, name))) {
            throw new IOException("cannot save " + name);
        }
    }

    public void clearCache(FileType type) {
        File[] files = getCacheDir(type).listFiles();
        if (files != null) {
            for (File file : files) {
                // Skipping .part names spares the file that download is about to rename.
                if (!file.getName().endsWith(DOWNLOAD_SUFFIX)) {
                    file.delete();
                }
            }
        }
    }

    public void recordShown(FileType type) {
        // The time is stored in milliseconds since the epoch, keyed by the enum constant's name,
        // for example KINDERGARTEN_IMAGE.
        mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putLong(type.name(), System.currentTimeMillis()).apply();
    }
}
