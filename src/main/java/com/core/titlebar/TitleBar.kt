package com.core.titlebar

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ui.titlebar.TitleWidthListener

/**
 * A bar with a back icon on the left ([vgLeft]), a centred title and a right area ([vgRight]).
 * After layout the title's horizontal margins are set to the wider side, so it stays centred.
 */
class TitleBar(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val vgLeft = LinearLayout(context)
    val vgRight = LinearLayout(context)
    private val ivBack = ImageView(context)
    private val tvTitle = TextView(context)

    var title: CharSequence?
        get() = tvTitle.text
        set(value) {
            tvTitle.text = value
        }

    var titleMarginHorizontal = 0
        set(value) {
            field = value
            val lp = tvTitle.layoutParams as LayoutParams
            lp.leftMargin = value
            lp.rightMargin = value
            tvTitle.layoutParams = lp
        }

    init {
        tvTitle.gravity = Gravity.CENTER
        tvTitle.setTextColor(Color.WHITE)
        tvTitle.textSize = 18f
        tvTitle.setSingleLine()
        tvTitle.ellipsize = TextUtils.TruncateAt.END
        addView(tvTitle, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val padding = (12 * resources.displayMetrics.density).toInt()
        ivBack.setPadding(padding, padding, padding, padding)
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        ivBack.setColorFilter(Color.WHITE)
        vgLeft.addView(ivBack, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(vgLeft, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(vgRight, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
        vgLeft.viewTreeObserver.addOnGlobalLayoutListener(TitleWidthListener(this))
    }

    /** Runs [listener] with the back icon when it is clicked. */
    fun setListener(listener: (ImageView) -> Unit) {
        ivBack.setOnClickListener { listener(ivBack) }
    }
}
