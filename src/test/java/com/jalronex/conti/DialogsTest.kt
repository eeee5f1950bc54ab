/*
 * Exercises the activity's loading dialog, the bottom dialog base class, keyboard dismissal on an
 * outside touch and the centring of the title bar, all under Robolectric. Each test gets a fresh
 * activity, posts UI work and calls idle to run the main looper before asserting. Touches are made
 * as single ACTION_DOWN events dispatched straight to a view.
 */
package com.jalronex.conti

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.databinding.TitleBinding
import com.jalronex.conti.base.BaseBottomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    /**
     * A minimal concrete subclass that only supplies a layout, reusing the loading dialog layout
     * so the base class can be tested on its own.
     */
    class BottomDialog : BaseBottomDialogFragment<TitleBinding>() {
        override fun onGetLayoutId() = R.layout.loading_dialogfragment
    }

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own created,
     * started and resumed activity.
     */
    private val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Runs the work posted to the main looper, such as fragment transactions and dialog shows,
     * which otherwise stay queued.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Goes through controller.get() rather than activity because after recreate() the controller
     * holds the new activity; null means no fragment has that tag.
     */
    private fun loading() = controller.get().supportFragmentManager.findFragmentByTag("loading_dialog") as LoadingDialogFragment?

    private fun touch(view: View, x: Float, y: Float): Boolean {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are both now and meta state is 0; no ACTION_UP follows, and the
        // result tells whether the view handled the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
    }

    @Test
    fun loadingDialogShowsOnceAndClosesOnlyFromCode() {
        activity.showLoadingDialog()
        idle()
        val fragment = loading()!!
        assertEquals(View.GONE, fragment.binding.titleView.visibility)
        // A second call while the dialog is showing must reuse it: the fragment count stays 1 and
        // the existing binding gets the new title.
        activity.showLoadingDialog(R.string.rlm_loading)
        idle()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        assertEquals(activity.getString(R.string.rlm_loading), fragment.binding.titleView.text.toString())
        val dialog = fragment.dialog!!
        assertFalse(shadowOf(dialog).isCancelable)
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside)
        assertEquals(R.style.DialogAnimStyle, dialog.window!!.attributes.windowAnimations)
        // The dialog is not cancelable, so back is ignored and it keeps showing; only
        // closeLoadingDialog below removes the fragment.
        dialog.onBackPressed()
        idle()
        assertTrue(dialog.isShowing)
        fragment.closeLoadingDialog()
        idle()
        assertFalse(dialog.isShowing)
        assertNull(loading())
    }

    @Test
    fun loadingTitleSurvivesRecreation() {
        activity.showLoadingDialog("Wait")
        idle()
        assertEquals(View.VISIBLE, loading()!!.binding.titleView.visibility)
        // No idle runs between setting the new title and recreating, yet the restored fragment
        // must show it.
        activity.showLoadingDialog("Still working")
        controller.recreate()
        idle()
        assertEquals("Still working", loading()!!.binding.titleView.text.toString())
    }

    @Test
    fun bottomDialogBaseStylesItsWindowAndClosesOnOutsideTouch() {
        val detached = BottomDialog()
        // With no context attached yet, each getter returns its fallback: -1, an empty string, 0f
        // or null.
        assertEquals(-1, detached.getColorResource(R.color.black))
        assertEquals("", detached.getStringResource(R.string.cancel))
        assertEquals(0f, detached.getDimenResource(androidx.appcompat.R.dimen.abc_action_bar_default_height_material), 0f)
        assertNull(detached.getDrawableResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material))

        // setCanCloseOutside returns the fragment itself, so it chains; with false the dialog is
        // not cancelable and a touch near the corner leaves it open.
        val fixed = BottomDialog().setCanCloseOutside(false)
        fixed.show(activity.supportFragmentManager, "fixed")
        idle()
        assertFalse(shadowOf(fixed.dialog).isCancelable)
        touch(fixed.requireView(), 1f, 1f)
        idle()
        assertTrue(fixed.dialog!!.isShowing)

        val bottom = BottomDialog()
        bottom.show(activity.supportFragmentManager, "bottom")
        idle()
        assertEquals(activity.getColor(R.color.black), bottom.getColorResource(R.color.black))
        assertEquals("Cancel", bottom.getStringResource(R.string.cancel))
        assertTrue(bottom.getDimenResource(androidx.appcompat.R.dimen.abc_action_bar_default_height_material) > 0)
        assertNotNull(bottom.getDrawableResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material))
        val window = bottom.dialog!!.window!!
        assertTrue(shadowOf(bottom.dialog).isCancelable)
        assertEquals(R.style.PopWindowAnimStyle, window.attributes.windowAnimations)
        assertEquals(activity.getColor(R.color.black), window.navigationBarColor)
        // A status bar colour of 0 is fully transparent.
        assertEquals(0, window.statusBarColor)
        val root = bottom.requireView() as ViewGroup
        touch(root, 5f, 5f) // on the content
        idle()
        assertTrue(bottom.dialog!!.isShowing)
        // y lies 50 px below the first child's height, so the touch lands outside the content and
        // dismisses the dialog, after which dialog is null.
        touch(root, 5f, root.getChildAt(0).height + 50f)
        idle()
        assertNull(bottom.dialog)
    }

    @Test
    fun touchOutsideTheFocusedEditTextHidesTheKeyboard() {
        val edit = EditText(activity)
        (activity.binding.root as ViewGroup).addView(edit, 0, ViewGroup.LayoutParams(200, 60))
        // Out of touch mode a cleared focus moves to the first focusable view: this one
        (activity.binding.root as ViewGroup).addView(EditText(activity), 0)
        idle()
        edit.requestFocus()
        shadowOf(activity).setCurrentFocus(edit) // the shadow keeps its own current focus
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edit, 0)
        // Window coordinates of the edit's top-left corner; both touches below are offset from it.
        val at = IntArray(2).also { edit.getLocationInWindow(it) }
        // 10 px in from the corner lies inside the 200 x 60 edit, so focus and keyboard stay.
        touch(activity.window.decorView, at[0] + 10f, at[1] + 10f)
        assertTrue(edit.hasFocus())
        assertTrue(shadowOf(imm).isSoftInputVisible)
        // 200 px down is below the 60 px tall edit, so this touch counts as outside it.
        touch(activity.window.decorView, at[0] + 10f, at[1] + 200f)
        idle()
        assertFalse(edit.hasFocus())
        assertFalse(shadowOf(imm).isSoftInputVisible)
    }

    @Test
    fun titleStaysCentredBetweenTheWiderSide() {
        val bar = activity.binding.titleBar
        idle()
        // The first idle lays out the bar; the new 100 px child then makes the right group the
        // wider one, so the layout listener sets both title margins to 100.
        bar.vgRight.addView(View(activity), ViewGroup.LayoutParams(100, 10))
        idle()
        // TitleBar adds its title view first in init, so it is child 0.
        val title = bar.getChildAt(0) as TextView
        val margins = title.layoutParams as FrameLayout.LayoutParams
        assertEquals(100, bar.titleMarginHorizontal)
        assertEquals(100, margins.leftMargin)
        assertEquals(100, margins.rightMargin)
    }
}
