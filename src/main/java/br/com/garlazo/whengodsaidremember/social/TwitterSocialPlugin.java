package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.garlazo.whengodsaidremember.R;
import br.com.garlazo.whengodsaidremember.TwitterActivity;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

class TwitterSocialPlugin implements SocialPluginInterface {
	private static final String CALLBACK_URL = "whengodsaidremember://twitter";
	private Activity activity         = null;
	private ImageView imageView       = null;
	private Button button             = null;
	private RequestToken requestToken = null;

	TwitterSocialPlugin (Activity activity) {
		this.activity = activity;
	}

	public void initInstance (Activity activity) {
		this.activity = activity;
	}

	public SocialMessage login () {
		return new SocialMessage (PreferenceManager.getDefaultSharedPreferences (activity).getString ("twitterToken", null) != null);
	}

	/**
	 * Sign in: new TwitterFactory ("") reads the key and the URLs from twitter4j.properties / system properties each time
	 * (RequestToken.getAuthorizationURL () would use the settings twitter4j read first)
	 */
	public SocialMessage oauthStep01 () {
		try {
			Twitter twitter = new TwitterFactory ("").getInstance ();
			if (twitter.getConfiguration ().getOAuthConsumerKey () == null)
				return new SocialMessage (false, new Exception (activity.getString (R.string.twitterNotConfigured)));

			requestToken = twitter.getOAuthRequestToken (CALLBACK_URL);
			SocialDialog socialDialog = new SocialDialog (activity);
			socialDialog.draw (twitter.getConfiguration ().getOAuthAuthorizationURL () + "?oauth_token=" + requestToken.getToken (), socialDialog.new SocialDialogListener () {
				public void shouldOverrideUrlLoading (Dialog dialog, WebView view, String url) {
					if (!url.startsWith (CALLBACK_URL)) {
						view.loadUrl (url);
						return;
					}
					dialog.dismiss ();
					activity.startActivity (new Intent (activity, TwitterActivity.class).setData (Uri.parse (url)));
				}
			});
			return new SocialMessage (true);
		} catch (Exception e) {
			return new SocialMessage (false, e);
		}
	}

	public SocialMessage oauthStep02 (Uri uri) {
		try {
			AccessToken accessToken = new TwitterFactory ("").getInstance ().getOAuthAccessToken (requestToken, uri.getQueryParameter ("oauth_verifier"));
			PreferenceManager.getDefaultSharedPreferences (activity).edit ().putString ("twitterToken", accessToken.getToken ()).putString ("twitterTokenSecret", accessToken.getTokenSecret ()).commit ();
			TwitterActivity.authorizationOK = true;
			return new SocialMessage (true);
		} catch (Exception e) {
			TwitterActivity.authorizationOK = false;
			TwitterActivity.exception = e;
			return new SocialMessage (false, e);
		}
	}

	public SocialMessage logout () {
		PreferenceManager.getDefaultSharedPreferences (activity).edit ().remove ("twitterToken").remove ("twitterTokenSecret").commit ();
		return new SocialMessage (true);
	}

	public SocialMessage readMessages () {
		try {
			LinearLayout messages = new LinearLayout (activity);
			messages.setOrientation (LinearLayout.VERTICAL);
			for (Status status : twitter ().getHomeTimeline ()) {
				TextView message = new TextView (activity);
				message.setText (status.getUser ().getName () + ": " + status.getText ());
				messages.addView (message);
			}
			return new SocialMessage (true, messages);
		} catch (Exception e) {
			return new SocialMessage (false, e);
		}
	}

	public SocialMessage postMessage () {
		final Dialog dialog = new Dialog (activity);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setContentView (R.layout.socialpost);
		((TextView) dialog.findViewById (R.id.socialCaption)).setText (R.string.twitter);
		dialog.findViewById (R.id.socialCancel).setOnClickListener (new OnClickListener () {
			public void onClick (View v) {
				dialog.dismiss ();
			}
		});
		dialog.findViewById (R.id.socialSend).setOnClickListener (new OnClickListener () {
			public void onClick (View v) {
				Toast.makeText (activity, getMessageSending (), Toast.LENGTH_SHORT).show ();
				try {
					twitter ().updateStatus (((EditText) dialog.findViewById (R.id.socialText)).getText ().toString ());
					Toast.makeText (activity, R.string.twitterOk, Toast.LENGTH_LONG).show ();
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
	 * Twitter signed in with the kept token
	 */
	private Twitter twitter () {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (activity);
		return new TwitterFactory ("").getInstance (new AccessToken (preferences.getString ("twitterToken", null), preferences.getString ("twitterTokenSecret", null)));
	}

	public void setSocialMenu (ImageView imageView, Button button) {
		this.imageView = imageView;
		this.button    = button;
		OnClickListener onClickListener = new OnClickListener () {
			public void onClick (View v) {
				try {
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
		imageView.setVisibility (showImageView ? View.VISIBLE : View.GONE);
		button.setVisibility (showImageView ? View.GONE : View.VISIBLE);
	}

	public SocialPlugin.SocialPlugins objectType () {
		return SocialPlugin.SocialPlugins.Twitter;
	}

	public String getMessageSending () {
		return activity.getString (R.string.twitterSending);
	}

	public String getMessageGeneralError () {
		return activity.getString (R.string.twitterOps);
	}

	public String getMessageAuthorizeError () {
		return activity.getString (R.string.twitterAuthorizeError);
	}
}
