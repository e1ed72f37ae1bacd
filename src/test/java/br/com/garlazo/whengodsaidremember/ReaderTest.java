package br.com.garlazo.whengodsaidremember;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	static String page(Activity reader) {
		return shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
	}
}
