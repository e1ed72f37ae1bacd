/*
 * Signs in to Twitter with OAuth 1.0a in two steps, then posts to and reads the home timeline with
 * the kept access token. oauthStep01 gets a request token, keeps it in a field and opens the
 * authorization page through authorize. oauthStep02 takes the callback URI and trades that same
 * request token and the URI's verifier for an access token. It stores the token in the default
 * shared preferences, which login, logout and twitter() read. Failures come back inside a
 * SocialMessage instead of being thrown, except in send, whose exception the post dialog reports.
 */
package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.garlazo.whengodsaidremember.R;
import br.com.garlazo.whengodsaidremember.TwitterActivity;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

class TwitterSocialPlugin extends AbstractSocialPlugin {
	/**
	 * Passed to Twitter as the callback and to authorize as the prefix that ends the dialog, so
	 * this one constant keeps the two equal.
	 */
	private static final String CALLBACK_URL = "whengodsaidremember://twitter";
	private RequestToken requestToken = null;

	TwitterSocialPlugin (Activity activity) {
		super (activity, R.string.twitter, R.string.twitterOk);
	}

	public SocialMessage login () {
		// Signed in means only that a token is stored; the token is not checked with Twitter.
		return new SocialMessage (PreferenceManager.getDefaultSharedPreferences (activity).getString ("twitterToken", null) != null);
	}

	/**
	 * Sign in: new TwitterFactory ("") reads the key and the URLs from twitter4j.properties / system properties each time
	 * (RequestToken.getAuthorizationURL () would use the settings twitter4j read first)
	 */
	public SocialMessage oauthStep01 () {
		try {
			Twitter twitter = new TwitterFactory ("").getInstance ();
			// Without a consumer key, returns the not-configured message before any network call.
			if (twitter.getConfiguration ().getOAuthConsumerKey () == null)
				return new SocialMessage (false, new Exception (activity.getString (R.string.twitterNotConfigured)));

			requestToken = twitter.getOAuthRequestToken (CALLBACK_URL);
			authorize (twitter.getConfiguration ().getOAuthAuthorizationURL () + "?oauth_token=" + requestToken.getToken (), CALLBACK_URL, TwitterActivity.class);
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
		// Removes both keys, so login reports false afterwards.
		PreferenceManager.getDefaultSharedPreferences (activity).edit ().remove ("twitterToken").remove ("twitterTokenSecret").commit ();
		return new SocialMessage (true);
	}

	public SocialMessage readMessages () {
		try {
			LinearLayout messages = new LinearLayout (activity);
			messages.setOrientation (LinearLayout.VERTICAL);
			for (Status status : twitter ().getHomeTimeline ()) {
				TextView message = new TextView (activity);
				// Adds one line per status, made of the user's name, a colon and the text, in the
				// order the timeline returns.
				message.setText (status.getUser ().getName () + ": " + status.getText ());
				messages.addView (message);
			}
			return new SocialMessage (true, messages);
		} catch (Exception e) {
			return new SocialMessage (false, e);
		}
	}

	protected void send (String text) throws Exception {
		twitter ().updateStatus (text);
	}

	/**
	 * Twitter signed in with the kept token
	 */
	private Twitter twitter () {
		// Builds a new client on each call, so a new sign-in or a logout takes effect on the next
		// call.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences (activity);
		return new TwitterFactory ("").getInstance (new AccessToken (preferences.getString ("twitterToken", null), preferences.getString ("twitterTokenSecret", null)));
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
