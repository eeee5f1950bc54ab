/*
 * Unit-tests small helpers under Robolectric with inputs built in place and exact expected
 * results. The tests cover bitmap saving, sizing and budgeted decoding, then argument and index
 * checks with their messages, formatting, rethrowing and stream reading. They also cover small
 * value classes, two lazy holders, native library loading and the data-binding classes. The
 * expected strings fix the helpers' message formats, so a change to a message breaks these tests.
 */
package com.jalronex.conti

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import app.nativeload.NativeLibraryLoader
import app.ui.databinding.ContentBindingImpl
import app.ui.databinding.TitleBindingImpl
import app.ui.databinding.WebViewBindingImpl
import app.util.Preconditions
import com.core.titlebar.TitleBar
import com.jalronex.conti.util.BitmapUtil
import fileref.FileHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBitmapFactory
import ui.loading.LoadingViewBinding
import util.Failure
import util.Pair
import util.SynchronizedLazy
import util.UnsynchronizedLazy
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A fresh temporary directory per test instance, holding the files the bitmap test writes.
     */
    private val dir = Files.createTempDirectory("bitmaps").toFile()

    @Test
    fun bitmapsAreSavedByExtensionAndDecodedUnderABudget() {
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        // ARGB_8888 stores 4 bytes per pixel: 400 * 400 * 4 = 640,000.
        assertEquals(640000, BitmapUtil.getSizeInBytes(bitmap))
        // The folders a/b do not exist yet, so saveBitmap must create them; the upper-case .PNG
        // still selects PNG.
        val png = File(dir, "a/b/photo.PNG")
        assertTrue(BitmapUtil.saveBitmap(bitmap, png.path))
        // The first two bytes must match the start of the PNG signature, and below the start of a
        // JPEG, so the format follows the extension.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), png.readBytes().copyOf(2))
        val jpg = File(dir, "photo.jpg")
        assertTrue(BitmapUtil.saveBitmap(bitmap, jpg.path))
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), jpg.readBytes().copyOf(2))
        // An empty path and a path whose parent is a regular file both report false rather than
        // throwing.
        assertFalse(BitmapUtil.saveBitmap(bitmap, ""))
        assertFalse(BitmapUtil.saveBitmap(bitmap, File(jpg, "under-a-file.png").path))

        // At 200 x 200 the decoded image takes 200 * 200 * 4 = 160,000 bytes, within the 200,000
        // budget that the full 640,000 exceeds.
        val decoded = BitmapUtil.compress(png.path, 200000)!!
        assertEquals(200, decoded.width)
        assertTrue(BitmapUtil.getSizeInBytes(decoded) <= 200000)
        // A missing file yields null rather than an exception.
        assertNull(BitmapUtil.compress(File(dir, "missing.png").path, 200000))
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a device decodes no text file
        assertNull(BitmapUtil.compress(File(dir, "notes.txt").apply { writeText("not an image") }.path, 200000))
    }

    @Test
    fun checksThrowWithTheirMessages() {
        assertThrows(IllegalArgumentException::class.java) { Preconditions.checkArgument(false) }
        assertEquals("bad", assertThrows(IllegalArgumentException::class.java) { Preconditions.checkArgumentWithMessage("bad", false) }.message)
        assertEquals("bad 7", assertThrows(IllegalArgumentException::class.java) { Preconditions.checkArgumentFormatted(false, "bad %s", 7) }.message)
        assertEquals("index (5) must be less than size (3)", assertThrows(IndexOutOfBoundsException::class.java) { Preconditions.checkElementIndex(5, 3) }.message)
        // With both values negative the index check reports first; with a valid index and size -1
        // the size check reports, as the next line shows.
        assertEquals("index (-1) must not be negative", assertThrows(IndexOutOfBoundsException::class.java) { Preconditions.checkElementIndex(-1, -1) }.message)
        assertEquals("negative size: -1", assertThrows(IllegalArgumentException::class.java) { Preconditions.checkElementIndex(1, -1) }.message)
        Preconditions.checkElementIndex(2, 3)
        // A null reference with a null message throws with the message text null.
        assertEquals("null", assertThrows(NullPointerException::class.java) { Preconditions.checkNotNull(null, null) }.message)
        assertThrows(IllegalStateException::class.java) { Preconditions.checkState(false) }
        assertTrue(Preconditions.equal(null, null))
        assertFalse(Preconditions.equal("a", null))
    }

    @Test
    fun formatPropagateAndReadFully() {
        // A placeholder without an argument stays as written; one argument fills only the first
        // %s.
        assertEquals("1 %s", Preconditions.format("%s %s", 1))
        // Surplus arguments are appended in square brackets after the filled template.
        assertEquals("a 1 [2, 3]", Preconditions.format("a %s", 1, 2, 3))
        val error = AssertionError()
        // Errors and runtime exceptions are rethrown as the same object, while a checked exception
        // is wrapped in a RuntimeException whose cause it is.
        assertSame(error, assertThrows(AssertionError::class.java) { Preconditions.propagate(error) })
        val runtime = IllegalStateException()
        assertSame(runtime, assertThrows(IllegalStateException::class.java) { Preconditions.propagate(runtime) })
        val checked = IOException()
        assertSame(checked, assertThrows(RuntimeException::class.java) { Preconditions.propagate(checked) }.cause)

        val buffer = ByteArray(8)
        // When the stream ends early, the count read so far is returned: 3 of the 5 asked for.
        assertEquals(3, Preconditions.readFully(ByteArrayInputStream(byteArrayOf(1, 2, 3)), buffer, 5))
        assertEquals(2, Preconditions.readFully(ByteArrayInputStream(byteArrayOf(4, 5, 6)), buffer, 2))
        // Only the first two slots were overwritten; the 3 from the previous read stays in slot 2.
        assertArrayEquals(byteArrayOf(4, 5, 3), buffer.copyOf(3))
        assertThrows(IndexOutOfBoundsException::class.java) { Preconditions.readFully(ByteArrayInputStream(buffer), buffer, -1) }

        val helper = Preconditions.toStringHelper(Pair(1, 2))
        helper.addInt("a", 1)
        helper.addHolder(intArrayOf(1, 2), null)
        helper.addHolder(null, "n")
        // The name is the simple class name; an unnamed entry prints only its value, an int array
        // prints its elements and a null value prints null.
        assertEquals("Pair{a=1, [1, 2], n=null}", helper.toString())
    }

    @Test
    fun smallValuesAndLazies() {
        assertEquals("(1, b)", Pair(1, "b").toString())
        val cause = Exception("x")
        assertEquals(Failure(cause), Failure(cause))
        // Equality follows the cause's equals, which for Exception is identity, so a new exception
        // with the same message differs.
        assertNotEquals(Failure(cause), Failure(Exception("x")))
        assertEquals("Failure(java.lang.Exception: x)", Failure(cause).toString())
        assertEquals(FileHolder(File("/a")), FileHolder(File("/a")))
        // A FileHolder equals another holder of an equal File and shares that File's hash code,
        // but it does not equal the bare File.
        assertEquals(File("/a").hashCode(), FileHolder(File("/a")).hashCode())
        assertNotEquals(FileHolder(File("/a")), File("/a"))

        for (make in listOf<(() -> Int) -> util.Lazy<Int>>({ SynchronizedLazy(it) }, { UnsynchronizedLazy(it) })) {
            var calls = 0
            // The first computation throws; the exception reaches the caller and leaves the value
            // uninitialized, so the next call computes again and caches 42, two calls in all.
            val lazy = make { if (++calls == 1) throw IllegalStateException() else 42 }
            assertEquals("Lazy value not initialized yet.", lazy.toString())
            assertThrows(IllegalStateException::class.java) { lazy.getValue() }
            assertEquals(42, lazy.getValue())
            assertEquals(42, lazy.getValue())
            assertEquals(2, calls)
            assertEquals("42", lazy.toString())
        }
    }

    @Test
    fun nativeLibrariesFallBackToTheSystemLoaderOffAndroid() {
        // Under the test runtime a resolvable name gives true, while an unknown name throws
        // UnsatisfiedLinkError instead of returning false.
        assertTrue(NativeLibraryLoader().loadLibrary("attach"))
        assertThrows(UnsatisfiedLinkError::class.java) { NativeLibraryLoader().loadLibrary("no-such-library") }
    }

    @Test
    fun bindingsHoldTheirLayoutsViews() {
        val inflater = LayoutInflater.from(context)
        val web = DataBindingUtil.inflate<WebViewBindingImpl>(inflater, R.layout.webview_activity, null, false)
        // Each binding field must be the same view instance that findViewById returns from the
        // inflated root; in the loading dialog layout the id titleBar belongs to a TextView.
        assertSame(web.root.findViewById<TitleBar>(R.id.titleBar), web.titleBar)
        assertSame(web.root.findViewById<View>(R.id.prgLoader), web.progressBar)
        assertSame(web.root.findViewById<View>(R.id.webView), web.webView)
        val title = DataBindingUtil.inflate<TitleBindingImpl>(inflater, R.layout.loading_dialogfragment, null, false)
        assertSame(title.root.findViewById<TextView>(R.id.titleBar), title.titleView)
        val content = DataBindingUtil.inflate<ContentBindingImpl>(inflater, R.layout.common_holder_single_selected_item, null, false)
        // A binding starts with no pending work; invalidateAll marks it dirty, executeBindings
        // clears it, and variable id 9 is still accepted.
        fun flags(binding: ViewDataBinding, execute: () -> Unit) {
            assertFalse(binding.hasPendingBindings())
            binding.invalidateAll()
            assertTrue(binding.hasPendingBindings())
            execute()
            assertFalse(binding.hasPendingBindings())
            assertTrue(binding.setVariable(9, null))
        }
        flags(web) { web.executeBindings() }
        flags(title) { title.executeBindings() }
        flags(content) { content.executeBindings() }
    }

    @Test
    fun loadingBindingShowsProgressAndTheLoadingText() {
        val progress = ProgressBar(context).apply { visibility = View.GONE }
        // The root, progress bar and text view are plain views created here rather than inflated
        // from a layout.
        val binding = LoadingViewBinding(null, TextView(context), progress, TextView(context))
        // Variable id 2 is refused and leaves nothing pending, while id 1 is accepted and marks
        // the binding dirty.
        assertFalse(binding.setVariable(2, null))
        assertFalse(binding.hasPendingBindings())
        assertTrue(binding.setVariable(1, null))
        assertTrue(binding.hasPendingBindings())
        binding.executeBindings()
        assertFalse(binding.hasPendingBindings())
        assertEquals(View.VISIBLE, progress.visibility)
        // The expected text is the string resource with the raw id passed here.
        assertEquals(context.getString(2131689663), binding.textView.text.toString())
        // Field 0 accepts change ids 0 and 2 but not 1, and field 1 refuses id 0; the two accepted
        // changes leave dirtyFlags at 3, bits 0 and 1.
        assertTrue(binding.onFieldChange(0, null, 0))
        assertTrue(binding.onFieldChange(0, null, 2))
        assertFalse(binding.onFieldChange(0, null, 1))
        assertFalse(binding.onFieldChange(1, null, 0))
        assertEquals(3L, binding.dirtyFlags)
    }
}
