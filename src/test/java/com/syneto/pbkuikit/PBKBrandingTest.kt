/*
 * Tests PBKService's branding under Robolectric with a minimal application whose only service is a
 * general repository built from NetworkModule. The download test serves both branding requests
 * from a LocalServer and points the service at it through a system property, which clearSetting
 * removes after each test. The service first asks for the branding ID and then fetches that
 * branding's configuration. It splits the configuration into named groups that getComponentBrand
 * returns. Two further tests set a colour directly on a text view and size a stretched background
 * image.
 */
package com.syneto.pbkuikit

import android.app.Application
import android.widget.ImageView
import com.syneto.helpermodule.network.LocalServer
import com.syneto.helpermodule.network.Manager.GeneralManager
import com.syneto.helpermodule.network.common.NetworkModule
import com.syneto.helpermodule.network.repository.GeneralRepository
import com.syneto.pbkuikit.components.PBKTextView
import com.syneto.pbkuikit.enums.PBKColor
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's branding: downloaded from the licence service for the product, then parsed into the widgets' groups. */
@RunWith(RobolectricTestRunner::class)
@Config(application = PBKBrandingTest.App::class)
class PBKBrandingTest {
    /** The application's singleton component, as far as NetworkUtils reaches it here: the general repository. */
    class App : Application(), GeneratedComponentManager<Any> {
        /**
         * An anonymous object that is both a GeneratedComponent and a GeneralManager; each call to
         * generalRepository builds a new repository over a new OkHttp client and Retrofit.
         */
        override fun generatedComponent(): Any = object : GeneratedComponent, GeneralManager {
            override fun generalRepository() =
                GeneralRepository(NetworkModule.provideGeneralApi(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient())))
        }
    }

    @After
    fun clearSetting() {
        // Removes the base URL override so a later test is not sent to a server that has already
        // been closed.
        System.clearProperty("picea.base.url")
    }

    @Test
    fun downloadedBrandingIsParsedIntoItsGroups() {
        LocalServer {
            // Any path ending in get_branding gets the branding ID; every other request, here the
            // configuration request, gets the branding groups.
            if (it.path.endsWith("get_branding")) """{"branding_id":"brand-9","pdf_branded":true}"""
            else """{"picea_one_branding":{"colors":{"accent":"#FF0000","fail":"#880000"},
                "status_bar":{"background_color":"#111111","content_color":"#333333"},
                "navigation_bar":{"background_color":"#222222"},"primary_button":{"text_color":"#FFFFFF"}}}"""
        }.use { server ->
            System.setProperty("picea.base.url", server.url.removeSuffix("/"))
            // The base URL property is set first, with its trailing slash removed, so the
            // service's requests reach this local server.
            val pbk = PBKService.getInstance(RuntimeEnvironment.getApplication())
            val done = CountDownLatch(1)

            pbk.downloadBranding("product-1") { done.countDown() }

            // The callback only releases the latch; the branding's content is checked through the
            // service afterwards.
            assertTrue(done.await(20, TimeUnit.SECONDS))
            // Destructuring needs at least two recorded requests, and their order shows the ID was
            // fetched before the configuration.
            val (branding, config) = server.requests
            assertEquals("/license/v2/get_branding" to "target=mobile&product_id=product-1", branding.path to branding.query)
            // The configuration is asked for by the ID returned from the first request, brand-9,
            // so the two calls depend on each other.
            assertEquals("/license/v2/get_branding_conf" to "branding_id=brand-9", config.path to config.query)
            assertEquals("brand-9", pbk.brandingID)
            assertEquals(mapOf("accent" to "#FF0000", "fail" to "#880000"), pbk.getComponentBrand(PBKService.BRANDING_COLOR_GROUP_ID))
            // The expected navigation bar group joins its own background #222222 with
            // content_color #333333, which the served JSON gives only under status_bar.
            assertEquals(mapOf("background_color" to "#222222", "content_color" to "#333333"),
                pbk.getComponentBrand(PBKService.BRANDING_NAVIGATION_BAR_GROUP_ID))
            assertEquals("#FFFFFF", pbk.getComponentBrand(PBKService.BRANDING_PRIMARY_BUTTON_GROUP_ID)["text_color"])
        }
    }

    @Test
    fun anOpaqueArgbBrandColourColoursTheText() {
        val app = RuntimeEnvironment.getApplication()
        // The colour has eight hex digits, alpha first, and a null second argument is passed.
        PBKService.getInstance(app).setBranding(JSONObject("""{"colors":{"accent":"#FF0080B4"}}"""), null)
        val text = PBKTextView(app).apply { brandedColor = PBKColor.ACCENT }
        // 0xFF0080B4 is a Long literal; toInt keeps its bits, giving the opaque ARGB colour with
        // FF alpha that the text must show.
        assertEquals(0xFF0080B4.toInt(), text.currentTextColor)
    }

    @Test
    fun aStretchedBackgroundIsTwiceTheScreenWide() {
        val app = RuntimeEnvironment.getApplication()
        val image = PBKService.getInstance(app).getImageWithScale(ImageView(app), 2, null)
        // With scale 2 the layout width is twice the display width in pixels, for example 640 on a
        // screen 320 pixels wide.
        assertEquals(2 * app.resources.displayMetrics.widthPixels, image.layoutParams.width)
    }
}
