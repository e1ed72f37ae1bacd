/*
 * Shows every chapter as a full-width button in a vertical list. When one is tapped, it becomes
 * the chapter of the page-grid tab and the host switches to that tab. onCreate first seeds
 * BookChapterPagesActivity.idChapter with the user's current chapter, then defers startupControl
 * through a Handler so the list is built after onCreate returns. Button ids carry the chapter ids
 * that onClickBtMessages reads back.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.garlazo.whengodsaidremember.data.BookChaptersTable;
import br.com.garlazo.whengodsaidremember.util.Utilities;

public class BookChaptersActivity extends Activity {
	public static final int 	CT_VIEW_PROGRESS_BAR_ID 	= 1000;
	public static final int 	CT_VIEW_PROGRESS_BAR_HEIGHT = 5;

	public static int viewWidthPart = 0;
	
    /**
     * Implementacao do evento onCreate (Evento que ocorre quando a aplicacao eh iniciada)
     */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
	        super.onCreate(savedInstanceState);

	        setContentView(R.layout.bookchapters);
	        
	        BookChapterPagesActivity.idChapter = Utilities.getNewUser(this).getCurrentChapter();
	        
	        Handler refresh = new Handler();
			refresh.post(new Runnable() {
				public void run() {						
			    	startupControl();
				}
			 });				
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "BookChaptersActivity.onCreate(" + savedInstanceState + ").try: " + e.toString());
		}
	}
	
	/**
	 * Implementacao do evento onKeyDown (Evento que ocorre quando eh executado o evento Pressionar qualquer tecla do teclado do aparelho de celular)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key presses go to the tab host, which handles Back.
		return (BookChapters.mActivity.onKeyDown(keyCode, event));
	}
	
	public void startupControl()
	{
    	LinearLayout llMainFrame = (LinearLayout)findViewById(R.id.llMainFrame);

		final float scale 			= getResources().getDisplayMetrics().density;
		final int paddingLayout	= (int)(5.0F * scale);
		final int lineHeight		= (int)(50.0F * scale);
		final int topSize			= (int)(40.0F * scale);

	    DisplayMetrics metrics 		= new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
	    // Button width is the screen width less the 5 dp padding on each side of its row.
	    final int lineWidth 		= (int)(metrics.widthPixels - (10.0F * scale));
				
		llMainFrame.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams chapterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, lineHeight);

		BookChaptersTable mBookChaptersTable = BookChaptersTable.getInstance(this);
		
		// Passing null fetches all chapters as an array.
		BookChaptersTable.BookChapters[] aBookChapters = mBookChaptersTable.getBookChapters(null);
		BookChaptersTable.BookChapters mBookChapters = null;

		for(int lp = 0; lp < aBookChapters.length; lp++)
		{
			mBookChapters = aBookChapters[lp];
			
			LinearLayout oLinearLayoutChapter = new LinearLayout(this);
			oLinearLayoutChapter.setPadding(paddingLayout, 0, paddingLayout, 0);
			oLinearLayoutChapter.setOrientation(LinearLayout.HORIZONTAL);
			
			Button oButton = new Button(this);
			// The prefix uses the position in the array, not the chapter id; the first entry gets
			// no prefix.
			oButton.setText((lp == 0 ? "" : lp + " - ") + mBookChapters.getText());
			oButton.setTextColor(Color.BLACK);
			oButton.setGravity(Gravity.LEFT);
			oButton.setWidth(lineWidth);
			oButton.setHeight(lineHeight);
			// The view id holds the chapter id for onClickBtMessages.
			oButton.setId(mBookChapters.getIdChapter());
		    oButton.setOnClickListener(new View.OnClickListener()
			    	{
			    		public void onClick(View v)
			    		{
			    			onClickBtMessages(v);
			    		}
				    });
		    oLinearLayoutChapter.addView(oButton , buttonLayoutParams);
		    llMainFrame.addView(oLinearLayoutChapter, chapterLayoutParams);
		}

		// Adds a blank view to fill the screen below the list. At density 1.5, lineHeight is 75
		// and topSize 60, so 10 chapters on an 800-pixel screen give 800 - (750 + 60) = -10, and
		// no filler is added.
		int spaceHeight = (metrics.heightPixels - ((aBookChapters.length * lineHeight) + topSize)); 
		if(spaceHeight > 0)
		{
			View mView = new View(this);
			llMainFrame.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, spaceHeight));
		}
		
		mBookChaptersTable.close();
	}
	
	/**
	 * Implementacao do evento onClickBtMessages (Evento que ocorre quando eh executado o evento Pressionar com o dedo em cima dos botoes da tela)
	 */
	public void onClickBtMessages(View view)
	{
		try
		{
		    // The id was set to the chapter id in startupControl.
		    int idChapter = view.getId(); 
		    BookChapterPagesActivity.idChapter = idChapter;
		    Handler refresh = new Handler();
			// The rebuild is posted, so it runs after setCurrentTab(1) below has switched tabs.
			refresh.post(new Runnable() {
				public void run() {						
					BookChapterPagesActivity.startupControl();
				}
			 });				
		    BookChapters.tabHost.setCurrentTab(1);
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "onClickBtMessages(" + view + ").try: " + e.toString());
		}
	}
}
