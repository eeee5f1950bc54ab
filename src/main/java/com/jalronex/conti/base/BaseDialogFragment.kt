/*
 * Provides a data-binding base for dialog fragments. onCreate applies a no-title style,
 * onCreateView inflates onGetLayoutId into binding, and onStart applies the cancel flags, status
 * bar and window animation through overridable hooks. When canCloseOutside is set, a touch on the
 * root view dismisses the dialog. The first child swallows clicks so that touches on the content
 * do not reach that listener. Loading dialogs and resource lookups go through the host activity.
 */
package com.jalronex.conti.base

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import com.jalronex.conti.R
import statusbar.StatusBarHelper

abstract class BaseDialogFragment<B : ViewDataBinding> : DialogFragment() {
    lateinit var binding: B

    /**
     * Read by onStart for the cancel flags and by the root touch listener on every touch;
     * setCanCloseOutside changes it.
     */
    private var canCloseOutside = true

    @LayoutRes
    abstract fun onGetLayoutId(): Int

    fun onNeedFullWidth(): Boolean {
        return false
    }

    open fun onGetDialogStyle(): Int {
        return R.style.FullScreenDialogStyle
    }

    open fun onSetStyle() {
        setStyle(STYLE_NO_TITLE, onGetDialogStyle())
    }

    open fun onSetStatus() {
        val window = dialog!!.window
        //设置状态不着色
        window?.let { StatusBarHelper.setStatusBar(it, android.R.color.transparent,false,android.R.color.transparent,false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which happens after onCreate.
        onSetStyle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, onGetLayoutId(), container, false)
        return binding.root
    }

    @StyleRes
    open fun getWindowAnimations(): Int {
        return R.style.DialogAnimStyle
    }

    open fun onSetWindowFlag() {
        val window = dialog!!.window
        if (window == null) return
        window.decorView.setPadding(0, 0, 0, 0)
        val animation = getWindowAnimations()
        // A value of 0 or less skips the call, so an override can return 0 to keep the style's own
        // animation.
        if (animation > 0) {
            window.setWindowAnimations(animation)
        }
    }

    override fun onStart() {
        super.onStart()
        // Relies on the dialog having been created by onStart; the hooks called below make the
        // same assumption.
        val dialog = dialog!!
        // Applied on every start, so a setCanCloseOutside call is picked up here when the fragment
        // next starts.
        dialog.setCancelable(canCloseOutside)
        dialog.setCanceledOnTouchOutside(canCloseOutside)
        onSetStatus()
        onSetWindowFlag()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //触摸弹窗外部区域时，按设置关闭弹窗，不消耗触摸事件
        view.setOnTouchListener { v, event ->
            if (canCloseOutside) {
                dismiss()
            }
            // Returning false leaves the event unconsumed, so normal dispatch goes on even after
            // dismiss.
            false
        }
        if (view is ViewGroup && view.childCount > 0) {
            //消耗点击事件，不传递到dialog下面
            val bottomView = view.getChildAt(0)
            // A clickable first child consumes its own touches, so presses on the dialog content
            // never reach the root listener above and never dismiss it.
            bottomView.setOnClickListener {
                //do nothing ,just consume click
            }
        }
    }

    /**
     * Returns this so the call can be chained, for example before show.
     */
    fun setCanCloseOutside(canCloseOutside: Boolean): BaseDialogFragment<*> {
        this.canCloseOutside = canCloseOutside
        return this
    }

    fun showLoadingDialog() {
        activity?.let { if (it is BaseActivity<*>) it.showLoadingDialog() }
    }

    fun closeLoadingDialog() {
        activity?.let { if (it is BaseActivity<*>) it.closeLoadingDialog() }
    }

    /**
     * 根据资源id获取color值
     */
    fun getColorResource(@ColorRes `resource`: Int): Int {
        // Each getter returns a fallback when there is no activity or the activity is finishing:
        // -1 here, and an empty string, 0F or null in the others.
        return if (activity != null && !activity!!.isFinishing) {
            resources.getColor(`resource`)
        } else -1
    }

    /**
     * 根据资源id获取字符串值
     */
    fun getStringResource(@StringRes `resource`: Int): String {
        return if (activity != null && !activity!!.isFinishing) {
            activity!!.resources.getString(`resource`)
        } else ""
    }


    /**
     * 根据资源id获取dimen值
     */
    fun getDimenResource(@DimenRes `resource`: Int): Float {
        return if (activity != null && !activity!!.isFinishing) {
            resources.getDimension(`resource`)
        } else 0F
    }

    /**
     * 根据资源id获取drawable值
     */
    fun getDrawableResource(@DrawableRes `resource`: Int): Drawable? {
        return if (activity != null && !activity!!.isFinishing) {
            resources.getDrawable(`resource`)
        } else null
    }
}
