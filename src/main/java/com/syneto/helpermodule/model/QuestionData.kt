/*
 * Turns one question's JSON object into a question with an id, a type, text, an image URL and
 * description, a list of supported platforms and its answers, and rethrows any parse failure as
 * IllegalArgumentException. Text fields may be plain strings or arrays of locale entries. The
 * companion resolves an array by taking the requested language first, then the device language,
 * then the entry flagged default, and that default entry must exist. When an image map is passed,
 * the question image is downloaded on a background thread and stored in the map under its URL.
 * After construction, callers change selections through setAnswer and then ask resolved,
 * shouldStop and isSupportedPlatform.
 */
package com.syneto.helpermodule.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.gson.JsonArray
import com.syneto.helpermodule.Log

import java.net.URL
import java.util.Locale

import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A null language never equals an entry's locale, so localized fields fall back to the device
 * language and then to the default entry.
 */
class QuestionData (json: JSONObject, vendorTitle: String?, language: String? = null, imageMap: HashMap<String, Bitmap?>? = null) {

    val id: String
    val type: CustomQuestionType
    val question: String
    val supportedPlatforms: ArrayList<String>
    /**
     * Kept in the same order as the JSON answers array.
     */
    private val answers = ArrayList<Answer>()
    /**
     * Stays empty when the question is a plain string without description or img_url keys, because
     * optString returns an empty string for a missing key.
     */
    var questionDesc = ""
    var questionImageUrl = ""

    /**
     * Changed only in init, and only when a non-null title is passed.
     */
    var vendorTitle = ""
        private set

    init {
        try {
            id = json.getString(ID)
            // parseLocalizedValue throws JSONException for anything that is neither a string nor
            // an array; the catch below turns it into IllegalArgumentException.
            question = parseLocalizedValue(json.get(QUESTION), language)
            // A plain-string question reads its image fields from top-level keys, while an array
            // question reads them from the entry chosen by the same locale rules.
            if (json.get(QUESTION) is String) {
                questionDesc = json.optString(IMAGE_DESC)
                questionImageUrl = json.optString(IMAGE_URL)
            } else if (json.get(QUESTION) is JSONArray) {
                questionDesc =
                    getLocalizedValue(json.get(QUESTION) as JSONArray, language, IMAGE_DESC)
                questionImageUrl =
                    getLocalizedValue(json.get(QUESTION) as JSONArray, language, IMAGE_URL)
            }
            // The map is filled asynchronously, so the URL key may be absent right after
            // construction; an empty URL starts no download.
            imageMap?.let { putImageDrawable(questionImageUrl, it) }
            supportedPlatforms = parseSupportedPlatforms(json)

            // The raw type value is compared with the enum strings, so "radiobutton" gives
            // RADIO_BUTTON; any other value throws and is wrapped below.
            type = when (json.get(TYPE)) {
                CustomQuestionType.CHECKBOX.value -> CustomQuestionType.CHECKBOX
                CustomQuestionType.RADIO_BUTTON.value -> CustomQuestionType.RADIO_BUTTON
                else -> throw IllegalArgumentException("Invalid type: ${json.get(TYPE)}")
            }

            // A missing answers array makes construction fail, while a missing answer id becomes
            // an empty string through optString.
            val answersJson = json.getJSONArray(ANSWERS)
            for (i in 0 until answersJson.length()) {
                val answerJson = answersJson.getJSONObject(i)
                answers.add(
                    Answer(
                        id = answerJson.optString(ID),
                        value = parseLocalizedValue(answerJson.get(VALUE), language),
                        stop = answerJson.optBoolean(STOP),
                        image_bit = if(answerJson.get(VALUE) is String) answerJson.optString(IMAGE_URL) else parseLocalizedValue(answerJson.get(VALUE), language, IMAGE_URL),
                        image_desc = if(answerJson.get(VALUE) is String) answerJson.optString(IMAGE_DESC) else parseLocalizedValue(answerJson.get(VALUE), language, IMAGE_DESC),
                    )
                )
            }

            if (vendorTitle != null) {
                this.vendorTitle = vendorTitle
            }
        } catch (e: Exception) {
            Log.e(TAG, "init()", "Exception: $e")
            // The original exception is logged first and then kept as the cause.
            throw IllegalArgumentException(e)
        }
    }


