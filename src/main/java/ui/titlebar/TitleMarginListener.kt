/*
 * Runs once, after the title bar's right area has been laid out, and then unregisters itself. It
 * sets the bar's horizontal title margin from whichever side is larger, counting each side's width
 * plus its margins. It relies on the left width that the given TitleWidthListener already
 * recorded.
 */
package ui.titlebar

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.core.titlebar.TitleBar
import kotlin.math.max

class TitleMarginListener(val titleBar: TitleBar,
                          val leftListener: TitleWidthListener) :
   ViewTreeObserver.OnGlobalLayoutListener {
   /**
    * Always zero here, so it adds nothing to the margin.
    */
   val extraMargin = 0
   var rightWidth = 0
   override fun onGlobalLayout() {
      val bar = titleBar
      bar.vgRight!!.getViewTreeObserver().removeGlobalOnLayoutListener(this)
      // Example: a left width of 40 with margins 8 and 8 gives 56, and a right width of 30 with no
      // margins gives 30, so the title margin becomes 56.
      rightWidth = bar.vgRight!!.getWidth()
      val lp1 = bar.vgLeft!!.getLayoutParams() as FrameLayout.LayoutParams
      val lml = lp1.leftMargin
      val lmr = lp1.rightMargin
      val lp2 = bar.vgRight!!.getLayoutParams() as FrameLayout.LayoutParams
      val rml = lp2.leftMargin
      val rmr = lp2.rightMargin
      // Reserve the wider of the two side areas so the title stays centered
      bar.titleMarginHorizontal = max(leftListener.leftWidth + lml + lmr, rightWidth + rml + rmr) + extraMargin
   }

}
