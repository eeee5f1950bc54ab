/*
 * Builds the data-binding object for a layout id by checking it against three layouts and calling
 * the matching binding's constructor with the inflated root. For two of the layouts, findViews
 * first gathers views into an array, placing each at the index that binding's viewIds table
 * assigns to its id. The constructor arguments are then read from the array by those indices. Any
 * other layout id yields null.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.ui.databinding.ContentBindingImpl;
import app.ui.databinding.TitleBindingImpl;
import app.ui.databinding.WebViewBindingImpl;

import com.core.titlebar.TitleBar;
import com.jalronex.conti.NoRefreshWebView;
import com.jalronex.conti.R;

/**
 * Maps each layout of {@link LayoutIds} to its binding, filled with the views that the binding's
 * viewIds name.
 */
public final class DataBinderMapperImpl {
    private DataBinderMapperImpl() {
    }

    public static ViewDataBinding getDataBinder(View root, int layoutId) {
        if (layoutId == R.layout.webview_activity) {
            View[] views = findViews(root, WebViewBindingImpl.viewIds);
            // The casts read views by the indices that WebViewBindingImpl.viewIds assigns; a view
            // of another type at one of these indices would throw ClassCastException here.
            return new WebViewBindingImpl(null, root, (ProgressBar) views[1], (TitleBar) views[3], (NoRefreshWebView) views[2]);
        }
        if (layoutId == R.layout.loading_dialogfragment) {
            View[] views = findViews(root, TitleBindingImpl.viewIds);
            return new TitleBindingImpl(null, root, (TextView) views[1]);
        }
        if (layoutId == R.layout.common_holder_single_selected_item) {
            return new ContentBindingImpl(null, root, 0);
        }
        return null;
    }

    /** Puts the view of each id at its index: views[viewIds.get(id)] = root.findViewById(id). */
    private static View[] findViews(View root, SparseIntArray viewIds) {
        // One slot more than the number of ids, so an index equal to the count still fits; an id
        // not found under root leaves its slot null.
        View[] views = new View[viewIds.size() + 1];
        for (int i = 0; i < viewIds.size(); i++) {
            views[viewIds.valueAt(i)] = root.findViewById(viewIds.keyAt(i));
        }
        return views;
    }
}
