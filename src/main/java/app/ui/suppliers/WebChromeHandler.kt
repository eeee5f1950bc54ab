/*
 * Bridges WebView chrome events to the activity. It shows full-screen custom views (such as video)
 * as a window overlay and removes them again, drives the progress bar and title bar, and sends
 * file-chooser requests to an image dialog or a video picker. Custom-view state lives in the
 * activity's customView and customViewCallback fields. onShowCustomView sets them and
 * onHideCustomView clears them, so the two calls must come in pairs.
 */
package app.ui.suppliers

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.jalronex.conti.WebViewActivity
import logging.Logger

class WebChromeHandler(private val activity: WebViewActivity) : WebChromeClient() {

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one custom view can show at a time, so a second request is refused at once by
        // reporting it as already hidden.
        if (activity.customView != null) {
            callback.onCustomViewHidden()
            return
        }
        activity.customView = view
        activity.customView!!.visibility = View.VISIBLE
        activity.customViewCallback = callback
        activity.window.windowManager.addView(activity.customView, WindowManager.LayoutParams())
        // Sensor orientation lets full-screen video rotate, and onHideCustomView restores portrait
        // afterwards.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    override fun onHideCustomView() {
        if (activity.customView == null) {
            return
        }
        activity.customView!!.visibility = View.GONE
        activity.window.windowManager.removeView(activity.customView)
        activity.customView = null
        try {
            activity.customViewCallback!!.onCustomViewHidden()
        } catch (e: Exception) {
        }
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        val logger = Logger.instance
        val log = "url:${view.url}, progress:$newProgress"
        if (logger.enabled) {
            logger.print(log, 'd')
        }
        // Progress 100 hides the bar instead of filling it; any lower progress shows it again.
        if (newProgress == 100) {
            activity.binding.progressBar.visibility = View.GONE
        } else {
            activity.binding.progressBar.visibility = View.VISIBLE
            activity.binding.progressBar.progress = newProgress
        }
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        activity.binding.titleBar.title = title
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        // 获取到mimeType类型,eg: image/* image/png，"*/*"等
        val mimeTypeArray= fileChooserParams.acceptTypes
        for (mimeType in mimeTypeArray) {
            val logger = Logger.instance
            val log = "FileChooserParams mimeType:$mimeType"
            if (logger.enabled) {
                logger.print(log, 'i')
            }
        }
        val mimeType = mimeTypeArray.first()
        if(mimeType!=null){
            activity.filePathCallback = filePathCallback
            if (mimeType.startsWith("image")) {
                //判断如果是照片
                activity.showImagePickerDialog()
            }else{
                //选择视频
                val galleryintent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                galleryintent.type = "video/*"
                galleryintent.addCategory(Intent.CATEGORY_OPENABLE)
                activity.videoPickerLauncher.launch(galleryintent)
            }
        }
        // Returning true tells WebView that the app has taken the request and will answer through
        // filePathCallback.
        return true
    }
}
