/*
 * Abstract binding that exposes the progress bar, title bar and NoRefreshWebView of a web view
 * layout as final fields. The constructor sets each field once and passes zero observable local
 * fields to ViewDataBinding.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.core.titlebar.TitleBar;
import com.jalronex.conti.NoRefreshWebView;

public abstract class WebViewBinding extends ViewDataBinding {

    public final ProgressBar progressBar;
    public final TitleBar titleBar;
    public final NoRefreshWebView webView;

    public WebViewBinding(Object bindingComponent, View root, ProgressBar progressBar, TitleBar titleBar, NoRefreshWebView webView) {
        super(bindingComponent, root, 0);
        this.progressBar = progressBar;
        this.titleBar = titleBar;
        this.webView = webView;
    }


}