    /**
     * Fills imageMap[url] with the decoded bitmap, or with null when the server answers 400 or
     * above. Exceptions thrown inside the thread are caught and logged there, while the surrounding
     * try only covers starting the thread.
     */
    private fun putImageDrawable(url: String, imageMap: HashMap<String, Bitmap?>) {
        if (url.isEmpty()) {
            return
        }

        try {
            Thread(Runnable {
                try {
                    val urlConn = URL(url).openConnection()
                    // Only HTTPS connections are fetched; a URL with any other scheme leaves the
                    // map untouched.
                    if (urlConn is HttpsURLConnection) {
                        urlConn.connectTimeout = 15000
                        urlConn.connect()

                        if (urlConn.responseCode >= 400) {
                            // Writes lock on the map object itself, so code that reads the map
                            // should lock on the same object.
                            synchronized(imageMap) { imageMap[url] = null }
                            return@Runnable
                        }
                        val input = urlConn.inputStream
                        // decodeStream returns null when the body is not a decodable image, so a
                        // successful response can still store null.
                        val bmp = BitmapFactory.decodeStream(input)
                        synchronized(imageMap) { imageMap[url] = bmp }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }).start()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getAnswers(): ArrayList<Answer> {
        // A new list is returned, but it holds the same Answer objects, so changing selected on
        // them changes this question.
        return ArrayList(answers)
    }

    // Sets the answer state for checkboxes and radiobuttons
    fun setAnswer(id: String, selected: Boolean) {
        // loop thru and find answer to set check state
        for (answer in answers) {
            // An unknown id changes nothing, and break means only the first answer with a matching
            // id is updated.
            if (answer.id == id) {
                if (type == CustomQuestionType.RADIO_BUTTON) {
                    // deselect all first because radio button
                    if (selected) {
                        answers.forEach {
                            it.selected = false
                        }
                    }
                }
                answer.selected = selected
                break
            }
        }
    }

    fun resolved(): Boolean {
        when (type) {
            CustomQuestionType.CHECKBOX -> {
                // For checkboxes, any number of selections is valid (can be all unselected)
                return true
            }
            CustomQuestionType.RADIO_BUTTON -> {
                // For radio buttons, at least one selection is required
                for (answer in answers) {
                    if (answer.selected) {
                        return true
                    }
                }
                return false
            }
        }
    }

    /**
     * Checks both types alike: true as soon as any selected answer is marked stop.
     */
    fun shouldStop(): Boolean {
        for (answer in answers) {
            if (answer.stop && answer.selected) {
                return true
            }
        }
        return false
    }

    fun isSupportedPlatform(): Boolean {
        // The match is exact, so a missing or empty platforms list gives false.
        return supportedPlatforms.contains("android")
    }

    companion object {
        // region Constants
        const val TAG = "QuestionData"

        /**
         * These keys are shared by the org.json and Gson parsing paths.
         */
        const val ID = "id"

        const val TYPE = "type"
        const val QUESTION = "question"
        const val IMAGE_URL = "img_url"
        const val IMAGE_DESC = "description"
        const val ANSWERS = "answers"
        const val VALUE = "value"
        const val STOP = "stop"
        const val DEFAULT = "default"
        const val LOCALE = "locale"
        const val PLATFORMS = "platforms"

        // endregion

        private fun parseSupportedPlatforms(json: JSONObject): ArrayList<String> {
            val rc = ArrayList<String>()
            // A missing platforms key gives an empty list.
            val array = json.optJSONArray(PLATFORMS)
            if (array != null) {
                array.let {
                    for (i in 0 until it.length()) {
                        val platform = it.optString(i)
                        if (platform != null) {
                            rc.add(platform)
                        }
                    }
                }
            }
            return rc
        }

        /**
         * Returns null instead of throwing when the data is neither a string nor an array, or when
         * an array has no default entry; other exceptions still propagate.
         */
        fun parseValue(data: Any?, language: String?): String? {
            var value: String? = null

            try {
                value = parseLocalizedValue(data, language)
            } catch (e: JSONException) {
                //no-op
            }

            return value
        }

        /**
         * Works on Gson arrays; null data gives null, but a missing default entry still throws
         * JSONException.
         */
        fun parseArrayValue(data: JsonArray?, language: String?, key: String = VALUE): String? {
            var result: String? = null
            data?.let {
                result = getLocalizedValue(it, language, key)
            }
            return result
        }

        @Throws(JSONException::class)
        private fun parseLocalizedValue(data: Any?, language: String?, key: String = VALUE): String {
            data?.let {
                if (it is String) {
                    return it
                } else if (it is JSONArray) {
                    return getLocalizedValue(it, language, key)
                }
            }
            throw JSONException("Value is not string or array")
        }

        /**
         * Example: with entries {en, default, "Hi"} and {de, "Hallo"}, language "de" gives
         * "Hallo", and language null on a German device also gives "Hallo". Otherwise the result
         * is "Hi". The default flag is tested first, so a default entry never counts as a language
         * match, and a later entry with the same locale overwrites an earlier one.
         */
        private fun getLocalizedValue(json: JsonArray, language: String?, key: String): String {
            val deviceLanguage = getDeviceLanguage()
            var defaultValue: String? = null
            var deviceLanguageValue: String? = null
            var languageValue: String? = null
            val iterator = json.iterator()
            while (iterator.hasNext()) {
                val jsonElement = iterator.next()
                val item = jsonElement.asJsonObject
                val value = item.get(key).asString ?: ""
                val locale = item.get(LOCALE).asString ?: ""
                val isDefault = item.get(DEFAULT).asBoolean
                if (isDefault) {
                    defaultValue = value
                } else if (locale == language) {
                    languageValue = value
                } else if (locale == deviceLanguage) {
                    deviceLanguageValue = value
                }
            }

            // A missing default entry throws even when a language entry matched.
            if (defaultValue == null) {
                throw JSONException("Default value is missing")
            }

            var rc: String? = null
            if (languageValue != null) {
                rc = languageValue
            } else if (deviceLanguageValue != null) {
                rc = deviceLanguageValue
            } else  {
                rc = defaultValue
            }
            return rc!!
        }

        /**
         * Mirrors the Gson version for org.json arrays: entries that are not objects are skipped,
         * and missing keys read as an empty string and false.
         */
        private fun getLocalizedValue(json: JSONArray, language: String?, key: String): String {
            val deviceLanguage = getDeviceLanguage()
            var defaultValue: String? = null
            var deviceLanguageValue: String? = null
            var languageValue: String? = null
            for (i in 0 until json.length()) {
                json.optJSONObject(i)?.let {
                    val value = it.optString(key)
                    val locale = it.optString(LOCALE)
                    val isDefault = it.optBoolean(DEFAULT)

                    if (isDefault) {
                        defaultValue = value
                    } else if (locale == language) {
                        languageValue = value
                    } else if (locale == deviceLanguage) {
                        deviceLanguageValue = value
                    }
                }
            }

            if (defaultValue == null) {
                throw JSONException("Default value is missing")
            }

            var rc: String? = null
            if (languageValue != null) {
                rc = languageValue
            } else if (deviceLanguageValue != null) {
                rc = deviceLanguageValue
            } else  {
                rc = defaultValue
            }

            return rc!!
        }

        /**
         * Adds a region to some languages to match the locale codes in the data. For example, pt
         * with country BR gives "pt-br", pt elsewhere gives "pt-pt", nl with BE gives "nl-be" and
         * sv gives "sv-se"; other languages stay bare, such as "de".
         */
        private fun getDeviceLanguage(): String {
            var language: String? = Locale.getDefault().language

            if (language != null) {
                language = when (language) {
                    "cs" -> language + "-cz"
                    "nb" -> language + "-no"
                    "nl" -> {
                        if (Locale.getDefault().country.equals("be", ignoreCase = true)) {
                            language + "-be"
                        } else
                            language
                    }
                    "pl" -> language + "-pl"
                    "pt" -> {
                        if (Locale.getDefault().country.equals("br", ignoreCase = true)) {
                            language + "-br"
                        } else
                            language + "-pt"
                    }
                    "ru" -> language + "-ru"
                    "sk" -> language + "-sk"
                    "sv" -> language + "-se"
                    "tr" -> language + "-tr"
                    else -> language
                }
            }

            // Lowercasing with Locale.ENGLISH keeps the result independent of the device's own
            // case rules.
            return language!!.lowercase(Locale.ENGLISH)
        }
    }

    /**
     * selected is declared in the body, so it is left out of equals, hashCode and copy.
     */
    data class Answer(
        val id: String,
        val value: String,
        val stop: Boolean,
        val image_bit: String = "",
        val image_desc: String = "",
    ) {
        var selected: Boolean = false
    }

    /**
     * value holds the exact string expected in the JSON type field.
     */
    public enum class CustomQuestionType(val value: String) {
        CHECKBOX("checkbox"),
        RADIO_BUTTON("radiobutton")
    }
}
