/*
 * Holds the app's storage paths and small file helpers. The directory constants are built once, at
 * class load, from the app's external files and cache directories. init creates the directory tree
 * only when external storage reports mounted. The mounted state is read once and cached for the
 * rest of the process, so later changes are not seen. The copy, move and swap helpers report
 * results as booleans or counts, and copy and folder creation catch exceptions.
 */
package com.torlaria.gymup.data.legacy;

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
     * Computed when the class loads, so GymupApp.get() must already return the application at that
     * point.
     */
    public static final String NEW_BACKUPS_DIR = GymupApp.get().getExternalFilesDir(null) + "/backups";
    public static final String NEW_PHOTOS_DIR = GymupApp.get().getExternalFilesDir(null) + "/photos";
    public static final String NEW_PHOTOS_THUMB_DIR = NEW_PHOTOS_DIR + "/.thumbnails";

    /**
     * Images live in the external cache directory, which the system may clear, unlike backups and
     * photos.
     */
    public static final String NEW_IMAGES_DIR = GymupApp.get().getExternalCacheDir() + "/images";
    public static final String NEW_IMAGES_MAN2_DIR = NEW_IMAGES_DIR + "/man2";
    public static final String NEW_IMAGES_MAN3_DIR = NEW_IMAGES_DIR + "/man3";

    public static final String NEW_TMP_IMAGE_PATH = NEW_IMAGES_DIR + "/tmp.jpg";

    /**
     * null means the storage state has not been checked yet.
     */
    private static Boolean sSdMounted = null;

    /**
     * Создает файловое дерево, если внешнее хранилище подмонтировано.
     */
    public static void init() {
        if (isSdMounted()) {
            createFoldersTree();
        }
    }

    public static boolean isSdMounted() {
        if (sSdMounted == null) {
            String sdState = Environment.getExternalStorageState();
            sSdMounted = Environment.MEDIA_MOUNTED.equals(sdState);
        }
        return sSdMounted;
    }

    public static boolean isFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }


    public static boolean copyFileIfPossible(String source, String dest) {
        return copyFileIfPossible(new File(source), new File(dest));
    }

    /**
     * transferTo copies the source's whole size starting at position 0, and opening the
     * destination truncates any existing file. Any exception, such as a missing source, prints its
     * stack trace and returns false.
     */
    public static boolean copyFileIfPossible(File source, File dest) {
        // копируем через FileChannel (NIO API)
        try {
            FileInputStream inputStream = new FileInputStream(source);
            FileOutputStream outputStream = new FileOutputStream(dest);
            FileChannel fileInChannel = inputStream.getChannel();
            FileChannel fileOutChannel = outputStream.getChannel();
            fileInChannel.transferTo(0, fileInChannel.size(), fileOutChannel);
            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only regular files are returned, not subdirectories. The list is empty when the directory is
     * missing or cannot be listed.
     */
    public static List<File> getFiles(String dirPath) {
        List<File> resList = new ArrayList<>();
        File dir = new File(dirPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return resList;
            }
            for (File file : files) {
                if (file.isFile()) {
                    resList.add(file);
                }
            }
        }
        return resList;
    }

    /**
     * mkdir creates one level only, so each parent (photos, images) is listed before its children
     * (.thumbnails, man2, man3). Directories that already exist count as success; the result is
     * false if any mkdir fails.
     */
    private static boolean createFoldersTree() {
        boolean isAllDirsExist = true;
        List<String> dirsPathList = new ArrayList<>();
        dirsPathList.add(NEW_BACKUPS_DIR);
        dirsPathList.add(NEW_PHOTOS_DIR);
        dirsPathList.add(NEW_PHOTOS_THUMB_DIR);
        dirsPathList.add(NEW_IMAGES_DIR);
        dirsPathList.add(NEW_IMAGES_MAN2_DIR);
        dirsPathList.add(NEW_IMAGES_MAN3_DIR);

        for (String dirPath : dirsPathList) {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                try {
                    boolean isCreated = dir.mkdir();
                    if (!isCreated) {
                        isAllDirsExist = false;
                    }
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        }
        return isAllDirsExist;
    }

    /**
     * Files whose name already exists in the destination are skipped. The count includes only
     * successful copies: with 3 source files, 1 already present and 1 failing copy, it returns 1.
     */
    private static int copyFolderFilesIfNotExist(String sourceFolderPath, String destFolderPath) {
        int doneFilesCount = 0;
        List<File> files = getFiles(sourceFolderPath);
        for (File sourceFile : files) {
            File destFile = new File(destFolderPath + "/" + sourceFile.getName());
            if (destFile.exists()) {
                continue;
            }

            if (StorageHelper.copyFileIfPossible(sourceFile, destFile)) {
                doneFilesCount++;
            }
        }
        return doneFilesCount;
    }

    /**
     * Same skip rule as the copy variant, but files are moved with renameTo and only successful
     * renames are counted.
     */
    private static int moveFolderFilesIfNotExist(String sourceFolderPath, String destFolderPath) {
        int doneFilesCount = 0;
        List<File> files = getFiles(sourceFolderPath);
        for (File sourceFile : files) {
            File destFile = new File(destFolderPath + "/" + sourceFile.getName());
            if (destFile.exists()) {
                continue;
            }

            if (sourceFile.renameTo(destFile)) {
                doneFilesCount++;
            }
        }
        return doneFilesCount;
    }

    /**
     * Swaps names through a file called "tmp" in f1's directory: f1 to tmp, f2 to f1, tmp to f2.
     * Both files must exist, and the chain stops at the first rename that fails, returning false.
     */
    public static boolean swapName(File f1, File f2) {
        boolean isSwaped = false;
        if (f1.exists() && f2.exists()) {
            String btmpfName = "tmp";
            File tmpFile = new File(f1.getParent(), btmpfName);
            isSwaped = f1.renameTo(tmpFile) && f2.renameTo(f1) && tmpFile.renameTo(f2);
        }
        return isSwaped;
    }
}
