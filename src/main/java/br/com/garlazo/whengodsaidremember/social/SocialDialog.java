/*
 * Builds and shows a dialog sized to 90% of the screen that holds a WebView, with a close image
 * over its top-right corner. draw checks its three inputs, nests a padded work area and the close
 * image in a RelativeLayout, and shows a local loading page. It loads the given URL one second
 * after showing the dialog. Every link the page tries to open and every finished page is passed to
 * the caller's SocialDialogListener together with the dialog, so the listener decides what happens
 * next, for example dismissing the dialog once a redirect arrives.
 */
package br.com.garlazo.whengodsaidremember.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.garlazo.whengodsaidremember.R;

@SuppressLint("SetJavaScriptEnabled")
class SocialDialog {
	private Activity activity = null;

	/**
	 * Both callbacks are empty by default, so a subclass overrides only the events it needs; being
	 * a non-static inner class, it can only be created through an enclosing SocialDialog instance.
	 */
	abstract class SocialDialogListener {
		public void shouldOverrideUrlLoading(Dialog dialog, WebView view, String url) {}
		public void onPageFinished(Dialog dialog, WebView view, String url) {}
	}
		
	public SocialDialog (Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * If the activity, url or listener is null, a plain Exception is thrown before any view is
	 * built, so nothing is shown.
	 */
	public void draw (final String url, final SocialDialogListener socialDialogListener) throws Exception {
		if (activity == null)
			throw new Exception ("Activity not set up");
		
		if (url == null)
			throw new Exception ("url not set up");
		
		if (socialDialogListener == null)
			throw new Exception ("SocialDialogListener not set up");
		
		final Dialog dialog = new Dialog (activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Window attributes are set before show so the size applies on first display; for example
		// a 1280 px tall display gives a 1152 px window.
		dialog.getWindow().getAttributes().height = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.9);
		dialog.getWindow().getAttributes().width  = (int) (activity.getWindowManager().getDefaultDisplay().getWidth()  * 0.9);
			
		RelativeLayout dialogRL = new RelativeLayout (activity);
		
		RelativeLayout.LayoutParams dialogCloseLP = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Only a left margin is set, equal to the window width minus 40 px, which pushes the close
		// image to the right edge; a 648 px window gives a 608 px margin.
		dialogCloseLP.setMargins(dialog.getWindow().getAttributes().width - 40, 0, 0, 0);
		
		ImageView dialogClose = new ImageView (activity);
		dialogClose.setBackgroundResource(R.drawable.close);
		dialogClose.setContentDescription(activity.getString(R.string.about_BT_FECHAR));
		dialogClose.setLayoutParams (dialogCloseLP);
		dialogClose.setOnClickListener (new OnClickListener() {
			@Override
			public void onClick (View v) {
				dialog.dismiss ();
			}
		});
		
		// The work area is 15 px narrower than the window and starts 15 px down, leaving room for
		// the close image that overlaps its corner.
		RelativeLayout.LayoutParams dialogWorkAreaLP = new RelativeLayout.LayoutParams (dialog.getWindow().getAttributes().width - 15, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dialogWorkAreaLP.setMargins(0, 15, 0, 0);
		LinearLayout dialogWorkAreaLL = new LinearLayout (activity);
		dialogWorkAreaLL.setBackgroundResource(R.drawable.social);
		dialogWorkAreaLL.setOrientation(LinearLayout.VERTICAL);
		dialogWorkAreaLL.setPadding(10, 10, 10, 10);
		dialogWorkAreaLL.setLayoutParams(dialogWorkAreaLP);
		
		LinearLayout workAreaLL = new LinearLayout (activity);
		workAreaLL.setBackgroundColor (activity.getResources().getColor(R.color.white));
		workAreaLL.setOrientation(LinearLayout.VERTICAL);
		
		final WebView webView = new WebView (activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// The loading page shows until the delayed runnable below replaces it with the real URL.
		webView.loadUrl("file:///android_asset/loading.html");		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient (new WebViewClient () {
			// Returning true means the WebView never follows a link on its own; the listener must
			// load it if the navigation should continue.
			public boolean shouldOverrideUrlLoading (WebView view, String url) {
				socialDialogListener.shouldOverrideUrlLoading(dialog, view, url);
				return true;
			}
			
			public void onPageFinished (WebView view, String url) {
				socialDialogListener.onPageFinished(dialog, view, url);
				super.onPageFinished(view, url);
			}
		});

		workAreaLL.addView (webView, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialogWorkAreaLL.addView (workAreaLL, new LinearLayout.LayoutParams (dialog.getWindow().getAttributes().width - 10, dialog.getWindow().getAttributes().height - 10));
		dialogRL.addView (dialogWorkAreaLL);
		// Added after the work area so it is drawn on top of it.
		dialogRL.addView (dialogClose);
		dialog.setContentView (dialogRL, new RelativeLayout.LayoutParams (dialog.getWindow().getAttributes().width, dialog.getWindow().getAttributes().height));
		
		dialog.setCanceledOnTouchOutside(true);
		// Back press or a touch outside cancels the dialog, and cancelling dismisses it.
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
		// delay the loadUrl 1 second
		new Handler ().postDelayed(new Runnable() {
			// The Handler binds to the calling thread's Looper, so draw must run on a thread that
			// has one; nothing cancels this load if the dialog was already closed.
			@Override
			public void run() { webView.loadUrl(url); }
		}, 1000);
	}
	
}
