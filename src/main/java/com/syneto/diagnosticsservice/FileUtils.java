/*
 * Static helpers for the diagnostics service's file handling: creating a file inside a directory
 * that is made on demand, copying one file's bytes over another, emptying a directory of its
 * direct entries, and deriving a file's base name and MIME type. The path constants are built by
 * concatenation from CACHE_DIRECTORY, so changing it moves every derived path. The methods share
 * no state and need no call order. Caught I/O failures are logged or printed and reported through
 * null, false or empty results instead of being thrown.
 */
package com.syneto.diagnosticsservice;

import android.content.Context;
import android.webkit.MimeTypeMap;

import com.syneto.helpermodule.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

    private static final String CLASS_NAME = "FileUtils";

    public static final String CACHE_DIRECTORY = "/Syneto";
    /**
     * Each path extends the one before it; for example, CACHE_DIRECTORY_REPORTING_DATA resolves to
     * /Syneto/DiagnosticsService/Reporting/TestData, which lies inside CACHE_DIRECTORY_REPORTING.
     */
    public static final String CACHE_DIRECTORY_SERVICE = CACHE_DIRECTORY + "/DiagnosticsService";
    public static final String CACHE_DIRECTORY_SESSION_DATA = CACHE_DIRECTORY_SERVICE + "/TestData";
    public static final String CACHE_DIRECTORY_REPORTING_DATA = CACHE_DIRECTORY_SERVICE + "/Reporting/TestData";
    public static final String CACHE_DIRECTORY_REPORTING = CACHE_DIRECTORY_SERVICE + "/Reporting";

    public static final String FILE_EXT_MP4 = ".mp4";
    public static final String FILE_EXT_JPG = ".jpg";
    public static final String FILE_EXT_PNG = ".png";
    public static final String FILE_EXT_3GP = ".3gp";
    public static final String FILE_EXT_WAV = ".wav";

    private static final boolean USE_APP_DIRS = true;

    private FileUtils() {}

    /**
     * Returns null when either argument is null or empty, or when the directory cannot be made.
     * Otherwise it returns the File for dirPath/fileName and creates it empty only if it is
     * absent, so an existing file keeps its contents. The File is returned even if createNewFile
     * fails or throws, so callers should check exists() before relying on it.
     */
    public static File createFile(Context ctx, String dirPath, String fileName) {
        File file = null;
        if (dirPath != null && !dirPath.isEmpty() && fileName != null && !fileName.isEmpty()) {
            File dir = new File(dirPath);
            // mkdirs also creates missing parent directories, so a nested path can be made in one
            // call.
            if(!dir.exists()) {
                if(!dir.mkdirs()) {
                    Log.e(CLASS_NAME, "createFile()", "Directory " + dir.getAbsolutePath() + " does not exist " +
                            "and could not be created");
                    return null;
                }
            }
            file = new File(dir, fileName);
            if(!file.exists()) {
                try {
                    if (file.createNewFile()) {
                        Log.d(CLASS_NAME, "createFile()", "File " + file.getAbsolutePath() + " created successfully");
                    } else {
                        Log.e(CLASS_NAME, "createFile()", "File " + file.getAbsolutePath() + " does not exist " +
                                "and could not be created");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Returns true only after every byte of srcFile has been written and the output stream has
     * closed. Null arguments, a missing source (FileNotFoundException) or any other IOException
     * leave the result false. FileOutputStream truncates an existing dstFile and overwrites it
     * instead of appending.
     */
    public static boolean copyFile(Context ctx, File srcFile, File dstFile) {
        boolean result = false;
        if (srcFile != null && dstFile != null) {
            Log.d(CLASS_NAME, "copyFile()", "Copying file " + srcFile.getAbsolutePath() +
                    " to destination: " + dstFile.getAbsolutePath());
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(srcFile);
                if (!dstFile.exists()) {
                    // On this early return the finally block still closes the already opened input
                    // stream.
                    if (!dstFile.createNewFile()) {
                        Log.e(CLASS_NAME, "copyFile()","Destination file does not exist and could not be created");
                        return false;
                    }
                }
                out = new FileOutputStream(dstFile);

                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns up to 1024 bytes per call and -1 at the end, so a 2500-byte file is
                // copied as 1024, 1024 and 452 bytes before the loop stops.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                // result is set only after close succeeds, because close can throw; an exception
                // there skips this line and leaves false.
                result = true;
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.d(CLASS_NAME, "copyFile()", "Given directories are not null");
        }
        return result;
    }

    public static boolean clearDirectory(String dirPath) {
        return clearDirectory(new File(dirPath));
    }

    /**
     * Deletes only the direct entries of dir. File.delete refuses a non-empty subdirectory, so
     * such an entry sets result to false while the loop goes on with the remaining entries. A
     * null, missing or non-directory argument counts as nothing to clear and returns true.
     */
    public static boolean clearDirectory(File dir) {
        boolean result = true;
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                Log.d(CLASS_NAME, "clearDirectory()", "Clearing directory: " + dir.getAbsolutePath());
                for (File file : dir.listFiles()) {
                    if (file != null) {
                        Log.d(CLASS_NAME, "clearDirectory()", "Deleting file: " + file.getAbsolutePath());
                        if (!file.delete()) {
                            result = false;
                            Log.e(CLASS_NAME, "clearDirectory()", "Deleting file failed");
                        }
                    }
                }
            } else {
                Log.d(CLASS_NAME, "clearDirectory()", "Given File object is not a directory");
            }
        } else {
            Log.d(CLASS_NAME, "clearDirectory()", "Given directory does not exist");
        }
        return result;
    }

    /**
     * The && chain stops at the first failed check, so delete runs only on an existing regular
     * file; null, missing files and directories give false.
     */
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.isFile() && file.delete();
    }

    /**
     * Cuts at the last dot: "clip.mp4" gives "clip" and "a.b.jpg" gives "a.b". A name with no dot,
     * or with only a leading dot such as ".nomedia", fails index > 0 and yields "", as does null.
     */
    public static String getFileNameWithoutExtension(File file) {
        String fileName = "";
        if (file != null) {
            String name = file.getName();
            int index = name.lastIndexOf(".");
            if (index > 0) {
                fileName = name.substring(0, index);
            }
        }
        return fileName;
    }

    /**
     * The extension is taken from the path string and lowercased, so "IMG.JPG" maps the same way
     * as "img.jpg". Null input gives "". An extension with no known mapping makes
     * getMimeTypeFromExtension return null, so callers can receive null.
     */
    public static String getFileMimeType(File file) {
        String type = "";
        if (file != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toString());
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        }
        return type;
    }
}
