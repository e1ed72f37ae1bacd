package br.com.garlazo.whengodsaidremember.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import br.com.garlazo.whengodsaidremember.R;
import br.com.garlazo.whengodsaidremember.data.UserFile;
import br.com.garlazo.whengodsaidremember.data.UserTable;

import java.util.ArrayList;
import java.util.List;

public class Utilities {
	private static UserTable.User mUser = null;
	private static Boolean isTabletInformation = null;
	
	/**
	 * Verificar se é TABLET ou SMARTPHONE
	 * 
	 * @param aActivity
	 * @return true == TABLET; false == SMARTPHONE
	 */
	public static final boolean isTablet(Activity aActivity){
		// The result is computed once per process from the first activity given. Later rotations
		// or activities reuse it.
		if (isTabletInformation == null){
			DisplayMetrics metrics = new DisplayMetrics();
			aActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// The check uses raw pixels in the current orientation. For example, 1280x800 counts
			// as a tablet, but 480x854 does not, because its width is under 600.
			if (metrics.heightPixels >= 800 && metrics.widthPixels >= 600)
				isTabletInformation = true;
			else
				isTabletInformation = false;
		}//if
		
		return isTabletInformation;
	}//isTablet(Activity)
	
	/**
	 * getUser
	 * 
	 * @param aActivity
	 * @return User
	 */
	public static final UserTable.User getUser(Activity aActivity){
		// The first user read is kept for the life of the process. Later table changes are not
		// reread here.
		if (mUser == null) {
			UserTable userTable = UserTable.getInstance(aActivity);
			mUser = userTable.getUser();
			userTable.close();
		}//if
		
		return mUser;
	}//getUser(Activity)
	
	/**
	 * getNewUser
	 * 
	 * @param aActivity
	 * @return User
	 */
	public static final UserFile.User getNewUser(Activity aActivity){
		UserFile mUserFile = new UserFile(aActivity);
		return mUserFile.getUser();
	}//getNewUser(Activity)
	
	/**
	 * getDrawableCode
	 * 
	 * @param drawableName
	 * @return id do drawable; 0 se não encontrado
	 */
	public static final int getDrawableCode(String drawableName) {
		int messageCode = 0;
		
		try {
			// This looks up the generated resource field by name. It returns 0 when the name does
			// not exist, so callers must treat 0 as not found.
			messageCode = R.drawable.class.getField(drawableName).getInt(null);
		}catch (Exception e) {
			Log.e("Utilities", "getDrawableCode("+ drawableName +").try: "+ e.toString());
		}//try
		
		return messageCode;
	}//getDrawableCode(String)
	
	/**
	 * getStringCode
	 * 
	 * @param stringName
	 * @return id da string; 0 se não encontrada
	 */
	public static final int getStringCode(String stringName) {
		int messageCode = 0;
		
		try {
			messageCode = R.string.class.getField(stringName).getInt(null);
		}catch (Exception e) {
			Log.e("Utilities", "getStringCode("+ stringName +").try: "+ e.toString());
		}//try
		
		return messageCode;
	}//getStringCode(String)
	
	public static String convertStrToNum(String palavra) {
		String textoNum = "";
		List<Character> charList = new ArrayList<Character>();
		
		//Colocando todos os characters em uma lista
		for (char letra : palavra.toCharArray()) {
			charList.add(letra);
		}//for
		
		//Selecionando somente os numeros, virgulas e o caractere de código 150
		for (Character mChar : charList) {
			// This keeps ASCII digits (48 to 57), the comma (44) and char 150. For example, "1,5
			// kg" gives "1,5". palavra must not be null.
			if ((mChar >= 48 && mChar <= 57) || mChar == 44 || mChar == 150) { //return (number || "," || char 150)
				textoNum = textoNum + mChar;
			}//if
		}//for
		
		return textoNum;
	}//convertStrToNum(String)
}//class Utilities
