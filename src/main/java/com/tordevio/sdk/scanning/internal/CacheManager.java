package com.tordevio.sdk.scanning.internal;

import android.content.Context;

import java.io.File;
import java.net.URL;

/**
 * A folder of downloaded files under the app's cache directory, one file per URL.
 */
public class CacheManager {

    protected File mDir;

    public CacheManager(Context context, String name) {
        mDir = new File(context.getCacheDir(), name);
        mDir.mkdirs();
    }

    /**
     * The file this URL is (or will be) cached in; it need not exist yet.
     */
    public File getFile(URL url) {
        String key = url.toString();
        return new File(mDir, Integer.toHexString(key.hashCode()) + "-" + key.length());
    }

    /**
     * Deletes the cached files last written more than maxAgeMillis ago.
     */
    public void purge(long maxAgeMillis) {
        File[] files = mDir.listFiles();
        if (files == null) {
            return;
        }
        long before = System.currentTimeMillis() - maxAgeMillis;
        for (File f : files) {
            if (f.lastModified() < before) {
                f.delete();
            }
        }
    }
}
