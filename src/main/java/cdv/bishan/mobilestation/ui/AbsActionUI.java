/*
 * Base activity that gives the screens a one-call short toast, used for results and network
 * errors.
 */
package cdv.bishan.mobilestation.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Base of the app's screens.
 */
public class AbsActionUI extends Activity {
    protected void makeToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
