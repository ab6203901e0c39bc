/*
 * Static file helpers: the path of the app's files directory, recursive deletion, loading an asset
 * as text, and a free-space check on the data partition.
 */
package br.com.belvizo.discover.oxford.helpers;

import android.os.Environment;
import android.os.StatFs;

import br.com.belvizo.discover.oxford.MyApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {

    private static final int MEGABYTES = 1024 * 1024;

    public static String getBlundesPath() {
        return MyApplication.getContext().getFilesDir().getAbsolutePath();
    }

    public static boolean fileExistsAtPath(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes children depth-first before the directory itself. The result is that of the final
     * delete, and a path that does not exist gives false.
     */
    public static boolean removeItemAtPath(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            String[] children = file.list();
            int size = children.length;
            for (int i = 0; i < size; i++) {
                removeItemAtPath(new File(file, children[i]).getPath());
            }
            return file.delete();
        } else if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static String loadJSONFromAssets(String filename) {
        String json = null;
        try {
            InputStream is = MyApplication.getContext().getAssets().open(filename);

            // The buffer is sized from available() and filled by a single read call; on an
            // IOException the method returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Free space in whole megabytes, rounded down. Example: 150,000,000 available bytes divided by
     * 1,048,576 gives 143.
     */
    public static long getFreeStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both values are cast to long before multiplying, so the product cannot overflow int.
        long bytesAvailable = (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
        return bytesAvailable / MEGABYTES;
    }

    public static boolean isTheresEnoughSpace() {
        // True when at least 100 MB are free.
        return getFreeStorage() >= 100;
    }

}
