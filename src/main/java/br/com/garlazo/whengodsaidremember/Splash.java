/*
 * Launch screen that sets the interface locale, then either runs the first-time content install or
 * sends an existing reader to the book. The language comes from the saved user record's index into
 * languageToLoadArray, or else from the first two letters of the book language resource. With no
 * user record at all, install() checks free space and runs Install, whose callback moves the
 * progress bar, writes a fresh UserFile and opens the animation. Otherwise a UserTable record
 * without a UserFile record is copied into one before the chapter page opens.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import br.com.garlazo.whengodsaidremember.data.UserFile;
import br.com.garlazo.whengodsaidremember.data.UserTable;
import br.com.garlazo.whengodsaidremember.util.Install;
import br.com.garlazo.whengodsaidremember.util.Log;
import br.com.garlazo.whengodsaidremember.util.Utilities;

import java.io.File;
import java.util.Locale;

public class Splash extends Activity {
	
	/**
	 * Assigned only on the install path, then moved by each Install status callback to the
	 * iteration it reports.
	 */
	private static ProgressBar load_ProgressBar = null;
	/**
	 * Positions in this array are the language ids stored with UserFile.User.setLanguage and read
	 * back through getLanguage.
	 */
	public static String[] languageToLoadArray = {"pt"};
	/**
	 * Static, so a value set by an earlier instance in the same process survives into later ones.
	 */
	public static String languageToLoad = null;
	
	/**
	 * Free space on the data partition in megabytes, compared against diskFreeRequired in
	 * install().
	 */
	private Float diskFree = null;
	private Float diskFreeRequired = null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.setInstance(this); 
		
		// Load language data
		if (Utilities.getNewUser(Splash.this) != null) {
			languageToLoad = languageToLoadArray[Utilities.getNewUser(Splash.this).getLanguage()];
		} else {
			// Reached only when getNewUser returned null, so the resource default is applied only
			// while languageToLoad is still unset.
			if (languageToLoad == null || (Utilities.getNewUser(Splash.this)) != null) {
				languageToLoad = Splash.this.getString(R.string.app_BookLanguage).substring(0, 2);
			}
		}
		
		// Update language data
		Locale locale = new Locale(languageToLoad);
		// Setting the default and the base context configuration before setContentView makes the
		// layout inflate with resources for this locale.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		Splash.this.getBaseContext().getResources().updateConfiguration(config, Splash.this.getBaseContext().getResources().getDisplayMetrics());
		
		setContentView(R.layout.splash);
		
		if (Utilities.getUser(Splash.this) == null && Utilities.getNewUser(Splash.this) == null) {
			load_ProgressBar = (ProgressBar) findViewById(R.id.load_ProgressBar);
			// The bar's maximum comes from a string resource and is matched against the iteration
			// counts Install reports.
			load_ProgressBar.setMax(Integer.parseInt(getString(R.string.download_ProgressTotal)));
			load_ProgressBar.setProgress(0);
			// Skips the install when the activity is rebuilt from saved state, so it is not
			// started again.
			if (savedInstanceState == null) {
				// Posting defers install() until after onCreate returns and the layout is set.
				Handler refresh = new Handler();
				refresh.post(new Runnable() {
					public void run() {
						install();
					}
				});
			}
		} else {
			if (Utilities.getUser(Splash.this) != null && Utilities.getNewUser(Splash.this) == null) {
				// Update User data
				UserTable.User userOld = Utilities.getUser(Splash.this);
				UserFile userFile = new UserFile(Splash.this);
				UserFile.User userNew = userFile.new User();
				userNew.setIdUser(userOld.getIdUser());
				userNew.setCurrentChapter(userOld.getCurrentChapter());
				userNew.setCurrentChapterPage(userOld.getCurrentChapterPage());
				userNew.setBookFontSize(userOld.getBookFontSize());
				userNew.setBookHorizontalScrollType(userOld.getBookHorizontalScrollType());
				// Fields absent from the old record start at zero; language 0 is "pt".
				userNew.setDayLight(0);
				userNew.setLanguage(0);
				userFile.setUser(userNew);
			}
			
			startActivity(new Intent(Splash.this, BookChapterPageActivity.class));
			// Finishing removes the splash from the back stack, so Back from the book does not
			// return here.
			finish();
		}
	}
	
	/** Ignora o evento de clique do botao BACK. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Consuming Back keeps the splash open while an install is running.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Mount Directories
	 */
	private void install() {
		try {
			/* 
			 * Check free size in device
			 */
			try {
				File path = Environment.getDataDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				// Bytes are converted to megabytes; for example 25600 blocks of 4096 bytes gives
				// 104857600 / 1048576 = 100.
				diskFree = availableBlocks * blockSize / (1024F * 1024F);
				diskFreeRequired = Float.parseFloat(getString(R.string.download_RequiredFreeSpace));
			} catch (Exception e) {
				// On any failure the values make the check pass, so the install is still tried.
				diskFree = 1F;
				diskFreeRequired = 0F;
			}
			
			/*
			 * Mount user data
			 */
			Log.d(getClass().getName(), "mountUserData() - disk free/required: " + diskFree + "/" + diskFreeRequired);
			if (diskFree > diskFreeRequired) {
				Install install = new Install(Splash.this, getString(R.string.app_BookLanguage), new Install.Status() {
					
					@Override
					public void result(Install.Status.Code statusCode, String statusMsg, int iteration, Exception e) {
						
						switch (statusCode) {
						case OK:
							
							load_ProgressBar.setProgress(iteration);
							
							/* 
							 * Save User Data File
							 */
							UserFile userFile = new UserFile(Splash.this);
							UserFile.User user = userFile.new User();
							user.setCurrentChapter(0);
							user.setCurrentChapterPage(0);
							user.setBookFontSize(0);
							user.setBookHorizontalScrollType(0);
							user.setDayLight(0);
							// Stores the position of languageToLoad, chosen in onCreate, so later
							// launches restore the same language.
							user.setLanguage(languageToLoadArrayId());
							userFile.setUser(user);
							
							/*
							 * Animation
							 */
							startActivity(new Intent(Splash.this, AnimationActivity.class));
							finish();
							
							break;
							
						case ERROR:
							Log.setInstance(Splash.this);
							// Shows the message of the exception passed along with the ERROR
							// status.
							Log.showMessageError(e.getMessage());
							break;
							
						// Any other status is taken as progress only.
						default:
							load_ProgressBar.setProgress(iteration);
							break;
						}
					}
					
				});
				
				install.execute();
				
			} else {
				Log.showMessageError(getString(R.string.download_RequiredFreeSpaceNotFound));
			}
			
		} catch (Exception e) {
			Log.setInstance(this);
			Log.e(getClass().getName(), "mountUserData().try: " + e.toString());
		}
	}
	
	/**
	 * Return the language id, or the array length when the language is not in the array.
	 */
	private int languageToLoadArrayId() {
		int id;
		// With {"pt"}, "pt" breaks at 0, while "en" runs the loop out and returns 1.
		for (id = 0; id < languageToLoadArray.length; id++) {
			if (languageToLoadArray[id].equals(languageToLoad)) {
				break;
			}
		}
		return id;
	}
	
}
