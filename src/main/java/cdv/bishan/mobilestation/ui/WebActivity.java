package cdv.bishan.mobilestation.ui;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a web page: the title under "key:cntent_name", the address under "key:load_url".
 */
public class WebActivity extends AbsActionUI {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("key:cntent_name"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("key:load_url"));
    }
}
