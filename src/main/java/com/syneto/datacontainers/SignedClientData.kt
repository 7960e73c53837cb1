package com.syneto.datacontainers

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Adds signature-parameter's value calculated from SHA256 hash of [key], [clientID] and [data] to the class
 * to be used as parameters in OSD request.
 * Ensure that values are encoded properly.
 *
 * @param clientID in hexadecimal form
 * @param key Secret key string used for signing
 * @param data Base64 String encoded data, ensure that the data is encoded properly.
 *
 * @property clientID Value will be provided in OSD request as parameter clientID
 * @property signature Signature parameter to be given in OSD request, provided SHA256 hash.
 * @property data Base64 encoded data
 */
class SignedClientData(val clientID: String, key: String, val data: String) {
  /**
   * Key, clientID and data are joined in that order with no separator, and the hash is computed
   * once at construction. Changing the order changes the signature.
   */
  val signature = sha256("$key$clientID$data")

  companion object Utils {

    /**
     * Converts byte array into its hexadecimal form.
     *
     * @param bytes Input to convert into hexadecimal form.
     * @return [String] containing hexadecimal form of the input data.
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String {
      // The capacity of 64 is 32 SHA-256 bytes at two hex characters each.
      val buffer = StringBuilder(64)
      // %02x prints a negative Byte as its unsigned value, so -1 becomes "ff" and every byte
      // yields exactly two lowercase characters.
      for (byte in bytes) buffer.append(String.format("%02x", byte))
      return buffer.toString()
    }

    /**
     * Generates SHA256 hash from [data].
     *
     * @param data String to be hashed
     * @return [String] containing SHA256 hash, or an empty string if SHA-256 is unavailable.
     */
    @JvmStatic
    fun sha256(data: String): String {
      try {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-256")
        digest.update(data.toByteArray(Charsets.UTF_8))
        return bytesToHex(digest.digest())
      } catch (err: NoSuchAlgorithmException) {
        // Falls through to the empty result
      }
      // An empty result means the signature is an empty string rather than an exception.
      return ""
    }
  }
}
