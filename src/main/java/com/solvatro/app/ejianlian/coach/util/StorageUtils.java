/*
 * Builds the path of a "sport" directory, on external storage when it is mounted and otherwise
 * under the app's data directory, and creates directories on demand.
 */
package com.solvatro.app.ejianlian.coach.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static String getSportDir(Context context) {
        String storageDir;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            storageDir = Environment.getExternalStorageDirectory().toString() + File.separator + "sport" +
                    File.separator;
        } else {
            // Built from the package name and ending with a separator, the same as the external
            // path.
            storageDir = "/data/data/" + AppUtils.getPackageName(context) + File.separator + "sport" + File
                    .separator;
        }
        return storageDir;
    }

    public static File getOrCreateDir(String path, String name) {
        File dir = new File(path, name);
        if (!dir.exists()) {
            // mkdirs also creates any missing parent directories.
            dir.mkdirs();
        }
        return dir;
    }
}
