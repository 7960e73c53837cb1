/*
 * Builds a trade-in offer from a JSON response and turns it into typed fields, lists and maps used
 * by the diagnostics, verify and question flows. The secondary constructor makes a private copy of
 * the JSON and sets the status. When the status is OK, it runs the parse steps in a fixed order,
 * and each step reads from or writes to `offerDetails` and the shared collections.
 * `parseFinalOfferDetails` moves the keys of `price_details` up to the top level before the later
 * steps read them, and `parseStopOnFailureTestCases` changes the `Options` that
 * `parseRequiredTests` has already stored. The `price` getter combines the base price, any
 * holdbacks and the selected model when it is read.
 */
package com.syneto.tradeinservice

import android.graphics.Bitmap
import com.syneto.helpermodule.Log
import com.syneto.helpermodule.constants.DiagnosticsConstants
import com.syneto.helpermodule.constants.VerifyConstants
import com.syneto.helpermodule.model.QuestionData
import com.syneto.helpermodule.model.workflowConfig.Options
import com.syneto.helpermodule.utils.Utilities
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * The only way to get an instance is the secondary constructor, which calls this private primary
 * constructor first.
 */
class TradeInOffer private constructor() {

    /**
     * Is price is demo?
     */
    var isDemoPrice = false
        private set

    /**
     * Offer id
     */
    var offerID: UUID? = null
        private set

    /**
     * Base price. Holdbacks are subtracted from it to get the actual price
     */

    private var basePrice = 0.0

    /**
     * Selected matching model
     */
    var selectedModel: MatchingModelInfo? = null

    /**
     * Offer valid until date
     */
    var validUntil: Date? = null
        private set

    /**
     * Vendor ID
     */
    var vendorID: UUID? = null
        private set

    /**
     * Offer type
     */
    var offerType = OfferType.UNKNOWN
        private set

    /**
     * Currency for which price is calculated
     */
    var currency = ""
        private set

    /**
     * Instructions to ship device
     */
    var shippingInstructions = ""
        private set

    /**
     * Terms and conditions of current offer
     */
    var termsAndConditionsURL = ""
        private set

    /**
     * Actual offer status
     */
    var offerStatus = TradeInStatus.UNKNOWN
        private set

    /**
     * Price details
     */
    var priceDetails = JSONObject()
        private set

    /**
     * Full offer details in json format
     */
    var offerDetails = JSONObject()
        private set

    /**
     * List of mandatory test cases
     */
    val requiredTestCases = LinkedHashMap<DiagnosticsConstants.TestCase, Options>()

    /**
     * List of mandatory verify checks
     */
    val requiredVerifyChecks = ArrayList<VerifyConstants.CheckType?>()

    /**
     * Questions map. Key is a question group name.
     */
    val requiredQuestions = HashMap<String, List<QuestionData>>()

    /**
     * List of matching models. Selected model should be picked from this list
     */
    val matchingModels: ArrayList<MatchingModelInfo> = ArrayList<MatchingModelInfo>()

    /**
     * Images map. Possible answer images of custom question
     */
    var imageMap: HashMap<String, Bitmap?> = HashMap<String, Bitmap?>()

    /**
     * Which vendor correlate to a question group
     */
    val correlatedVendorMapping = HashMap<String, String>()

    /**
     * Should tradein be accepted if a device has no value
     */
    var acceptValuelessDevice = false
        private set

    /**
     * Set only from `holdbackDetails`, and only for an offer whose status is OK. A nonzero value
     * takes priority over `holdbackPercentage` in `price`.
     */
    private var holdbackValue = 0.0
    /**
     * A percentage of `basePrice`. It is used only when `holdbackValue` is zero, so 10 on a base
     * of 200 takes off 20.
     */
    private var holdbackPercentage = 0.0

    /**
     * Price of the selected model, or the base price with subtracted holdbacks, not going below zero.
     *
     * @return Trade in price with holdbacks
     */
    val price: Double
        get() {
            // A selected model overrides every holdback. Its own price is returned unchanged.
            selectedModel?.let { selectedModelLet ->
                return selectedModelLet.price
            }

            if (holdbackValue != 0.0) {
                // Example: a base of 200 with a holdback of 50 gives 150, and a holdback of 250 is
                // clamped to 0.
                val price = basePrice - holdbackValue
                return if (price < 0.0) {
                    0.0
                } else {
                    price
                }
            } else if (holdbackPercentage != 0.0) {
                // Example: a base of 200 at 15 percent gives 200 - 0.15 * 200 = 170.
                val price = basePrice - (holdbackPercentage / 100) * basePrice
                return if (price < 0.0) {
                    0.0
                } else {
                    price
                }
            } else {
                // With no selected model and both holdbacks at zero, the base price is returned as
                // parsed.
                return basePrice
            }
        }

