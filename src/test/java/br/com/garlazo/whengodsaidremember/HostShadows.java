package br.com.garlazo.whengodsaidremember;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The Robolectric host's part, not the app's: lets the framework's own LocalActivityManager,
 * TabActivity and TabHost code run (registered in robolectric.properties).
 */
public class HostShadows {

	/** Robolectric sets no system context for the SDK sandbox check: no intent here is a sandbox one. */
	@Implements(SdkSandboxActivityAuthority.class)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every intent takes the normal start path.
			return false;
		}
	}

	/**
	 * These shadows declare no methods of their own, so the framework's code runs for these
	 * classes.
	 */
	@Implements(TabActivity.class)
	public static class PassThroughTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class PassThroughTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassThroughTabSpec {
	}
}
