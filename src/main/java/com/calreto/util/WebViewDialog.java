/*
 * Shows a web page in a single untitled dialog at a given position and size, and a new start first
 * closes the one still open.
 */
package com.calreto.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * One dialog without a title holding a WebView, placed and sized as asked.
 */
public class WebViewDialog {
	private static String mUrl = "";
	private static Dialog mDialog;

	public static void setUrl(String url)
	{
		mUrl = url;
	}

	public static void start(Activity activity, int left, int top, int width, int height)
	{
		close();
		WebView webView = new WebView(activity);
		// A plain WebViewClient keeps followed links inside this view instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(mUrl);

		mDialog = new Dialog(activity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(webView);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// With top-left gravity, x and y count from the top-left corner of the screen.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = left;
		lp.y = top;
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
		mDialog.show();
	}

	public static void close()
	{
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