    /**
     * Detects if offer has multiple vendors
     *
     * @return boolean value
     */
    private fun hasMultipleVendors(): Boolean {
        // More than one entry in `highest_prices` means more than one vendor, so the constructor
        // stops parsing.
        val highestPrices = offerDetails.optJSONArray("highest_prices")
        return highestPrices != null && highestPrices.length() > 1
    }

    /**
     * Parses offer status from offer details
     */
    private fun parseOfferStatus() {
        // A missing `status` key is passed on as -2.
        offerStatus = TradeInStatus.fromInteger(offerDetails.optInt("status", -2))
    }

    /**
     * Parses available matching models from offer details
     */
    @Throws(JSONException::class)
    private fun parseMatchingModels() {
        offerDetails.optJSONArray("matching_models")?.let { matchingModelsArray ->
            if (matchingModelsArray.length() > 0) {
                // One model either becomes the selection directly or, when confirmation is
                // requested, goes into `matchingModels` for the user to pick. Either way the loop
                // below is skipped.
                if (matchingModelsArray.length() == 1) {
                    // A single matching model is selected directly unless its confirmation is requested
                    val json = matchingModelsArray.getJSONObject(0)

                    // `getString` and `getDouble` throw when a field is missing, and the
                    // constructor rethrows that as `IllegalArgumentException`. `vendor_id` is
                    // optional.
                    val inventoryId = json.getString("inventory_id")
                    val name = json.getString("name")
                    val price = json.getDouble("price")
                    val vendorId = json.optString("vendor_id")

                    val matchingModelInfo = MatchingModelInfo(inventoryId, name, price, vendorId)

                    if (offerDetails.optBoolean("confirm_single_matching_model")) {
                        matchingModels.add(matchingModelInfo)
                    } else {
                        selectedModel = matchingModelInfo
                    }

                    return
                }

                // With two or more models, nothing is selected, so `price` falls back to the
                // holdback calculation until a caller sets `selectedModel`.
                for (i in 0..<matchingModelsArray.length()) {
                    val matchingModel = matchingModelsArray.getJSONObject(i)
                    matchingModels.add(
                        MatchingModelInfo(
                            matchingModel.getString("inventory_id"),
                            matchingModel.getString("name"),
                            matchingModel.getDouble("price"),
                            matchingModel.optString("vendor_id")
                        )
                    )
                }
            }
        }
    }


    /**
     * Extract information from highest offer details object
     */
    @Throws(JSONException::class)
    private fun parseHighestOfferDetails() {
        offerDetails.run {
            // These keys are required for a HIGHEST offer. A missing price or currency throws and
            // the construction fails.
            basePrice = getDouble("price")
            currency = getString("currency_code")
            isDemoPrice = optBoolean("is_demo")
        }
    }

