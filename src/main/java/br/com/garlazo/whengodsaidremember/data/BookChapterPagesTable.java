/*
 * Stores book text as one row per line of a page, keyed by chapter, page and line number, in a
 * single SQLite table, and turns a page's lines into a full HTML document for display. A
 * process-wide singleton built by getInstance holds one writable database handle that every insert
 * and query method uses, so getInstance must run first and close leaves the methods without a
 * handle until getInstance runs again. getPageHTML combines the stored lines with user settings,
 * string resources and the chapter title from BookChaptersTable. getMinMaxBookChapterPages,
 * getBookChaptersPrevious and getBookChaptersNext work out page ranges and neighbouring positions
 * for paging, logging failures and returning defaults instead of throwing.
 */
package br.com.garlazo.whengodsaidremember.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.garlazo.whengodsaidremember.BookChapterPageActivity;
import br.com.garlazo.whengodsaidremember.R;
import br.com.garlazo.whengodsaidremember.util.Utilities;

public class BookChapterPagesTable extends SQLiteOpenHelper {
	
  private static final String CT_DATABASE_NAME		= "applicationdata_book_chapter_pages";
  private static final int    CT_DATABASE_VERSION	= 1;
  
  private static final String CT_BOOK_CHAPTER_PAGES_TABLE	= "book_chapter_pages";
  /**
   * Chapter number column; with page and line number it places one line of text, but the table
   * declares no primary or unique key, so nothing prevents two rows with the same three numbers.
   */
  private static final String CT_COLUMN_ID				= "_id_chapter"; 
  private static final String CT_COLUMN_ID_PAGE			= "_id_page";
  private static final String CT_COLUMN_ID_PAGE_LINE	= "_id_page_line";
  private static final String CT_COLUMN_TEXT			= "text";
  
  private static final String CT_LANGUAGE_DEUTSCH		= "de";
   
  /**
   * Shared instance, created by the first getInstance call and set back to null by close.
   */
  private static BookChapterPagesTable mBookChapterPagesTable = null;
  /**
   * Writable handle opened once in getInstance and used by every method below; it is null after
   * close until getInstance runs again.
   */
  private static SQLiteDatabase mSQLiteDatabase = null;
  /**
   * Screen density, read once from the first context given to getInstance; getPageHTML uses it to
   * pick a density-specific stylesheet.
   */
  private static float CT_DENSITY = 0;
  
  /**
   * Context of the call that built the singleton; later getInstance calls do not replace it.
   */
  private Context context = null;
  
  private BookChapterPagesTable(Context context) {
      super(context, CT_DATABASE_NAME, null, CT_DATABASE_VERSION);
      this.context = context;
  }

  public final static synchronized BookChapterPagesTable getInstance(Context context) {
	  // Only filled while still zero, so the density of the first caller's context is kept for the
	  // life of the process.
	  if (CT_DENSITY <= 0) {
		   CT_DENSITY = context.getResources().getDisplayMetrics().density;
	  }
	  
      if (mBookChapterPagesTable == null) {
    	  mBookChapterPagesTable = new BookChapterPagesTable(context);
    	  // Opening the database here runs onCreate on first use, so the table exists before any
    	  // query.
    	  mSQLiteDatabase = mBookChapterPagesTable.getWritableDatabase();
      }
      return mBookChapterPagesTable;
  }
  
  /**
   * Closes the helper and the shared handle, then clears both statics so the next getInstance
   * builds a new helper and reopens the file.
   */
  public synchronized void close() {
		super.close();
		
		if (mSQLiteDatabase != null)
			mSQLiteDatabase.close();
		
		mBookChapterPagesTable = null;
		mSQLiteDatabase = null;
  }
    
