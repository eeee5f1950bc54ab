/*
 * Drives WebViewActivity under Robolectric by calling the WebChromeClient and WebViewClient it
 * installs on its WebView directly, then checking views, window flags, toasts and started intents.
 * JUnit builds a new instance for each test, so each test gets a fresh activity whose setup has
 * already loaded home. Delayed work is checked by advancing the main looper's clock with idle.
 * Recreation is checked by saving state into a Bundle and creating a second activity from it.
 */
package com.jalronex.conti

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WebViewScreenTest {
    private val home = "https://webapp.example/app/home.html"
    /**
     * setup() takes the activity through create, start, postCreate, resume and visible before any
     * test body runs.
     */
    private val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
    private val activity = controller.get()
    private val webView: WebView = activity.binding.webView
    /**
     * The shadow returns the clients that the activity set, so tests call the same callbacks
     * WebView would.
     */
    private val chrome: WebChromeClient = shadowOf(webView).webChromeClient
    private val client: WebViewClient = shadowOf(webView).webViewClient

    private fun receiveError(description: String) {
        // WebResourceRequest is an interface, so a dynamic proxy stands in for it: boolean methods
        // such as isForMainFrame answer false and every other method, getUrl included, answers
        // null.
        val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
            if (m.returnType == Boolean::class.javaPrimitiveType) false else null
        } as WebResourceRequest
        // Both error tests use ERROR_CONNECT, so only the description separates the access-denied
        // branch from the others.
        client.onReceivedError(webView, request, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = description
        })
    }

    /**
     * Runs every main-looper task that falls due within ms of fake time.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun progressFollowsEachLoadAndTitleShows() {
        val bar = activity.binding.progressBar
        // Below 100 the bar shows and tracks the value; 100 hides it; a later 10 shows it again
        // for the next load.
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
        chrome.onProgressChanged(webView, 10)
        assertEquals(View.VISIBLE, bar.visibility)
        chrome.onReceivedTitle(webView, "Home")
        assertEquals("Home", activity.binding.titleBar.title.toString())
    }

    @Test
    fun webLinksStayOtherSchemesGoToViewIntent() {
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://webapp.example/a"))
        // A non-web scheme returns true and starts an ACTION_VIEW intent carrying the URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("tel:123", started.dataString)
        // No app takes the scheme: still handled, nothing started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // checkActivities(true) makes an unresolvable intent throw, so a true result here means
        // the failed start did not escape the callback.
        assertTrue(client.shouldOverrideUrlLoading(webView, "weird:x"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun sslErrorsCancel() {
        var cancelled = false
        val handler = object : SslErrorHandler() {
            override fun cancel() { cancelled = true }
            // Throwing from proceed fails the test if the activity ever accepts the bad
            // certificate.
            override fun proceed() = throw AssertionError("proceeded")
        }
        client.onReceivedSslError(webView, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?))
        assertTrue(cancelled)
    }

    @Test
    fun accessDeniedShowsBlankThenRetriesHomeOnce() {
        receiveError("net::ERR_NETWORK_ACCESS_DENIED")
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.net_error), ShadowToast.getTextOfLatestToast())
        // Finishing the blank page is what triggers clearHistory.
        client.onPageFinished(webView, "about:blank")
        assertTrue(shadowOf(webView).wasClearHistoryCalled())
        idle(3000)
        receiveError("net::ERR_NETWORK_ACCESS_DENIED")
        // Trace: the errors come at 0 and 3000 ms; at 7900 the page is still blank, so nothing
        // scheduled from the first error ran; at 8100 home loads, so the retry fires 4900 to 5100
        // ms after the latest error.
        idle(4900) // the first retry was replaced by the second
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        idle(200)
        assertEquals(home, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun otherErrorsDoNothingAndPauseDropsTheRetry() {
        receiveError("net::ERR_NAME_NOT_RESOLVED")
        // A name-not-resolved error leaves home as the last load and shows no toast.
        assertEquals(home, shadowOf(webView).lastLoadedUrl)
        assertNull(ShadowToast.getLatestToast())
        receiveError("net::ERR_NETWORK_ACCESS_DENIED")
        controller.pause()
        // 6000 ms is past the retry delay, yet the page stays blank, so pausing dropped the
        // pending retry.
        idle(6000)
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInTheWebView() {
        shadowOf(webView).setCanGoBack(true)
        activity.binding.titleBar.vgLeft.getChildAt(0).performClick()
        activity.onBackPressed()
        // The title bar's first left child and the system back each call goBack once, giving two.
        assertEquals(2, shadowOf(webView).goBackInvocations)
    }

    @Test
    fun customViewShowsOnceAndHides() {
        var firstHidden = false
        var secondHidden = false
        val video = View(activity)
        chrome.onShowCustomView(video) { firstHidden = true }
        chrome.onShowCustomView(View(activity)) { secondHidden = true }
        idle(0)
        // While a custom view is showing, a second request gets its callback at once and its view
        // is not kept.
        assertTrue(secondHidden)
        assertFalse(firstHidden)
        assertTrue(video.isAttachedToWindow)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        chrome.onHideCustomView()
        idle(0)
        assertTrue(firstHidden)
        assertFalse(video.isAttachedToWindow)
        // Hiding calls the first callback, detaches its view and returns the orientation from
        // sensor to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun orientationSwitchesFullscreenFlags() {
        val landscape = Configuration(activity.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        controller.configurationChange(landscape)
        // A lambda, so each assertion rereads the window's current flags.
        val flags = { activity.window.attributes.flags }
        assertTrue(flags() and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertTrue(flags() and WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN == 0)
        controller.configurationChange(Configuration(landscape).apply { orientation = Configuration.ORIENTATION_PORTRAIT })
        assertTrue(flags() and WindowManager.LayoutParams.FLAG_FULLSCREEN == 0)
        assertTrue(flags() and WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN != 0)
    }

    @Test
    fun recreationRestoresHistoryWithoutLoadingHomeAgain() {
        val page = "https://webapp.example/app/page2.html"
        shadowOf(webView).pushEntryToHistory(page)
        val state = Bundle()
        controller.saveInstanceState(state)
        val second = Robolectric.buildActivity(WebViewActivity::class.java).create(state)
        // A null last URL shows that creating from saved state skips the home load.
        assertNull(shadowOf(second.get().binding.webView).lastLoadedUrl)
        second.start().restoreInstanceState(state)
        // The back-forward list comes back during restoreInstanceState, leaving page2 as the
        // current item.
        assertEquals(page, second.get().binding.webView.copyBackForwardList().currentItem!!.url)
    }
}
