/*
 * Hosts the chapter list and the page grid as tabs 0 and 1. It publishes itself and its TabHost in
 * static fields so the child activities can switch tabs and forward key presses here. Back steps
 * from the pages tab to the list, and from the list it closes the activity.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import br.com.garlazo.whengodsaidremember.util.Utilities;

public class BookChapters extends TabActivity {
	
	public static TabHost tabHost 			= null;
	public static Activity mActivity		= null;
			
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.book);
	        
			mActivity = this;
	        tabHost = getTabHost();
	        
	        Intent intent = new Intent().setClass(this, BookChaptersActivity.class);
		    TabHost.TabSpec spec = tabHost.newTabSpec("chapters").setIndicator(getString(R.string.main_Summary)).setContent(intent);
		    tabHost.addTab(spec);
	        
		    intent = new Intent().setClass(this, BookChapterPagesActivity.class);
		    spec = tabHost.newTabSpec("pages").setIndicator(getString(R.string.main_Pages)).setContent(intent);
		    tabHost.addTab(spec);
		    
		    for (int x=0; x < getTabHost().getCurrentTab(); x++) 
		    	getTabWidget().getChildAt(x).setOnClickListener(
					   			new View.OnClickListener() 
					   			{
										public void onClick(View v) {
								   			// Reloads the user's current chapter before rebuilding
								   			// the page grid.
								   			BookChapterPagesActivity.idChapter	= Utilities.getNewUser(mActivity).getCurrentChapter();
											BookChapterPagesActivity.startupControl();
									}
					   			});

		    // Gives every tab indicator the widget's own layout height so all tabs match.
		    int iTabWidgetHeight = getTabWidget().getLayoutParams().height;
		    for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) 
		    	tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = iTabWidgetHeight;
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "onCreate(" + savedInstanceState + ").try: " + e.toString());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean returnCode = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
		    // Back is consumed either way: the method returns true whether it switches tabs or
		    // finishes.
		    if(tabHost.getCurrentTab() == 1)
		    	tabHost.setCurrentTab(0);
			else
			{
				mActivity.finish();
			}

		}
		else
		{
			// Other keys get the default handling and its result.
			returnCode = super.onKeyDown(keyCode, event);
		}

		return(returnCode);
	}	
}
