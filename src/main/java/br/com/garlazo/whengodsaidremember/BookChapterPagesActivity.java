/*
 * Builds the page-selection screen for the chapter held in the static idChapter: a header with the
 * chapter's title and a grid of numbered page buttons, three per row. onCreate stores the instance
 * in mActivity and defers startupControl through a Handler. Other screens set idChapter and call
 * startupControl directly to rebuild the grid, which works only once mActivity has been set.
 * Tapping a button hands the chapter and page number to BookChapterPageActivity.redraw.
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.garlazo.whengodsaidremember.data.BookChapterPagesTable;
import br.com.garlazo.whengodsaidremember.data.BookChaptersTable;

public class BookChapterPagesActivity extends Activity {
	/**
	 * Buttons per grid row; the last row is padded with empty cells up to this count.
	 */
	private static final int 	CT_NumberForLines	= 3;

    /**
     * Chapter whose pages are shown; other screens write it before calling startupControl, and
     * each page button reads it again at click time.
     */
    public static	int			idChapter		= 1;
	/**
	 * Set in onCreate and used by the static startupControl for every view and resource; null
	 * until the first onCreate.
	 */
	private static	Activity	mActivity		= null;	

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	try
    	{
	    	super.onCreate(savedInstanceState);
	    	mActivity = this;
	
	    	// Build the layout after onCreate has returned
	    	Handler refresh = new Handler();
			refresh.post(new Runnable() {
				public void run() {						
			    	startupControl();
				}
			 });				
    	}
    	catch (Exception e)
    	{
    		Log.e(getClass().getName(), "onCreate(" + savedInstanceState + ").try: " + e.toString());
    	}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys are routed to the tab host activity, which turns Back on this tab into a switch to
		// the chapter list.
		return (BookChapters.mActivity.onKeyDown(keyCode, event));
	}
	
	public static void startupControl()
	{
		try {
			final float scale 		= mActivity.getResources().getDisplayMetrics().density;
			final int lineHeight	= (int)(60.0F * scale);
			final int topSize		= (int)(40.0F * scale);

			int countLines = 0;
			// Setting the content view again discards any grid from an earlier call, so repeated
			// calls rebuild rather than append.
			mActivity.setContentView(R.layout.bookchapterpages);
	    	LinearLayout llMainFrame = (LinearLayout)mActivity.findViewById(R.id.llMainFrame);
			BookChaptersTable mBookChaptersTable = BookChaptersTable.getInstance(mActivity);
			BookChaptersTable.BookChapters mBookChapters = mBookChaptersTable.getBookChapters(idChapter);
			mBookChaptersTable.close();
			
	        DisplayMetrics metrics = new DisplayMetrics();
	        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        
			LinearLayout oLinearLayout = new LinearLayout(mActivity);
			oLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			TableLayout oTableLayout =new TableLayout(mActivity);
						
			LinearLayout llBookName = new LinearLayout(mActivity);
			llBookName.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView oTextView = new TextView(mActivity);
			// Chapter id 0 is shown as its title alone; any other id is shown as 'id - title'.
			oTextView.setText(mBookChapters.getIdChapter() != 0 ? mBookChapters.getIdChapter() + " - " + mBookChapters.getText() : mBookChapters.getText());
			oTextView.setTextAppearance(mActivity.getApplicationContext(), R.style.TextBook_Header_01);				  
			oTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			llBookName.addView(oTextView, 
					  		   new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
							   							  ViewGroup.LayoutParams.FILL_PARENT));

			oLinearLayout.addView(llBookName , 
		                          new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
		                        		  					 lineHeight));						
			
			BookChapterPagesTable mBookChapterPagesTable = BookChapterPagesTable.getInstance(mActivity);
			
			int[] iMinMaxChapterPages = mBookChapterPagesTable.getMinMaxBookChapterPages(idChapter);
						
			int lp 		= iMinMaxChapterPages[0];
			final int liLastChapterPage = iMinMaxChapterPages[1];

			mBookChapterPagesTable.close();

			// Each outer pass makes one row, and the inner loop advances lp once per cell, blank
			// cells included. For pages 0 to 7 the rows are 0,1,2 / 3,4,5 / 6,7,blank, so
			// countLines ends at 3; if the minimum exceeds the maximum, no row is made.
			while(lp <= liLastChapterPage)
			{
				countLines++;
				TableRow tableRow = new TableRow(mActivity);
				tableRow.setGravity(Gravity.CENTER);

				for(int y = 0; y < CT_NumberForLines;lp++ , y++)
				{
					if(lp <= liLastChapterPage)
					{
						Button oButton = new Button(mActivity);
						// Page 0 is labelled with the cover string instead of a number.
						oButton.setText(lp == 0 ? mActivity.getString(R.string.chapterPages_Cover) : "" + lp);
						// The tag carries the page number so the shared click handler can parse it
						// back.
						oButton.setTag(lp + "");
						oButton.setTextColor(Color.BLACK);
						oButton.setWidth(lineHeight);
						oButton.setHeight(lineHeight);
						oButton.setOnClickListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								BookChapterPageActivity.redraw(BookChapterPagesActivity.idChapter, Integer.parseInt((String)v.getTag()));
							}
						});
						tableRow.addView(oButton);
					}
					else
					{
						// Empty cells keep the last row aligned
						TextView oTextView2 = new TextView(mActivity);
						oTextView2.setText("");
						tableRow.addView(oTextView2);
					}
				}
				oTableLayout.addView(tableRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		
			oLinearLayout.addView(oTableLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			llMainFrame.addView(oLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// Fills the screen height left below the grid; the +1 line is the header. At density
			// 2, lineHeight is 120 and topSize 80, so 3 rows on a 1280-pixel screen leave 1280 -
			// (480 + 80) = 720 pixels.
			int spaceHeight = metrics.heightPixels - (((countLines + 1) * lineHeight) + topSize); 
			if(spaceHeight > 0)
			{
				View mView = new View(mActivity);
				llMainFrame.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, spaceHeight));
			}
			mBookChapterPagesTable.close();
		}
		catch (Exception e) 
		{
			// Failures are only logged, so the screen can be left partly built.
			Log.e(mActivity.getClass().getName(),  "startupControl().try: " + e.toString());
		}
	}
}
