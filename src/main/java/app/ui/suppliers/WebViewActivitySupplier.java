package app.ui.suppliers;

import app.base.Supplier;

import com.jalronex.conti.WebViewActivity;

public final class WebViewActivitySupplier implements Supplier {
    public final int selector;

    public final WebViewActivity activity;

    public WebViewActivitySupplier(WebViewActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Selectors 0, 1 and 2 pick fixed actions. Any other value, negatives included, cancels
        // the file picker.
        switch(selector) {
            default: {
                return WebViewActivity.cancelFilePicker(activity);
            }
            case 0: {
                return WebViewActivity.resolveAct(activity);
            }
            case 1: {
                return WebViewActivity.onCameraChosen(activity);
            }
            case 2: {
                return WebViewActivity.onGalleryChosen(activity);
            }
        }
    }
}
