/*
 * Wraps single platform constructors and calls as static helpers: building a LocaleList, reading a
 * ClassValue entry, creating file-system exceptions and an uncompleted CompletableFuture.
 */
package okhttp3

import android.os.LocaleList
import java.nio.file.FileSystemException
import java.nio.file.FileSystemLoopException
import java.nio.file.NoSuchFileException
import java.util.Locale
import java.util.concurrent.CompletableFuture

object ExternalSyntheticApiModelOutline0 {
  @JvmStatic
  fun newLocaleList(localeArr: Array<Locale>): LocaleList {
    // The spread operator passes the array's locales as varargs, in array order.
    return LocaleList(*localeArr)
  }

  @JvmStatic
  fun getCachedValue(classValueCtorCacheEntry: ClassValue<*>, cls: Class<*>): Any? {
    // ClassValue computes the value for a class on first get and returns that same value
    // afterwards.
    return classValueCtorCacheEntry.get(cls)
  }

  @JvmStatic
  fun newFileSystemException(str: String?): FileSystemException {
    return FileSystemException(str)
  }

  @JvmStatic
  fun newFileSystemLoopException(str: String?): FileSystemLoopException {
    return FileSystemLoopException(str)
  }

  @JvmStatic
  fun newNoSuchFileException(str: String?, str2: String?, str3: String?): NoSuchFileException {
    return NoSuchFileException(str, str2, str3)
  }

    @JvmStatic
    fun doNothing() {}
    @JvmStatic
    fun doNothing1() {}

    @JvmStatic
    fun doNothing2() {}

  @JvmStatic
  fun newCompletableFuture(): CompletableFuture<Any?> {
    // The future starts incomplete; some caller must complete it.
    return CompletableFuture()
  }

}
