/*
 * Stores book chapter texts in a local SQLite table, keyed by an integer chapter id, through one
 * shared helper. getInstance must be called first: it builds the helper and opens the writable
 * database held in a static field, which the insert and query methods then use directly. close
 * releases both, so the next getInstance reopens them. Queries build a where clause from whichever
 * fields of a sample BookChapters are set, and copy each cursor row into a new BookChapters.
 * onUpgrade drops and recreates the table, so stored rows are lost on a version change.
 */
package br.com.garlazo.whengodsaidremember.data;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookChaptersTable extends SQLiteOpenHelper {

	private final static String CT_DATABASE_NAME = "applicationdata_book_chapters";
	private final static int CT_DATABASE_VERSION = 1;
	private static final String CT_BOOK_CHAPTERS_TABLE = "book_chapters";

	// Field list of table
	private static final String CT_COLUMN_ID = "_id";
	private static final String CT_COLUMN_TEXT = "text";

	/**
	 * Shared by every caller of getInstance; it stays null until the first getInstance and again
	 * after close.
	 */
	private static SQLiteDatabase mSQLiteDatabase = null;
	private static BookChaptersTable mBookChaptersTable = null;

	private BookChaptersTable(Context context) {
		super(context, CT_DATABASE_NAME, null, CT_DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads cannot both see a null instance and open two databases.
	 */
	public static final synchronized BookChaptersTable getInstance(
			Context context) {
		if (mBookChaptersTable == null) {
			mBookChaptersTable = new BookChaptersTable(context);
			mSQLiteDatabase = mBookChaptersTable.getWritableDatabase();
		}

		return mBookChaptersTable;
	}

	@Override
	public synchronized void close() {
		super.close();

		if (mSQLiteDatabase != null)
			mSQLiteDatabase.close();

		// Clearing the statics lets a later getInstance build a fresh helper instead of returning
		// a closed one.
		mBookChaptersTable = null;
		mSQLiteDatabase = null;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			StringBuffer CT_CREATE_BOOK_CHAPTERS = new StringBuffer();

			CT_CREATE_BOOK_CHAPTERS.append("create table ");
			CT_CREATE_BOOK_CHAPTERS.append(CT_BOOK_CHAPTERS_TABLE);
			CT_CREATE_BOOK_CHAPTERS.append("( ");
			CT_CREATE_BOOK_CHAPTERS.append(CT_COLUMN_ID);
			// _id is not declared unique, so the same chapter id can be inserted more than once.
			CT_CREATE_BOOK_CHAPTERS.append(" integer not null, ");
			CT_CREATE_BOOK_CHAPTERS.append(CT_COLUMN_TEXT);
			CT_CREATE_BOOK_CHAPTERS.append(" text not null ");
			CT_CREATE_BOOK_CHAPTERS.append(");");

			database.execSQL(CT_CREATE_BOOK_CHAPTERS.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate(" + database
					+ ").try: " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + CT_BOOK_CHAPTERS_TABLE);

		onCreate(database);
	}

	private ContentValues createContentValues(BookChapters booksChapters) {
		ContentValues mContentValues = new ContentValues();

		mContentValues.put(CT_COLUMN_ID, booksChapters.getIdChapter());
		mContentValues.put(CT_COLUMN_TEXT, booksChapters.getText());

		return mContentValues;
	}

	public boolean setBookChaptersInsert(BookChapters booksChapters) {
		ContentValues mContentValues = createContentValues(booksChapters);
		boolean mStatus;

		// insert returns the new row id, or -1 on failure, so any positive id counts as success.
		if (mSQLiteDatabase.insert(CT_BOOK_CHAPTERS_TABLE, null,
				mContentValues) > 0)
			mStatus = true;
		else
			mStatus = false;

		return mStatus;
	}

	public BookChapters getBookChapters(int idChapter) {
		BookChapters mBookChapters = new BookChapters();

		mBookChapters.setIdChapter(idChapter);

		BookChapters[] aBookChapters = this.getBookChapters(mBookChapters);

		// Returns null when no row matches and also when several rows share the id.
		if ((aBookChapters != null) && (aBookChapters.length == 1))
			return aBookChapters[0];
		else
			return null;
	}

	public BookChapters[] getBookChapters(BookChapters booksChapters) {
		BookChapters[] aBookChapters = null;

		try {
			StringBuffer whereClause = new StringBuffer();
			List<String> whereArgs = new ArrayList<String>();

			if (booksChapters != null) {
				// idChapter defaults to 0, so a fresh sample filters on _id = 0 unless the id is
				// set negative. For example, id 3 and text "abc" give "_id = 3 and text = ?" with
				// args ["abc"]; the id is written into the SQL, while the text is bound.
				if (booksChapters.getIdChapter() >= 0)
					whereClause.append((whereClause.length() > 0 ? " and "
							: "")
							+ CT_COLUMN_ID + " = "
							+ booksChapters.getIdChapter());
				if (booksChapters.getText() != null) {
					whereClause
							.append((whereClause.length() > 0 ? " and " : "")
									+ CT_COLUMN_TEXT + " = ?");
					whereArgs.add(booksChapters.getText());
				}
			}

			// The first argument requests distinct rows, and an empty where clause selects every
			// row.
			Cursor mCursor = mSQLiteDatabase.query(true, CT_BOOK_CHAPTERS_TABLE,
					new String[] { CT_COLUMN_ID, CT_COLUMN_TEXT },
					whereClause.toString(),
					whereArgs.isEmpty() ? null : whereArgs
							.toArray(new String[0]), null, null, null, null);

			// With no rows the method returns null rather than an empty array; any exception is
			// logged and also yields null.
			if ((mCursor != null) && (mCursor.moveToFirst())) {
				aBookChapters = new BookChapters[mCursor.getCount()];

				for (int x = 0; x < mCursor.getCount(); x++) {
					BookChapters mBookChapters = new BookChapters();

					aBookChapters[x] = mBookChapters;

					mBookChapters.setIdChapter(mCursor.getInt(0));
					mBookChapters.setText(mCursor.getString(1));

					mCursor.moveToNext();
				}
			}

			if (mCursor != null)
				mCursor.close();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "getBookChapters("
					+ booksChapters + ").try: " + e.toString());
		}

		return aBookChapters;
	}

	public int[][] getBookChaptersPreviousNext(int idChapter, int idPage) {
		// TODO ... to impl
		return null;
	}

	public class BookChapters {

		private int idChapter = 0;
		private String text = null;

		public int getIdChapter() {
			return idChapter;
		}

		public void setIdChapter(int idChapter) {
			this.idChapter = idChapter;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
			StringBuffer mValues = new StringBuffer();

			mValues.append("BookChaptersTable.BookChapters(");
			mValues.append("idChapter:{" + idChapter + "}, ");
			mValues.append("text:{" + text + "})");

			return mValues.toString();
		}
	}

}
