package titlebar

/** Clicks on the three areas of a title bar. */
interface TitleBarListener {
    fun onLeftAreaClick()
    fun onCenterAreaClick()
    fun onRightAreaClick()
}
