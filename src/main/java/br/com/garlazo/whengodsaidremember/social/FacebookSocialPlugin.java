/*
 * Keeps a Facebook sign-in as an access token under the "facebookToken" key of the default shared
 * preferences, then uses that token to read the home feed and to post to the user's feed.
 * oauthStep01 opens the OAuth dialog, and the token comes back in the fragment of the callback
 * URL. oauthStep02 parses that callback, stores the token and records the result in
 * FacebookActivity's static fields. readMessages and send both read the stored token and reach the
 * Graph API through graph, which turns an API error body into an Exception. login, readMessages
 * and send give useful results only after oauthStep02 has stored a token.
 */
package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.garlazo.whengodsaidremember.FacebookActivity;
import br.com.garlazo.whengodsaidremember.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

class FacebookSocialPlugin extends AbstractSocialPlugin {
	/**
	 * The same value goes out as redirect_uri and is passed to authorize, so the two always agree.
	 */
	private static final String CALLBACK_URL = "whengodsaidremember://facebook";

	FacebookSocialPlugin (Activity activity) {
		super (activity, R.string.facebook, R.string.facebookOk);
	}

	public SocialMessage login () {
		// Reports signed in whenever a token is stored, without calling the API, so a token the
		// server no longer accepts still gives true here.
		return new SocialMessage (PreferenceManager.getDefaultSharedPreferences (activity).getString ("facebookToken", null) != null);
	}

	/**
	 * Sign in: the OAuth dialog gives the token in the callback's fragment (settings: facebook.appId, facebook.dialogURL)
	 */
	public SocialMessage oauthStep01 () {
		try {
			// The URLs come from system properties and fall back to the defaults shown.
			// response_type=token asks for the token in the redirect's fragment, which oauthStep02
			// depends on. Any exception is returned in the message rather than thrown.
			authorize (System.getProperty ("facebook.dialogURL", "https://www.facebook.com/dialog/oauth") + "?client_id=" + System.getProperty ("facebook.appId", "") + "&redirect_uri=" + URLEncoder.encode (CALLBACK_URL, "UTF-8") + "&response_type=token&scope=read_stream,publish_stream", CALLBACK_URL, FacebookActivity.class);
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
			// commit writes at once, so token() and login() see the new value on their next call.
			PreferenceManager.getDefaultSharedPreferences (activity).edit ().putString ("facebookToken", token).commit ();
			// Both branches set the static flag, so it never keeps the outcome of an earlier
			// attempt.
			FacebookActivity.authorizationOK = true;
			return new SocialMessage (true);
		} catch (Exception e) {
			FacebookActivity.authorizationOK = false;
			FacebookActivity.exception = e;
			return new SocialMessage (false, e);
		}
	}

	public SocialMessage logout () {
		// With the key gone, login() reports false and token() returns null.
		PreferenceManager.getDefaultSharedPreferences (activity).edit ().remove ("facebookToken").commit ();
		return new SocialMessage (true);
	}

	/**
	 * Graph API me/home
	 */
	public SocialMessage readMessages () {
		try {
			// Every entry needs from.name, or getJSONObject throws and the whole read fails. A
			// missing message becomes "" through optString, so
			// {"from":{"name":"Rui"},"message":"hello"} shows "Rui: hello" and an entry with no
			// message shows "Rui: ".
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
	protected void send (String text) throws Exception {
		// Passing a form makes graph send a POST. Encoding the text keeps a '&' or '=' in it from
		// splitting the form, so "a&b" is sent as "a%26b".
		graph ("me/feed", "message=" + URLEncoder.encode (text, "UTF-8") + "&access_token=" + token ());
	}

	private String token () {
		return PreferenceManager.getDefaultSharedPreferences (activity).getString ("facebookToken", null);
	}

	/**
	 * A Graph API call (setting: facebook.graphURL), posting the form when there is one; the API's error as an Exception
	 */
	private JSONObject graph (String path, String form) throws Exception {
		// The path is appended as is, so the base URL must end with '/'.
		HttpURLConnection connection = (HttpURLConnection) new URL (System.getProperty ("facebook.graphURL", "https://graph.facebook.com/") + path).openConnection ();
		try {
			if (form != null) {
				// setDoOutput makes HttpURLConnection send a POST. With no form the request stays
				// a GET.
				connection.setDoOutput (true);
				try (OutputStream output = connection.getOutputStream ()) {
					output.write (form.getBytes ("UTF-8"));
				}
			}
			// For codes of 400 and above, getInputStream throws, so the error stream is read to
			// reach the JSON error body. The "\A" delimiter reads the whole body as one token, and
			// an empty body makes next() throw.
			try (Scanner scanner = new Scanner (connection.getResponseCode () < 400 ? connection.getInputStream () : connection.getErrorStream (), "UTF-8")) {
				JSONObject json = new JSONObject (scanner.useDelimiter ("\\A").next ());
				if (json.has ("error"))
					throw new Exception (json.getJSONObject ("error").getString ("message"));
				return json;
			}
		} finally {
			// In finally, so the connection is closed after success, an API error or an I/O
			// failure alike.
			connection.disconnect ();
		}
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
