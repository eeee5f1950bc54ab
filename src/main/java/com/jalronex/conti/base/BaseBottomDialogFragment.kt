/*
 * Specialises BaseDialogFragment for bottom dialogs. It swaps in the PopWindowAnimStyle window
 * animation and passes black and different flags to StatusBarHelper.setStatusBar when onStart
 * styles the window.
 */
package com.jalronex.conti.base

import androidx.annotation.StyleRes
import androidx.databinding.ViewDataBinding
import com.jalronex.conti.R
import statusbar.StatusBarHelper

abstract class BaseBottomDialogFragment<B : ViewDataBinding> : BaseDialogFragment<B>() {
    @StyleRes
    override fun getWindowAnimations(): Int {
        return R.style.PopWindowAnimStyle
    }

    override fun onSetStatus() {
        val window = dialog!!.window
        //设置状态不着色
        window?.let { StatusBarHelper.setStatusBar(it, android.R.color.transparent,false,R.color.black,true) }
    }
}
