package ui.titlebar

import android.view.ViewTreeObserver
import com.core.titlebar.TitleBar

class TitleWidthListener(val titleBar: TitleBar) : ViewTreeObserver.OnGlobalLayoutListener {
   var leftWidth: Int = 0
   override fun onGlobalLayout() {
      val bar = titleBar
      // Detached before chaining, so later layout passes do not add more right-side listeners.
      bar.vgLeft!!.getViewTreeObserver().removeGlobalOnLayoutListener(this)
      leftWidth = bar.vgLeft!!.getWidth()
      // Once the left width is known, wait for the right side to be laid out
      bar.vgRight!!.getViewTreeObserver().addOnGlobalLayoutListener(TitleMarginListener(bar, this))
   }
}
