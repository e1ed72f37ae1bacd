/*
 * Drives the reader's screens under Robolectric. open installs the book through a first start,
 * writes the wanted place and settings into the user file, then starts Splash again to reach
 * BookChapterPageActivity. The helpers read back the HTML the web view last loaded and the place
 * saved for the user, find views by their text, and send taps and flings to the web view. Every
 * test begins from Device.reset, so static state such as the cached user does not carry over
 * between tests.
 */
package br.com.garlazo.whengodsaidremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.garlazo.whengodsaidremember.data.UserFile;
import br.com.garlazo.whengodsaidremember.util.Utilities;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	/** The book installed by a first start, the user file set to this place and setup, then a later start. */
	static BookChapterPageActivity open(int chapter, int page, int font, int turn, int light) throws Exception {
		// This relies on the first start having written a user. A null here fails the test at the
		// next line.
		UserFile file = new UserFile(Device.install());
		UserFile.User user = file.getUser();
		user.setCurrentChapter(chapter);
		user.setCurrentChapterPage(page);
		user.setBookFontSize(font);
		user.setBookHorizontalScrollType(turn);
		user.setDayLight(light);
		file.setUser(user);
		// With a user file present, Splash starts the reader. The cast holds only if that activity
		// is the one Splash started last.
		return (BookChapterPageActivity) Device.next(Robolectric.buildActivity(Splash.class).setup().get());
	}

	static String page(Activity reader) {
		// The HTML last passed to loadDataWithBaseURL, which is the page as drawn.
		return shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}

	static String place(Activity activity) {
		UserFile.User user = Utilities.getNewUser(activity);
		// Written as "chapter/page", for example "1/4".
		return user.getCurrentChapter() + "/" + user.getCurrentChapterPage();
	}

	static void tap(Activity reader, float x) {
		// A lone ACTION_UP at y 100. The tests use x 10 for the left edge, 310 for the right edge
		// and 160 for the middle.
		reader.findViewById(R.id.webview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
	}

	/** The views under root whose text is the given one. */
	static List<View> withText(View root, String text) {
		List<View> found = new ArrayList<View>();
		// Depth first, with the root before its children, so get(0) in click is the first match in
		// tree order.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			found.add(root);
		if (root instanceof ViewGroup)
			for (int x = 0; x < ((ViewGroup) root).getChildCount(); x++)
				found.addAll(withText(((ViewGroup) root).getChildAt(x), text));
		return found;
	}

	static void click(View root, String text) {
		// Throws if no view has the text. idle then runs the work the click posted.
		withText(root, text).get(0).performClick();
		Device.idle();
	}

	@Test
	public void welcomeScreenShowsItsLinesAndItsButtonAndBackOpenTheReader() throws Exception {
		Activity welcome = Device.install();
		for (int id : new int[] {R.string.animation_01, R.string.animation_02, R.string.animation_03})
			assertTrue(page(welcome).contains("<h2>" + welcome.getString(id) + "</h2>"));

		click(welcome.getWindow().getDecorView(), welcome.getString(R.string.menu_Next));
		assertEquals(BookChapterPageActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		// A fresh welcome screen, to show that Back also moves on to the reader.
		Activity again = Robolectric.buildActivity(AnimationActivity.class).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BookChapterPageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void readerShowsTheSavedPageInTheSavedFontAndLight() throws Exception {
		// Chapter 1, page 4, font 2, turn 0, light 1. The font gives the Font03 classes and the
		// light gives css1.
		BookChapterPageActivity reader = open(1, 4, 2, 0, 1);
		String html = page(reader);

		assertTrue(html.contains("<div class='header00' style='width:80%;margin-left:10%;'>1 - Lembra-te</div>"));
		assertTrue(html.contains("<td class='Header01'>1</td>      <td class='Header02'>Lembra-te</td>"));
		assertTrue(html.contains("<p class='Font03'>\"Lembra-te.\" O mandamento"));
		assertTrue(html.contains("<p class='Font03i'>Quem se lembra"));
		assertTrue(html.contains("color:#3e3728;'>4</p>"));
		assertTrue(html.contains("href='file:///android_asset/css1/main.css'"));
		assertTrue(html.contains("images/title_line1.png"));
	}

	@Test
	public void tapsAtTheEdgesTurnPagesAcrossChaptersUpToTheBooksEnds() throws Exception {
		BookChapterPageActivity reader = open(0, 3, 0, 0, 0);
		// In turn mode 0, a tap on the right edge of 0/3 crosses into chapter 1. A tap in the
		// middle does not move, and a tap on the left edge goes back.
		tap(reader, 310);
		assertEquals("1/4", place(reader));
		assertTrue(page(reader).contains("Quem se lembra"));
		tap(reader, 160);
		assertEquals("1/4", place(reader));
		tap(reader, 10);
		assertEquals("0/3", place(reader));
		assertTrue(page(reader).contains("Ao longo das páginas"));

		// redraw jumps to the book's ends, where edge taps leave the place unchanged.
		BookChapterPageActivity.redraw(0, 0);
		tap(reader, 10);
		assertEquals("0/0", place(reader));
		BookChapterPageActivity.redraw(2, 7);
		tap(reader, 310);
		assertEquals("2/7", place(reader));
	}

	@Test
	public void flingTurnsPagesInTurnMode1() throws Exception {
		BookChapterPageActivity reader = open(1, 5, 0, 1, 0);
		// In turn mode 1, a swipe from right to left goes forward from 1/5 to 2/6 and the reverse
		// goes back. Edge taps no longer turn pages in this mode.
		fling(reader, 300, 20);
		assertEquals("2/6", place(reader));
		fling(reader, 20, 300);
		assertEquals("1/5", place(reader));
		tap(reader, 310);
		assertEquals("1/5", place(reader));
	}

	static void fling(Activity reader, float from, float to) {
		View webView = reader.findViewById(R.id.webview);
		// Down, a move at the midpoint, then up, 20 ms apart, for a 280 px horizontal sweep over
		// 40 ms.
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 100, 0));
		webView.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void menuButtonAndMenuKeyOpenAndCloseTheMenuAndTheBannerOpensItsUrl() throws Exception {
		BookChapterPageActivity reader = open(0, 0, 0, 0, 0);
		View menu = reader.findViewById(R.id.menu);
		// The closed menu sits off screen with a negative left margin. The button sets it to 0,
		// and a MENU key press (down and up) restores the closed margin.
		int closed = ((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin;
		reader.findViewById(R.id.menuButton).performClick();
		assertEquals(0, ((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin);
		reader.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		reader.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(closed, ((LinearLayout.LayoutParams) menu.getLayoutParams()).leftMargin);
		assertTrue(closed < 0);

		View banner = ((ViewGroup) reader.findViewById(R.id.menuWorkArea)).getChildAt(3);
		// The banner_01 URL comes again after three banners, so the rotation wraps.
		String[] urls = {reader.getString(R.string.banner_01_url), reader.getString(R.string.banner_02_url), reader.getString(R.string.banner_03_url), reader.getString(R.string.banner_01_url)};
		for (String url : urls) {
			banner.performClick();
			assertEquals(url, shadowOf(reader).getNextStartedActivity().getDataString());
			int shown = banner.getId();
			// Device.reset pauses frames, so the banner's animation is stepped by hand in 100 ms
			// steps until the banner's id changes to mark the next banner. The 100000 cap ends the
			// loop if it never changes.
			for (long time = 0; banner.getId() == shown && time < 100000; time += 100)
				banner.getAnimation().getTransformation(time, new Transformation());
		}
	}

	/** Menu -> the given item: the window of the activity it embeds in the sub-menu. */
	static View subMenu(BookChapterPageActivity reader, int item) {
		reader.findViewById(R.id.menuButton).performClick();
		reader.findViewById(item).performClick();
		Device.idle();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.subMenu).getVisibility());
		// Child 0 of the work area is the window of the embedded activity.
		return ((ViewGroup) reader.findViewById(R.id.subMenuWorkArea)).getChildAt(0);
	}

	@Test
	public void chaptersListTheSummaryThenAChaptersPagesAndOpenThePageInTheReader() throws Exception {
		BookChapterPageActivity reader = open(0, 0, 0, 0, 0);
		View chapters = subMenu(reader, R.id.menuChapters);
		assertEquals(1, withText(chapters, "Apresentação").size());
		assertEquals(1, withText(chapters, "1 - Lembra-te").size());
		// A non-zero height shows that the summary tab was laid out.
		assertTrue(BookChapters.tabHost.getCurrentView().getHeight() > 0);
		// Choosing chapter 2 switches to tab 1, which lists that chapter's pages (6 and 7).
		// Choosing 7 opens the book's last page.
		click(chapters, "2 - As Dez Palavras");
		assertEquals(1, BookChapters.tabHost.getCurrentTab());
		assertEquals(1, withText(chapters, "6").size());
		click(chapters, "7");
		assertEquals("2/7", place(reader));
		assertTrue(page(reader).contains("(Fim do livro de exemplo.)"));

		// Back on the pages tab returns to the summary tab. The first chapter's list then shows
		// the cover entry and page 3.
		BookChapters.tabHost.getCurrentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.idle();
		assertEquals(0, BookChapters.tabHost.getCurrentTab());
		click(chapters, "Apresentação");
		assertEquals(1, withText(chapters, reader.getString(R.string.chapterPages_Cover)).size());
		assertEquals(1, withText(chapters, "3").size());
	}

	@Test
	public void setupShowsTheSavedChoicesAndSaveStoresThemAndRedrawsThePage() throws Exception {
		// Starts from font 2, turn 1, light 1, so each spinner should show that choice.
		BookChapterPageActivity reader = open(1, 4, 2, 1, 1);
		View setup = subMenu(reader, R.id.menuSetup);
		Spinner font = (Spinner) setup.findViewById(R.id.cbBookFont);
		Spinner turn = (Spinner) setup.findViewById(R.id.cbBookHorizontalScrollType);
		Spinner light = (Spinner) setup.findViewById(R.id.cbLight);
		Spinner language = (Spinner) setup.findViewById(R.id.cbLanguage);
		assertEquals(2, font.getSelectedItemPosition());
		assertEquals(1, turn.getSelectedItemPosition());
		assertEquals(1, light.getSelectedItemPosition());
		assertEquals(0, language.getSelectedItemPosition());
		assertRow(light, 1, "Noite", R.drawable.light_night);
		assertRow(language, 0, "Português", R.drawable.flag_pt_br);

		font.setSelection(1);
		turn.setSelection(0);
		light.setSelection(0);
		// Saving stores font 1, turn 0, light 0 and keeps the place at 1/4. The redrawn page then
		// uses Font02i and css0.
		setup.findViewById(R.id.btSave).performClick();

		UserFile.User user = Utilities.getNewUser(reader);
		assertEquals("1 0 0 1/4", user.getBookFontSize() + " " + user.getBookHorizontalScrollType() + " " + user.getDayLight() + " " + place(reader));
		assertTrue(page(reader).contains("<p class='Font02i'>Quem se lembra"));
		assertTrue(page(reader).contains("css0/main.css"));
	}

	static void assertRow(Spinner spinner, int position, String name, int icon) {
		// Builds the row straight from the adapter. getCreatedFromResId names the drawable
		// resource the icon came from.
		View row = spinner.getAdapter().getView(position, null, spinner);
		assertEquals(name, ((TextView) row.findViewById(R.id.country)).getText().toString());
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aboutButtonsOpenTheirSitesAndTheSubMenuBackReturnsToTheMenu() throws Exception {
		BookChapterPageActivity reader = open(0, 0, 0, 0, 0);
		View about = subMenu(reader, R.id.menuAbout);
		// Pairs of a button id and the string id that holds the URL it should open.
		int[][] buttons = {{R.id.btFacebook, R.string.about_Facebook_01}, {R.id.btCopyright, R.string.about_Copyright_01_2}, {R.id.btLogo, R.string.about_Copyright_01_3}};
		for (int[] button : buttons) {
			about.findViewById(button[0]).performClick();
			Intent intent = shadowOf(reader).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(reader.getString(button[1]), intent.getDataString());
		}

		// Back from the sub-menu shows the menu again, hides the sub-menu and removes the embedded
		// window.
		reader.findViewById(R.id.subMenuBack).performClick();
		assertEquals(View.VISIBLE, reader.findViewById(R.id.menuWorkArea).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.subMenu).getVisibility());
		assertEquals(0, ((ViewGroup) reader.findViewById(R.id.subMenuWorkArea)).getChildCount());
	}

	@Test
	public void backAsksBeforeClosingTheReaderWhichKeepsThePlace() throws Exception {
		BookChapterPageActivity reader = open(2, 6, 0, 0, 0);
		// The negative answer keeps the reader open. The positive one closes it, and the place
		// saved at open (2/6) is kept.
		answerExit(reader, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(reader.isFinishing());
		answerExit(reader, DialogInterface.BUTTON_POSITIVE);
		assertTrue(reader.isFinishing());
		assertEquals("2/6", place(reader));
	}

	static void answerExit(Activity reader, int button) {
		reader.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The latest dialog must be the exit question that Back opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(reader.getString(R.string.main_Exit_Question), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		Device.idle();
	}

}
