package br.com.garlazo.whengodsaidremember;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import br.com.garlazo.whengodsaidremember.social.SocialPlugin;
import br.com.garlazo.whengodsaidremember.util.Utilities;

/** The device's part in the tests: free space, waiting for the app's work, and a clean app state. */
public final class Device {

	/**
	 * Forgets what an earlier test left in the app's static fields. Frames run only as the clock moves
	 * (see idle): the reader's banner fades forever, so a looper whose frames move the clock never goes idle.
	 */
	public static void reset() throws Exception {
		// Without these resets, one test's user, device kind, plugins, language and sign-in flags
		// would carry into the next.
		ShadowChoreographer.setPaused(true);
		set(Utilities.class, "mUser", null);
		set(Utilities.class, "isTabletInformation", null);
		set(SocialPlugin.class, "socialPluginInterfaces", null);
		Splash.languageToLoad = null;
		TwitterActivity.authorizationOK = false;
		FacebookActivity.authorizationOK = false;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	public static void freeSpace(long bytes) {
		// The arguments are blocks of 4096 bytes: total, free and available. 800 MiB gives 204800
		// free blocks, with the total one more. The int casts limit this to under about 8 TiB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (bytes / 4096 + 1), (int) (bytes / 4096), (int) (bytes / 4096));
	}

	/** Lets one frame's time pass on the main looper. */
	public static void idle() {
		// Moving the clock 20 ms lets the paused choreographer run one frame and lets posted work
		// due by then run.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds (the install works on its own thread). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		// Sleeping lets the install thread progress between looper turns. The limit is 20 s of
		// wall-clock time.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(5);
		}
		// Checks again after the loop, so a condition that turns true at the deadline still
		// passes.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the activity that the given one started last, as the system would. */
	public static Activity next(Activity activity) {
		// getNextStartedActivity consumes the intent. If nothing was started, this throws
		// NullPointerException.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** First start through Splash: installs the book; answers the welcome screen it opens. */
	public static Activity install() throws Exception {
		// 800 MiB passes the space check; SplashTest shows that 9 MiB fails it.
		freeSpace(800L * 1024 * 1024);
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(splash::isFinishing);
		return next(splash);
	}
}
