/*
 * Shows the outcome of a Twitter OAuth sign-in and leads back to the book pages. A callback URI in
 * the launching intent goes to SocialPlugin.twitterOAuthStep02, and an error text is shown when
 * its message is not OK; without a URI, the static authorizationOK flag decides.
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

public class TwitterActivity extends Activity {
	
	public static Activity mActivity = null;
	public static boolean authorizationOK = false;
	public static Exception exception = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.twitterloged);
			
			// Set first because the error branches read strings through mActivity.
			mActivity = this;
			
			Uri uri = getIntent().getData();
			if (uri != null) {
				SocialMessage socialMessage = SocialPlugin.twitterOAuthStep02(uri);
				if (socialMessage != null) {
					if (!socialMessage.statusOK) {
						TextView twitterStatus = (TextView) findViewById(R.id.twitterStatus);
						twitterStatus.setText(mActivity.getString(R.string.twitterError));
					}
				}
			} else {
				// Its default false means a launch without a callback shows the error.
				if (!authorizationOK) {
					TextView twitterStatus = (TextView) findViewById(R.id.twitterStatus);
					twitterStatus.setText(mActivity.getString(R.string.twitterError));
				}
			}
			
		} catch (Exception e) {
			// A failure in step two also ends on the error text.
			Log.e(getClass().getName(), "onCreate().try: " + e.toString());
			((TextView) findViewById(R.id.twitterStatus)).setText(R.string.twitterError);
		}
	}
	
	public void onClickBtMessages(View v) {
		try {
			// Closes the current book page first; a null reference only gets logged, and a fresh
			// page still opens below.
			BookChapterPageActivity.mActivity.finish();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onClickBtMessages().BookChapterPageActivity.mActivity.finish().try: " + e.toString());
		}
		
		try {
			startActivity(new Intent(this, BookChapterPageActivity.class));
			finish();
		} catch (Exception e) {
			Log.e(getClass().getName(), "onClickBtMessages().try: " + e.toString());
		}
	}
	
}
