/*
 * Static entry point that drives the Twitter and Facebook plugins through one shared map of
 * SocialPluginInterface objects keyed by SocialPlugins. read opens or closes the social menu
 * dialog depending on a Boolean tag on the social button. show starts one background thread per
 * plugin to log in and read messages, and hands the results to SocialUI, which applies them on the
 * UI thread. post logs in and then posts, or starts OAuth step one when login fails. The two OAuth
 * step-two methods finish authorization from a callback Uri and close the shared dialog. The
 * activity, the map and the dialog are static, so read or post must run before either step-two
 * method, because those read the map without building it.
 */
package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.garlazo.whengodsaidremember.R;

import java.util.HashMap;
import java.util.Map;

public class SocialPlugin {	
	/**
	 * Overwritten on every read and post, so all plugins and callbacks use the most recently
	 * passed activity.
	 */
	private static Activity activity                                                        = null;
	private static Map <SocialPlugins, SocialPluginInterface> socialPluginInterfaces        = null;
	/**
	 * Set by show; hide and both OAuth step-two methods dismiss whatever dialog is stored here.
	 */
	public  static Dialog dialog                                                            = null;
	/**
	 * Reset to zero by show and raised once for each plugin whose login fails.
	 */
	private static int loginOkShow                                                          = 0;
	/**
	 * Flipped once per message row and never reset, so the alternating colours continue across
	 * calls.
	 */
	private static boolean lineChange                                                       = false;
	
	public static void read (Activity activity) throws Exception  {
		if (activity == null)
			throw new Exception ("SocialPlugin.read: Object activity not set");
		
		SocialPlugin.activity = activity;
		
		initSocialPluginInterfaces ();

		ImageView iconSocial = (ImageView) SocialPlugin.activity.findViewById(R.id.socialButton);
		// The tag must hold a Boolean: true opens the menu dialog, false dismisses it.
		if ((Boolean) iconSocial.getTag())
			show ();
		else
			hide ();
	}
	
