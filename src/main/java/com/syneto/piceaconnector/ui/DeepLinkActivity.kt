package com.syneto.piceaconnector.ui

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.syneto.helpermodule.Log
import com.syneto.piceaconnector.ui.main.MainActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Opens a deep link (extra "branch" from a scanned QR code, or the link that started this
 * activity): the deep-link service resolves it into its link data, which MainActivity takes as
 * "branch_data". The launcher shows its connecting state meanwhile; a failure is broadcast as
 * BRANCH_ERROR.
 */
class DeepLinkActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = intent.getStringExtra("branch") ?: intent.dataString
        if (link.isNullOrEmpty()) {
            finish()
            return
        }
        startMainActivity { putExtra("connecting", true) }
        lifecycleScope.launch(NonCancellable) {
            val linkData = withContext(Dispatchers.IO) { resolveLink(link) }
            if (linkData != null) {
                linkData.put("+clicked_branch_link", true)
                linkData.put("~referring_link", link)
                startMainActivity { putExtra("branch_data", linkData.toString()) }
            } else {
                LocalBroadcastManager.getInstance(this@DeepLinkActivity)
                    .sendBroadcast(Intent("com.syneto.piceaconnector.BRANCH_ERROR"))
            }
            finish()
        }
    }

    private fun startMainActivity(extras: Intent.() -> Unit) {
        startActivity(Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            extras()
        })
    }

    /**
     * Returns the link's data, or null when the service can't be reached or doesn't know the link.
     */
    private fun resolveLink(link: String): JSONObject? {
        return try {
            val url = "$deepLinkServiceUrl/v1/url".toHttpUrl().newBuilder().addQueryParameter("url", link).build()
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) JSONObject(response.body!!.string()).optJSONObject("data") else null
            }
        } catch (e: Exception) {
            Log.e(TAG, "resolveLink()", "Link could not be resolved", e)
            null
        }
    }

    companion object {
        private const val TAG = "DeepLinkActivity"

        /** The deep-link service; the setting picea.deeplink.url points it elsewhere. */
        private val deepLinkServiceUrl: String
            get() = System.getProperty("picea.deeplink.url") ?: "https://api2.branch.io"
    }
}
