/*
 * Progress dialog with fixed text; neither the back key nor outside taps close it, so callers must
 * dismiss it.
 */
package cdv.bishan.mobilestation.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shown while a request runs.
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage("加载中...");
        setCancelable(false);
    }
}
