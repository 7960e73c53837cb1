package com.syneto.helpermodule.utils

import android.content.Context
import android.webkit.MimeTypeMap
import com.syneto.helpermodule.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

/** A set of file system methods for common tasks.  */
object FileUtils {

    /** The directory for caching data*/
    const val CACHE_DIRECTORY = "/Syneto"

    /** The item directory for reporting service data*/
    const val CACHE_DIRECTORY_SERVICE = "$CACHE_DIRECTORY/DiagnosticsService"

    /** The item directory for reporting service data*/
    const val CACHE_DIRECTORY_REPORTING = "$CACHE_DIRECTORY_SERVICE/Reporting"

    /** The item directory for reporting data*/
    const val CACHE_DIRECTORY_REPORTING_DATA = "$CACHE_DIRECTORY_REPORTING/TestData"

    /** The item directory for session data*/
    const val CACHE_DIRECTORY_SESSION_DATA = "$CACHE_DIRECTORY_SERVICE/TestData"

    /** Extension for JPG file */
    const val FILE_EXT_JPG = ".jpg"

    /** Extension for PNG file */
    const val FILE_EXT_PNG = ".png"

    /** Extension for MP4 file */
    const val FILE_EXT_MP4 = ".mp4"

    /** Extension for 3GP file */
    const val FILE_EXT_3GP = ".3gp"

    /** Extension for WAV file */
    const val FILE_EXT_WAV = ".wav"


    /** The class name for logging */
    private const val CLASS_NAME = "FileUtils"

    private const val USE_APP_DIRS = true

    /**
     * Creates a [File] in a directory.
     * Will create the directory if it does not yet exist.
     *
     * @param context Not used.
     * @param directory The directory path. Must not be empty.
     * @param name Name of file.
     * @return A file, or null if an argument is empty or the directory could not be created. Logs errors.
     */
    fun createFile(context: Context, directory: String, name: String): File? {
        // argument checks
        if (directory.isEmpty()) return null
        if (name.isEmpty()) return null

        // if the directory does not exist, try to create it
        val subDir = File(directory)
        // A file already at this path counts as existing, so mkdirs is skipped and the later
        // File(subDir, name) cannot be created under it.
        if (!subDir.exists() && !subDir.mkdirs()) {
            Log.e(CLASS_NAME, "createFile()", "Directory ${subDir.absolutePath} does not exist and could not be created")
            return null
        }

        // create and return the file
        val file = File(subDir, name)
        // An existing file is returned as is and is not truncated, so callers that write to it may
        // find earlier contents.
        if (!file.exists()) {
            try {
                when{
                    file.createNewFile() ->
                        Log.d(CLASS_NAME, "createFile()", "File ${file.absolutePath} created successfully")
                    else -> Log.e(CLASS_NAME, "createFile()", "File ${file.absolutePath} does not exist and could not be created")
                }
            }
            catch (e : IOException) {
                // A failed createNewFile still falls through and returns the File object, so a
                // non-null result does not prove the file exists on disk.
                e.printStackTrace()
            }
        }
        return file
    }

    /**
     * Copies a [File] into a new file.
     * Will create the destination file if it does not yet exist. Returns true if the file was copied.
     *
     * @param context Not used.
     * @param source The [File] to be copied.
     * @param dest The [File] to copy the source file to.
     * @return Boolean for the success of the copying.
     *
     */
    fun copyFile(context: Context, source: File, dest: File): Boolean {
        // The source file is not checked here; a missing source surfaces as FileNotFoundException,
        // which is an IOException and returns false.
        Log.d(CLASS_NAME, "copyFile()","Copying file ${source.absolutePath} to destination: ${dest.absolutePath}")

        //create input stream
        val inputStream: FileInputStream? = try {
            FileInputStream(source)
        }
        catch (e : IOException) {
            e.printStackTrace()
            return false
        }

        try {
            // if destination file does not exist, try to create it
            when {
                // An existing destination is reused, and FileOutputStream then truncates it before
                // copying, so the old contents are replaced.
                !dest.exists() && !dest.createNewFile() -> {
                    Log.e(CLASS_NAME, "copyFile()","Destination file does not exist and could not be created")
                    return false
                }
            }

            //Open output stream to destination file
            FileOutputStream(dest).use { outputStream ->
                val buffer = ByteArray(1024)
                var bytesRead: Int
                // read returns -1 at end of stream and 0 only for a zero-length buffer, so a loop
                // on "> 0" stops at end of file. The input stream is always non-null here, because
                // a failed open already returned.
                while (inputStream!!.read(buffer).also { bytesRead = it } > 0) {
                    outputStream.write(buffer, 0, bytesRead)
                }
            }
        }
        catch (e : IOException) {
            e.printStackTrace()
            return false
        }
        finally {
            // The output stream is closed by use; only the input stream needs closing here, even
            // when the copy fails or returns early.
            try {
                // close input stream
                inputStream?.close()
            }
            catch (e : IOException) {
                e.printStackTrace()
            }
        }
        return true
    }

