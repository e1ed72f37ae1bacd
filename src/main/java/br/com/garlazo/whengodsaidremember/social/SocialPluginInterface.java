/*
 * Contract each social network plugin fulfils for SocialPlugin: rebinding to an activity, login
 * and two-step OAuth, logout, reading and posting messages, wiring and toggling its menu views,
 * and returning its enum key and user-facing texts. Each operation that returns a SocialMessage
 * reports through statusOK.
 */
package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

interface SocialPluginInterface {
	void initInstance (Activity activity) throws Exception;
	SocialMessage login                   () throws Exception;
	SocialMessage oauthStep01             () throws Exception;
	SocialMessage oauthStep02             (Uri uri) throws Exception;
	SocialMessage logout                  () throws Exception;
	SocialMessage readMessages            () throws Exception;
	SocialMessage postMessage             () throws Exception;
	void setSocialMenu                    (ImageView imageView, Button button) throws Exception;
	void setSocialMenuVisibility          (boolean showImageView) throws Exception;
	SocialPlugin.SocialPlugins objectType ();
	String getMessageSending              ();
	String getMessageGeneralError         ();
	String getMessageAuthorizeError       ();
}
