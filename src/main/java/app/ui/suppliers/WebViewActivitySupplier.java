/*
 * Supplier bound to one WebViewActivity, whose selector picks the static activity method that
 * invoke runs. Selector 0 returns the result of resolveAct, 1 calls onCameraChosen and 2 calls
 * onGalleryChosen.
 */
package app.ui.suppliers;

import app.base.Supplier;

import com.jalronex.conti.WebViewActivity;

import kotlin.Unit;

public final class WebViewActivitySupplier implements Supplier {
    public final int selector;

    public final WebViewActivity activity;

    public WebViewActivitySupplier(WebViewActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch(selector) {
            // Any selector other than 0, 1 or 2 falls here, so an unknown value such as 7 cancels
            // the file picker.
            default: {
                WebViewActivity.cancelFilePicker(activity);
                // The branches that only perform an action return Unit.INSTANCE, so invoke still
                // yields a value.
                return Unit.INSTANCE;
            }
            case 0: {
                return WebViewActivity.resolveAct(activity);
            }
            case 1: {
                WebViewActivity.onCameraChosen(activity);
                return Unit.INSTANCE;
            }
            case 2: {
                WebViewActivity.onGalleryChosen(activity);
                return Unit.INSTANCE;
            }
        }
    }
}
