// STAND-IN: the Twitter and Facebook servers can't be had here, so this plain HTTP server on 127.0.0.1
// (a free port) takes their place for the social panel. It signs in (Twitter: OAuth 1.0a as twitter4j does
// it, request token -> authorize page -> access token with the verifier, tokens checked but not signatures;
// Facebook: the OAuth dialog with response_type=token), keeps what is posted and reads it back newest first
// (Twitter REST 1.1 statuses/home_timeline.json and statuses/update.json; Facebook Graph me/home and me/feed),
// and answers an unknown token or an empty message with the API's error. start() points the app's settings
// (system properties) at it; stop() clears them.
package br.com.garlazo.whengodsaidremember.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialServer implements HttpHandler {
	private static final String[][] SETTINGS = {
		{"twitter4j.oauth.consumerKey", "whengodsaidremember"}, {"twitter4j.oauth.consumerSecret", "secret"},
		{"twitter4j.oauth.requestTokenURL", "oauth/request_token"}, {"twitter4j.oauth.authorizationURL", "oauth/authorize"},
		{"twitter4j.oauth.accessTokenURL", "oauth/access_token"}, {"twitter4j.restBaseURL", "1.1/"},
		{"facebook.appId", "whengodsaidremember"}, {"facebook.dialogURL", "dialog/oauth"}, {"facebook.graphURL", ""}};

	public final Map<String, String> tokens = new HashMap<>();     // access token -> user
	public final List<String[]> tweets = new ArrayList<>();         // {user, text}, oldest first
	public final List<String[]> feed = new ArrayList<>();
	private final Map<String, String> callbacks = new HashMap<>();  // request token -> callback
	private final Map<String, String> verifiers = new HashMap<>();  // authorized request token -> verifier
	private final HttpServer server;
	private int last = 0;

	private SocialServer () throws IOException {
		server = HttpServer.create (new InetSocketAddress ("127.0.0.1", 0), 0);
		server.createContext ("/", this);
		server.start ();
	}

	public static SocialServer start () throws IOException {
		SocialServer socialServer = new SocialServer ();
		for (String[] setting : SETTINGS)
			System.setProperty (setting[0], (setting[0].endsWith ("URL") ? "http://127.0.0.1:" + socialServer.server.getAddress ().getPort () + "/" : "") + setting[1]);
		return socialServer;
	}

	public void stop () {
		server.stop (0);
		for (String[] setting : SETTINGS)
			System.clearProperty (setting[0]);
	}

	public synchronized void handle (HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<> ();
		read (p, exchange.getRequestURI ().getRawQuery (), "&");
		read (p, new String (exchange.getRequestBody ().readAllBytes (), UTF_8), "&");
		String authorization = exchange.getRequestHeaders ().getFirst ("Authorization");
		// The header only supplies oauth_token and the other fields; oauth_signature is never
		// checked here, unlike Twitter, which rejects a request whose signature does not match.
		if (authorization != null)
			read (p, authorization.replaceFirst ("^OAuth ", "").replace ("\"", ""), ", ?");

		String path = exchange.getRequestURI ().getPath (), token = "t" + ++last, body = "";
		boolean twitter = path.startsWith ("/1.1/");
		String user = tokens.get (p.get (twitter ? "oauth_token" : "access_token"));
		List<String[]> messages = twitter ? tweets : feed;
		String twitterExpired = "{\"errors\":[{\"message\":\"Invalid or expired token.\",\"code\":89}]}";
		String expired = twitter ? twitterExpired : "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";
		switch (path) {
		case "/oauth/request_token":
			callbacks.put (token, p.get ("oauth_callback"));
			answer (exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&oauth_callback_confirmed=true");
			return;
		// Redirects straight to the callback with a verifier and shows no page for the user to
		// approve, unlike Twitter's authorize page.
		case "/oauth/authorize":
			String callback = callbacks.remove (p.get ("oauth_token"));
			if (callback == null) {
				answer (exchange, 401, twitterExpired);
				return;
			}
			verifiers.put (p.get ("oauth_token"), "v" + token);
			redirect (exchange, callback + "?oauth_token=" + p.get ("oauth_token") + "&oauth_verifier=v" + token);
			return;
		case "/oauth/access_token":
			String verifier = verifiers.remove (p.get ("oauth_token"));
			if (verifier == null || !verifier.equals (p.get ("oauth_verifier"))) {
				answer (exchange, 401, twitterExpired);
				return;
			}
			tokens.put (token, "reader");
			answer (exchange, 200, "oauth_token=" + token + "&oauth_token_secret=s" + token + "&user_id=1&screen_name=reader");
			return;
		case "/dialog/oauth":
			// Issues a token for any request, without a login or consent page, and ignores the app
			// id, unlike the Facebook dialog.
			tokens.put (token, "reader");
			redirect (exchange, p.get ("redirect_uri") + "#access_token=" + token + "&expires_in=5183999");
			return;
		case "/1.1/statuses/home_timeline.json":
		case "/me/home":
			if (user == null) {
				answer (exchange, twitter ? 401 : 400, expired);
				return;
			}
			// Returns every kept message, while Twitter's home_timeline returns 20 by default.
			for (int x = messages.size () - 1; x >= 0; x--)
				body += (body.isEmpty () ? "" : ",") + message (twitter, x + 1, messages.get (x));
			answer (exchange, 200, twitter ? "[" + body + "]" : "{\"data\":[" + body + "]}");
			return;
		case "/1.1/statuses/update.json":
		case "/me/feed":
			String text = p.get (twitter ? "status" : "message");
			if (user == null)
				answer (exchange, twitter ? 401 : 400, expired);
			else if (text == null || text.isEmpty ())
				answer (exchange, twitter ? 403 : 400, twitter ? "{\"errors\":[{\"message\":\"Missing required parameter: status.\",\"code\":170}]}"
					: "{\"error\":{\"message\":\"(#100) Missing message or attachment\",\"type\":\"OAuthException\",\"code\":100}}");
			else {
				messages.add (new String[] {user, text});
				answer (exchange, 200, message (twitter, messages.size (), messages.get (messages.size () - 1)));
			}
			return;
		default:
			answer (exchange, 404, "{\"errors\":[{\"message\":\"Sorry, that page does not exist\",\"code\":34}]}");
		}
	}

	/** A status as twitter4j parses it, or a Graph API post. */
	private static String message (boolean twitter, int id, String[] message) {
		if (twitter)
			return "{\"id\":" + id + ",\"text\":" + JSONObject.quote (message[1]) + ",\"user\":{\"id\":1,\"name\":" + JSONObject.quote (message[0]) + ",\"screen_name\":" + JSONObject.quote (message[0]) + "}}";
		return "{\"id\":\"1_" + id + "\",\"from\":{\"id\":\"1\",\"name\":" + JSONObject.quote (message[0]) + "},\"message\":" + JSONObject.quote (message[1]) + "}";
	}

	private static void read (Map<String, String> p, String text, String separator) {
		if (text != null)
			for (String pair : text.split (separator))
				if (pair.contains ("="))
					p.put (pair.substring (0, pair.indexOf ('=')), URLDecoder.decode (pair.substring (pair.indexOf ('=') + 1), UTF_8));
	}

	private static void redirect (HttpExchange exchange, String location) throws IOException {
		exchange.getResponseHeaders ().set ("Location", location);
		exchange.sendResponseHeaders (302, -1);
		exchange.close ();
	}

	private static void answer (HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes (UTF_8);
		exchange.getResponseHeaders ().set ("Content-Type", body.startsWith ("oauth_") ? "text/plain" : "application/json");
		exchange.sendResponseHeaders (status, bytes.length);
		exchange.getResponseBody ().write (bytes);
		exchange.close ();
	}
}
