package br.com.garlazo.whengodsaidremember.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.garlazo.whengodsaidremember.R;

public class Log {
	private static Activity activity = null;
	
	/**
	 * Activity em que as mensagens de erro sao exibidas
	 * 
	 * @param aActivity
	 */
	public static void setInstance(Activity aActivity) {
		activity = aActivity;
	}//setInstance(Activity)
	
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}//d(String, String)
	
	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
		showMessageError(message);
	}//e(String, String)
	
	/**
	 * Exibe a tela de erro (layout log) com a mensagem e o botao para reiniciar
	 * 
	 * @param message
	 */
	public static void showMessageError(final String message) {
		final Activity mActivity = activity;
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mActivity.setContentView(R.layout.log);
				((TextView) mActivity.findViewById(R.id.logCode)).setText(message);
				
				Button restart = new Button(mActivity);
				restart.setText(R.string.log_Restart);
				restart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mActivity.finish();
						mActivity.startActivity(mActivity.getIntent());
					}
				});
				((LinearLayout) mActivity.findViewById(R.id.log)).addView(restart);
			}
		});
	}//showMessageError(String)
}//class Log
