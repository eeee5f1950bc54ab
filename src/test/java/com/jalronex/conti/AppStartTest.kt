/*
 * Boots the application under Robolectric and checks the state it reaches. First come the image
 * pipeline settings fixed at application start, then the launcher activity's WebView settings,
 * clients, script object, loaded page and bar colour. The last steps only print the loaded URL,
 * the title and the view tree below the content root, as a record of what the screen holds.
 */
package com.jalronex.conti

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import app.ui.suppliers.WebChromeHandler
import app.ui.suppliers.WebViewClientHandler
import com.facebook.imagepipeline.core.ImagePipelineConfigInterface
import com.facebook.imagepipeline.core.ImagePipelineFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Starts the app as Android does and prints what the screen holds (the README's start command). */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun startsTheWebAppFromTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(MyApplication.app === app)
        // Reads the factory's mConfig field by reflection to inspect the configuration built
        // during application start.
        val config = ReflectionHelpers.getField<ImagePipelineConfigInterface>(ImagePipelineFactory.getInstance(), "mConfig")
        assertEquals("com/image/frescoage/fresco", config.mainDiskCacheConfig.baseDirectoryName)
        // 256 * 1024 * 1024 = 268,435,456 bytes, a 256 MiB disk cache limit.
        assertEquals(256L * 1024 * 1024, config.mainDiskCacheConfig.defaultSizeLimit)
        assertEquals(app.cacheDir, config.mainDiskCacheConfig.baseDirectoryPathSupplier.get())

        // Resolves the activity that the manifest marks as the launcher; the !! fails the test if
        // none is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() drives the activity through create, start and resume, as a real launch would.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, launch).setup().get()
        val webView = activity.binding.webView
        val shadow = shadowOf(webView)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.settings.cacheMode)
        assertTrue(shadow.webChromeClient is WebChromeHandler)
        assertTrue(shadow.webViewClient is WebViewClientHandler)
        // An object must be exposed to page scripts under the name android.
        assertNotNull(shadow.getJavascriptInterface("android"))
        assertEquals("https://webapp.example/app/home.html", shadow.lastLoadedUrl)
        assertEquals(activity.getColor(R.color.main_color), activity.window.statusBarColor)
        assertEquals(View.VISIBLE, activity.binding.titleBar.visibility)
        assertFalse(activity.binding.progressBar.isIndeterminate)

        println("Loaded: ${shadow.lastLoadedUrl}")
        println("Title bar: \"${activity.binding.titleBar.title}\" with back icon")
        printViews(activity.window.decorView.findViewById(android.R.id.content), "")
    }

    /**
     * Prints the tree depth first, two more spaces of indent per level; a view without a positive
     * id shows '-' instead of a resource entry name.
     */
    private fun printViews(view: View, indent: String) {
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else "-"
        println("$indent${view.javaClass.simpleName} #$id ${view.width}x${view.height}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
