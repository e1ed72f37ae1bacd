package br.com.garlazo.whengodsaidremember.social;

import android.app.Activity;
import android.net.Uri;
import android.widget.Button;
import android.widget.ImageView;

// SKELETON: to be replaced
class TwitterSocialPlugin implements SocialPluginInterface {
	TwitterSocialPlugin(Activity activity) {}
	public void initInstance(Activity activity) {}
	public SocialMessage login() { return new SocialMessage(false); }
	public SocialMessage oauthStep01() { return new SocialMessage(false); }
	public SocialMessage oauthStep02(Uri uri) { return new SocialMessage(false); }
	public SocialMessage logout() { return new SocialMessage(true); }
	public SocialMessage readMessages() { return new SocialMessage(false); }
	public SocialMessage postMessage() { return new SocialMessage(false); }
	public void setSocialMenu(ImageView imageView, Button button) {}
	public void setSocialMenuVisibility(boolean showImageView) {}
	public SocialPlugin.SocialPlugins objectType() { return SocialPlugin.SocialPlugins.Twitter; }
	public String getMessageSending() { return ""; }
	public String getMessageGeneralError() { return ""; }
	public String getMessageAuthorizeError() { return ""; }
}
