package statusbar

import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

object StatusBarHelper {
    /**
     * Colours the status and navigation bars; a bar whose flag is true has a dark colour and gets
     * light icons, otherwise dark icons.
     */
    @JvmStatic
    fun setStatusBar(
        window: Window,
        @ColorRes statusColor: Int, statusDark: Boolean,
        @ColorRes navigationColor: Int, navigationDark: Boolean
    ) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(window.context, statusColor)
        window.navigationBarColor = ContextCompat.getColor(window.context, navigationColor)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.isAppearanceLightStatusBars = !statusDark
        controller.isAppearanceLightNavigationBars = !navigationDark
    }
}
