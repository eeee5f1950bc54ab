/*
 * Hosts a WebView that loads a fixed remote start page, exposes a JavaScript bridge and answers
 * the page's file-chooser requests with images from the camera or the gallery. filePathCallback
 * holds the pending chooser answer. showImagePickerDialog wires three dialog actions to companion
 * helpers. Those helpers check or request runtime permissions, start an activity-result launcher,
 * then pass the chosen Uri array or null to that callback and clear it. A main-looper handler
 * schedules a delayed reload of the start page after a network-denied error. Lifecycle overrides
 * pause, resume, save and restore the WebView along with the activity.
 */
package com.jalronex.conti

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import bridge.JsBridge
import com.google.gson.Gson
import com.jalronex.conti.base.BaseActivity
import app.ui.databinding.WebViewBinding
import dialog.BottomDialogFragment
import logging.Logger
import app.ui.suppliers.WebChromeHandler
import app.ui.suppliers.WebViewClientHandler
import statusbar.StatusBarHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebViewActivity : BaseActivity<WebViewBinding>() {
    /**
     * Pending answer to a page file-chooser request. The result, denial and cancel handlers below
     * pass it a Uri array or null and then set it to null, so the same callback is not answered
     * twice.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content Uri of the file the camera app is asked to write into. It is null when no output
     * file could be set, and onCameraResult then falls back to the Uri in the returned intent.
     */
    private var cameraImageUri: Uri? = null
    /**
     * Bound to the main looper so loadUrlRun runs on the UI thread, where WebView calls must be
     * made. It is created on first use.
     */
    private val handler:Handler by lazy { createHandler() }

    var lastPageBlankUrl = false
    var needClearHistory = false
    private val gson by lazy { createGson() }
    
    val BLANKURL = "about:blank";

    /**
     * Only error text containing ERR_NETWORK_ACCESS_DENIED has an effect; null or empty text is
     * ignored. Example: "net::ERR_NETWORK_ACCESS_DENIED" blanks the page, raises needClearHistory,
     * shows a toast and schedules the start page to load again 5000 ms later.
     */
    fun checkWebviewError(errorInfo: String?) {

        if (!TextUtils.isEmpty(errorInfo)) {
           if(errorInfo!!.contains("ERR_NETWORK_ACCESS_DENIED")) {

               needClearHistory = true;
               binding.webView.loadUrl(BLANKURL)
               Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show()
               // Removing the pending run first keeps one reload queued at most, so repeated
               // errors push the retry back instead of stacking several reloads.
               handler.removeCallbacks(loadUrlRun)
               handler.postDelayed(loadUrlRun,5000)

           }
        }
    }
    /**
     * Holders for a custom view and the CustomViewCallback that WebChromeClient supplies when a
     * page asks to show custom content.
     */
    var customView: View? =null
   var customViewCallback:WebChromeClient.CustomViewCallback?=null

    /**
     * Must run before the first loadUrl so that the settings, both clients and the bridge apply to
     * the start page.
     */
    private fun initWebView() {
        val webSettings = binding.webView.settings
        webSettings.apply {
            useWideViewPort = true
            loadWithOverviewMode = true
            setJavaScriptEnabled(true)
            domStorageEnabled=true
            // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadsImagesAutomatically = true
            // Blocks http subresources on an https page.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // This is a static setting, so it turns off remote debugging for every WebView in the
        // process.
        WebView.setWebContentsDebuggingEnabled(false)

        binding.webView.webChromeClient = WebChromeHandler(this)
        binding.webView.webViewClient = WebViewClientHandler(this)



            // Exposes a JsBridge instance to page scripts under the global name android.
            binding.webView.addJavascriptInterface(JsBridge(), "android")
    }

    /**
     * Kept in a field so the same Runnable instance can be removed from the handler by
     * checkWebviewError and onPause.
     */
    private val  loadUrlRun : Runnable =   Runnable{loadUrl()}

    /**
     * Loads the fixed start page. It runs on a fresh create and from the delayed retry.
     */
    private fun loadUrl() {
        binding.webView.loadUrl("https://webapp.example/app/" +
                "home.html")
    }

    private fun checkMediaPermission() {
    }
    override fun onSetBarColor() {
        StatusBarHelper.setStatusBar(
            this.window,
            R.color.main_color, true,
            R.color.main_color, true
        )
    }

    override fun onGetLayoutId() = R.layout.webview_activity

    /**
     * Results from this launcher go to onVideoResult. Registering in a field initialiser makes the
     * call happen before the activity starts, as registerForActivityResult requires.
     */
    val videoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onVideoResult(this, result) }
    /**
     * Asks for the media permission that matches the API level: SDK 33 (TIRAMISU) and above ask
     * for READ_MEDIA_IMAGES, SDK 32 and below ask for READ_EXTERNAL_STORAGE. The answer arrives in
     * onRequestPermissionsResult under GALLERY_PERMISSION_REQUEST_CODE.
     */
    private fun requestGalleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.READ_MEDIA_IMAGES),
                GALLERY_PERMISSION_REQUEST_CODE
            )
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE),
                GALLERY_PERMISSION_REQUEST_CODE
            )
        }}
    /**
     * Inside apply, this is the fragment, so the helpers are passed this@WebViewActivity to reach
     * the activity.
     */
    fun showImagePickerDialog() {
         BottomDialogFragment().apply { firstAction = { onGalleryChosen(this@WebViewActivity) }
                secondAction = { onCameraChosen(this@WebViewActivity) }
                thirdAction = { cancelFilePicker(this@WebViewActivity) }
                }.show(supportFragmentManager,"ImagePickerDialog")
    }
    /**
     * Prefers to have the camera write into a temporary JPEG in the app's external Pictures
     * directory. If that file or its Uri cannot be made, it launches again without EXTRA_OUTPUT
     * and relies on the intent data returned. When no camera app resolves, or the outer launch
     * throws, the pending chooser gets null.
     */
    private fun startCamera() {
        try {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
                try {
                    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
                    val imageFileName = "JPEG_${timeStamp}_"
                    val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
                    // getUriForFile throws unless a FileProvider with this authority (the package
                    // name) is declared and covers the directory. Such a throw sends control to
                    // the fallback below.
                    cameraImageUri = FileProvider.getUriForFile(this, packageName, imageFile)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
                    // The grant flags let the camera app write to and read the content Uri it was
                    // given.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    cameraLauncher.launch(takePictureIntent)
                } catch (e: Exception) {
                    val log = "Failed to specify output file, trying system default: ${e.message}"
                    if (Logger.instance.enabled) {
                        Logger.instance.print(log, 'e')
                    }
                    cameraImageUri = null // Ensure it's null or use default behavior
                    takePictureIntent.removeExtra(MediaStore.EXTRA_OUTPUT)
                    cameraLauncher.launch(takePictureIntent)
                }
            } else {
                Toast.makeText(this, "No camera app found", Toast.LENGTH_SHORT).show()
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            val log = "Failed to start camera: ${ex.message}"
            if (Logger.instance.enabled) {
                Logger.instance.print(log, 'e')
            }
            Toast.makeText(this, "Failed to start camera: ${ex.message}", Toast.LENGTH_LONG).show()
            filePathCallback?.onReceiveValue(null)
            filePathCallback = null
        }
    }
    /**
     * Opens the system image picker; its result goes to onImagePickerResult.
     */
    private fun startGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"
        imagePickerLauncher.launch(galleryIntent)
    }
    /**
     * Checks the same API-dependent permission that requestGalleryPermission asks for, so the two
     * stay in step.
     */
    private fun checkGalleryPermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_MEDIA_IMAGES
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            return ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    private val imagePickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onImagePickerResult(this, result) }
    /**
     * Results go to onCameraResult, which reads the cameraImageUri set in startCamera.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onCameraResult(this, result) }
    /**
     * super is not called, so back steps through WebView history first and exits the process only
     * at the first page.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            System.exit(0)
        }
    }

    /**
     * Portrait clears FLAG_FULLSCREEN and forces the status bar to show; landscape does the
     * reverse and hides it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                window?.let {
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    it.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                window?.let {
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title bar listener reuses the back logic.
        binding.titleBar.setListener { imageView ->
            onBackPressed()
        }
        initWebView()
        // With a saved state, the WebView history comes back in onRestoreInstanceState, so the
        // start page loads only on a fresh start.
        if (savedInstanceState == null) {
            loadUrl()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, including any queued reload.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Drops a queued reload so it does not fire while the activity is in the background.
        handler.removeCallbacks(loadUrlRun)
        try {
            binding.webView.onPause()
        } catch (e: Exception) {
        }
    }

    /**
     * Routes permission answers back into the gallery or camera flow. grantResults can be empty
     * when the request is interrupted; that counts as a denial and answers the chooser with null.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            GALLERY_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startGallery()
                } else {
                    Toast.makeText(this, "Storage permission required to access gallery", Toast.LENGTH_SHORT).show()
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
            CAMERA_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera()
                } else {
                    Toast.makeText(this, "Camera permission required to take photos", Toast.LENGTH_SHORT).show()
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        }
      }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Pairs with saveState in onSaveInstanceState to bring back the WebView's back-forward
        // list.
        binding.webView.restoreState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        try {
            binding.webView.onResume()
        } catch (e: Exception) {
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.webView.saveState(outState)
    }

    /**
     * Resolves to this activity itself through resolveAct.
     */
    private val act: WebViewActivity by lazy { resolveAct(this) }
    /**
     * Helpers here take the activity as act. A companion object shares the class's private scope,
     * so they can reach private members such as startGallery and cameraImageUri.
     */
    companion object {
        const val KEY_IMAGE_DATAS = "key_image_datas"
        /**
         * Request codes that tell the two permission answers apart in onRequestPermissionsResult.
         */
        private const val CAMERA_PERMISSION_REQUEST_CODE = 1001
        private const val GALLERY_PERMISSION_REQUEST_CODE = 1002
        @JvmStatic
        fun resolveAct(act: WebViewActivity) = act

        @JvmStatic
        fun createHandler() = Handler(Looper.getMainLooper())
        @JvmStatic
        fun createGson() = Gson()
        
        /**
         * Goes straight to the gallery when permission is already held. Otherwise the picker opens
         * later from onRequestPermissionsResult, and only if the user grants it.
         */
        @JvmStatic
        fun onGalleryChosen(act: WebViewActivity) {
            if (act.checkGalleryPermission()) {
                act.startGallery()
            } else {
                act.requestGalleryPermission()
            }
        }

        @JvmStatic
        fun onCameraChosen(act: WebViewActivity) {
            if (ContextCompat.checkSelfPermission(
                    act,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    act,
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_PERMISSION_REQUEST_CODE
                )
            } else {
                act.startCamera()
            }
        }

        @JvmStatic
        fun onImagePickerResult(act: WebViewActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.data?.data != null) {
                    act.filePathCallback?.onReceiveValue(arrayOf(result.data?.data!!))
                    act.filePathCallback = null
                } else {
                    Toast.makeText(act, "No image selected", Toast.LENGTH_SHORT).show()
                    act.filePathCallback?.onReceiveValue(null)
                    act.filePathCallback = null
                }
            } else {
                Toast.makeText(act, "Selection cancelled", Toast.LENGTH_SHORT).show()
                act.filePathCallback?.onReceiveValue(null)
                act.filePathCallback = null
            }
        }

        @JvmStatic
        fun onCameraResult(act: WebViewActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                if (act.cameraImageUri != null) {
                    act.filePathCallback?.onReceiveValue(arrayOf(act.cameraImageUri!!))
                    act.filePathCallback = null // Consume the callback
                } else {
                    val photoUri = result.data?.data
                    if (photoUri != null) {
                        act.filePathCallback?.onReceiveValue(arrayOf(photoUri))
                        act.filePathCallback = null // Consume the callback
                    } else {
                        Toast.makeText(act, "Photo capture failed, no image obtained", Toast.LENGTH_SHORT).show()
                        act.filePathCallback?.onReceiveValue(null)
                        act.filePathCallback = null // Consume the callback
                    }
                }
            } else {
                Toast.makeText(act, "Photo capture cancelled", Toast.LENGTH_SHORT).show()
                act.filePathCallback?.onReceiveValue(null)
                act.filePathCallback = null // Consume the callback
            }
        }

        @JvmStatic
        fun onVideoResult(act: WebViewActivity, result: ActivityResult) {
            if (result.resultCode == RESULT_OK &&  result.data?.data != null) {
                act.filePathCallback?.onReceiveValue(arrayOf(result.data?.data!!))

            } else {
                act.filePathCallback?.onReceiveValue(null)
            }
            act.filePathCallback = null
        }

        @JvmStatic
        fun cancelFilePicker(act: WebViewActivity) {
            act.filePathCallback?.onReceiveValue(null)
            act.filePathCallback = null
        }

    }

}