    /**
     * Clears the given [File] object with the directory path as String.
     *
     * @param directory The directory path.
     * @return Boolean for the success of the clearing.
     */
    fun clearDirectory (directory: String) : Boolean {
        return clearDirectory(File(directory))
    }

    /**
     * Clears the given [File] object.
     *
     * @param directory The [File] object to be cleared.
     * @return Boolean for the success of the clearing.
     *
     */
    fun clearDirectory (directory: File) : Boolean {
        // Only the direct children are deleted. File.delete fails on a non-empty subdirectory, so
        // nested content leaves this false.
        var clearedAll = true // false if some error happened while clearing the directory

        // A missing path or a plain file counts as success, so true does not mean a directory was
        // emptied.
        when{
            !directory.exists() -> {
                Log.d(CLASS_NAME, "clearDirectory()","Given directory does not exist")
                return true // not absolutely sure if need to return false if errors happened here
            }
            !directory.isDirectory -> {
                Log.d(CLASS_NAME, "clearDirectory()","Given File object is not a directory")
                return true // not absolutely sure if need to return false if errors happened here
            }
            else -> {
                Log.d(CLASS_NAME, "clearDirectory()","Clearing directory: ${directory.absolutePath}")
                // listFiles returns null on an I/O error, and forEach on that result would then
                // throw instead of returning false.
                directory.listFiles().forEach {file ->
                    file?.let {
                        Log.d(CLASS_NAME, "clearDirectory()","Deleting file: ${file.absolutePath}")
                        if (!file.delete()){
                            Log.e(CLASS_NAME, "clearDirectory()","Deleting file failed")
                            clearedAll = false // can only set "false" as this var is initialized with "true"
                        }
                    }
                }
            }
        }

        return clearedAll
    }

    /**
     * Deletes the given [File] object.
     *
     * @param file The File object to be deleted.
     * @return Boolean for the success of the deleting.
     *
     */
    fun deleteFile (file: File) : Boolean {
        val fileEx = file.exists()
        val fileIs = file.isFile

        // A directory or a missing path is never deleted and yields false.
        var deleteSuccess = false // Returns false if we can't delete

        when {
            fileEx && fileIs -> deleteSuccess = file.delete()
        }

        return deleteSuccess
    }

    /**
     * Gets the given [File] object's name without the file extension.
     *
     * @param file The File object from where we get the name.
     * @return String of the filename without the file extension (.ext)
     *
     */
    fun getFileNameWithoutExtension (file: File) : String {
        val fileNameWithExt = file.name

        // Position of the last dot which splits the actual file name from the extension.
        val pos = fileNameWithExt.lastIndexOf(".")

        // If a dot follows a non-empty name, return the part before it, else empty string.
        return when {
            // "archive.tar.gz" gives "archive.tar". A name with no dot, or with only a leading dot
            // such as ".hidden", gives "", not the name itself.
            pos > 0 -> fileNameWithExt.substring(0,pos)
            else -> ""
        }
    }

    /**
     * Gets the given [File] object's MimeType.
     *
     * @param file The File object from where we get the type.
     * @return String of the MimeType, or an empty string if it is not known.
     *
     */
    fun getFileMimeType (file: File) : String {

        // getFileExtensionFromUrl parses the path as a URL. Characters it rejects, such as spaces,
        // give an empty extension, and the lookup then finds no MIME type.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.toString())
        var fileMimeType = ""

        when {
            fileExtension != null -> {
                // The extension is lowercased so that "PHOTO.JPG" maps the same as "photo.jpg".
                fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase(Locale.getDefault())) ?: ""
            }
        }

        return fileMimeType
    }
}
