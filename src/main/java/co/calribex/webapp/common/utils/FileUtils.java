package co.calribex.webapp.common.utils;

import android.os.Environment;

import java.io.File;

import co.calribex.webapp.CalriBexApplication;

/**
 * Storage paths. Every returned directory path ends with a separator.
 */
public class FileUtils {

    /**
     * The external storage root.
     */
    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * The folder for cropped pictures, in the app folder on external storage; created if missing.
     */
    public static String getCropDir() {
        File dir = new File(getStorageDir() + CalriBexApplication.getInstance().getAppFolderName() + "/crop");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