    /**
     * Extract information from final offer details object
     */
    @Throws(Exception::class)
    private fun parseFinalOfferDetails() {
        // The keys of `price_details` are copied up to the top level of `offerDetails`, so the
        // later steps (models, tests, questions, campaigns) can find keys that were nested here.
        offerDetails.optJSONObject("price_details")?.let { priceDetails ->
            offerDetails.remove("price_details")

            val iterator = priceDetails.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                offerDetails.put(key, priceDetails.get(key))
            }
            // Kept as a separate copy made by re-parsing, so later changes to `offerDetails` do
            // not affect it.
            this@TradeInOffer.priceDetails = JSONObject(priceDetails.toString())
            isDemoPrice = priceDetails.optBoolean("is_demo")
            basePrice = priceDetails.optDouble("price", 0.0)
            currency = priceDetails.optString("currency_code")
            val validUntilText = priceDetails.optString("valid_until")
            // Text that does not match the UTC pattern makes `parseDate` throw, and the
            // constructor rethrows that.
            validUntil = parseDate(validUntilText)

            // A malformed `offer_id` makes `UUID.fromString` throw, which ends the construction.
            offerID = UUID.fromString(priceDetails.optString("offer_id"))
            shippingInstructions = priceDetails.optString("shipping_instructions")
            termsAndConditionsURL = priceDetails.optString("terms_and_conditions_url")

            val vendorDetailsObject = priceDetails.optJSONObject("vendor_details")
            if (vendorDetailsObject != null) {
                // The vendor ID is read only when a `vendor_details` object is present; otherwise
                // `vendorID` stays null.
                vendorID = UUID.fromString(vendorDetailsObject.optString("vendor_id"))
            }
        }
    }

    /**
     * Get required test cases from offers details.
     * IDs from 1010 up are verify checks, IDs from 1000 up map to the sales box content test case.
     */
    private fun parseRequiredTests() {
        offerDetails.optJSONArray("tests_required")?.let { testsRequiredArray ->
            for (i in 0..<testsRequiredArray.length()) {
                // An entry can be a plain number or an object with an `id`. Anything else becomes
                // -1, which goes to the last branch.
                val testId =
                    when (val t = testsRequiredArray.opt(i)) {
                        is Int -> {
                            testsRequiredArray.optInt(i, -1)
                        }

                        is JSONObject -> {
                            t.optInt("id", -1)
                        }

                        else -> -1
                    }

                // Example: 1012 adds every check type that `TradeInUtils` returns for it, 1003
                // requires the sales-box test, and 5 is looked up as a diagnostics test case.
                if (testId >= 1010) {
                    TradeInUtils.getVerifyCheckTypes(testId)?.let { listofChecks ->
                        for (c in listofChecks) {
                            requiredVerifyChecks.add(c)
                        }
                    }
                } else if (testId >= 1000) {
                    // Every ID from 1000 to 1009 maps to the same key, so repeated IDs only
                    // replace its default `Options`.
                    requiredTestCases.put(
                        DiagnosticsConstants.TestCase.TC_SALES_BOX_CONTENT,
                        Options()
                    )
                } else {
                    val testCase = DiagnosticsConstants.TestCase.fromInteger(testId)
                    testCase?.let { tc ->
                        val requiredTestObject = testsRequiredArray.optJSONObject(i)
                        // Only object entries can carry `options`. Plain numbers, and entries that
                        // give no result, use a default `Options()`.
                        val options =
                            Utilities.getNullableObject(
                                requiredTestObject?.optJSONObject("options")?.toString() ?: "",
                                Options::class.java
                            )
                                ?: Options()

                        // A test case that appears twice keeps the options of its last occurrence,
                        // but its first position in the map.
                        requiredTestCases.put(tc, options)
                    }
                }
            }
        }
    }

    /**
     * Some tests cases are marked as stoppable. In order to assign it to test cases we need to parse "stop_on_failure" array.
     */
    @Throws(JSONException::class)
    private fun parseStopOnFailureTestCases() {
        offerDetails.optJSONArray("stop_on_failure")?.let { stopOnFailureArray ->
            for (i in 0..<stopOnFailureArray.length()) {
                // Must run after `parseRequiredTests`. IDs with no entry in `requiredTestCases`
                // have no options to flag and are ignored.
                val testIdStopOnFail = stopOnFailureArray.optInt(i, -1)
                if (testIdStopOnFail != -1) {
                    val currentTestCase =
                        DiagnosticsConstants.TestCase.fromInteger(testIdStopOnFail)
                    val options = requiredTestCases[currentTestCase]
                    // This changes the `Options` instance already stored in the map, so no
                    // re-insert is needed.
                    options?.stopOnFailure = true
                }
            }
        }
    }

    /**
     * Get required questions from offers details, grouped by question group name,
     * and map each group to its correlator id.
     */
    @Throws(JSONException::class)
    private fun parseCustomQuestions() {
        // Each element of `questions` is an object whose first key is the group name and whose
        // value is the group's array. Empty objects are skipped by `takeIf`.
        offerDetails.optJSONArray("questions")?.let { questionsArray ->
            for (k in 0..<questionsArray.length()) {

                var correlatorId: String? = null
                var titleForQuestions: String? = null
                val questionObject = questionsArray.optJSONObject(k)

                questionObject
                    ?.takeIf { it.keys().hasNext() }
                    ?.also {
                        val iterator = it.keys()
                        val key = iterator.next()

                        val jsonArray = questionObject.getJSONArray(key)
                        // The first pass takes the first `correlator_id` and stops at the first
                        // title entry, so a `correlator_id` that appears only after the title is
                        // not seen.
                        for (i in 0..<jsonArray.length()) {
                            val questionGroupDetails = jsonArray.getJSONObject(i)
                            if (correlatorId == null && questionGroupDetails.has("correlator_id")) {
                                correlatorId = questionGroupDetails.optString("correlator_id")
                            }

                            if (questionGroupDetails.has("title_for_questions")) {
                                titleForQuestions = QuestionData.parseValue(
                                    questionGroupDetails.optString("title_for_questions"),
                                    null
                                )
                                break
                            }
                        }

                        val requiredDetailsList: MutableList<QuestionData> =
                            ArrayList()


                        // The second pass builds questions from every entry except title entries,
                        // and each question gets the group title and the offer's shared
                        // `imageMap`.
                        for (i in 0..<jsonArray.length()) {
                            val questionObject = jsonArray.getJSONObject(i)
                            if (!questionObject.has("title_for_questions")) {
                                try {
                                    val question =
                                        QuestionData(questionObject, titleForQuestions, imageMap = imageMap)
                                    requiredDetailsList.add(question)
                                } catch (e: IllegalArgumentException) {
                                    e.printStackTrace()
                                    Log.e("Error: $e")
                                }
                            }
                        }

                        //Map the correlator id to the group
                        correlatorId?.let { correlator ->
                            correlatedVendorMapping[key] = correlator
                        }

                        // A repeated group name replaces the earlier list.
                        requiredQuestions.put(key, requiredDetailsList)
                    }
            }
        }
    }


    /**
     * Gets campaign data from offer details.
     *
     * @param campaignId If campaignId is null - return null
     * @return Campaign object or null if requested campaign is not available
     */
    @Throws(JSONException::class)
    fun getCampaignData(campaignId: String?): JSONObject? {
        // A null ID never matches, so the search is skipped.
        if (campaignId == null) {
            return null
        }

        offerDetails.optJSONArray("campaigns")?.let { campaignsArray ->
            for (i in 0..<campaignsArray.length()) {
                val currentCampaign = campaignsArray.get(i)
                val campaign = if (currentCampaign is JSONObject) currentCampaign else null
                // `==` compares a stored value with the string, so only a `campaign_id` stored as
                // a JSON string can match. Entries that are not objects are skipped.
                if (campaign?.opt("campaign_id") == campaignId) {
                    return campaign
                }
            }
        }
        return null
    }

    /**
     * Gets matching model by inventoryID which correlate to products.
     *
     * @param inventoryId inventory id to search
     * @return requested Matching Model or null
     */
    fun getMatchingModel(inventoryId: String): MatchingModelInfo? {
        // A linear search that returns the first model with an equal inventory ID, or null.
        for (modelInfo in matchingModels) {
            if (modelInfo.inventoryID == inventoryId) {
                return modelInfo
            }
        }
        return null
    }

    enum class OfferType {
        UNKNOWN,
        HIGHEST,
        FINAL
    }

    @Throws(IllegalArgumentException::class)
    constructor(
        offerType: OfferType, offerDetails: JSONObject,
        holdbackDetails: JSONObject?
    ) : this() {
        // Prints the whole incoming JSON, indented by two spaces, to standard output.
        println("Offer details JSON ${offerDetails.toString(2)}")
        this.offerType = offerType
        try {
            // Re-parsing makes a copy, so removing and merging `price_details` later does not
            // change the caller's object.
            this.offerDetails = JSONObject(offerDetails.toString())

            parseOfferStatus()

            // This check comes before the status check, so a multi-vendor response gets the error
            // status whatever status it reported, and nothing else is parsed.
            if (hasMultipleVendors()) {
                offerStatus = TradeInStatus.MULTIPLE_VENDORS_ERROR
                return
            }

            // For any status other than OK, only `offerType` and `offerStatus` are set, and
            // prices, tests, questions and holdbacks keep their defaults.
            if (offerStatus == TradeInStatus.OK) {

                if (offerType == OfferType.HIGHEST)
                    parseHighestOfferDetails()
                else if (offerType == OfferType.FINAL)
                    parseFinalOfferDetails()

                acceptValuelessDevice = this.offerDetails.optBoolean("accept_valueless_devices")

                // The order matters: the FINAL step merges keys first, and stop-on-failure flags
                // need the test map already filled.
                parseMatchingModels()

                parseRequiredTests()

                parseStopOnFailureTestCases()

                parseCustomQuestions()

                holdbackDetails?.apply {
                    this@TradeInOffer.holdbackValue = optDouble("holdback_value", 0.0)
                    this@TradeInOffer.holdbackPercentage = optDouble("holdback_percentage", 0.0)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "constructor", "Error: $e")
            // Every parse failure reaches the caller as `IllegalArgumentException`, with the
            // original exception as its cause.
            throw IllegalArgumentException(e)
        }
    }

    data class MatchingModelInfo(
        val inventoryID: String,
        val name: String,
        val price: Double,
        val vendorID: String
    )

    companion object {
        private const val TAG = "TradeInOffer"

        @Throws(ParseException::class)
        private fun parseDate(date: String): Date? {
            // The 'Z' is a literal, so the next line is what makes the text be read as UTC.
            // Without it, the device's default zone would be used.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            format.timeZone = TimeZone.getTimeZone("UTC")
            return format.parse(date)
        }
    }
}
