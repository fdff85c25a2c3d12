/*
 * Shows one of five fixed web pages in a WebView, chosen by the "mode" extra as an index into
 * mLinks, where indexes 0 to 4 match the Mode constants. A progress dialog stays up until a page
 * finishes loading. Links are followed inside the same view. The home and back buttons both just
 * finish the activity.
 */
package com.zalrarel.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalrarel.lib.Utils;

public class AIndexContent extends Activity {
	int mode = 0;
	RelativeLayout rImgHome = null,
	rImgBack = null;
	
	String[] mLinks = { "http://www.tailor-shop.example/suits.html",
						"http://www.tailor-shop.example/fashion.html",
						"http://www.tailor-shop.example/shoes.html",
						"http://www.tailor-shop.example/fabric.html",
						"http://www.tailor-shop.example/service.html"};
	private MainClick mClickListener = new MainClick();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_content_layout);
		rImgHome = (RelativeLayout)findViewById(R.id.rImgHome);
		rImgBack = (RelativeLayout)findViewById(R.id.rImgBack);
		rImgHome.setOnClickListener(mClickListener);
		rImgBack.setOnClickListener(mClickListener);
		
		mode = getIntent().getIntExtra("mode", 0);		
		WebView webview = (WebView)findViewById(R.id.webview);
		
		// A mode outside 0 to 4 throws ArrayIndexOutOfBoundsException here, before the try block.
		String url = mLinks[mode];
		try {
			final ProgressDialog pd = new ProgressDialog(AIndexContent.this);
			pd.setTitle("網頁訊息");
			pd.setMessage("網頁載入中，請稍候...");
			webview.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView webView, String url) {
					pd.dismiss();
				}
				
				// Loading the URL in this view and returning true keeps followed links inside the
				// WebView.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
				
				
			} );
			webview.getSettings().setSupportZoom(true);
			webview.getSettings().setBuiltInZoomControls(true);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
			// Shown after loadUrl is called; each onPageFinished calls dismiss, so later pages
			// close it again with no effect.
			pd.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each constant equals its page's index in mLinks.
	 */
	public interface Mode
	{
		int LINK1 = 0;
		int LINK2 = 1;
		int LINK3 = 2;
		int LINK4 = 3;
		int LINK5 = 4;
	}
	
	class MainClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Utils.runVibrate(AIndexContent.this);
			switch( id ) {
				case R.id.rImgBack:
					finish();
	        		break;
				case R.id.rImgHome:
					finish();
	        		break;
			}
		}
	}

	
}