  @Override
  public void onCreate(SQLiteDatabase database) {
	try {
	    // Four integer and text columns, all NOT NULL; an SQL error here is logged and not
	    // rethrown.
	    StringBuffer CT_CREATE_BOOK_CHAPTER_PAGES = new StringBuffer();
	    CT_CREATE_BOOK_CHAPTER_PAGES.append("create table ");
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(CT_BOOK_CHAPTER_PAGES_TABLE);
	    CT_CREATE_BOOK_CHAPTER_PAGES.append("( ");
	    
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(CT_COLUMN_ID);
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(" integer not null, ");
	    
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(CT_COLUMN_ID_PAGE);
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(" integer not null, ");
	    
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(CT_COLUMN_ID_PAGE_LINE);
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(" integer not null, ");
	    
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(CT_COLUMN_TEXT);
	    CT_CREATE_BOOK_CHAPTER_PAGES.append(" text not null );");
	    
	    database.execSQL(CT_CREATE_BOOK_CHAPTER_PAGES.toString());
    } catch(Exception ex) {
		Log.e(getClass().getName(), "onCreate(" + database + ").try: " + ex.toString());
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // Dropping and recreating loses every stored line whenever the version rises above 1.
    database.execSQL("DROP TABLE IF EXISTS " + CT_BOOK_CHAPTER_PAGES_TABLE);
    onCreate(database);
  }
  
	/**
	 * Inner, non-static class, so instances need an enclosing table object (table.new
	 * BookChapterPages()); it serves both as a row value and as the filter passed to
	 * getBookChapterPages.
	 */
	public class BookChapterPages {
		
		/**
		 * A value of zero (the default) means "no condition" when this object is used as a filter.
		 */
		private int idChapter = 0;
		private int idPage = 0;
		private int idPageLine = 0;
		
		/**
		 * Null means no text condition when filtering; inserting an object with null text breaks
		 * the NOT NULL column, so the insert reports false.
		 */
		private String text = null;
		
		public int getIdChapter() {
			return idChapter;
		}
		public void setIdChapter(int idChapter) {
			this.idChapter = idChapter;
		}
		public int getIdPage() {
			return idPage;
		}
		public void setIdPage(int idPage) {
			this.idPage = idPage;
		}
		public int getIdPageLine() {
			return idPageLine;
		}
		public void setIdPageLine(int idPageLine) {
			this.idPageLine = idPageLine;
		}
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		
		public String toString() {
			StringBuffer mValues = new StringBuffer();
			mValues.append("BookChapterPagesTable.BookChapterPages(");
			mValues.append("idChapter:" + "{" + this.idChapter + "}, ");
			mValues.append("idPage:" + "{" + this.idPage + "}, ");
			mValues.append("idPageLine:" + "{" + this.idPageLine + "}, ");
			mValues.append("text:" + "{" + this.text + "})");
			return mValues.toString();
		}
	}

	/**
	 * Puts all four fields, so zero ids are stored as zero rather than left out.
	 */
	private ContentValues createContentValues(BookChapterPages booksChapters) {		
		ContentValues values = new ContentValues();
		  
		values.put(CT_COLUMN_ID, booksChapters.getIdChapter());		  
		values.put(CT_COLUMN_ID_PAGE, booksChapters.getIdPage());
		values.put(CT_COLUMN_ID_PAGE_LINE, booksChapters.getIdPageLine());
		
		values.put(CT_COLUMN_TEXT, booksChapters.getText());
		
		return values;
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure, so only a positive id counts
	 * as success; this call is not inside a try, so an exception from a null handle reaches the
	 * caller.
	 */
	public boolean setBookChapterPagesInsert(BookChapterPages booksChapters) {
		
	    ContentValues values = createContentValues(booksChapters);
	    
	    boolean mStatus = false;
	    if (mSQLiteDatabase.insert(CT_BOOK_CHAPTER_PAGES_TABLE, null, values) > 0)
	    	mStatus = true;
	    
	    return mStatus;
	}

	/**
	 * Returns null both when nothing matches and when the query fails, never an empty array.
	 */
	public BookChapterPages[] getBookChapterPages(BookChapterPages booksChapters) {
		
		BookChapterPages[] aBookChapterPages = null;
        
	    try {
		    StringBuffer whereClause = new StringBuffer();

			// Each positive id adds an equality test joined by "and"; for example idChapter 3,
			// idPage 0, idPageLine 2 gives "_id_chapter = 3 and _id_page_line = 2". With all ids
			// zero and text null the clause stays empty and every row is returned.
			if (booksChapters.getIdChapter() > 0)
				whereClause.append((whereClause.length() > 0 ? " and " : "") + CT_COLUMN_ID + " = " + booksChapters.getIdChapter());
			if (booksChapters.getIdPage() > 0)
				whereClause.append((whereClause.length() > 0 ? " and " : "") + CT_COLUMN_ID_PAGE + " = " +booksChapters.getIdPage());
			if (booksChapters.getIdPageLine() > 0)
				whereClause.append((whereClause.length() > 0 ? " and " : "") + CT_COLUMN_ID_PAGE_LINE + " = " +booksChapters.getIdPageLine());
				
			// sqlEscapeString wraps the text in quotes and doubles inner quotes, so the text is
			// compared as one literal.
			if (booksChapters.getText() != null)
				whereClause.append((whereClause.length() > 0 ? " and " : "") + CT_COLUMN_TEXT + " = " + DatabaseUtils.sqlEscapeString(booksChapters.getText()));
	           
    		// The first argument asks for distinct rows, so identical lines collapse into one
    		// result; no order is given.
    		Cursor mCursor = mSQLiteDatabase.query(true, CT_BOOK_CHAPTER_PAGES_TABLE, 
    									 new String[] {CT_COLUMN_ID, CT_COLUMN_ID_PAGE, CT_COLUMN_ID_PAGE_LINE, 
    									 	CT_COLUMN_TEXT
    									 },
    									 whereClause.toString(), null, null, null, null, null);

    		if (mCursor != null && mCursor.moveToFirst()) {

    			// The array is sized from the row count and filled by moving the cursor forward
    			// once per element.
    			aBookChapterPages = new BookChapterPages[mCursor.getCount()];
    			for (int x = 0; x < mCursor.getCount(); x++) {
    			
    				BookChapterPages mBookChapterPages = new BookChapterPages();
    				aBookChapterPages[x] = mBookChapterPages;
	           		
    				mBookChapterPages.setIdChapter(mCursor.getInt(0));
    				mBookChapterPages.setIdPage(mCursor.getInt(1));
    				mBookChapterPages.setIdPageLine(mCursor.getInt(2));
	           		
	           		mBookChapterPages.setText(mCursor.getString(3));
	           		
	           		mCursor.moveToNext();
    			}
    		}
            if (mCursor != null)
            	mCursor.close();
	    } catch(Exception ex) {
			Log.e(getClass().getName(), "getBookChapterPages(" + booksChapters + ").try: " + ex.toString());
	    }
	    return aBookChapterPages;
	}
	
	/**
	 * Builds one page as HTML. With no rows the result holds only the head and opening tags, and
	 * after an exception it holds whatever was appended before the failure.
	 */
	public String getPageHTML(int idChapter, int idPage) {
	
        StringBuffer pageText = new StringBuffer();
        
        String maskText = "#";
        String imgJPG = ".jpg";
        String imgPNG = ".png";
        String cover = "cover";
        boolean isCoverPage = false;
        
        // The cast requires the context given to getInstance to be an Activity.
        final UserFile.User user = Utilities.getNewUser(((Activity) this.context));
        
	    try {
		    StringBuffer whereClause = new StringBuffer();
		    // Ids are ints, so plain concatenation is used; chapter 2, page 5 gives "_id_chapter =
		    // 2 and _id_page = 5".
		    whereClause.append("     " + CT_COLUMN_ID + " = " + idChapter);
		    whereClause.append(" and " + CT_COLUMN_ID_PAGE + " = " + idPage);

			Cursor mCursor = mSQLiteDatabase.query(
										true, CT_BOOK_CHAPTER_PAGES_TABLE, new String[] {
										CT_COLUMN_ID,
										CT_COLUMN_ID_PAGE,
										CT_COLUMN_ID_PAGE_LINE,
										CT_COLUMN_TEXT},
										whereClause.toString(), null, null, null, null, null);
						
	           pageText.append("<html>\n");
	           pageText.append("\t<meta http-equiv='Content-Type' content='text/html; charset=ISO-8859-1' />");
	           pageText.append("\t<meta name='format-detection' content='telephone=no' />");
	           pageText.append("\t<meta name='viewport' content='user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1, width=device-width, height=device-height, target-densitydpi=device-dpi' />");
	           pageText.append("\t<title>Main</title>");
	           // The day-light value becomes part of the folder name, for example 1 gives
	           // css1/main.css.
	           pageText.append("\t<link rel='stylesheet' type='text/css' href='file:///android_asset/css" + user.getDayLight() + "/main.css'/>\n");
	           // The float density prints with a decimal, so a density of 2.0 selects main2.0.css
	           // for a pixel ratio of 2.0.
	           pageText.append("\t<link rel='stylesheet' type='text/css'  media='screen and (-webkit-device-pixel-ratio:" + CT_DENSITY + ")' href='file:///android_asset/css" + user.getDayLight() + "/main" + CT_DENSITY +".css'/>\n");
	           pageText.append("\t<script src='file:///android_asset/script/scripts.js' type='text/javascript'></script>\n");
	           // Day-light 0 gives a white background and any other value black.
	           pageText.append("<body style='background-color:" + (user.getDayLight() == 0 ? "white" : "black") + ";'>\n");
	           pageText.append("<div id='divMain' name='divMain' style='opacity:0;'>\n");
	           
	           if (mCursor != null && mCursor.moveToFirst()) {
	        	   
	        	   String textValue = mCursor.getString(3);
	        	   
	        	   // Read from a string resource through the static activity reference; text that
	        	   // is not a number throws and ends in the catch below.
	        	   int bookIntrodution = Integer.parseInt(BookChapterPageActivity.mActivity.getString(R.string.bookIntrodution));
	        	   // The chapter's lowest page number decides below whether this page opens the
	        	   // chapter.
	        	   int idPageFirst = getMinMaxBookChapterPages(idChapter)[0];
	        	   
	        	   // Opened only to read the chapter title, then closed again.
	        	   BookChaptersTable mBookChaptersTable = BookChaptersTable.getInstance(this.context);
	        	   
	        	   String chapterDescription = mBookChaptersTable.getBookChapters(idChapter).getText();
	        	   mBookChaptersTable.close();

	        	   // Only the first row decides a cover page: "cover" anywhere in its text on a
	        	   // page before the introduction page. Cover pages skip the top and middle divs
	        	   // here and the footer later.
	        	   if (textValue.indexOf(cover) > -1 && idPage < bookIntrodution) {
	        		   isCoverPage = true;
	       		   } else {
		        	   pageText.append("<div id='divTop' name='divTop' class='top'></div>\n");
		    	       pageText.append("<div id='divMiddle' name='divMiddle' class='middle'>\n");
	       		   }
	        	   
	        	   // From the introduction page on, each page gets the chapter header; chapter 7
	        	   // shows "7 - " before the title, chapter 0 the title alone.
	        	   if (idPage >= bookIntrodution) {
	        		   pageText.append("<div class='header00' style='width:80%;margin-left:10%;'>");
	        		   pageText.append((idChapter == 0 ? "" : idChapter + " - ") + chapterDescription);
	        		   pageText.append("</div>\n");
	        		   
	        		    pageText.append("<img class='center' style='width:80%;margin-left:10%;'src='file:///android_asset/images/title_line" + user.getDayLight() + ".png'/>\n");
	        	   }
	        	   
	        	   // The introduction page itself gets a centred title; otherwise a nonzero page
	        	   // equal to the chapter's first page gets number and title, e.g. page 15 of a
	        	   // chapter whose pages start at 15.
	        	   if (idPage == bookIntrodution) {
	        		   pageText.append("<table  width='90%' border='0' padding='0' spacing='0' style='margin-left:5%;'>");
        			   pageText.append("  <tr>");
        			   pageText.append("      <td class='Header02' style='text-align:center;'>" + chapterDescription + "</td>");
        			   pageText.append("  </tr>");
                       pageText.append("</table>\n");
                       
	        	   } else if (idPage > 0 && idPage == idPageFirst) {
                       pageText.append("<table  width='90%' border='0' padding='0' spacing='0' style='margin-left:5%;'>");
                       pageText.append("  <tr>");
                       pageText.append("      <td class='Header01'>" + (idChapter == 0 ? "" : idChapter) + "</td>");
                       pageText.append("      <td class='Header02'>" + chapterDescription + "</td>");
                       pageText.append("  </tr>");
                       pageText.append("</table>\n");
	        	   }
	        	   
	        	   // The first row is already under the cursor, so a do-while handles it before
	        	   // moving on.
	        	   do {
	        		   // Null, empty and "#"-prefixed lines are skipped; continue in a do-while
	        		   // still runs moveToNext, so the loop advances.
	        		   if (mCursor.getString(3) == null || mCursor.getString(3).length() <= 0 || 
	        			   mCursor.getString(3).substring(0, 1).equals(maskText))
	        			   continue;
	        		
	        		   // A line starting with "cover" before the introduction page becomes the
	        		   // cover image, with ".png" swapped for ".jpg", under the folder named by
	        		   // the book language. Such lines on later pages match neither branch and are
	        		   // dropped.
	        		   if (mCursor.getString(3).startsWith(cover) && idPage < bookIntrodution) {
	        			   pageText.append("<img id='divCover' name='divCover' class='cover' src='file:///android_asset/images/");
	        			   pageText.append(BookChapterPageActivity.mActivity.getString(R.string.app_BookLanguage));
	        			   pageText.append("/");
	        			   pageText.append(mCursor.getString(3).replace(imgPNG, imgJPG));
	        			   pageText.append("'/>\n");
	        			   
	        		   } else if (!mCursor.getString(3).startsWith(cover) || idPage < bookIntrodution) {
	        			   // Any line mentioning ".png" or ".jpg" is treated as an image file
	        			   // name; all other lines become paragraphs.
	        			   if (mCursor.getString(3).contains(imgPNG) || 
	        				   mCursor.getString(3).contains(imgJPG)) {
		        			   pageText.append("<center><div class='img'><img class='opacity' src='file:///android_asset/images/");
		        			   pageText.append(BookChapterPageActivity.mActivity.getString(R.string.app_BookLanguage));
		        			   pageText.append("/");
		        			   pageText.append(mCursor.getString(3));
		        			   pageText.append("'/></div></center>\n");
	        				   
	        			   } else {
	        				   char firstChar = mCursor.getString(3).charAt(0);
	        				   // lines opening with a quote/dash mark, a tag or a capital letter get the "i" paragraph style
			        		   if (firstChar == 132  ||
			        			   firstChar == 161  ||
			        			   firstChar == 191  ||
			        			   firstChar == 201  ||
			        			   firstChar == 8220 ||
			        			   firstChar == 8211 ||
			        			   firstChar == 147  ||
			        			   firstChar == 150  ||
			        			   firstChar == 60   || // <
			        			   (firstChar >= 65 && firstChar <= 90)) { // [A-Z]
			        			   
			        			   // Font size 0, 1 or 2 picks Font01, Font02 or Font03, with the
			        			   // "i" variant chosen by the first character.
			        			   if (user.getBookFontSize() == 0) {
			        				   pageText.append("<p class='Font01i'>");
				        				
			        			   } else if (user.getBookFontSize() == 1) {
			        				   pageText.append("<p class='Font02i'>");
				        				
			        			   } else if (user.getBookFontSize() == 2) {
			        				   pageText.append("<p class='Font03i'>");
			        			   }
			        		   } else {
			        			   if (user.getBookFontSize() == 0) { 
			        				   pageText.append("<p class='Font01'>");
			        				
			        			   } else if (user.getBookFontSize() == 1) {
			        				   pageText.append("<p class='Font02'>");
			        				   
			        			   } else if (user.getBookFontSize() == 2) {
			        				   pageText.append("<p class='Font03'>");
			        			   }
			        		   }
			        		   
			        		   // Only for a German book language: every occurrence of character
			        		   // 132 in the line is replaced by the numeric character reference
			        		   // "&#132;". Other lines are written raw, so stored markup, such as
			        		   // lines opening with "<", reaches the page as HTML.
			        		   if (firstChar == 132 && CT_LANGUAGE_DEUTSCH.equalsIgnoreCase(BookChapterPageActivity.mActivity.getString(R.string.app_BookLanguage))) {
			        			   pageText.append(mCursor.getString(3).replaceAll(String.valueOf(firstChar), "&#132;"));
			        			   
			        		   } else {
			        			   pageText.append(mCursor.getString(3));
			        		   }
			        		   pageText.append("</p>\n");
	        			   }
	        		   }
	        	   } while (mCursor.moveToNext());

	        	   // Pages other than the cover get a zero-height spacer, the page number, the
	        	   // close of divMiddle and the bottom div.
	        	   if (!isCoverPage) {
	        		   pageText.append("<div id='divMiddleSize' name='divMiddleSize' class='middlesize' style='height:0px'>&nbsp;</div>\n");
	        		   
	     			  // All three font sizes write the same class and style for the page number.
	     			  if (user.getBookFontSize() == 0) { 
	     				   pageText.append("<p class='Font01' style='text-align:center;color:#3e3728;'>");
	     				
	     			  } else if (user.getBookFontSize() == 1) {
	     				   pageText.append("<p class='Font01' style='text-align:center;color:#3e3728;'>");
	     				   
	     			  } else if (user.getBookFontSize() == 2) {
	     				   pageText.append("<p class='Font01' style='text-align:center;color:#3e3728;'>");
	     			  }
	     			  
	     			 pageText.append(idPage);
	     			 pageText.append("</p>");
     			   
	        		 pageText.append("</div>\n");
	        		 pageText.append("<div id='divBottom' name='divBottom' class='bottom'></div>\n");
	        	   }
                   // Closes divMain, which every page opens.
                   pageText.append("</div>\n");
	               pageText.append("</body>\n");
	               pageText.append("</html>\n");
	           }

	          // The cursor is closed whether or not it had rows.
	          if (mCursor != null)
	             	mCursor.close();
	    } catch(Exception ex) {
			Log.e(getClass().getName(), "getPageHTML(" + idChapter + ", " + idPage + ").try: " + ex.toString());
	    }
		// pageText is created at the start and never reassigned, so a string is always returned.
		return (pageText != null ? pageText.toString() : null);
	}

	/**
	 * Returns the lowest and highest page numbers of a chapter, e.g. pages 15 to 22 give {15, 22};
	 * if the query throws, {0, 0} is returned.
	 */
	public int[] getMinMaxBookChapterPages(int idChapter) {
		
		int minPages = 0;
		int maxPages = 0;
        
	    try {
	    	StringBuffer selectClauseMinMax = new StringBuffer();
	    	selectClauseMinMax.append("Select ");
	    	selectClauseMinMax.append(" MIN(");
	    	selectClauseMinMax.append(CT_COLUMN_ID_PAGE);
	    	selectClauseMinMax.append(" ), ");
	    	
	    	selectClauseMinMax.append(" MAX(");
	    	selectClauseMinMax.append(CT_COLUMN_ID_PAGE);
	    	selectClauseMinMax.append(" ) ");
	    	
	    	selectClauseMinMax.append(" from ");
	    	selectClauseMinMax.append(CT_BOOK_CHAPTER_PAGES_TABLE);
	    	selectClauseMinMax.append(" Where ");
	    	selectClauseMinMax.append(CT_COLUMN_ID);
	    	selectClauseMinMax.append(" = ? ");
        	
    		// The chapter id is bound as an argument rather than concatenated.
    		Cursor mCursor = mSQLiteDatabase.rawQuery(selectClauseMinMax.toString(), new String[] {String.valueOf(idChapter)});
       		if (mCursor != null && mCursor.moveToFirst()) {
	
       			minPages = mCursor.getInt(0);
       			maxPages = mCursor.getInt(1);
       		}
       		if (mCursor != null)
       			mCursor.close();
       		
	    } catch(Exception ex) {
			Log.e(getClass().getName(), "getMinMaxBookChapterPages(" + idChapter + ").try: " + ex.toString());
	    }
		return new int[]{minPages, maxPages};
	}

	public int[] getBookChaptersPrevious(int idChapter, int idPage) {
		
		// Starts from a copy of the book's start position, returned when no earlier page is found.
		int[] aPreviousBookChapter = {
				BookChapterPageActivity.startChapterPage[0],
				BookChapterPageActivity.startChapterPage[1]};
        
		// Chapter 0, page 0 returns the start position without querying.
		if (idChapter == 0 && idPage == 0)
			return aPreviousBookChapter;
		
		try {
			StringBuffer selectClause = new StringBuffer();
			selectClause.append("Select ");
			selectClause.append(CT_COLUMN_ID_PAGE);
			selectClause.append(" from ");
			selectClause.append(CT_BOOK_CHAPTER_PAGES_TABLE);
			selectClause.append(" Where ");
			selectClause.append(CT_COLUMN_ID);
			selectClause.append(" = ? and ");
			selectClause.append(CT_COLUMN_ID_PAGE);
			selectClause.append(" = ? ");

    		// First looks for page idPage - 1 in the same chapter; chapter 4, page 12 gives {4,
    		// 11} when page 11 exists.
    		Cursor mCursor = mSQLiteDatabase.rawQuery(selectClause.toString(), 
    					new String[] {String.valueOf(idChapter), String.valueOf(idPage - 1)});

    		if (mCursor != null && mCursor.moveToFirst()) {
            	   
       			aPreviousBookChapter[0] = idChapter;
       			aPreviousBookChapter[1] = mCursor.getInt(0);

       			if (mCursor != null)
					mCursor.close();
    		} else {
    			
    			// Otherwise asks for the highest page of chapter idChapter - 1, so chapter 4, page
    			// 12 with no page 11 and chapter 3 ending at page 10 gives {3, 10}.
    			StringBuffer selectClausePrevious = new StringBuffer();
    			selectClausePrevious.append("Select MAX(");
    			selectClausePrevious.append(CT_COLUMN_ID_PAGE);
    			selectClausePrevious.append(") From ");
				selectClausePrevious.append(CT_BOOK_CHAPTER_PAGES_TABLE);
				selectClausePrevious.append(" Where ");
				selectClausePrevious.append(CT_COLUMN_ID);
				selectClausePrevious.append(" = ? ");
	        	
    			if (mCursor != null)
					mCursor.close();
    			
            	mCursor = mSQLiteDatabase.rawQuery(selectClausePrevious.toString(), new String[]{String.valueOf(idChapter - 1)});
               	if (mCursor != null && mCursor.moveToFirst()) {
            	   
               		aPreviousBookChapter[0] = idChapter - 1;
               		aPreviousBookChapter[1] = mCursor.getInt(0);
               		
           			if (mCursor != null)
        				mCursor.close();
               	}
    		}
        } catch(Exception ex) {
			Log.e(getClass().getName(), "getBookChaptersPrevious(" + idChapter + ", " + idPage + ").try: " + ex.toString());
        }
		return aPreviousBookChapter;
	}
	
	public int[] getBookChaptersNext(int idChapter, int idPage) {
        
		// Starts from a copy of the book's end position, returned unchanged when the current page
		// is that end.
		int[] aNextBookChapter = {
				BookChapterPageActivity.endChapterPage[0],
				BookChapterPageActivity.endChapterPage[1]};
		
	    try {
	    	
	       	if (idChapter != BookChapterPageActivity.endChapterPage[0] || 
	       		idPage != BookChapterPageActivity.endChapterPage[1]) {
	       		
				StringBuffer selectClause = new StringBuffer();
				selectClause.append("Select ");
				selectClause.append(CT_COLUMN_ID_PAGE);
				selectClause.append(" from ");
				selectClause.append(CT_BOOK_CHAPTER_PAGES_TABLE);
				selectClause.append(" Where ");
				selectClause.append(CT_COLUMN_ID);
				selectClause.append(" = ? and ");
				selectClause.append(CT_COLUMN_ID_PAGE);
				selectClause.append(" = ? ");

	    		// First looks for page idPage + 1 in the same chapter; chapter 4, page 12 gives
	    		// {4, 13} when page 13 exists.
	    		Cursor mCursor = mSQLiteDatabase.rawQuery(selectClause.toString(), 
	    					new String[] {String.valueOf(idChapter), String.valueOf(idPage + 1)});

	    		if (mCursor != null && mCursor.moveToFirst()) {
	            	   
	       			aNextBookChapter[0] = idChapter;
	       			aNextBookChapter[1] = mCursor.getInt(0);
	    			
				    if (mCursor != null)
				    	mCursor.close();
				} else {
				    
		    		// Otherwise asks for the lowest page of chapter idChapter + 1, so the last
		    		// page of chapter 4 leads to the first page of chapter 5.
		    		StringBuffer selectClauseNext = new StringBuffer();
		    		selectClauseNext.append("Select MIN(");
		    		selectClauseNext.append(CT_COLUMN_ID_PAGE);
		    		selectClauseNext.append(") from ");
		    		selectClauseNext.append(CT_BOOK_CHAPTER_PAGES_TABLE);
		    		selectClauseNext.append(" Where ");
		    		selectClauseNext.append(CT_COLUMN_ID);
		    		selectClauseNext.append(" = ? ");

				    if (mCursor != null)
				    	mCursor.close();
				    
		           	mCursor = mSQLiteDatabase.rawQuery(selectClauseNext.toString(), new String[] {String.valueOf(idChapter + 1)});
		               	
		           	if (mCursor != null && mCursor.moveToFirst()) {
		            	   
	               		aNextBookChapter[0] = idChapter + 1;
	               		aNextBookChapter[1] = mCursor.getInt(0);
	        			
	    			    if (mCursor != null)
	    			    	mCursor.close();
		           	}
				}
	       	}
	    } catch(Exception ex) {
			Log.e(getClass().getName(), "getBookChaptersNext(" + idChapter + ", " + idPage + ").try: " + ex.toString());
	    }
		return aNextBookChapter;
	}
}
