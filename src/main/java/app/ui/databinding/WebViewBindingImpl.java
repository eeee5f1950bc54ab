/*
 * Concrete web view binding that binds no expressions, so pendingFlags is its only state.
 * invalidateAll sets the flag to 1 under the object's lock and then requests a rebind. The rebind
 * runs executeBindings, which resets the flag to 0, and hasPendingBindings reports whether the
 * flag is non-zero.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.core.titlebar.TitleBar;
import com.jalronex.conti.NoRefreshWebView;
import com.jalronex.conti.R;

public final class WebViewBindingImpl extends WebViewBinding {

    /**
     * Three view ids mapped to the indices 1 to 3, built once in the static block.
     */
    public static final SparseIntArray viewIds;

    public long pendingFlags;
    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.prgLoader, 1);
        viewIds.put(R.id.webView, 2);
        viewIds.put(R.id.titleBar, 3);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so running the bindings only clears the pending flag.
            this.pendingFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return this.pendingFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            this.pendingFlags = 1;
        }

        // Asks the ViewDataBinding base to schedule a rebind after the flag is set and the lock
        // has been released.
        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object varObj) {
        // Accepts every variable id and ignores the value.
        return true;
    }

    public WebViewBindingImpl(Object bindingComponent, View root, ProgressBar progressBar, TitleBar titleBar, NoRefreshWebView webView) {
        super(bindingComponent, root, progressBar, titleBar, webView);
    }
}
