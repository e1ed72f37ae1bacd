/*
 * Launches whatever activity the manifest marks as launcher, with 800 MiB free and a local social
 * server, and prints the visible text of each screen it reaches. The loop waits until the current
 * activity starts another one, finishes, or shows the error screen. It then follows the started
 * activity. On an AnimationActivity it presses the messages button to move on, and any other
 * screen, or no next activity, ends the walk. The print methods walk the view tree depth-first and
 * skip invisible subtrees.
 */
package br.com.garlazo.whengodsaidremember;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.garlazo.whengodsaidremember.stubs.SocialServer;

/** The start: launches the manifest's launcher activity on a device with free space and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device.reset();
		Device.freeSpace(800L * 1024 * 1024);
		SocialServer socialServer = SocialServer.start(); // the social panel's servers, on this machine
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher's class name is turned into an Activity subclass so Robolectric can build
		// it with the launch intent.
		Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
		print(activity);
		while (true) {
			final Activity current = activity;
			// activity is reassigned in the loop, so the lambda captures the final copy current.
			Device.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null || current.isFinishing() || current.findViewById(R.id.logCode) != null);
			// With nothing started, the activity either finished or shows the error screen, and
			// there is nothing more to follow.
			if (shadowOf(current).peekNextStartedActivity() == null)
				break;
			activity = Device.next(current);
			print(activity);
			// The animation screen waits for its messages button, so its handler is called with a
			// null view to advance.
			if (activity instanceof AnimationActivity)
				((AnimationActivity) activity).onClickBtMessages(null);
			else
				break;
		}
		// The server is stopped only when the loop exits normally.
		socialServer.stop();
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Returning before the children means a hidden container hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Tags become spaces and runs of whitespace collapse to one, so "<p>Lembra-te</p>\n"
		// prints as " Lembra-te ".
		if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null)
			System.out.println(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " "));
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) view).getChildCount(); x++)
				print(((ViewGroup) view).getChildAt(x));
	}
}
