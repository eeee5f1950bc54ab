/*
 * Handles navigation events for the activity's WebView. It logs page starts and finishes, keeps
 * http(s) links inside the WebView and hands other schemes to the system. It cancels pages with
 * certificate errors and reports load errors to the activity. It also clears back history around
 * the activity's blank page, using the needClearHistory and lastPageBlankUrl fields.
 */
package app.ui.suppliers

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalronex.conti.WebViewActivity
import logging.Logger

class WebViewClientHandler(private val activity: WebViewActivity) : WebViewClient() {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        val logger = Logger.instance
        val log = "onPageStarted:$url"
        if (logger.enabled) {
            logger.print(log, 'd')
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val logger = Logger.instance
        val log = "shouldOverrideUrlLoading:$url"
        if (logger.enabled) {
            logger.print(log, 'i')
        }
        // The prefix matches both http and https, and returning false lets the WebView load them
        // itself.
        if (url.startsWith("http")) {
            return false
        }
        // Other schemes, such as tel: or mailto:, are stopped and offered to an app through
        // ACTION_VIEW. If no app can open one, the exception is only printed.
        view.stopLoading()
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Cancelling stops any page whose certificate check fails.
        handler.cancel()
    }

    /**
     * 6.0以上执行
     */
    override fun onReceivedError(
        view: WebView, request: WebResourceRequest, error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        val logger = Logger.instance
        val log = "onReceivedError：${error.errorCode},${error.description}"
        if (logger.enabled) {
            logger.print(log, 'e')
        }
        activity.checkWebviewError(error.description.toString())
    }

    /**
     * This older overload defers only to super, so its errors are neither logged nor passed to
     * checkWebviewError.
     */
    override fun onReceivedError(
        view: WebView, errorCode: Int, description: String, failingUrl: String
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onPageFinished(webView: WebView, url: String) {
        val logger = Logger.instance
        val log = "onPageFinished:$url"
        if (logger.enabled) {
            logger.print(log, 'd')
        }
        if (!webView.settings.loadsImagesAutomatically) {
            webView.settings.loadsImagesAutomatically = true
        }

        val isBlankUrl = (activity.BLANKURL == url)
        // History is cleared when the activity asks for it, or when a real page finishes right
        // after the blank page. For example, blank followed by an https page gives isBlankUrl
        // false and lastPageBlankUrl true, so the history is cleared.
        if (activity.needClearHistory || (!isBlankUrl && activity.lastPageBlankUrl)) {
            activity.needClearHistory = false
            webView.clearHistory()
        }
        activity.lastPageBlankUrl = isBlankUrl
    }
}
