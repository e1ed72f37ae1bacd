/*
 * Gives each social network plugin its shared UI: a panel icon and button that both start a post,
 * a WebView dialog that follows the network's sign-in pages up to a callback URL, and a dialog
 * that posts typed text. Subclasses supply send, objectType and the toast texts. The held Activity
 * is used for every dialog, toast and intent.
 */
package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.garlazo.whengodsaidremember.R;

/**
 * What the Twitter and Facebook plugins share: the panel's icon and button, the sign-in dialog and the post dialog
 */
abstract class AbstractSocialPlugin implements SocialPluginInterface {
	protected Activity activity = null;
	private ImageView imageView = null;
	private Button button       = null;
	private final int caption;
	private final int messageOk;

	AbstractSocialPlugin (Activity activity, int caption, int messageOk) {
		this.activity  = activity;
		this.caption   = caption;
		this.messageOk = messageOk;
	}

	public void initInstance (Activity activity) {
		this.activity = activity;
	}

	/**
	 * Posts the text on the network; its error as an Exception
	 */
	protected abstract void send (String text) throws Exception;

	/**
	 * Opens the authorization page; on the callback URL the dialog closes and the network's activity gets the URI
	 */
	protected void authorize (String url, final String callbackURL, final Class<? extends Activity> callbackActivity) throws Exception {
		SocialDialog socialDialog = new SocialDialog (activity);
		// URLs that do not start with callbackURL are loaded into the same WebView, so the sign-in
		// pages stay in the dialog. A matching URL, such as callbackURL plus its query, closes the
		// dialog and hands the whole URL to callbackActivity as intent data.
		socialDialog.draw (url, socialDialog.new SocialDialogListener () {
			public void shouldOverrideUrlLoading (Dialog dialog, WebView view, String url) {
				if (!url.startsWith (callbackURL)) {
					view.loadUrl (url);
					return;
				}
				dialog.dismiss ();
				activity.startActivity (new Intent (activity, callbackActivity).setData (Uri.parse (url)));
			}
		});
	}

	/**
	 * Returns success as soon as the dialog is shown; whether the post went through is reported
	 * only by toasts.
	 */
	public SocialMessage postMessage () {
		final Dialog dialog = new Dialog (activity);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setContentView (R.layout.socialpost);
		((TextView) dialog.findViewById (R.id.socialCaption)).setText (caption);
		dialog.findViewById (R.id.socialCancel).setOnClickListener (new OnClickListener () {
			public void onClick (View v) {
				dialog.dismiss ();
			}
		});
		dialog.findViewById (R.id.socialSend).setOnClickListener (new OnClickListener () {
			public void onClick (View v) {
				Toast.makeText (activity, getMessageSending (), Toast.LENGTH_SHORT).show ();
				// On success the dialog closes; an exception leaves it open with the typed text
				// and shows the general error followed by the exception's message.
				try {
					send (((EditText) dialog.findViewById (R.id.socialText)).getText ().toString ());
					Toast.makeText (activity, messageOk, Toast.LENGTH_LONG).show ();
					dialog.dismiss ();
				} catch (Exception e) {
					Toast.makeText (activity, getMessageGeneralError () + " : " + e.getMessage (), Toast.LENGTH_LONG).show ();
				}
			}
		});
		dialog.show ();
		return new SocialMessage (true);
	}

	/**
	 * Must run before setSocialMenuVisibility, which dereferences the two views kept here.
	 */
	public void setSocialMenu (ImageView imageView, Button button) {
		this.imageView = imageView;
		this.button    = button;
		OnClickListener onClickListener = new OnClickListener () {
			public void onClick (View v) {
				try {
					// The icon and the button share this listener, which hands this plugin's
					// objectType to SocialPlugin.post; its exceptions are only printed.
					SocialPlugin.post (activity, objectType ());
				} catch (Exception e) {
					e.printStackTrace ();
				}
			}
		};
		imageView.setOnClickListener (onClickListener);
		button.setOnClickListener (onClickListener);
	}

	public void setSocialMenuVisibility (boolean showImageView) {
		// Exactly one of the two is visible: true shows the icon and hides the button, false does
		// the reverse.
		imageView.setVisibility (showImageView ? View.VISIBLE : View.GONE);
		button.setVisibility (showImageView ? View.GONE : View.VISIBLE);
	}
}
