/*
 * Activity result callback bound to one WebViewActivity. The selector, fixed at construction,
 * picks the static handler that receives the result: 0 goes to onImagePickerResult, 1 goes to
 * onCameraResult and any other value goes to onVideoResult.
 */
package app.ui.suppliers;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.jalronex.conti.WebViewActivity;

public final class WebViewResultCallback implements ActivityResultCallback {

    public final int selector;

    public final WebViewActivity activity;

    public WebViewResultCallback(WebViewActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch(selector) {
            // Selectors other than 0 and 1 fall here, for example 2 routes the result to
            // onVideoResult.
            default: {
                // The cast throws ClassCastException if the result is not an ActivityResult, and
                // the same holds in each branch.
                WebViewActivity.onVideoResult(activity, (ActivityResult)result);
                break;
            }
            case 0: {
                WebViewActivity.onImagePickerResult(activity, (ActivityResult)result);
                break;
            }
            case 1: {
                WebViewActivity.onCameraResult(activity, (ActivityResult)result);
                break;
            }
        }
    }
}
