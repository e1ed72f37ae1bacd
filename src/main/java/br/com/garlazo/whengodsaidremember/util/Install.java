/*
 * Loads a book from the app's assets into database tables on a background thread. doInBackground
 * runs getBook and then getBookChapters, and this order is required. getBook reads the index file,
 * stores any chapters not already in the table and fills aBookChapters, and getBookChapters opens
 * one page file per entry in that list. Each step is reported through the Status callback along
 * with a running counter. An exception from either phase ends the run and is reported as ERROR.
 */
package br.com.garlazo.whengodsaidremember.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import br.com.garlazo.whengodsaidremember.R;
import br.com.garlazo.whengodsaidremember.data.BookChapterPagesTable;
import br.com.garlazo.whengodsaidremember.data.BookChaptersTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Install extends AsyncTask<String, Integer, String> {
	private Context context = null;
	private String language = null;
	private Status status = null;
	
	/**
	 * Running count of Status calls, shared by both phases, and raised once before each callback,
	 * so the number only ever goes up.
	 */
	private int executionIndex = 0;
	/**
	 * Holds chapter ids exactly as written in the index file; 11 is only the starting capacity,
	 * and the list grows as more ids are added.
	 */
	private ArrayList<String> aBookChapters = new ArrayList<String>(11);
	
	/**
	 * Construtor
	 * 
	 * @param context
	 * @param language
	 * @param status
	 */
	public Install(Context context, String language, Status status) {
		this.context = context;
		this.language = language;
		this.status = status;
	}
	
	@Override
	protected String doInBackground(String... param) {
		try {
			// Resets the counter so that the first callback of a run receives 1.
			executionIndex = 0;
			
			status.result(Status.Code.BUILDING_BOOK_INDEX, "index", ++executionIndex, null);{
				getBook();
			}status.result(Status.Code.BUILT_BOOK_INDEX, "index", ++executionIndex, null);
			
			status.result(Status.Code.BUILDING_BOOK_CHAPTER, "", ++executionIndex, null);{
				getBookChapters();
			}status.result(Status.Code.BUILT_BOOK_CHAPTER, "", ++executionIndex, null);
			
			status.result(Status.Code.OK, "", ++executionIndex, null);
		}catch (Exception e) {
			// Both phases log and rethrow their exceptions, so this is where any failure is
			// reported, with an increment of 0; the method returns null whether it succeeds or
			// fails.
			status.result(Status.Code.ERROR, e.getMessage(), 0, e);
		}//try
		
		return null;
	}//doInBackground(String...)

	/**
	 * Pegar o Indice do Livro
	 * 
	 * @throws Exception
	 */
	private void getBook() throws Exception {
		InputStream mInputStream = null;
		InputStreamReader mInputStreamReader = null;
		BufferedReader mBufferedReader = null;
		BookChaptersTable mBookChaptersTable = null;
		
		try {
			AssetManager mAssetManager = context.getApplicationContext().getAssets();
			mInputStream = mAssetManager.open("files/"+ language +"/indice.txt");
			mInputStreamReader = new InputStreamReader(mInputStream, context.getString(R.string.app_Encode));
			mBufferedReader = new BufferedReader(mInputStreamReader);
			mBookChaptersTable = BookChaptersTable.getInstance(context);
			
			String textLine;
			
			status.result(Status.Code.BUILDING_BOOK_INDEX, "indice.txt", ++executionIndex, null);{
				while ((textLine = mBufferedReader.readLine()) != null) {
					status.result(Status.Code.BUILDING_BOOK_INDEX, "indice.txt", ++executionIndex, null);
					
					//Tratando a linha
					textLine = textLine.trim();
					
					if (textLine.trim().length() > 0) {
						// Expects the chapter id, a tab, then the title, so "3\tCreation" gives
						// idChapter 3 and the text "Creation". A line with no tab or with a
						// non-numeric id throws, which ends the install.
						String[] aLeitura = textLine.split("\t");
						int idChapter = Integer.parseInt(aLeitura[0]);
						String text = aLeitura[1];
						
						// Added even when the chapter row already exists, so that getBookChapters
						// still reads that chapter's pages.
						aBookChapters.add(aLeitura[0]);
						
						// Inserts only ids that are missing from the table, so running the install
						// again adds no duplicate chapter rows.
						if (mBookChaptersTable.getBookChapters(idChapter) == null) {
							BookChaptersTable.BookChapters mBookChapters = mBookChaptersTable.new BookChapters();
							mBookChapters.setIdChapter(idChapter);
							mBookChapters.setText(text);
							
							mBookChaptersTable.setBookChaptersInsert(mBookChapters);
						}//if
					}//if
				}//while
			}//status
		}catch (Exception e) {
			Log.e(getClass().getName(), "getBook().try: "+ e.toString());
			throw e;
		}finally {
			try {
				if (mBufferedReader != null)
					mBufferedReader.close();
				
				if (mInputStreamReader != null)
					mInputStreamReader.close();
				
				if (mInputStream != null)
					mInputStream.close();
				
				if (mBookChaptersTable != null)
					mBookChaptersTable.close();
			}catch (Exception e) {
				Log.d(getClass().getName(), "getBook().try.finally: "+ e.toString());
				throw e;
			}//try
		}//try
	}//getBook()
	
	private void getBookChapters() throws Exception {
		BookChapterPagesTable mBookChapterPagesTable = null;
		
		InputStream mInputStream = null;
		InputStreamReader mInputStreamReader = null;
		BufferedReader mBufferedReader = null;
		
		try {
			//A linha da página continua entre arquivos até aparecer um novo número de página
			int idPageLine = 0;
			// Checks the app_BookLanguage string rather than the language field; it chooses
			// two-digit file names over three-digit ones.
			boolean idFiveChar = (context.getString(R.string.app_BookLanguage).equals("pt-br") || context.getString(R.string.app_BookLanguage).equals("es"));
			String textLine = null;
			String idPageString = null;
			
			AssetManager mAssetManager = context.getApplicationContext().getAssets();
			mBookChapterPagesTable = BookChapterPagesTable.getInstance(context);
			
			for (int mCount = 0; mCount < aBookChapters.size(); mCount++) {
				idPageString = (idFiveChar ? "0" : "000") + aBookChapters.get(mCount);
				// Keeps the last two or three characters: id "7" becomes "07" in two-digit mode
				// and "007" in three-digit mode, and id "12" becomes "012".
				idPageString = idPageString.substring(idFiveChar ? idPageString.length() - 2 : idPageString.length() - 3);
				idPageString = idPageString +".txt";
				
				mInputStream = mAssetManager.open("files/"+ language +"/"+ idPageString);
				// One object per file is reused for every line in it, so the page id set by a
				// number line carries over to each text line after it.
				BookChapterPagesTable.BookChapterPages mBookChapterPages = mBookChapterPagesTable.new BookChapterPages();
				mBookChapterPages.setIdChapter(Integer.parseInt(aBookChapters.get(mCount)));
				mInputStreamReader = new InputStreamReader(mInputStream, context.getString(R.string.app_Encode));
				mBufferedReader = new BufferedReader(mInputStreamReader);
				
				status.result(Status.Code.BUILDING_BOOK_CHAPTER, idPageString, ++executionIndex, null);{
					while ((textLine = mBufferedReader.readLine()) != null) {
						status.result(Status.Code.BUILDING_BOOK_CHAPTER, idPageString, ++executionIndex, null);
						
						//Tratando a linha
						textLine = textLine.trim();
						
						if (textLine.trim().length() > 0) {
							// A line counts as a page number only if it starts with a digit and is
							// at most three characters long, so "12" sets page 12, while "1234
							// ..." or "And ..." is stored as text.
							if (!Character.isDigit(textLine.charAt(0)) || textLine.length() >= 4) {
								mBookChapterPages.setIdPageLine(idPageLine++);
								mBookChapterPages.setText(textLine);
								
								mBookChapterPagesTable.setBookChapterPagesInsert(mBookChapterPages);
							}else {
								idPageLine = 0;
								mBookChapterPages.setIdPage(Integer.parseInt(textLine));
							}//if
						}//if
					}//while
				}//status
				
				if (mBufferedReader != null)
					mBufferedReader.close();
				
				if (mInputStreamReader != null)
					mInputStreamReader.close();
				
				if (mInputStream != null)
					mInputStream.close();
			}//for
		}catch (Exception e) {
			Log.e(getClass().getName(), "getBookChapters().try: "+ e.toString());
			throw e;
		}finally {
			try {
				if (mBookChapterPagesTable != null)
					mBookChapterPagesTable.close();
				
				if (mBufferedReader != null)
					mBufferedReader.close();
				
				if (mInputStreamReader != null)
					mInputStreamReader.close();
				
				if (mInputStream != null)
					mInputStream.close();
			}catch (Exception e) {
				Log.d(getClass().getName(), "getBookChapters().try.finally: "+ e.toString());
				throw e;
			}//try
		}//try
	}//getBookChapters()
	
	public interface Status {
		/**
		 * Called on the background thread. The message carries a file name or section label, or
		 * the exception's message on ERROR; increment is the counter's current value; e is set
		 * only for ERROR.
		 */
		void result(Code code, String message, int increment, Exception e);
		
		public enum Code {
			OK,
			ERROR,
			COPING,
			COPIED,
			BUILDING_BOOK_INDEX,
			BUILT_BOOK_INDEX,
			BUILDING_BOOK_CHAPTER,
			BUILT_BOOK_CHAPTER
		}//enum Code
	}//interface Status
}//class Install
