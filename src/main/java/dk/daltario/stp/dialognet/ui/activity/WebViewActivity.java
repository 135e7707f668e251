/*
 * Builds a WebView in code with built-in zoom, and loads the intent's "htmlText" extra into it as
 * the page, with no base URL.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the HTML given in the extra "htmlText" (a table from an item's text) in a WebView.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setBuiltInZoomControls(true);
        setContentView(webView);
        // The string is loaded as text/html in UTF-8, with a null base URL and a null history URL.
        webView.loadDataWithBaseURL(null, getIntent().getStringExtra("htmlText"), "text/html", "UTF-8", null);
    }
}
