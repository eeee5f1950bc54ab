package ui.loading

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.ViewDataBinding

/** A loading view: a progress bar and its text; one observable field (the "load" variable). */
abstract class LoadingViewBindingBase(
    bindingComponent: Any?,
    root: View,
    @JvmField val progressBar: ProgressBar,
    @JvmField val textView: TextView,
) : ViewDataBinding(bindingComponent, root, 1)
