/*
 * A WebView subclass whose body is empty; only the two-argument constructor is declared.
 */
package com.jalronex.conti

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class NoRefreshWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
