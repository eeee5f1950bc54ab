/*
 * Abstract binding that keeps the layout's TextView in titleView and declares zero observable
 * local fields to the superclass.
 */
package app.ui.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TitleBinding extends ViewDataBinding {
    public final TextView titleView;

    public TitleBinding(Object bindingComponent, View root, TextView titleView) {
        super(bindingComponent, root, 0);
        this.titleView = titleView;
    }
}
