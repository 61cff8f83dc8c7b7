/*
 * Shows an about page by loading a bundled HTML asset into the layout's WebView with JavaScript
 * turned on.
 */
package com.garberia.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebAbout extends Activity {
	
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.webabout);
		
		webView = (WebView) findViewById(R.id.wbabout);
		// Enabled before loading, so scripts in info.htm can run.
		webView.getSettings().setJavaScriptEnabled(true);
        localHtml();
	}
	
	private void localHtml() {
        try {
            webView.loadUrl("file:///android_asset/info.htm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
