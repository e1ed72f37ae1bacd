/*
 * Shows an animated GIF with three headings in a WebView, and both the button and the Back key
 * open BookChapterPageActivity and then finish this screen, so it is not left on the back stack.
 */
package br.com.garlazo.whengodsaidremember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class AnimationActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.animation);
		String html_current = "";

		html_current += "<div class=\"download\">";

		html_current += " <center><img src=\"file:///android_asset/images/animation.gif\"/></center>";

		// Resource strings are inserted into the HTML as they are, so any markup they contain is
		// rendered.
		html_current += " <h2>" + getString(R.string.animation_01) + "</h2>";
		html_current += " <h2>" + getString(R.string.animation_02) + "</h2>";
		html_current += " <h2>" + getString(R.string.animation_03) + "</h2>";

		html_current += "</div>";

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadDataWithBaseURL("file:///android_asset", html_current,
				"text/html", getString(R.string.html_Encode), "");

	}

	public void onClickBtMessages(View view) {
		startActivity(new Intent(this, BookChapterPageActivity.class));
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retorno = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back goes forward to the chapter page instead of returning to the previous screen.
			startActivity(new Intent(this, BookChapterPageActivity.class));
			finish();
		} else {
			retorno = super.onKeyDown(keyCode, event);
		}
		return retorno;
	}

}
