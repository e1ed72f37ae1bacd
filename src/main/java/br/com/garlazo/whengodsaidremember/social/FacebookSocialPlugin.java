package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import br.com.garlazo.whengodsaidremember.FacebookActivity;
import br.com.garlazo.whengodsaidremember.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

class FacebookSocialPlugin implements SocialPluginInterface {
	private static final String CALLBACK_URL = "whengodsaidremember://facebook";
	private Activity activity   = null;
	private ImageView imageView = null;
	private Button button       = null;

	FacebookSocialPlugin (Activity activity) {
		this.activity = activity;
	}

	public void initInstance (Activity activity) {
		this.activity = activity;
	}

	public SocialMessage login () {
		return new SocialMessage (PreferenceManager.getDefaultSharedPreferences (activity).getString ("facebookToken", null) != null);
	}

	/**
	 * Sign in: the OAuth dialog gives the token in the callback's fragment (settings: facebook.appId, facebook.dialogURL)
	 */
	public SocialMessage oauthStep01 () {
		try {
			SocialDialog socialDialog = new SocialDialog (activity);
			socialDialog.draw (System.getProperty ("facebook.dialogURL", "https://www.facebook.com/dialog/oauth") + "?client_id=" + System.getProperty ("facebook.appId", "") + "&redirect_uri=" + URLEncoder.encode (CALLBACK_URL, "UTF-8") + "&response_type=token&scope=read_stream,publish_stream", socialDialog.new SocialDialogListener () {
				public void shouldOverrideUrlLoading (Dialog dialog, WebView view, String url) {
					if (!url.startsWith (CALLBACK_URL)) {
						view.loadUrl (url);
						return;
					}
					dialog.dismiss ();
					activity.startActivity (new Intent (activity, FacebookActivity.class).setData (Uri.parse (url)));
				}
			});
			return new SocialMessage (true);
		} catch (Exception e) {
			return new SocialMessage (false, e);
		}
	}

	public SocialMessage oauthStep02 (Uri uri) {
		try {
			String token = Uri.parse (uri.toString ().replace ('#', '?')).getQueryParameter ("access_token");
			if (token == null)
				throw new Exception (getMessageAuthorizeError ());
			PreferenceManager.getDefaultSharedPreferences (activity).edit ().putString ("facebookToken", token).commit ();
			FacebookActivity.authorizationOK = true;
			return new SocialMessage (true);
		} catch (Exception e) {
			FacebookActivity.authorizationOK = false;
			FacebookActivity.exception = e;
			return new SocialMessage (false, e);
		}
	}

	public SocialMessage logout () {
		PreferenceManager.getDefaultSharedPreferences (activity).edit ().remove ("facebookToken").commit ();
		return new SocialMessage (true);
	}

	/**
	 * Graph API me/home
	 */
	public SocialMessage readMessages () {
		try {
			JSONArray data = graph ("me/home?access_token=" + token (), null).getJSONArray ("data");
			LinearLayout messages = new LinearLayout (activity);
			messages.setOrientation (LinearLayout.VERTICAL);
			for (int x = 0; x < data.length (); x++) {
				TextView message = new TextView (activity);
				message.setText (data.getJSONObject (x).getJSONObject ("from").getString ("name") + ": " + data.getJSONObject (x).optString ("message"));
				messages.addView (message);
			}
			return new SocialMessage (true, messages);
		} catch (Exception e) {
			return new SocialMessage (false, e);
		}
	}

	/**
	 * Graph API me/feed
	 */
	public SocialMessage postMessage () {
		final Dialog dialog = new Dialog (activity);
		dialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		dialog.setContentView (R.layout.socialpost);
		((TextView) dialog.findViewById (R.id.socialCaption)).setText (R.string.facebook);
		dialog.findViewById (R.id.socialCancel).setOnClickListener (new OnClickListener () {
			public void onClick (View v) {
				dialog.dismiss ();
			}
		});
		dialog.findViewById (R.id.socialSend).setOnClickListener (new OnClickListener () {
			public void onClick (View v) {
				Toast.makeText (activity, getMessageSending (), Toast.LENGTH_SHORT).show ();
				try {
					graph ("me/feed", "message=" + URLEncoder.encode (((EditText) dialog.findViewById (R.id.socialText)).getText ().toString (), "UTF-8") + "&access_token=" + token ());
					Toast.makeText (activity, R.string.facebookOk, Toast.LENGTH_LONG).show ();
					dialog.dismiss ();
				} catch (Exception e) {
					Toast.makeText (activity, getMessageGeneralError () + " : " + e.getMessage (), Toast.LENGTH_LONG).show ();
				}
			}
		});
		dialog.show ();
		return new SocialMessage (true);
	}

	private String token () {
		return PreferenceManager.getDefaultSharedPreferences (activity).getString ("facebookToken", null);
	}

	/**
	 * A Graph API call (setting: facebook.graphURL), posting the form when there is one; the API's error as an Exception
	 */
	private JSONObject graph (String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL (System.getProperty ("facebook.graphURL", "https://graph.facebook.com/") + path).openConnection ();
		if (form != null) {
			connection.setDoOutput (true);
			connection.getOutputStream ().write (form.getBytes ("UTF-8"));
		}
		JSONObject json = new JSONObject (new Scanner (connection.getResponseCode () < 400 ? connection.getInputStream () : connection.getErrorStream (), "UTF-8").useDelimiter ("\\A").next ());
		if (json.has ("error"))
			throw new Exception (json.getJSONObject ("error").getString ("message"));
		return json;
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
		return SocialPlugin.SocialPlugins.Facebook;
	}

	public String getMessageSending () {
		return activity.getString (R.string.facebookSending);
	}

	public String getMessageGeneralError () {
		return activity.getString (R.string.facebookOps);
	}

	public String getMessageAuthorizeError () {
		return activity.getString (R.string.facebookAuthorizeError);
	}
}
