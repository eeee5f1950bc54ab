/*
 * Maps layout tag strings to layout resource ids, filled once in the static block when the class
 * is initialized. A lookup with any tag not put here gets null from the HashMap.
 */
package app.databinding;

import com.jalronex.conti.R;

import java.util.HashMap;

public abstract class LayoutIds {
    public static final HashMap layoutIds = new HashMap<>(3);

    static {
        layoutIds.put("layout/common_holder_single_selected_item_0", R.layout.common_holder_single_selected_item);
        layoutIds.put("layout/loading_dialogfragment_0", R.layout.loading_dialogfragment);
        layoutIds.put("layout/webview_activity_0", R.layout.webview_activity);
    }
}
