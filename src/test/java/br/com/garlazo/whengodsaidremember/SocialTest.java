/*
 * Exercises the reader's social panel against a local SocialServer, which is started before each
 * test and stopped after it. server.tokens maps the tokens the server accepts to user names, and
 * tweets and feed hold [name, text] pairs. Each test gets a freshly opened reader, and the tokens
 * "t" and "f" are accepted for Ana. The tests cover sign-in, listing messages, posting, and the
 * error paths.
 */
package br.com.garlazo.whengodsaidremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.garlazo.whengodsaidremember.social.SocialPlugin;
import br.com.garlazo.whengodsaidremember.stubs.SocialServer;

/** The social panel through the reader's social button, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	private SocialServer server;
	private BookChapterPageActivity reader;
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		// The server starts before the reader is opened, and the tokens are registered after it.
		server = SocialServer.start();
		reader = ReaderTest.open(0, 0, 0, 0, 0);
		preferences = PreferenceManager.getDefaultSharedPreferences(reader);
		server.tokens.put("t", "Ana");
		server.tokens.put("f", "Ana");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void noNetworkToasts() {
		// With no active network, the social button only shows a toast.
		shadowOf((ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		reader.findViewById(R.id.socialButton).performClick();
		assertEquals(reader.getString(R.string.socialInternetNotFound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signedInPanelShowsTheMessagesNewestFirstAndThePostButtons() throws Exception {
		server.tweets.add(new String[] {"Ana", "first"});
		server.tweets.add(new String[] {"Ana", "second"});
		server.feed.add(new String[] {"Rui", "hello"});
		Dialog panel = signedIn();
		LinearLayout area = panel.findViewById(R.id.workSocialArea);
		// The panel fills in later. The wait ends once both networks' lists are shown and the
		// loading WebView is no longer the first child.
		Device.waitFor(() -> area.getChildCount() == 2 && !(area.getChildAt(0) instanceof WebView));
		String texts = "";
		for (int x = 0; x < 2; x++)
			for (int y = 0; y < ((ViewGroup) area.getChildAt(x)).getChildCount(); y++)
				texts += ((TextView) ((ViewGroup) area.getChildAt(x)).getChildAt(y)).getText() + "|";
		// Tweets added as first then second appear second first. Each line is "name: text".
		assertTrue(texts, texts.contains("Ana: second|Ana: first|") && texts.contains("Rui: hello|"));
		for (int id : new int[] {R.id.tweet, R.id.feed})
			assertEquals(View.VISIBLE, panel.findViewById(id).getVisibility());
		for (int id : new int[] {R.id.iconTwitter, R.id.iconFacebook})
			assertEquals(View.GONE, panel.findViewById(id).getVisibility());
	}

	@Test
	public void signInFromTheIconsEndsAuthorizedWithTheTokenKept() throws Exception {
		reader.findViewById(R.id.socialButton).performClick();
		Dialog panel = SocialPlugin.dialog;
		WebView loading = panel.findViewById(R.id.loadingSocialArea);
		Device.waitFor(() -> "".equals(shadowOf(loading).getLastLoadedUrl()));
		int[][] networks = {{R.id.iconTwitter, R.id.twitterStatus, R.string.twitterAuthorized}, {R.id.iconFacebook, R.id.facebookStatus, R.string.facebookAuthorized}};
		for (int[] network : networks) {
			assertEquals(View.VISIBLE, panel.findViewById(network[0]).getVisibility());
			panel.findViewById(network[0]).performClick();
			// Each icon opens a dialog holding a WebView, and the wait lasts until it loads the
			// http authorize page.
			WebView webView = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			Device.waitFor(() -> shadowOf(webView).getLastLoadedUrl().startsWith("http"));
			HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
			// The authorize page's redirect is fetched without following it. Its Location, the
			// callback URL, is handed to the WebView client as a navigation would be.
			connection.setInstanceFollowRedirects(false);
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location"));
			// Starts the activity that the callback made the reader start, whose status text must
			// read authorized.
			Activity activity = Device.next(reader);
			assertEquals(reader.getString(network[2]), ((TextView) activity.findViewById(network[1])).getText().toString());
		}
		assertTrue(TwitterActivity.authorizationOK && FacebookActivity.authorizationOK);
		// The stored tokens are the ones the server issued for "reader", not Ana's earlier ones.
		assertEquals("reader", server.tokens.get(preferences.getString("twitterToken", null)));
		assertEquals("reader", server.tokens.get(preferences.getString("facebookToken", null)));
	}

	@Test
	public void postsReachTheStandIn() throws Exception {
		Dialog panel = signedIn();
		int[][] networks = {{R.id.tweet, R.string.twitterOk}, {R.id.feed, R.string.facebookOk}};
		for (int[] network : networks) {
			// The post buttons show once the panel has loaded, so each one is waited for.
			Device.waitFor(() -> panel.findViewById(network[0]).getVisibility() == View.VISIBLE);
			panel.findViewById(network[0]).performClick();
			assertEquals(reader.getString(network[1]), send("Peace"));
		}
		// The tweet is recorded under Ana, the user the token "t" belongs to.
		assertEquals("Ana", server.tweets.get(0)[0]);
		assertEquals("Peace", server.tweets.get(0)[1]);
		assertEquals("Peace", server.feed.get(0)[1]);
	}

	@Test
	public void expiredTokenAndEmptyMessageToastTheError() throws Exception {
		// "t" is no longer accepted. The panel toasts twitterOps with the server's error, shows
		// the Twitter icon again and removes the stored token.
		server.tokens.remove("t");
		Dialog panel = signedIn();
		Device.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && panel.findViewById(R.id.feed).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(reader.getString(R.string.twitterOps)));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Invalid or expired token"));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.iconTwitter).getVisibility());
		assertNull(preferences.getString("twitterToken", null));
		panel.findViewById(R.id.feed).performClick();
		// The toast joins facebookOps and the Graph API's error message with " : ".
		assertEquals(reader.getString(R.string.facebookOps) + " : (#100) Missing message or attachment", send(""));
	}

	/** Signed in earlier on both networks (tokens the stand-in issued to Ana), then the panel opened. */
	private Dialog signedIn() {
		// Written before the click, so the panel opens already signed in on both networks.
		preferences.edit().putString("twitterToken", "t").putString("twitterTokenSecret", "s").putString("facebookToken", "f").commit();
		reader.findViewById(R.id.socialButton).performClick();
		return SocialPlugin.dialog;
	}

	private String send(String text) {
		// The latest dialog is the compose dialog that the post button opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.socialText)).setText(text);
		dialog.findViewById(R.id.socialSend).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static WebView webView(View view) {
		// Depth first, returning the first WebView found, or null if there is none.
		if (view instanceof WebView)
			return (WebView) view;
		WebView found = null;
		for (int x = 0; found == null && view instanceof ViewGroup && x < ((ViewGroup) view).getChildCount(); x++)
			found = webView(((ViewGroup) view).getChildAt(x));
		return found;
	}
}
