/*
 * Supplier whose selector, fixed at construction, chooses which static WebViewActivity factory
 * invoke calls.
 */
package app.ui.suppliers;

import app.base.Supplier;

import com.jalronex.conti.WebViewActivity;

public final class StaticValueSupplier implements Supplier {

    public final int selector;

    public StaticValueSupplier(int selector) {
        this.selector = selector;
    }

    @Override
    public final Object invoke() {
        switch(selector) {
            // Any selector other than 0 ends up here, for example 5 calls createGson.
            default: {
                return WebViewActivity.createGson();
            }
            case 0: {
                return WebViewActivity.createHandler();
            }
        }
    }
}
