/*
 * Shows a settings screen whose four spinners are filled from string-array resources and
 * preselected from the positions stored in the user record that Utilities.getNewUser returns.
 * Language and light entries are split into a drawable name and a label, then drawn as icon rows
 * by the inner CustomAdapter. On save, if the language position is unchanged, all four positions
 * are written back through UserFile and the open book page is redrawn. A changed language instead
 * wipes the user file and every database file, then restarts from Splash with the new language.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.garlazo.whengodsaidremember.data.UserFile;
import br.com.garlazo.whengodsaidremember.util.Utilities;

import java.io.File;

public class SetupActivity extends Activity {

	 /**
	  * Spinner selections are array positions, so the stored user values must stay within each
	  * resource array's range.
	  */
	 public void onCreate(Bundle savedInstanceState) {
		
		  super.onCreate(savedInstanceState);
		  
	      // Set View
	      setContentView(R.layout.setup);
	      
	      // Load object
	      Spinner cbBookFont 		 		= (Spinner)findViewById(R.id.cbBookFont);
	      Spinner cbBookHorizontalScrollType= (Spinner) findViewById(R.id.cbBookHorizontalScrollType);
	      Spinner cbLanguage 				= (Spinner) findViewById(R.id.cbLanguage);
	      Spinner cbLight 					= (Spinner) findViewById(R.id.cbLight);

	      // Load selected values
	      UserFile.User user =  Utilities.getNewUser(SetupActivity.this);
	      ArrayAdapter<CharSequence> adapter;
 	      
	      // Store book fontsize
	      adapter = ArrayAdapter.createFromResource(SetupActivity.this, 
	    	        R.array.setup_BookFontSize, android.R.layout.simple_spinner_item);
	      
	      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      cbBookFont.setAdapter(adapter);
	      cbBookFont.setSelection(user.getBookFontSize());

	      // Store book horizontal scroll type
	      adapter = ArrayAdapter.createFromResource(SetupActivity.this, 
	    	        R.array.setup_BookHorizontalScrollType, android.R.layout.simple_spinner_item);

	      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	      cbBookHorizontalScrollType.setAdapter(adapter);
	      cbBookHorizontalScrollType.setSelection(user.getBookHorizontalScrollType());
	      
	      	// Store language type
	      	String[] countries 	 = getResources().getStringArray(R.array.setup_LanguageType);
		    // Each entry must read "name - label": for "a - b", values[0] is "a", looked up as a
		    // drawable, and values[1] is "b", shown as text. An entry without " - " throws at
		    // values[1], and an unknown drawable name gives identifier 0.
		    Integer[] countriesFlags= new Integer[countries.length];
		      for (int x=0; x < countries.length; x++) {
		    	    String[]values = countries[x].split(" - ");
		    	    countries[x]= values[1];
		    	    countriesFlags[x] = getResources().getIdentifier(values[0], "drawable", getPackageName());
		      }
		      
		    // The labels and icons arrays are parallel, and CustomAdapter indexes both by the same
		    // position.
		    CustomAdapter languageAdapter	= new CustomAdapter(SetupActivity.this, R.layout.row, countries, countriesFlags);      
		      cbLanguage.setAdapter( languageAdapter );
		      cbLanguage.setSelection(user.getLanguage());
		      	
		  // Store day light
	      String[] lights 		= getResources().getStringArray(R.array.setup_LightType);
	      Integer[] lightsIcons	= new Integer[lights.length];
	      // Same "name - label" split as the language list, this time for the light options.
	      for (int x=0; x < lights.length; x++) {
	    	    String[]values = lights[x].split(" - ");
	    	    lights[x]= values[1];	    	    
	    	    lightsIcons[x] = getResources().getIdentifier(values[0], "drawable", getPackageName());
	      }
	      CustomAdapter lightAdapter = new CustomAdapter(SetupActivity.this, 
		      															  R.layout.row, 
		      															  lights, 
																		  lightsIcons);      
	      cbLight.setAdapter( lightAdapter );
		  cbLight.setSelection(user.getDayLight());
    }
	 
	// Back key
    public boolean onKeyDown(int keyCode, KeyEvent event) {
 		   // Returning true for Back marks the key as handled after finish(); other keys get the
 		   // default handling.
 		   boolean keyReturn= true;

 				if (keyCode== KeyEvent.KEYCODE_BACK) {

					finish(); 

 				} else {
 					keyReturn = super.onKeyDown(keyCode, event);
 				}  
 	    
 	      return keyReturn;
       }
    
    // Button action
    public void onClickBtMessages(View messagesView) {
   	  	
    	// load userfile
  	  	UserFile.User user =  Utilities.getNewUser(SetupActivity.this);

    	switch (messagesView.getId()) {
    		
			// btSave is the only view id handled; clicks from any other id do nothing.
			case R.id.btSave :
				
				// Test if language changed
				int newLanguage =  ((Spinner)SetupActivity.this.findViewById(R.id.cbLanguage)).getSelectedItemPosition();
				// Equal positions mean only display settings changed, so they are persisted in
				// place and the current chapter page is redrawn through the static
				// BookChapterPageActivity.redraw.
				if (user.getLanguage() == newLanguage) {
					
					// Save preferences
		    		user.setBookFontSize(((Spinner)SetupActivity.this.findViewById(R.id.cbBookFont)).getSelectedItemPosition());
		    		user.setBookHorizontalScrollType(((Spinner)SetupActivity.this.findViewById(R.id.cbBookHorizontalScrollType)).getSelectedItemPosition());
		    		user.setDayLight(((Spinner)SetupActivity.this.findViewById(R.id.cbLight)).getSelectedItemPosition());
		    		user.setLanguage(((Spinner)SetupActivity.this.findViewById(R.id.cbLanguage)).getSelectedItemPosition());

		    		// save user file
		    		UserFile userFile= new UserFile(SetupActivity.this);
		    		userFile.setUser(user);
		    		
		    		// redraw
		    		BookChapterPageActivity.redraw(user.getCurrentChapter(), user.getCurrentChapterPage());
					
				} else {
				
					// Delete the user file and the databases
					File fileSetup = new File( SetupActivity.this.getFilesDir().getParent() + "/files/userfile.txt" );
					fileSetup.delete();
					
					File directory = new File( SetupActivity.this.getFilesDir().getParent() + "/databases");
					if (directory.isDirectory()) {
						File [] files = directory.listFiles();
						for (File file : files) {
							file.delete();
						}
					}
					
					// Restart from the splash with the new language
			        Splash.languageToLoad = Splash.languageToLoadArray[newLanguage];
		    		// Splash is launched with the book activity as its context, and that book
		    		// activity is then finished.
		    		Intent i = new Intent(BookChapterPageActivity.mActivity, Splash.class);
		    		startActivity(i);
		    		BookChapterPageActivity.mActivity.finish();
					
				}
				break;
    	}
    	
	}

    /**
     * Renders the same icon-and-label row for the closed spinner and for its drop-down list.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        private String[] objects 				= null;
        private Integer[] images				= null;

        public CustomAdapter(Context context, int textViewResourceId, String[] objects, Integer[] images) {
            super(context, textViewResourceId, objects);
            this.objects 	= objects;
            this.images		= images;
        }

        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        /**
         * Each call inflates a new row from R.layout.row, then fills the text and icon at the same
         * position in the two arrays.
         */
        public View getCustomView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();

            View row = inflater.inflate(R.layout.row, parent, false);
            TextView label=(TextView)row.findViewById(R.id.country);
            label.setText(objects[position]);

            ImageView icon=(ImageView)row.findViewById(R.id.icon);
            icon.setImageResource(images[position]);

            return row;
        }
    }
}
