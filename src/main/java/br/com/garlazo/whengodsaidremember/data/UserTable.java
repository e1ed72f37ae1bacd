/*
 * Keeps one row of reading settings (chapter, page within the chapter, font size and horizontal
 * scroll type) in a local SQLite database. getInstance builds one shared helper and opens its
 * writable database once; setUser and getUser then work on that shared handle, so getInstance must
 * run before either of them. close clears both statics, so the next getInstance builds a fresh
 * helper. setUser calls getUser to choose between insert and update, and both touch only the row
 * whose _id is 1, while User is the in-memory copy of that row.
 */
package br.com.garlazo.whengodsaidremember.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UserTable extends SQLiteOpenHelper {

	private final static String CT_DATABASE_NAME = "applicationdata_user";
	private final static int CT_DATABASE_VERSION = 1;
	private static final String CT_USER_TABLE = "user";

	// Field list of table
	private static final String CT_COLUMN_ID = "_id";
	private static final String CT_COLUMN_CURRENT_CHAPTER = "current_chapter";
	private static final String CT_COLUMN_CURRENT_CHAPTER_PAGE = "current_chapter_page";
	private static final String CT_COLUMN_BOOK_FONT_SIZE = "book_font_size";
	private static final String CT_COLUMN_BOOK_HORIZONTAL_SCROLL_TYPE = "book_horizontal_scroll_type";

	/**
	 * Shared writable handle opened in getInstance; setUser and getUser use it directly, so it
	 * stays null until getInstance has run.
	 */
	private static SQLiteDatabase mSQLiteDatabase = null;
	private static UserTable mUserTable = null;

	private UserTable(Context context) {
		super(context, CT_DATABASE_NAME, null, CT_DATABASE_VERSION);
	}

	/**
	 * Synchronized so two threads cannot both see null and create two helpers. The context is used
	 * only on the first call; later calls return the existing helper whatever context is passed.
	 */
	public static final synchronized UserTable getInstance(Context context) {
		if (mUserTable == null) {
			mUserTable = new UserTable(context);
			mSQLiteDatabase = mUserTable.getWritableDatabase();
		}

		return mUserTable;
	}

	@Override
	public synchronized void close() {
		// Closes the databases the helper holds, then the static handle; nulling both statics lets
		// a later getInstance start over.
		super.close();

		if (mSQLiteDatabase != null)
			mSQLiteDatabase.close();

		mUserTable = null;
		mSQLiteDatabase = null;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Errors are logged rather than thrown, so the helper still opens even if the table was
		// not created, and getUser then reports no row.
		try {
			StringBuffer CT_CREATE_USER = new StringBuffer();

			CT_CREATE_USER.append("create table  ");
			CT_CREATE_USER.append(CT_USER_TABLE);
			CT_CREATE_USER.append("( ");
			CT_CREATE_USER
					.append(CT_COLUMN_ID + " integer primary key autoincrement, ");
			CT_CREATE_USER.append(CT_COLUMN_CURRENT_CHAPTER
					+ " integer not null, ");
			CT_CREATE_USER.append(CT_COLUMN_CURRENT_CHAPTER_PAGE
					+ " integer not null, ");
			CT_CREATE_USER.append(CT_COLUMN_BOOK_FONT_SIZE
					+ " integer not null, ");
			CT_CREATE_USER.append(CT_COLUMN_BOOK_HORIZONTAL_SCROLL_TYPE
					+ " integer not null");
			CT_CREATE_USER.append(");");

			database.execSQL(CT_CREATE_USER.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate(" + database
					+ ").try: " + e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// Any version change drops the table with its stored row before recreating it, so saved
		// settings start over from empty.
		database.execSQL("DROP TABLE IF EXISTS " + CT_USER_TABLE);
		onCreate(database);
	}

	/**
	 * The _id column is left out so autoincrement assigns it; the first insert into an empty table
	 * gets 1, the id that setUser and getUser address.
	 */
	private ContentValues createContentValues(User user) {
		ContentValues mContentValues = new ContentValues();

		mContentValues.put(CT_COLUMN_CURRENT_CHAPTER,
				user.getCurrentChapter());
		mContentValues.put(CT_COLUMN_CURRENT_CHAPTER_PAGE,
				user.getCurrentChapterPage());
		mContentValues.put(CT_COLUMN_BOOK_FONT_SIZE,
				user.getBookFontSize());
		mContentValues.put(CT_COLUMN_BOOK_HORIZONTAL_SCROLL_TYPE,
				user.getBookHorizontalScrollType());

		return mContentValues;
	}

	public boolean setUser(User user) {
		ContentValues mContentValues = createContentValues(user);
		boolean mStatus;

		// No row with _id 1 means insert, otherwise update that row. insert returns the new row id
		// (-1 on error) and update returns the count of changed rows, so a result above 0 means
		// success. Example: the first save inserts id 1 and returns true; a second save finds that
		// row, updates 1 row and returns true.
		if (this.getUser() == null) {
			if (mSQLiteDatabase.insert(CT_USER_TABLE, null, mContentValues) > 0)
				mStatus = true;
			else
				mStatus = false;
		} else {
			if (mSQLiteDatabase.update(CT_USER_TABLE, mContentValues,
					CT_COLUMN_ID + " = 1", null) > 0)
				mStatus = true;
			else
				mStatus = false;
		}

		return mStatus;
	}

	public User getUser() {
		User mUser = null;

		try {
			// The columns are read back by position 0 to 4 below, so this array order must match
			// the getInt indices.
			Cursor mCursor = mSQLiteDatabase.query(true, CT_USER_TABLE,
					new String[] { CT_COLUMN_ID,
							CT_COLUMN_CURRENT_CHAPTER,
							CT_COLUMN_CURRENT_CHAPTER_PAGE,
							CT_COLUMN_BOOK_FONT_SIZE,
							CT_COLUMN_BOOK_HORIZONTAL_SCROLL_TYPE, },
					CT_COLUMN_ID + " = 1", null, null, null, null, null);

			// No matching row leaves mUser null, and setUser takes that as the insert case; a
			// thrown query error is caught below and also ends in null.
			if ((mCursor != null) && mCursor.moveToFirst()) {
				mUser = new User();

				mUser.setIdUser(mCursor.getInt(0));
				mUser.setCurrentChapter(mCursor.getInt(1));
				mUser.setCurrentChapterPage(mCursor.getInt(2));
				mUser.setBookFontSize(mCursor.getInt(3));
				mUser.setBookHorizontalScrollType(mCursor.getInt(4));
			}

			if (mCursor != null)
				mCursor.close();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "getUser().try: " + e.toString());
		}

		return mUser;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing UserTable; every field
	 * stays 0 until set from the cursor or by the caller.
	 */
	public class User {

		private int idUser = 0;
		private int currentChapter = 0;
		private int currentChapterPage = 0;
		private int bookFontSize = 0;
		private int bookHorizontalScrollType = 0;

		public User() {
		}

		public int getIdUser() {
			return idUser;
		}

		public void setIdUser(int idUser) {
			this.idUser = idUser;
		}

		public int getCurrentChapter() {
			return currentChapter;
		}

		public void setCurrentChapter(int currentChapter) {
			this.currentChapter = currentChapter;
		}

		public int getCurrentChapterPage() {
			return currentChapterPage;
		}

		public void setCurrentChapterPage(int currentChapterPage) {
			this.currentChapterPage = currentChapterPage;
		}

		public int getBookFontSize() {
			return bookFontSize;
		}

		public void setBookFontSize(int bookFontSize) {
			this.bookFontSize = bookFontSize;
		}

		public int getBookHorizontalScrollType() {
			return bookHorizontalScrollType;
		}

		public void setBookHorizontalScrollType(int bookHorizontalScrollType) {
			this.bookHorizontalScrollType = bookHorizontalScrollType;
		}

		@Override
		public String toString() {
			// Produces text such as UserTable.User(idUser:{1}, currentChapter:{3}, ...) with each
			// value wrapped in braces.
			StringBuffer mValues = new StringBuffer();

			mValues.append("UserTable.User(");
			mValues.append("idUser:{" + idUser + "}, ");
			mValues.append("currentChapter:{" + currentChapter + "}, ");
			mValues.append("currentChapterPage:{" + currentChapterPage + "}, ");
			mValues.append("bookFontSize:{" + bookFontSize + "}, ");
			mValues.append("bookHorizontalScrollType:{"
					+ bookHorizontalScrollType + "})");

			return mValues.toString();
		}

	}

}
