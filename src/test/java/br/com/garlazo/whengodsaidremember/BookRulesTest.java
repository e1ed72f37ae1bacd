/*
 * Checks the book's page table and the user file against the book that a real first start
 * installs, taking ReaderTest.open's reader as the Context. Places are [chapter, page] pairs, and
 * page numbers run on through the whole book rather than restarting in each chapter. Each test
 * first clears the static state that an earlier test may have left.
 */
package br.com.garlazo.whengodsaidremember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import android.content.Context;
import android.os.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.garlazo.whengodsaidremember.data.BookChapterPagesTable;
import br.com.garlazo.whengodsaidremember.data.UserFile;

@RunWith(RobolectricTestRunner.class)
public class BookRulesTest {

	@Before
	public void setUp() throws Exception {
		// Without this, a user cached by an earlier test could stand in for the file read here.
		Device.reset();
	}

	@Test
	public void nextAndPreviousPagesCrossChapterEndsAndStopAtTheBooksEnds() throws Exception {
		BookChapterPagesTable table = BookChapterPagesTable.getInstance(ReaderTest.open(0, 0, 0, 0, 0));
		// Page 3 is the last of chapter 0, so the next page, 4, lies in chapter 1. At the last
		// place, 2/7, next returns the same place.
		assertEquals("[1, 4]", Arrays.toString(table.getBookChaptersNext(0, 3)));
		assertEquals("[1, 5]", Arrays.toString(table.getBookChaptersNext(1, 4)));
		assertEquals("[2, 7]", Arrays.toString(table.getBookChaptersNext(2, 7)));
		assertEquals("[0, 3]", Arrays.toString(table.getBookChaptersPrevious(1, 4)));
		// Previous from 0/1 reaches the cover at 0/0 and then stays there.
		assertEquals("[0, 0]", Arrays.toString(table.getBookChaptersPrevious(0, 1)));
		assertEquals("[0, 0]", Arrays.toString(table.getBookChaptersPrevious(0, 0)));
		// Chapter 1 holds pages 4 to 5, the same range the next/previous lines above cross.
		assertEquals("[4, 5]", Arrays.toString(table.getMinMaxBookChapterPages(1)));
		table.close();
	}

	@Test
	public void pageHtmlShowsTheCoverFrontPagesAndParagraphsInTheFontClassOfTheSize() throws Exception {
		// Font 1 gives the Font02 paragraph classes, and light 0 gives the css0 sheet and a white
		// background.
		BookChapterPagesTable table = BookChapterPagesTable.getInstance(ReaderTest.open(0, 0, 1, 0, 0));
		String cover = table.getPageHTML(0, 0);
		// Page 0 is the cover image alone, with no top bar and no coloured page number.
		assertTrue(cover.contains("<img id='divCover' name='divCover' class='cover' src='file:///android_asset/images/pt-br/cover.jpg'/>"));
		assertFalse(cover.contains("divTop"));
		assertFalse(cover.contains("color:#3e3728;"));

		// The front page shows the title and text, but no title of its own and no chapter header.
		String front = table.getPageHTML(0, 1);
		assertTrue(front.contains("<p class='Font02i'>Quando Deus Disse Lembra-te</p>"));
		assertTrue(front.contains("<p class='Font02'>livro de exemplo"));
		assertFalse(front.contains("Página de rosto"));
		assertFalse(front.contains("header00"));

		String introduction = table.getPageHTML(0, 2);
		assertTrue(introduction.contains("<div class='header00' style='width:80%;margin-left:10%;'>Apresentação</div>"));
		assertTrue(introduction.contains("<td class='Header02' style='text-align:center;'>Apresentação</td>"));
		assertTrue(introduction.contains("css0/main.css"));
		assertTrue(introduction.contains("background-color:white"));
		table.close();
	}

	@Test
	public void userFileReadsBackWhatItWroteAndNothingFromAnotherFormat() throws Exception {
		Context context = ReaderTest.open(0, 0, 0, 0, 0);
		UserFile file = new UserFile(context);
		UserFile.User user = file.new User();
		user.setIdUser(7);
		user.setCurrentChapter(2);
		user.setCurrentChapterPage(16);
		user.setBookFontSize(1);
		user.setBookHorizontalScrollType(1);
		user.setDayLight(1);
		user.setLanguage(0);
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		assertTrue(file.setUser(user));
		assertEquals(user.toString(), file.getUser().toString());
		// Counts the process's open file descriptors. Twenty reads may leave fewer than ten new
		// ones, so getUser must close what it opens.
		int handles = new File("/proc/self/fd").list().length;
		for (int x = 0; x < 20; x++)
			file.getUser();
		assertTrue(new File("/proc/self/fd").list().length < handles + 10);

		// The file is overwritten with text in another format, and getUser must then give null
		// rather than a partly read user.
		FileOutputStream out = context.openFileOutput("userfile.txt", Context.MODE_PRIVATE);
		out.write("UserTable.User(idUser:{1})".getBytes());
		out.close();
		assertNull(file.getUser());
	}
}