	public static void post (Activity activity, SocialPlugins socialPlugin) throws Exception {
		if (activity == null)
			throw new Exception ("SocialPlugin.post: Object activity not set");
		
		SocialPlugin.activity = activity;
		
		initSocialPluginInterfaces ();
		
		SocialPluginInterface socialPluginInterface = socialPluginInterfaces.get (socialPlugin);		
		socialPluginInterface.initInstance (SocialPlugin.activity);
		
		SocialMessage smLogin = socialPluginInterface.login ();
		// A successful login goes straight to posting, and a failed post shows a toast with the
		// suffix -3. A failed login starts OAuth step one instead, and a toast appears only if
		// that step also fails.
		if (smLogin.statusOK) {
			SocialMessage smPost = socialPluginInterface.postMessage();
			if (!smPost.statusOK)
				Toast.makeText(SocialPlugin.activity, socialPluginInterface.getMessageGeneralError() + "-3 : " + smPost.getException().getMessage (), Toast.LENGTH_LONG).show();
		} else if (!smLogin.statusOK) {
			SocialMessage smOauthStep01 = socialPluginInterface.oauthStep01();			
			if (!smOauthStep01.statusOK) {
				Toast.makeText(SocialPlugin.activity, socialPluginInterface.getMessageAuthorizeError() + " : " + smOauthStep01.getException().getMessage (), Toast.LENGTH_LONG).show();
			}
		} else
			Toast.makeText(SocialPlugin.activity, socialPluginInterface.getMessageAuthorizeError() + " : " + smLogin.getException ().getMessage (), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Runs step two on the Twitter plugin already in the map, then closes the menu dialog whatever
	 * the result, and returns the plugin's message to the caller.
	 */
	public static SocialMessage twitterOAuthStep02 (Uri uri) throws Exception {
		SocialMessage socialMessage = socialPluginInterfaces.get (SocialPlugins.Twitter).oauthStep02(uri);
		if (dialog != null)
			dialog.dismiss ();
		return socialMessage;
	}

	public static SocialMessage facebookOAuthStep02 (Uri uri) throws Exception {
		SocialMessage socialMessage = socialPluginInterfaces.get (SocialPlugins.Facebook).oauthStep02(uri);
		if (dialog != null)
			dialog.dismiss ();
		return socialMessage;
	}
	
	/**
	 * The first call creates both plugins with the current activity. Later calls rebind the
	 * existing instances through initInstance, so each plugin keeps its own state between
	 * activities.
	 */
	private static void initSocialPluginInterfaces () throws Exception {
		if (socialPluginInterfaces == null) {
			socialPluginInterfaces = new HashMap<SocialPlugin.SocialPlugins, SocialPluginInterface> ();
			socialPluginInterfaces.put (SocialPlugins.Twitter, new TwitterSocialPlugin (activity));
			socialPluginInterfaces.put (SocialPlugins.Facebook, new FacebookSocialPlugin (activity));
		} else {
			for (Map.Entry <SocialPlugins, SocialPluginInterface> socialPluginInterface : socialPluginInterfaces.entrySet()) {
				socialPluginInterface.getValue().initInstance (activity);
			}
		}
	}
	
	/**
	 * StartProcess
	 */
	private static void show() {
		try {			
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.social);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
			// With TOP|RIGHT gravity, x is measured from the right edge: 50 dp down and 5 dp in,
			// which is 100 px and 10 px at a density of 2.0.
			dialog.getWindow().getAttributes().y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, activity.getResources().getDisplayMetrics());
			dialog.getWindow().getAttributes().x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  5, activity.getResources().getDisplayMetrics());
			dialog.getWindow().getAttributes().height = (int) (activity.getWindowManager().getDefaultDisplay().getHeight() * 0.7);

			WebView loadingSocialArea = (WebView) dialog.findViewById(R.id.loadingSocialArea);
			loadingSocialArea.loadUrl("file:///android_asset/loading.html");					
						
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						ImageView iconSocial = (ImageView) SocialPlugin.activity.findViewById(R.id.socialButton);
						iconSocial.setTag(false);
						iconSocial.setImageDrawable(SocialPlugin.activity.getResources().getDrawable(R.drawable.menu_social_off));
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			dialog.show();
			
			// The menu views are handed to the plugins after show, once the social layout has been
			// set on the dialog.
			socialPluginInterfaces.get (SocialPlugins.Twitter).setSocialMenu((ImageView) dialog.findViewById(R.id.iconTwitter), (Button) dialog.findViewById(R.id.tweet));
			socialPluginInterfaces.get (SocialPlugins.Facebook).setSocialMenu((ImageView) dialog.findViewById(R.id.iconFacebook), (Button) dialog.findViewById(R.id.feed));
			
			// SocialUI is a non-static inner class, so a SocialPlugin instance is created only to
			// enclose it.
			final SocialUI socialUI = (new SocialPlugin ()).new SocialUI ();
			loginOkShow = 0;
			// Each plugin runs on its own thread. After a good login and read, its messages are
			// shown and the icon is turned off. If the read fails, the plugin logs out, its icon
			// is shown, and a -1 toast appears. If the login fails, the icon is shown and the
			// failure counter goes up.
			for (final Map.Entry<SocialPlugins, SocialPluginInterface> socialPluginInterface : socialPluginInterfaces.entrySet()) {
				Thread thSocialPlugin = new Thread (new Runnable () {
					public void run () {
						try {
							SocialMessage smLogin = socialPluginInterface.getValue().login ();
							if (smLogin.statusOK) {
								SocialMessage smMessages = socialPluginInterface.getValue().readMessages ();
								if (smMessages.statusOK) {
									socialUI.setIcons (socialPluginInterface.getValue().objectType(), false, true);
									socialUI.setMessages ((LinearLayout) smMessages.message);
								} else if (!smMessages.statusOK) {
									socialPluginInterface.getValue().logout ();
									socialUI.setIcons (socialPluginInterface.getValue().objectType(), true, false);
									socialUI.showMessage (socialPluginInterface.getValue().getMessageGeneralError() + "-1 : " + smMessages.getException().getMessage ());
								}
							} else if (!smLogin.statusOK) {
								socialUI.setIcons (socialPluginInterface.getValue().objectType(), true, false);
								activity.runOnUiThread (new Runnable () {
									public void run () {
										// The counter is changed only on the UI thread, so updates
										// never race. With two plugins, the loading page is
										// blanked only when both logins fail; otherwise
										// setMessages removes it.
										loginOkShow++;
										if (loginOkShow >= socialPluginInterfaces.size ()) {
											WebView loadingSocialArea = (WebView) dialog.findViewById(R.id.loadingSocialArea);
											loadingSocialArea.loadUrl("");
										}
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							socialUI.setIcons (socialPluginInterface.getValue().objectType(), true, false);
							socialUI.showMessage (socialPluginInterface.getValue().getMessageGeneralError() + " : " + e.getMessage ());
						}
					}
				});
				// The thread name includes the plugin key so each worker can be told apart.
				thSocialPlugin.setName("SocialPluginInterface(" + socialPluginInterface.getKey() + ").Start.Process");
				thSocialPlugin.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
	
	/**
	 * EndProcess
	 */
	private static void hide() {		
		// Dismisses the dialog stored by the last show.
		dialog.dismiss();	
	}
	
	/**
	 * Social Plugins Enum
	 */
	public enum SocialPlugins {
		Twitter,
		Facebook
	}
	
	/**
	 * Social User Interface
	 */
	private class SocialUI {
		/**
		 * Worker threads call this, so the visibility change is posted to the UI thread; only
		 * iconON reaches the plugin.
		 */
		public void setIcons (final SocialPlugins socialPlugins, final boolean iconON, final boolean buttonON) {
			activity.runOnUiThread (new Runnable () {
				public void run () {
					try {
						socialPluginInterfaces.get (socialPlugins).setSocialMenuVisibility(iconON);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		/**
		 * The loading WebView is removed if it is still present, then the message rows are
		 * coloured and added. An empty or null layout adds nothing but still clears the loading
		 * view. The method body only posts a runnable, and the work itself runs later on the UI
		 * thread.
		 */
		public synchronized void setMessages (final LinearLayout messages) {
			activity.runOnUiThread (new Runnable () {
				public void run () {
					LinearLayout workSocialArea = (LinearLayout) dialog.findViewById(R.id.workSocialArea);
			    	WebView loadingSocialArea = (WebView) dialog.findViewById(R.id.loadingSocialArea);
			    	
			    	if (loadingSocialArea != null)
			    		workSocialArea.removeView(loadingSocialArea);
			    	
			    	if (messages != null && messages.getChildCount() > 0) {
						// lineChange is flipped before each row is coloured, so rows alternate
						// silver04 and silver05 and continue from wherever the last call stopped.
						for (int x = 0; x < messages.getChildCount(); x++)
							messages.getChildAt(x).setBackgroundColor((lineChange = !lineChange) ? activity.getResources().getColor(R.color.silver04)  : activity.getResources().getColor(R.color.silver05));
						workSocialArea.addView(messages, new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			    	}
				}
			});
			
		}
		
		/**
		 * Worker threads cannot show a Toast directly, so the toast is posted to the UI thread.
		 */
		public void showMessage (final String message) {
			activity.runOnUiThread(new Runnable () {
				public void run () {
					try {
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
}
