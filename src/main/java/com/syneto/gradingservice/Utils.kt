package com.syneto.gradingservice

import com.syneto.gradingservice.model.GradingResults
import org.json.JSONArray

object Utils {

    /**
     * Reads the grading API's result entries ({"result_type": .., "result": ..}) into the items
     * the result lists show; entries that are not objects are skipped, and a null array gives none.
     */
    @JvmStatic
    fun getGradingResults(results: JSONArray?): ArrayList<GradingResults> {
        val gradingResults = ArrayList<GradingResults>()
        if (results == null) return gradingResults

        for (i in 0 until results.length()) {
            val result = results.optJSONObject(i) ?: continue
            // optInt returns 0 when a key is missing or not a number. An entry without "result"
            // therefore reads as 0, which the adapter shows as no crack.
            gradingResults.add(GradingResults(result.optInt("result_type"), result.optInt("result")))
        }
        return gradingResults
    }
}
