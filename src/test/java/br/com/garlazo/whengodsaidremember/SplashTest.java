/*
 * Robolectric tests drive the Splash activity through a first start that installs the book, a
 * later start that resumes the saved page, copying a user from the old database table, a device
 * with too little free space, and an install of a book that does not exist. setUp calls
 * Device.reset before every test. Each test builds its activity with setup(), which runs create,
 * start and resume. Because the work finishes later, tests wait or idle the main looper before
 * checking the next started activity, the progress bar and the stored user.
 */
package br.com.garlazo.whengodsaidremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import br.com.garlazo.whengodsaidremember.data.BookChaptersTable;
import br.com.garlazo.whengodsaidremember.data.UserFile;
import br.com.garlazo.whengodsaidremember.data.UserTable;
import br.com.garlazo.whengodsaidremember.util.Install;
import br.com.garlazo.whengodsaidremember.util.Log;
import br.com.garlazo.whengodsaidremember.util.Utilities;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void firstStartInstallsTheBookAndOpensTheWelcomeScreen() throws Exception {
		Device.freeSpace(800L * 1024 * 1024);
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Installation finishes after setup returns, so the checks below only hold once Splash has
		// finished.
		Device.waitFor(splash::isFinishing);

		assertEquals(AnimationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		ProgressBar progress = (ProgressBar) splash.findViewById(R.id.load_ProgressBar);
		// The install counts 42 steps, and a completed install leaves the bar at its maximum.
		assertEquals(42, progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		// A freshly created user prints zero for every field.
		assertEquals("User(idUser:{0}, currentChapter:{0}, currentChapterPage:{0}, bookFontSize:{0}, "
				+ "bookHorizontalScrollType:{0}, dayLight:{0}, language:{0})", Utilities.getNewUser(splash).toString());
		BookChaptersTable chapters = BookChaptersTable.getInstance(splash);
		assertEquals("Lembra-te", chapters.getBookChapters(1).getText());
		// Passing null yields the three chapters of the installed book.
		assertEquals(3, chapters.getBookChapters(null).length);
		chapters.close();
	}

	@Test
	public void laterStartOpensTheReaderOnTheSavedPage() throws Exception {
		// Chapter 1, page 5 is saved so that the next Splash goes straight to the reader and shows
		// that page's text.
		Activity welcome = Device.install();
		UserFile file = new UserFile(welcome);
		UserFile.User user = file.getUser();
		user.setCurrentChapter(1);
		user.setCurrentChapterPage(5);
		file.setUser(user);

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Activity reader = Device.next(splash);

		assertTrue(reader instanceof BookChapterPageActivity);
		assertTrue(splash.isFinishing());
		assertTrue(ReaderTest.page(reader).contains("Assim o tempo deixa de ser apenas tarefa"));
	}

	@Test
	public void userOfTheOldDatabaseIsCopiedIntoTheUserFile() throws Exception {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		UserTable table = UserTable.getInstance(context);
		// UserTable.User is an inner class, so it must be created through a table instance.
		UserTable.User old = table.new User();
		old.setCurrentChapter(2);
		old.setCurrentChapterPage(6);
		old.setBookFontSize(1);
		old.setBookHorizontalScrollType(1);
		table.setUser(old);
		table.close();

		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		// The copy gets idUser 1 and keeps the chapter, page, font size and scroll type. dayLight
		// and language stay at 0 because the old record never set them.
		assertEquals("User(idUser:{1}, currentChapter:{2}, currentChapterPage:{6}, bookFontSize:{1}, "
				+ "bookHorizontalScrollType:{1}, dayLight:{0}, language:{0})", new UserFile(splash).getUser().toString());
		assertEquals(BookChapterPageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tooLittleSpaceShowsTheErrorScreenWhoseButtonRestarts() throws Exception {
		// Nine MiB free, against the 800 MiB of the first test, makes Splash show the free-space
		// error instead of starting another activity.
		Device.freeSpace(9L * 1024 * 1024);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Runs the UI work posted to the main looper, so the error screen exists before it is
		// inspected.
		ShadowLooper.idleMainLooper();

		assertEquals(splash.getString(R.string.download_RequiredFreeSpaceNotFound), text(splash, R.id.logCode));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		LinearLayout log = (LinearLayout) splash.findViewById(R.id.log);
		// The last child of the log layout is the restart button, and clicking it finishes Splash
		// and starts it again.
		log.getChildAt(log.getChildCount() - 1).performClick();
		assertTrue(splash.isFinishing());
		Intent restart = shadowOf(splash).getNextStartedActivity();
		assertEquals(Splash.class.getName(), restart.getComponent().getClassName());
	}

	@Test
	public void installOfAMissingBookShowsTheErrorScreen() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Log.setInstance(activity);
		// Book "xx" has no files, so the install reports ERROR and the callback passes the
		// exception's message to the error screen on the activity given to Log.setInstance.
		new Install(activity, "xx", new Install.Status() {
			public void result(Install.Status.Code code, String message, int iteration, Exception e) {
				if (code == Install.Status.Code.ERROR)
					Log.showMessageError(e.getMessage());
			}
		}).execute();
		Device.waitFor(() -> activity.findViewById(R.id.logCode) != null);

		// The message names the index file that could not be found.
		assertEquals("files/xx/indice.txt", text(activity, R.id.logCode));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
