/*
 * Shows one fixed web page in a WebView sized to the full screen width and to the screen height
 * less 165 px. A progress dialog stays up until a page finishes loading. Links open inside the
 * same view. The back key and goBackInWeb both step back through the WebView history.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class ALink extends Activity {
	WebView mWebview = null;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.link_layout);
        mWebview = (WebView)findViewById(R.id.webview);
        String url = "http://tailor-blog.example/";
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);        					
        Display display = wm.getDefaultDisplay();
        final int screenWidth = display.getWidth();
        // Example: an 800 px tall display gives the WebView a height of 635 px.
        int screenHeight = display.getHeight() - 165;
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(screenWidth, screenHeight);	 
        mWebview.setLayoutParams(lparams);
        
		try {
			final ProgressDialog pd = new ProgressDialog(ALink.this);
			pd.setTitle("網頁訊息");
			pd.setMessage("網頁載入中，請稍候...");
			mWebview.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView webView, String url) {
					pd.dismiss();
				}

				// Loading here and returning true keeps followed links in this WebView, so they
				// join its back history.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

			} );
			mWebview.getSettings().setSupportZoom(true);
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.loadUrl(url);
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
     * Back key goes back in the web history when possible
     * */
    @Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean rtn = true;
		// A step back uses up the key; once the web history is empty it is left to MainMenu,
		// which goes home.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if( mWebview.canGoBack() ) {
				mWebview.goBack();
				rtn = true;
			} else {
				rtn = false;
			}
		} else {
			rtn = super.onKeyDown(keyCode, event);
		}
		return rtn;
	}
    
    /**
     * Goes back one page when it can. It returns true only if it did.
     */
    public boolean goBackInWeb() {
    	boolean rtn = false;
    	// Unlike onKeyDown, any exception here is printed and the method returns false.
    	try {
    		if( mWebview.canGoBack() ) {
				mWebview.goBack();
				rtn = true;
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		return rtn;
	}
}
