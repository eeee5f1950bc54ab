/*
 * Provides a data-binding base for activities. onCreate inflates the layout from onGetLayoutId
 * into binding, and dispatchTouchEvent hides the soft keyboard when a press lands outside the
 * focused EditText. At most one LoadingDialogFragment is kept in a field: repeated show calls
 * retitle the open dialog, and close dismisses it and forgets it. Title-bar clicks arrive through
 * TitleBarListener, and the left area finishes the activity.
 */
package com.jalronex.conti.base

import android.content.Context
import android.os.Bundle
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.jalronex.conti.LoadingDialogFragment
import titlebar.TitleBarListener

abstract class BaseActivity<B : ViewDataBinding> : AppCompatActivity(), TitleBarListener {
    /**
     * Set in onCreate; reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B

    /**
     * Non-null only from the time showLoadingDialog opens a dialog until closeLoadingDialog
     * dismisses it.
     */
    private var loadingDialogFragment: LoadingDialogFragment? = null

    /**
     * Becomes true once onSaveInstanceState has run; nothing in this class sets it back to false.
     */
    var isSavedInstanceDone = false


    /**
     * 是否应该隐藏键盘，应该在确保touch事件传递是的正确的
     * @param view 触摸事件作用的View
     * @param event 触摸事件
     */
    private fun isShouldHideKeyboard(view: View?, event: MotionEvent): Boolean {
        // Only a focused EditText can trigger hiding. A null or other view yields false, which is
        // what lets dispatchTouchEvent use v!! afterwards.
        return if (view is EditText) {
            val l = intArrayOf(0, 0)
            view.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + view.height
            val right = left + view.width
            // The edges are exclusive, so a press exactly on the border counts as outside and
            // hides the keyboard.
            !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        } else false
    }

    /**
     * 隐藏键盘
     * @param token View.getWindowToken()
     */
    private fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(
                token,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    open fun hideKeyBoardEvent() {
        // do nothing
    }

    open fun onSetBarColor() {
        // do nothing
    }

    override fun onLeftAreaClick() {
        finish()
    }

    override fun onCenterAreaClick() {
        // do nothing
    }

    override fun onRightAreaClick() {
        // do nothing
    }

    abstract fun onGetLayoutId(): Int

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN, so each gesture hides the keyboard at most once, before the
        // event reaches any view.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (isShouldHideKeyboard(v, ev)) {
                v!!.clearFocus()
                hideKeyboard(v.windowToken)
                hideKeyBoardEvent()
            }
        }
        // 分发过程中出现异常时直接返回 false
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before binding is set, so overrides must not touch
        // binding.
        onSetBarColor()
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, onGetLayoutId())
    }

    /**
     * 显示加载动画
     */
    fun showLoadingDialog() {
        showLoadingDialog("")
    }

    /**
     * 关闭加载动画
     */
    fun closeLoadingDialog() {
        try {
            if (loadingDialogFragment != null) {
                loadingDialogFragment?.dismissAllowingStateLoss()
                loadingDialogFragment = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示加载动画
     */
    fun showLoadingDialog(@StringRes id: Int) {
        showLoadingDialog(getString(id))
    }

    /**
     * 显示加载动画
     */
    fun showLoadingDialog(title: String) {
        // A second call while a dialog is open only changes its title; it does not stack another
        // dialog.
        if (loadingDialogFragment != null) {
            loadingDialogFragment?.setTitle(title)
            return
        }
        val bundle = Bundle()
        bundle.putString("key_title", title)
        val fragment = LoadingDialogFragment()
        fragment.arguments = bundle
        loadingDialogFragment = fragment
        fragment.show(supportFragmentManager, "loading_dialog")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        isSavedInstanceDone = true
    }

}
