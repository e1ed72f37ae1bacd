/*
 * Shows the about screen and opens external links in a browser or other viewing app when one of
 * three buttons is tapped, while the Back key just closes the screen.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retorno = true;
		// Back finishes this screen directly; every other key keeps the default handling and its
		// result.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		} else {
			retorno = super.onKeyDown(keyCode, event);
		}
		return retorno;
	}

	/**
	 * Click handler named from the layout; it picks the link URL from a string resource by the
	 * tapped view's id, and ids outside the three cases do nothing.
	 */
	public void onClickBtMessages(View view) {

		Intent browserIntent;

		switch (view.getId()) {

		case R.id.btFacebook:
			browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.about_Facebook_01)));
			startActivity(browserIntent);
			break;

		case R.id.btCopyright:
			browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.about_Copyright_01_2)));
			startActivity(browserIntent);
			break;

		case R.id.btLogo:
			browserIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(getString(R.string.about_Copyright_01_3)));
			startActivity(browserIntent);
			break;
		}

	}

}
