/*
 * Shows the Facebook result screen, which is opened either with a callback URI in its intent or
 * without one. A URI is passed to SocialPlugin.facebookOAuthStep02, and the status text changes to
 * the error message only when a message comes back with statusOK false. Without a URI, the error
 * shows unless the static authorizationOK flag is set. The button handler closes the open
 * BookChapterPageActivity, starts a new one and closes this screen.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import br.com.garlazo.whengodsaidremember.social.SocialMessage;
import br.com.garlazo.whengodsaidremember.social.SocialPlugin;

public class FacebookActivity extends Activity {
    private static Activity mActivity = null;

	public static boolean authorizationOK = false;
	public static Exception exception = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    try
	    {
	        super.onCreate(savedInstanceState);
	        mActivity = this;

			setContentView(R.layout.facebookloged);

	        Uri uri = this.getIntent().getData();
	        if(uri != null)
	        {
	        	final SocialMessage loSocialMessage = SocialPlugin.facebookOAuthStep02(uri);
	    		// A null result is not treated as an error here.
	    		if(loSocialMessage != null && !loSocialMessage.statusOK)
	    		{
    				TextView facebookStatus = (TextView) findViewById(R.id.facebookStatus);
    				facebookStatus.setText(mActivity.getString(R.string.facebookError));
	    		}
	        }
	        else if(!authorizationOK)
	        {
				TextView facebookStatus = (TextView) findViewById(R.id.facebookStatus);
				facebookStatus.setText(mActivity.getString(R.string.facebookError));
	        }
	    }
	    catch (Exception e)
	    {
	        Log.e(getClass().getName(), "onCreate().try: " + e.toString());
	        ((TextView) findViewById(R.id.facebookStatus)).setText(R.string.facebookError);
	    }
	}
	
	/**
	 * Implementacao do evento onClickBtMessages (Evento que ocorre quando eh executado o evento Pressionar com o dedo em cima dos botoes da tela)
	 */
	public void onClickBtMessages(View view)
	{
		try
		{
			// Kept in its own try so that a failure here still lets the new page screen start.
			BookChapterPageActivity.mActivity.finish();
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "onClickBtMessages().BookChapterPageActivity.mActivity.finish().try: " + e.toString());
		}

		try
		{
			Intent intent = new Intent(this, BookChapterPageActivity.class);
			startActivity(intent);
			// Finishing leaves the newly started page screen in place of this one.
			finish();
		}
		catch (Exception e)
		{
			Log.e(getClass().getName(), "onClickBtMessages().try: " + e.toString());
		}
	}
}
