/*
 * Saves one User's reading position and preferences as the text of User.toString in a private app
 * file, and rebuilds the User by parsing that text. setUser replaces the file's contents. getUser
 * reads every line, adds a newline after each, and passes the text to the User(String)
 * constructor, which sends each "name:{value}" pair to the setter of the same name through
 * reflection. Failures in either direction are logged and reported as false or null.
 */
package br.com.garlazo.whengodsaidremember.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.reflect.Method;

public class UserFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private final static String fileName = "userfile.txt";

	private Context context = null;

	public UserFile(Context context) {
		this.context = context;
	}

	public boolean setUser(User user) {
		boolean result = false;

		try {
			FileOutputStream fileOutputStream = this.context.openFileOutput(
					fileName, Context.MODE_PRIVATE);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					fileOutputStream);

			// toString has no trailing newline; getUser adds one after the line it reads, giving
			// the ")\n" ending the parser checks for.
			outputStreamWriter.write(user.toString());

			outputStreamWriter.flush();
			outputStreamWriter.close();

			result = true;
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "setUser().try: " + e.toString());
		}

		return result;
	}

	public User getUser() {
		User mUser = null;

		try {
			FileInputStream fileInputStream = this.context
					.openFileInput(fileName);
			InputStreamReader inputStreamReader = new InputStreamReader(
					fileInputStream);
			StringBuffer result = new StringBuffer();
			String inputLine;

			try (BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader)) {
				while ((inputLine = bufferedReader.readLine()) != null) {
					result.append(inputLine);
					result.append("\n");
				}
			}

			// User is an inner class, so it is created through this UserFile instance.
			mUser = new User(result.toString());
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "getUser().try: " + e.toString());
		}

		return mUser;
	}

	public class User {

		/**
		 * Fields keep these zero defaults when their names are missing from the parsed text.
		 */
		private int idUser = 0;
		private int currentChapter = 0;
		private int currentChapterPage = 0;
		private int bookFontSize = 0;
		private int bookHorizontalScrollType = 0;
		private int dayLight = 0;
		private int language = 0;

		public User() {
		}

		@SuppressLint("DefaultLocale")
		public User(String value) throws Exception {
			// Rejects any text that does not start with "User(" and end with ")\n", for example a
			// file that could not be read fully.
			if ((value.startsWith("User(") && value.endsWith(")\n")) == false)
				throw new Exception("Invalid value to create user!");

			Method[] methods = this.getClass().getDeclaredMethods();

			value = value.replace("User(", "").replace(")\n", "");

			// Pairs are separated by ", ", matching the separator that toString writes.
			String[] lineAttributes = value.split(", ");

			// Each attribute looks like "name:{value}" and is applied through its setter
			for (String lineAttribute : lineAttributes) {
				String[] attributeValue = lineAttribute.split(":");
				String methodName = "set"
						+ attributeValue[0].substring(0, 1).toUpperCase()
						+ attributeValue[0].substring(1);

				// For "idUser:{5}", the split gives "{5}"; substring(1) gives "5}", then cutting
				// to length 3 - 2 = 1 leaves "5", which selects setIdUser.
				String methodValue = attributeValue[1].substring(1).substring(0,
						attributeValue[1].length() - 2);

				// Only methods declared on User are searched, and a name with no matching setter
				// is ignored. Every setter here takes an int, so parseInt is used; a non-numeric
				// value throws, and getUser then returns null.
				for (Method method : methods) {
					if (methodName.equals(method.getName()) == false)
						continue;

					if (String.class.equals(method.getParameterTypes()[0]))
						method.invoke(this, methodValue);
					else if (int.class.equals(method.getParameterTypes()[0]))
						method.invoke(this, Integer.parseInt(methodValue));
					else if (Integer.class.equals((method.getParameterTypes()[0])))
						method.invoke(this, Integer.decode(methodValue));

					break;
				}
			}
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

		public int getDayLight() {
			return dayLight;
		}

		public void setDayLight(int dayLight) {
			this.dayLight = dayLight;
		}

		public int getLanguage() {
			return language;
		}

		public void setLanguage(int language) {
			this.language = language;
		}

		@Override
		public String toString() {
			StringBuffer mValues = new StringBuffer();

			mValues.append("User(");
			mValues.append("idUser:{" + idUser + "}, ");
			mValues.append("currentChapter:{" + currentChapter + "}, ");
			mValues.append("currentChapterPage:{" + currentChapterPage + "}, ");
			mValues.append("bookFontSize:{" + bookFontSize + "}, ");
			mValues.append("bookHorizontalScrollType:{"
					+ bookHorizontalScrollType + "}, ");
			mValues.append("dayLight:{" + dayLight + "}, ");
			mValues.append("language:{" + language + "})");

			return mValues.toString();
		}

	}

}
