/*
 * Builds fixed folder paths under the app's external files and cache directories and offers small
 * file helpers around them. init checks the external storage state once, caching the answer, and
 * only then creates the folder tree. The copy and move helpers list the regular files of one
 * folder, skip any name that already exists in the target, and count each file that succeeds.
 * swapName exchanges two file names through a temporary file.
 */
package com.torlaria.gymup.common.model;

import android.os.Environment;

import com.torlaria.gymup.common.GymupApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class StorageHelper {
    /**
     * These paths are built by string concatenation in static initializers, so GymupApp.get() must
     * already return the application when this class is first loaded.
     */
    public static final String NEW_BACKUPS_DIR = GymupApp.get().getExternalFilesDir(null) + "/backups";
    public static final String NEW_PHOTOS_DIR = GymupApp.get().getExternalFilesDir(null) + "/photos";
    public static final String NEW_PHOTOS_THUMB_DIR = NEW_PHOTOS_DIR + "/.thumbnails";
    public static final String NEW_IMAGES_DIR = GymupApp.get().getExternalCacheDir() + "/images";
    public static final String NEW_IMAGES_MAN2_DIR = NEW_IMAGES_DIR + "/man2";
    public static final String NEW_IMAGES_MAN3_DIR = NEW_IMAGES_DIR + "/man3";
    public static final String NEW_TMP_IMAGE_PATH = NEW_IMAGES_DIR + "/tmp.jpg";

    // cached value
    private static Boolean sSdMounted = null;

    public static void init() {
        if (isSdMounted()) { // external storage must be mounted in this case
            // create necessary folders
            createFoldersTree();
        }
    }

    public static boolean isSdMounted() {
        // A null value means the state has not been read yet. The first call stores the result,
        // and later calls return it even if the storage state changes afterwards.
        if (sSdMounted == null) {
            sSdMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
        return sSdMounted;
    }

    public static boolean isFileExists(String fullName) {
        File file = new File(fullName);
        return file.exists();
    }

    public static boolean copyFileIfPossible(String srcPath, String desPath) {
        return copyFileIfPossible(new File(srcPath), new File(desPath));
    }

    public static boolean copyFileIfPossible(File src, File dst) {
        try {
            FileInputStream inStream = new FileInputStream(src);
            FileOutputStream outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // The whole source is transferred from offset 0 in a single call. Any exception, such
            // as a missing source or an unwritable destination, is printed and makes the method
            // return false.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            inStream.close();
            outStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<File> getFiles(String foldePath) {
        List<File> files = new ArrayList<>();
        File folder = new File(foldePath);
        if (folder.exists()) {
            // listFiles returns null when the path is not a readable directory. The listing is not
            // recursive and skips subfolders, so a missing or empty folder yields an empty list.
            File[] tmpFiles = folder.listFiles();
            if (tmpFiles != null) {
                for (File tmpFile : tmpFiles) {
                    if (tmpFile.isFile())
                        files.add(tmpFile);
                }
            }
        }
        return files;
    }

    /**
     * Creates necessary folders (if not yet)
     */
    private static boolean createFoldersTree() {
        boolean result = true;
        List<String> stringList = new ArrayList<String>();
        stringList.add(NEW_BACKUPS_DIR);
        stringList.add(NEW_PHOTOS_DIR);
        stringList.add(NEW_PHOTOS_THUMB_DIR);
        stringList.add(NEW_IMAGES_DIR);
        stringList.add(NEW_IMAGES_MAN2_DIR);
        stringList.add(NEW_IMAGES_MAN3_DIR);

        for (String path : stringList) {
            File dir = new File(path);
            if (!dir.exists()) {
                try {
                    // mkdir creates only the last path element, so parents must come before
                    // children in the list: photos before its thumbnails, images before man2 and
                    // man3. A failure sets the result to false, but the loop still tries the
                    // remaining folders. An exception is only logged.
                    if (!dir.mkdir())
                        result = false;
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
        return result;
    }

    /**
     * Copies files from one folder to another (if not yet).
     *
     * @return count of successfully copied files
     */
    private static int copyFolderFilesIfNotExist(String src, String des) {
        int successCount = 0;
        List<File> files = getFiles(src);
        for (File fileSrc : files) {
            File fileDes = new File(des + "/" + fileSrc.getName());
            // Files already present in the destination are never overwritten. For example, with
            // three source files and one already in the destination, the result is at most 2.
            if (!fileDes.exists() && copyFileIfPossible(fileSrc, fileDes))
                successCount++;
        }
        return successCount;
    }

    /**
     * Move files from one folder to another (if not yet).
     *
     * @return count of successfully moved files
     */
    private static int moveFolderFilesIfNotExist(String src, String des) {
        int successCount = 0;
        List<File> files = getFiles(src);
        for (File fileSrc : files) {
            File fileDes = new File(des + "/" + fileSrc.getName());
            // renameTo moves the file rather than copying it, so each counted file is gone from
            // src afterwards.
            if (!fileDes.exists() && fileSrc.renameTo(fileDes))
                successCount++;
        }
        return successCount;
    }

    public static boolean swapName(File file1, File file2) {
        boolean result = false;
        if (file1.exists() && file2.exists()) {
            // The swap takes three renames: file1 to "tmp" in file1's folder, file2 to file1's
            // name, then tmp to file2's name. Because && short-circuits, the first failing rename
            // stops the chain and the result is false.
            File tmpFile = new File(file1.getParent(), "tmp");
            result = file1.renameTo(tmpFile) &&
                    file2.renameTo(file1) &&
                    tmpFile.renameTo(file2);
        }
        return result;
    }
}
