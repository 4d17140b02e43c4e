package net.jalnero.junos.pulse.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import net.jalnero.junos.pulse.android.R;

/**
 * Activity that displays web sites. 
 */
public class InAppWebActivity extends Activity {
    
    public static final String EXTRA_URL = "url";
    private WebView webView;
    private String url;

    @Override
    public void onBackPressed() {
        WebView webView = (WebView)findViewById(R.id.webview); 
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Finish the activity only if there is no previous page to view
            finish();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_web_view);

        webView = (WebView)findViewById(R.id.webview);        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new InAppWebViewClient(this));

        // Read the URL to load
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    } 
}
