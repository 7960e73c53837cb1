package com.syneto.datacontainers

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.util.Base64
import com.syneto.helpermodule.Log
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.SecureRandom
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal

/**
 * Manages in-app encrypted file caching. Number of stored files are limited by parameter [maxCachedFiles].
 *
 * @param context App's context
 * @param service Service that the cache manager will be used for
 * @param cacheRootDirectory String containing path string to root directory where files will be cached. The path
 * is appended to the app's internal files directory.
 * The given string must begin with slash. Example: "/someCacheDirectory"
 * @param maxCachedFiles Limit for maximum amount of files cached to internal storage. This is used to prevent
 * file cache to grow uncontrollably during no connectivity periods. Oldest file cache is deleted if file cache limit
 * has been filled. Default value is set to 10.
 *
 * @property cacheRootDirectory Directory where files will be cached
 * @property context App's context
 * @property service Service that the cache manager will be used for
 * @property maxCachedFiles Limit for maximum amount of files cached
 */
class FileCache(
  private val context: Context,
  private val service: String,
  cacheRootDirectory: String,
  private val maxCachedFiles: Int = 10
) {

  companion object {
    private const val RSA = "RSA"
    private const val AES = "AES"
    private const val RSA_MODE = "RSA/ECB/PKCS1Padding"
    private const val AES_MODE = "AES/CBC/PKCS5Padding"
    private const val ANDROID_KEY_STORE = "AndroidKeyStore"
    private const val CLASS_NAME = "CachedFileContainer"
    private const val KEY_STORE_ALIAS = "SynetoReporting"
    private const val ENCRYPTED_IV = "EncryptedIV"
    private const val ENCRYPTED_KEY = "EncryptedKey"
    /**
     * Marks a file that carries its own IV in front of its ciphertext. Files written without it hold
     * only Base64 text, which never contains ':', and are read with the IV stored in preferences.
     */
    private const val IV_PREFIX = "iv:"
    /**
     * The key store is held in the companion, so it is loaded once per process and shared by every
     * FileCache instance, whatever their service names.
     */
    private var keyStore: KeyStore? = null

    /**
     * Initializes keystore from Android implementation
     */
    @Synchronized
    @Throws(
      KeyStoreException::class,
      CertificateException::class,
      NoSuchAlgorithmException::class,
      IOException::class,
      NoSuchProviderException::class,
      InvalidAlgorithmParameterException::class
    )
    /**
     * Synchronized so that two instances built at the same time cannot both find the alias missing
     * and each generate a key pair under it.
     */
    private fun initKeyStore(context: Context) {
      if (keyStore == null) {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE).apply {
          // The AndroidKeyStore must be loaded, with a null parameter, before aliases can be
          // queried or entries read.
          load(null)

          // The key pair is created only once and then kept in the key store. Values already
          // encrypted in shared preferences stay decryptable only while this pair is unchanged.
          if (!containsAlias(KEY_STORE_ALIAS)) {
            val kpGenerator = KeyPairGenerator.getInstance(RSA, ANDROID_KEY_STORE)
            val specBuilder = KeyPairGeneratorSpec.Builder(context)
              .setAlias(KEY_STORE_ALIAS)
              .setSubject(X500Principal("CN=$KEY_STORE_ALIAS"))
              .setSerialNumber(BigInteger.TEN)
              .setStartDate(Calendar.getInstance().time)

            // The certificate is valid for 30 years from the moment the pair is first generated.
            val end = Calendar.getInstance()
            end.add(Calendar.YEAR, 30)
            specBuilder.setEndDate(end.time)

            kpGenerator.initialize(specBuilder.build())
            kpGenerator.generateKeyPair()
          }
        }
      }
    }

    /**
     * Encrypts given bytes using RSA/ECB/PKCS1Padding [RSA_MODE].
     * @param decrypted bytes to be encrypted
     * @return bytes encrypted with RSA using PKCS1 padding
     *
     */
    @Throws(
      NullPointerException::class,
      KeyStoreException::class,
      CertificateException::class,
      NoSuchAlgorithmException::class,
      NoSuchProviderException::class,
      NoSuchPaddingException::class,
      InvalidKeyException::class,
      IOException::class,
      UnrecoverableEntryException::class
    )
    private fun rsaEncrypt(decrypted: ByteArray): ByteArray {
      // Throws NullPointerException if initKeyStore failed during construction, because that
      // failure was only printed.
      val privateKeyEntry = keyStore!!.getEntry(KEY_STORE_ALIAS, null)
        as KeyStore.PrivateKeyEntry

      val inputCipher = Cipher.getInstance(RSA_MODE)
      // Encryption uses the certificate's public key; only the matching private key in the key
      // store can reverse it.
      inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.certificate.publicKey)

      val outputStream = ByteArrayOutputStream()
      // Closing the stream runs the cipher's final step. The output is complete only after this
      // block, so toByteArray must come after it.
      CipherOutputStream(outputStream, inputCipher).use { it.write(decrypted) }

      return outputStream.toByteArray()
    }

    /**
     * Decrypts bytes using [CipherInputStream] and is prepared to read RSA/ECB/PKCS1Padding ([RSA_MODE]) encrypted byte array.
     * @param encrypted bytes to be decrypted
     * @return Decrypted bytes
     */
    @Throws(
      NullPointerException::class,
      KeyStoreException::class,
      CertificateException::class,
      NoSuchAlgorithmException::class,
      NoSuchProviderException::class,
      NoSuchPaddingException::class,
      InvalidKeyException::class,
      IOException::class,
      UnrecoverableEntryException::class
    )
    private fun rsaDecrypt(encrypted: ByteArray): ByteArray {
      val privateKeyEntry = keyStore!!.getEntry(KEY_STORE_ALIAS, null)
        as KeyStore.PrivateKeyEntry

      val privateKey = privateKeyEntry.privateKey

      val output = Cipher.getInstance(RSA_MODE)
      output.init(Cipher.DECRYPT_MODE, privateKey)

      val cipherInputStream = CipherInputStream(
        ByteArrayInputStream(encrypted), output
      )
      return cipherInputStream.use { it.readBytes() }
    }

    /**
     * Yields the oldest file found in [files] or `null` if files are not found.
     *
     * @param files Array of [File] objects to be considered
     * @return [File] instance or `null`
     */
    private fun getOldestFile(files: Array<File>): File? {
      Log.d(CLASS_NAME, "getOldestFile()", "Getting oldest cached file")

      var oldestFile: File? = null
      // An empty array leaves this null. Because of <=, the later entry wins among equal
      // timestamps. Entries whose lastModified is 0 are picked before any dated file.
      var oldestTime = Long.MAX_VALUE
      for (file in files)
        if (file.lastModified() <= oldestTime) {
          oldestTime = file.lastModified()
          oldestFile = file
        }

      return oldestFile
    }

    /**
     * Generates secure random bytes.
     *
     * @return Secure random bytes array
     */
    private fun getSecureRandomBytes(): ByteArray {
      val r = SecureRandom()
      // 16 bytes serve as both the AES-128 key and the CBC IV, which must match AES's 16-byte
      // block size.
      val bytes = ByteArray(16)
      r.nextBytes(bytes)
      return bytes
    }

    /**
     * Clears the "lic" shared preferences of given application context.
     * @param context Application context
     */
    fun clearSharedPrefs(context: Context) {
      // Clears only the "lic" preferences file. The key and IV stored under the service's
      // preferences are left intact.
      context.getSharedPreferences("lic", Context.MODE_PRIVATE).edit().apply {
        clear()
        apply()
      }
    }
  }

  /**
   * Directory where files will be cached.
   */
  private val cacheRootDirectory = context.filesDir.toString() + cacheRootDirectory

  /**
   * Initializes keys etc. that are needed for file cache encryption and decryption.
   */
  init {
    // Failures are only printed, so the instance is still built. Later reads and writes then fail
    // when they need the key.
    try {
      // The key store must exist before the key and IV can be RSA-encrypted.
      initKeyStore(context)
      generateEncryptedKey()
      generateIVKey()
    } catch (err: Exception) {
      err.printStackTrace()
    }
  }

  /**
   * Default file/shared preferences to store keys etc.
   * @return `SharedPreferences`
   */
  private val preferences: SharedPreferences
    get() = context.getSharedPreferences(
      service,
      Context.MODE_PRIVATE
    )

  /**
   * Generates a new initialization vector key value for decrypting AES data and write it to
   * shared preferences to be later picked up by [getSecretIV]
   */
  private fun generateIVKey() {
    try {
      // Generated only when absent. Files cached without their own IV are decrypted with the
      // stored value, so replacing it makes those files unreadable.
      if (readStringFromSharedPreferences(ENCRYPTED_IV) == null) {
        val encrypted = Base64.encodeToString(
          rsaEncrypt(getSecureRandomBytes()), Base64.DEFAULT
        )
        // apply() writes to disk asynchronously, but the value is visible to the next getString at
        // once.
        writeStringToSharedPreferences(ENCRYPTED_IV, encrypted)
      }
    } catch (err: Exception) {
      err.printStackTrace()
    }
  }

  /**
   * Generates encrypted key using [getSecureRandomBytes] and writes it shared preferences.
   */
  private fun generateEncryptedKey() {
    try {
      // Generated only when absent. Replacing the stored key makes files written under the old one
      // undecryptable.
      if (readStringFromSharedPreferences(ENCRYPTED_KEY) == null) {
        val encrypted = Base64.encodeToString(
          rsaEncrypt(getSecureRandomBytes()), Base64.DEFAULT
        )
        writeStringToSharedPreferences(ENCRYPTED_KEY, encrypted)
      }
    } catch (err: Exception) {
      err.printStackTrace()
    }
  }

  /**
   * Write [data] to file with [filename]. Returns `true` if the write operation succeed.
   *
   * @param filename name of file to be cached
   * @param data Data to be cached
   * @return Boolean value indicating the success of write operation to disk.
   */
  fun writeFile(filename: String, data: String): Boolean {
    Log.d(CLASS_NAME, "writeFile()", "Caching data")

    val cacheDirectory = getCacheDirectory()

    // Null only when the directory cannot be created; nothing is written then.
    val files = listFiles(cacheDirectory) ?: return false
    // At most one file is deleted per write. With a limit of 10 and 10 files, one is removed and
    // the new one makes 10 again. If the count already exceeds the limit, it stays above it.
    // Subdirectories count toward the limit.
    if (files.size >= maxCachedFiles) {
      Log.d(
        CLASS_NAME,
        "writeFile()",
        "Number of cached files has exceeded its limit: $maxCachedFiles. Deleting oldest cached file."
      )
      val oldestFile = getOldestFile(files)
      // A failed delete is only logged; the new file is still written.
      if (oldestFile != null && !oldestFile.delete()) {
        Log.e(
          CLASS_NAME,
          "writeFile()",
          "Deleting oldest cached file failed due to unknown reason."
        )
      }
    }

    return try {
      // An existing file with the same name is overwritten.
      val file =
        File(cacheDirectory.path + File.separator + filename)
      Log.d(CLASS_NAME, "writeFile()", "File to be cached: ${file.absolutePath}")
      Log.d(CLASS_NAME, "writeFile()", "Original cache data length: ${data.length}")

      val fileOutputStream = FileOutputStream(file)
      // The file holds [IV_PREFIX] and the Base64 text of the file's IV and AES ciphertext, stored
      // as UTF-8; readFile reverses both steps.
      fileOutputStream.use { it.write(encrypt(data).toByteArray(Charsets.UTF_8)) }
      true
    } catch (err: Exception) {
      Log.e(CLASS_NAME, "writeFile()", "Error writing data to file: $err")
      err.printStackTrace()
      false
    }
  }

  /**
   * Yields a [String] containing textual representation of given [file].
   *
   * @param file File whose contents will be read
   * @return [String] containing textual representation of [file].
   */
  fun readFile(file: File): String {
    Log.d(CLASS_NAME, "readFile()", "Reading cached data from ${file.absolutePath}")

    val fileReader = InputStreamReader(FileInputStream(file), Charsets.UTF_8)
    val bufferedReader = BufferedReader(fileReader)
    // Exceptions from reading or decrypting are not caught here and reach the caller.
    return decrypt(bufferedReader.use { it.readText() })
  }

  /**
   * Yields array of [File]s found from [cacheDirectory].
   *
   * @param cacheDirectory Directory whose files will be listed
   * @return [Array] of [File]s found from [cacheDirectory]. `null` is returned if creating file structure to [cacheDirectory] path failed.
   */
  fun listFiles(cacheDirectory: File): Array<File>? {
    // mkdirs also creates any missing parent directories.
    if (!cacheDirectory.exists() && !cacheDirectory.mkdirs()) {
      Log.e(
        CLASS_NAME,
        "listFiles()",
        "Could not create needed cache directories to path: ${cacheDirectory.absolutePath}"
      )
      return null
    }

    // File.listFiles() returns null on an I/O error or when the path is not a directory; an empty
    // array is returned instead.
    return cacheDirectory.listFiles() ?: arrayOf()
  }

  /**
   * Returns cached file directory.
   *
   * @return [File] containing cached file directory.
   */
  fun getCacheDirectory(): File {
    return File(cacheRootDirectory)
  }

  /**
   * Writes given [value] with given [key] to [SharedPreferences] provided by default version of [preferences].
   *
   * @param key Key after which the value can be referenced
   * @param value Value to be stored to [SharedPreferences]
   */
  private fun writeStringToSharedPreferences(key: String, value: String) {
    val editor = preferences.edit()
    editor.putString(key, value)
    editor.apply()
  }

  /**
   * Returns value from [SharedPreferences] applied to [preferences] from [key].
   *
   * @param key Key to [SharedPreferences]
   * @param default default value, ignored by default
   * @return value found from [SharedPreferences] with [key]
   */
  private fun readStringFromSharedPreferences(key: String, default: String? = null): String? {
    val preferences = preferences
    return preferences.getString(key, default)
  }

  /**
   * Returns secret key from Base64 decoded RSA encrypted string in shared preferences returned by [preferences].
   * The key is generated if missing; `null` is returned if one still couldn't be found.
   */
  private fun getSecretKey(): Key? {
    // Regenerating here yields a new key, which cannot decrypt files written with a previous one.
    val encryptedKey = readStringFromSharedPreferences(ENCRYPTED_KEY) ?: run {
      generateEncryptedKey()
      readStringFromSharedPreferences(ENCRYPTED_KEY)
    }
    // Null only when generation failed and its error was swallowed.
    return encryptedKey?.let {
      val input = Base64.decode(it, Base64.DEFAULT)
      val decryptedData = rsaDecrypt(input)
      // The decrypted 16 random bytes form an AES-128 key.
      SecretKeySpec(decryptedData, AES)
    }
  }

  /**
   * Returns an [IvParameterSpec] from RSA PKCS1 padding encrypted string found from shared preferences from key [ENCRYPTED_IV].
   * The IV is generated if missing. Only files cached without their own IV are decrypted with it.
   *
   * @return [IvParameterSpec] instance or `null`
   */
  private fun getSecretIV(): IvParameterSpec? {
    val encryptedValue = readStringFromSharedPreferences(ENCRYPTED_IV) ?: run {
      generateIVKey()
      readStringFromSharedPreferences(ENCRYPTED_IV)
    }
    return encryptedValue?.let {
      val encryptedIV = Base64.decode(it, Base64.DEFAULT)
      IvParameterSpec(rsaDecrypt(encryptedIV))
    }
  }

  /**
   * Encrypts [String] using AES/CBC/PKCS5Padding [AES_MODE]. The secret key is stored
   * RSA/ECB/PKCS1Padding [RSA_MODE] encrypted in shared preferences and is reused for further encryptions,
   * see [getSecretKey]. Each encryption takes a fresh random IV, which is written in front of the ciphertext.
   *
   * @param decrypted value to be encrypted
   * @return Encrypted string
   */
  private fun encrypt(decrypted: String): String {
    // Exceptions are not caught here. writeFile catches them and returns false.
    return Cipher.getInstance(AES_MODE).run {
      val iv = getSecureRandomBytes()
      init(
        Cipher.ENCRYPT_MODE,
        getSecretKey(),
        IvParameterSpec(iv)
      )

      val decryptedInput = decrypted.toByteArray(Charsets.UTF_8)
      // Base64.DEFAULT inserts line breaks in long output; decrypt's Base64.decode accepts them.
      IV_PREFIX + Base64.encodeToString(iv + doFinal(decryptedInput), Base64.DEFAULT)
    }
  }

  /**
   * Decrypts [encrypted] string using AES/CBC/PKCS5Padding [AES_MODE] and initializes it with
   * secret key from shared preferences using [readStringFromSharedPreferences], and with the IV
   * written in front of the ciphertext or, for a file cached without one, the IV from shared
   * preferences. If AES' initialization parameters could not be read from [SharedPreferences]
   * using [getSecretKey] and [getSecretIV] these values are either generated or picked from [SharedPreferences].
   * Nullable [SecretKey] and [IvParameterSpec] arguments might lead to follow-up errors.
   *
   * @param encrypted encrypted string, encrypted with [encrypt]
   * @return decrypted string or throws an exception
   */
  private fun decrypt(encrypted: String): String {
    return Cipher.getInstance(AES_MODE).run {
      val ivLength = if (encrypted.startsWith(IV_PREFIX)) 16 else 0
      val data = Base64.decode(encrypted.removePrefix(IV_PREFIX), Base64.DEFAULT)
      init(
        Cipher.DECRYPT_MODE,
        getSecretKey(),
        if (ivLength > 0) IvParameterSpec(data, 0, ivLength) else getSecretIV()
      )
      // Throws if the text is not valid Base64, or if the key or IV differ from those used to
      // encrypt (padding check fails).
      val secretKeyData = doFinal(data, ivLength, data.size - ivLength)
      secretKeyData.toString(Charsets.UTF_8)
    }
  }
}
