/*
 * Drives the WebView's file chooser under Robolectric. A test moves from the page's request
 * through the image picker dialog and the permission answers to the gallery, camera or document
 * activity started for a result, and finally to the URIs handed back. Helpers fake each outside
 * step, since the test runtime answers neither permission requests nor started activities. The
 * tests expect every path to end with exactly one value given to the page's callback, an array of
 * URIs or null.
 */
package com.jalronex.conti

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.activity.result.ActivityResult
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.ui.suppliers.StaticValueSupplier
import app.ui.suppliers.WebViewActivitySupplier
import app.ui.suppliers.WebViewResultCallback
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PickerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    private val shadow = shadowOf(activity)
    /**
     * Every value the page's callback receives, in order; null stands for no selection.
     */
    private val received = mutableListOf<Array<Uri>?>()
    private val uri = Uri.parse("content://media/external/1")

    private fun choose(type: String) {
        // Fake chooser parameters: open mode, one accepted MIME type and no capture; only the type
        // varies between calls.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(type)
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        // The client must return true to take over the callback; the idle below lets any dialog
        // commit and show.
        assertTrue(shadowOf(activity.binding.webView).webChromeClient.onShowFileChooser(
            activity.binding.webView, ValueCallback { received.add(it) }, params))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun dialog() = activity.supportFragmentManager.findFragmentByTag("ImagePickerDialog") as DialogFragment?

    private fun click(id: Int) {
        dialog()!!.requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answerPermission(granted: Boolean) {
        // The last request is fed back to the activity with a single result, which fits these
        // one-permission requests.
        val request = shadow.lastRequestedPermission
        val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    /**
     * Registers an app for the capture intent; without it the activity finds no camera and shows
     * the "No camera app found" toast instead.
     */
    private fun addCameraApp() = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })

    private fun reply(code: Int, data: Intent?) {
        // nextStartedActivityForResult removes the started intent from the queue, unlike the peek
        // used for inspection, so each reply answers one launch.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, code, data)
    }

    @Test
    fun choosePhotoOpensTheGalleryAndHandsOnThePick() {
        choose("image/*")
        click(R.id.btnChoosePhoto)
        // The gallery path asks for READ_MEDIA_IMAGES first, and the pick intent starts only once
        // it is granted.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadow.lastRequestedPermission.requestedPermissions.single())
        answerPermission(true)
        val pick = shadow.peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals("image/*", pick.type)
        reply(Activity.RESULT_OK, Intent().setData(uri))
        // The picked URI reaches the page as a one-element array, and the dialog has been
        // dismissed.
        assertArrayEquals(arrayOf(uri), received.single())
        assertNull(dialog())
    }

    @Test
    fun takePhotoOpensTheCameraWritingToTheAppsFileProvider() {
        // FileProvider caches its roots statically, and each test has a new external files dir
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        addCameraApp()
        choose("image/png")
        click(R.id.btnTakePhoto)
        assertEquals(Manifest.permission.CAMERA, shadow.lastRequestedPermission.requestedPermissions.single())
        answerPermission(true)
        val capture = shadow.peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output URI's authority equals the package name, that of the app's FileProvider.
        assertEquals(app.packageName, output.authority)
        reply(Activity.RESULT_OK, null)
        // The camera returns no data, so the callback gets the output URI that the capture intent
        // carried.
        assertArrayEquals(arrayOf(output), received.single())
    }

    @Test
    fun refusalsCancelsAndEmptyResultsHandOnNullOnce() {
        // Order matters: grants made through the shadow persist into later cases, so the seventh
        // case reaches the gallery without a request, and the third runs before any camera app is
        // added.
        val cases = listOf<Pair<() -> Unit, String?>>(
            { click(R.id.btnChoosePhoto); answerPermission(false) } to "Storage permission required to access gallery",
            { click(R.id.btnTakePhoto); answerPermission(false) } to "Camera permission required to take photos",
            { click(R.id.btnTakePhoto); answerPermission(true) } to "No camera app found",
            { click(R.id.btnCancel) } to null,
            { dialog()!!.dialog!!.cancel() } to null,
            { shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES); click(R.id.btnChoosePhoto); reply(Activity.RESULT_CANCELED, null) } to "Selection cancelled",
            { click(R.id.btnChoosePhoto); reply(Activity.RESULT_OK, Intent()) } to "No image selected",
            { addCameraApp(); shadowOf(app).grantPermissions(Manifest.permission.CAMERA); click(R.id.btnTakePhoto); reply(Activity.RESULT_CANCELED, null) } to "Photo capture cancelled",
        )
        for ((action, toast) in cases) {
            // Toasts and received values are cleared first, so a null toast expectation checks
            // that no toast appeared in that case.
            ShadowToast.reset()
            received.clear()
            choose("image/*")
            action()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            assertEquals(1, received.size)
            assertNull(received[0])
        }
    }

    @Test
    fun otherTypesOpenTheVideoPicker() {
        choose("video/mp4")
        val open = shadow.peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.action)
        assertEquals("video/*", open.type)
        reply(Activity.RESULT_OK, Intent().setData(uri))
        choose("*/*")
        reply(Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf(uri), received[0])
        assertNull(received[1])
        assertEquals(2, received.size)
    }

    @Test
    fun resultCallbacksAndSuppliersReachTheHandlersTheyName() {
        val toasts = listOf("Selection cancelled", "Photo capture cancelled", null)
        // Each selector is told apart by the toast its cancel handler shows; selector 2 shows
        // none.
        for (selector in 0..2) {
            ShadowToast.reset()
            choose("image/*")
            WebViewResultCallback(activity, selector).onActivityResult(ActivityResult(Activity.RESULT_CANCELED, null))
            assertEquals(toasts[selector], ShadowToast.getTextOfLatestToast())
        }
        // The camera's own result URI when no output file was given
        choose("image/*")
        WebViewResultCallback(activity, 1).onActivityResult(ActivityResult(Activity.RESULT_OK, Intent().setData(uri)))
        assertArrayEquals(arrayOf(uri), received.last())

        // Selector 0 returns the activity itself, 1 and 2 request the camera and gallery
        // permissions, and 7 hands null to the pending chooser callback.
        assertSame(activity, WebViewActivitySupplier(activity, 0).invoke())
        WebViewActivitySupplier(activity, 1).invoke()
        assertEquals(Manifest.permission.CAMERA, shadow.lastRequestedPermission.requestedPermissions.single())
        WebViewActivitySupplier(activity, 2).invoke()
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadow.lastRequestedPermission.requestedPermissions.single())
        received.clear()
        choose("image/*")
        WebViewActivitySupplier(activity, 7).invoke()
        assertNull(received.single())
        // StaticValueSupplier gives a Handler for 0 and a Gson instance for 1.
        assertTrue(StaticValueSupplier(0).invoke() is Handler)
        assertTrue(StaticValueSupplier(1).invoke() is Gson)
    }
}
