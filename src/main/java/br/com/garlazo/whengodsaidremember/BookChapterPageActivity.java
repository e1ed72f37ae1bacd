/*
 * Shows one book page at a time in a WebView and moves between pages with edge taps or horizontal
 * flings, depending on the user's scroll setting. The current chapter and page live in the user
 * record from Utilities.getNewUser. redraw, right and left each save the new position through
 * UserFile and then load that page's HTML from BookChapterPagesTable. The static mActivity and
 * webView are set in onCreate, so the static redraw works from other classes only after this
 * activity has been created. A slide-in menu embeds other activities' views through the
 * ActivityGroup, a social button opens SocialPlugin when a network is available, and a banner
 * cycles through three images that open their own URLs when tapped.
 */
package br.com.garlazo.whengodsaidremember;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.garlazo.whengodsaidremember.data.BookChapterPagesTable;
import br.com.garlazo.whengodsaidremember.data.UserFile;
import br.com.garlazo.whengodsaidremember.social.SocialPlugin;
import br.com.garlazo.whengodsaidremember.util.Utilities;

@SuppressLint("SetJavaScriptEnabled") 
public class BookChapterPageActivity extends ActivityGroup {
	
	/**
	 * Set to this instance in onCreate. The static redraw, the dialogs and the toasts all depend
	 * on it, so none of them can run before onCreate.
	 */
	public static	Activity				mActivity													=	null;											

	/**
	 * Holds the first position as {chapter, page}. left() compares the current position against it
	 * and does nothing when they match.
	 */
	public static	int[]					startChapterPage										=	new int[2];						
	/**
	 * Holds the last position as {chapter, page}. onCreate fills it from the bookMaxChapters and
	 * bookMaxPages string resources, and right() stops there.
	 */
	public static	int[]					endChapterPage											=	new int[2];						

	/**
	 * Static so that redraw can load pages without an instance. It points at the WebView of the
	 * most recently created activity.
	 */
	private static	WebView					webView																			=	null;
	private static	BookChapterPagesTable	mBookChapterPagesTable							=	null;

	private			DisplayMetrics			metrics																			=	null;
	/**
	 * Screen size in pixels, read once in onCreate. The menu offsets and the tap zones are derived
	 * from it.
	 */
	private			int						viewWidth																		=	0;
	private			int						viewHeight																		=	0;
	private			MyTouchListener			myTouchListener													=	null;
	private			GestureDetector			mGestureDetector												=	null;
	/**
	 * Used in onFling as the minimum horizontal travel in pixels, not as a maximum.
	 */
	private final	int						SWIPE_MAX_OFF_PATH											=	250;
	/**
	 * A fling must move more than this many pixels in one direction before it turns a page.
	 */
	private final	int						SWIPE_MIN_DISTANCE											=	120;
	/**
	 * Minimum absolute horizontal fling velocity, in pixels per second.
	 */
	private final	int						SWIPE_THRESHOLD_VELOCITY								=	200;



	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Any exception during setup is logged and the rest of onCreate is skipped. For example, a
		// non-numeric bookMaxChapters string stops the setup before the buttons and the WebView
		// are configured.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bookchapterpage);

			mActivity = this;

			// The resources hold plain decimal strings, and parseInt throws NumberFormatException
			// for anything else.
			endChapterPage[0] = Integer.parseInt(getString(R.string.bookMaxChapters));
			endChapterPage[1] = Integer.parseInt(getString(R.string.bookMaxPages));

			// Pega a largura e altura da tela...
			metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			viewWidth = metrics.widthPixels;
			viewHeight = metrics.heightPixels;


			// menuButton...
			//----------------------

			final int menuButtonWidth =((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
			// Converts 50dp to pixels for the current density. At density 2.0 this gives 100
			// pixels, and at 3.0 it gives 150.
			final int menuButtonHeight =((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
			final int socialButtonWidth =((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));
			final int socialButtonHeight =((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics));

			//==============================================================
			//-------------------------------------------------------------
 			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(menuButtonWidth, menuButtonHeight);
		    // In a LinearLayout, a negative top margin moves the view up by that many pixels.
		    // Pulling the button up by the full screen height places it over the views laid out
		    // above it.
		    params.setMargins(0, -viewHeight, 0, 0);
			ImageButton menuButton	= (ImageButton) findViewById(R.id.menuButton);
			menuButton.setLayoutParams(params);
			// Makes the button's background transparent, so only its image drawable shows.
			menuButton.getBackground().setAlpha(0);
			// The tag records whether the menu is open. The click handlers and onCreateOptionsMenu
			// read it back as a Boolean, so it must never be left unset.
			menuButton.setTag(false);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks the button up again by id instead of using the view passed in, because
					// performClick from other handlers also lands here.
					ImageButton menuButton	= (ImageButton) findViewById(R.id.menuButton);
	
					//inverte a marca...
					menuButton.setTag(!(Boolean)menuButton.getTag());
	
					//altera a imagem
					menuButton.setImageDrawable(getResources().getDrawable(((Boolean)menuButton.getTag())?R.drawable.menu_show_on:R.drawable.menu_show_off));
	
					LinearLayout                          menu		=	(LinearLayout)       findViewById(R.id.menu);
					LinearLayout.LayoutParams             menuParams	=	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
					// Open means a margin of {0, -viewHeight}. Closed also shifts the menu left by
					// the full screen width, which puts it off screen.
					if ((Boolean)menuButton.getTag())
						menuParams.setMargins(0, -viewHeight, 0, 0);
					else
						menuParams.setMargins(-viewWidth, -viewHeight, 0, 0);
					menu.setLayoutParams(menuParams);
				}
			});
			//=============================================================


			// Menu...
			//----------------------
			LinearLayout                          menu		=	(LinearLayout)       findViewById(R.id.menu);
			LinearLayout.LayoutParams             menuParams	=	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		    // The menu starts off screen to the left, which matches the false tag set on
		    // menuButton.
		    menuParams.setMargins(-viewWidth, 0, 0, 0);
			menu.setLayoutParams(menuParams);


			// Banner...
			//----------------------
			ImageView bannerImage = (ImageView)findViewById(R.id.bannerImage) ;
	        // animate() stores the index of the image being shown as the ImageView's id, so the
	        // click handler below can tell the three banners apart.
	        int[]	  imagesToShow= {	R.drawable.banner01, 
									R.drawable.banner02, 
									R.drawable.banner03 }; 
	        // Starts at index 0 and loops forever: 0, 1, 2, 0, and so on.
	        animate(bannerImage, imagesToShow, 0, true);
	        bannerImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = null;
					// The view id is the current banner index set by animate(), not a layout id.
					// An id of 0 opens the first URL, 1 the second, and anything else the third.
					if (v.getId() == 0)
						browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.banner_01_url)));
					else
						if (v.getId() == 1)
						browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.banner_02_url)));
					else
						browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.banner_03_url)));

					startActivity(browserIntent);
				}
			});


			
			// Abrir social...
			//----------------------
			LinearLayout.LayoutParams socialParams = new LinearLayout.LayoutParams(socialButtonWidth, socialButtonHeight);
			// Places the social button at the right edge on the same row as menuButton. For
			// example, with a width of 1080 and a button of 150 pixels, the left margin is 930 and
			// the top margin is -150.
			socialParams.setMargins(viewWidth - socialButtonWidth, -menuButtonHeight, 0, 0);
			ImageButton socialButton				=	(ImageButton) findViewById(R.id.socialButton);
			socialButton.setLayoutParams(socialParams);
			socialButton.getBackground().setAlpha(0);
			socialButton.setTag(false);
			socialButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);
	
					// Fecha o menu...
					if ((Boolean) menuButton.getTag()) {					
						// performClick toggles the menu tag and moves the menu off screen, so the
						// menu and the social panel are never opened together.
						menuButton.performClick();
					}

					ImageButton socialButton = (ImageButton) findViewById(R.id.socialButton);
					try {
						// The toggle happens before the network check. Every early exit below has
						// to toggle it back so the tag and the image stay in step.
						socialButton.setTag(!(Boolean)socialButton.getTag());
						socialButton.setImageDrawable(getResources().getDrawable(((Boolean)socialButton.getTag())?R.drawable.menu_social_on:R.drawable.menu_social_off));

						if ((Boolean) socialButton.getTag()) {					
							ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
							NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
							// No active network, or one that is not connecting, cancels the
							// opening: a toast is shown and the button returns to off.
							if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
		    				    Toast.makeText(mActivity, mActivity.getString(R.string.socialInternetNotFound), Toast.LENGTH_LONG).show();						
								socialButton.setTag(!(Boolean)socialButton.getTag());
								socialButton.setImageDrawable(getResources().getDrawable(((Boolean)socialButton.getTag())?R.drawable.menu_social_on:R.drawable.menu_social_off));
								return;
							}
					        // Called only when the button has just turned on. Turning it off only
					        // changes the image.
					        SocialPlugin.read(mActivity);
						}

						Handler handler = new Handler();
						handler.post(
							new Runnable() {
								public void run() {
								}
							});
						
					} catch (Exception e) {
					    Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG).show();						


						// On any failure, the toggle is reverted so the button shows its earlier
						// state again.
						socialButton.setTag((!(Boolean)socialButton.getTag()));
						socialButton.setImageDrawable(getResources().getDrawable(((Boolean)socialButton.getTag())?R.drawable.menu_social_on:R.drawable.menu_social_off));
					}

				}
			});


	        
			myTouchListener		=	new MyTouchListener();
			// Flings are detected by MyGestureDetector, but only when MyTouchListener forwards
			// events to it.
			mGestureDetector	=	new GestureDetector(new MyGestureDetector());

			// Adiciona o gerenciador de eventos de "toque na tela" no WebView...
			webView = (WebView) findViewById(R.id.webview);
			// Every touch on the page goes through MyTouchListener, which picks tap zones or
			// flings based on the user's setting.
			webView.setOnTouchListener(myTouchListener);

			// Configura o WebView...
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			// Must run after the WebView is found. Both helpers install clients on the view they
			// are given.
			webViewAction(webView);
			webChromeClient(webView);
			                                             
			
			
			// Inicializa na página corrente...
			UserFile.User user = Utilities.getNewUser(mActivity);

			////////////////////////////////////////////////////////////////////////////////////
			// Carrega a página corrente
			redraw(user.getCurrentChapter(), user.getCurrentChapterPage());
			////////////////////////////////////////////////////////////////////////////////////

		} catch (Exception e) {
			Log.e(getClass().getName(), "onCreate(" + savedInstanceState + ").try: " + e.toString());
		}
	}

	
	/**
	 * Handles the menu entries. Each entry starts a child activity through the
	 * LocalActivityManager, shows its decor view inside subMenuWorkArea, and swaps the main menu
	 * area for the submenu. subMenuBack clears the embedded view and restores the main menu area.
	 */
	public void onClickBtMessages(View view) {
		LinearLayout menuWorkArea	= (LinearLayout) findViewById(R.id.menuWorkArea);
		LinearLayout subMenu       = (LinearLayout) findViewById(R.id.subMenu);

		LinearLayout subMenuWorkArea	= (LinearLayout) findViewById(R.id.subMenuWorkArea);
		TextView     subMenuDescription	= (TextView)       findViewById(R.id.subMenuDescription);

		Intent                   intent;
		View                     decorView;

		switch (view.getId()) {
			case R.id.menuChapters:
				subMenuDescription.setText(R.string.menu_Chapters);
				// Clearing first keeps exactly one embedded screen in the work area.
				subMenuWorkArea.removeAllViews();
				intent = new Intent(this, BookChapters.class);
				decorView = getLocalActivityManager().startActivity("BookChapters", intent).getDecorView();
				subMenuWorkArea.addView(decorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				// Clears the child activity records right after their view has been added. The
				// decor view stays in the layout until subMenuWorkArea is cleared.
				getLocalActivityManager().removeAllActivities();

				menuWorkArea.setVisibility(View.GONE);
				subMenu.setVisibility(View.VISIBLE);
				
				break;

			case R.id.menuSetup:
				subMenuDescription.setText(R.string.menu_Setup);
				subMenuWorkArea.removeAllViews();
				intent = new Intent(this, SetupActivity.class);
				decorView = getLocalActivityManager().startActivity("SetupActivity", intent).getDecorView();
				subMenuWorkArea.addView(decorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				getLocalActivityManager().removeAllActivities();
							
				menuWorkArea.setVisibility(View.GONE);
				subMenu.setVisibility(View.VISIBLE);

				break;

			case R.id.menuAbout:
				subMenuDescription.setText(R.string.menu_About);
				subMenuWorkArea.removeAllViews();
				intent = new Intent(this, AboutActivity.class);
				decorView = getLocalActivityManager().startActivity("AboutActivity", intent).getDecorView();
				subMenuWorkArea.addView(decorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				getLocalActivityManager().removeAllActivities();
							
				menuWorkArea.setVisibility(View.GONE);
				subMenu.setVisibility(View.VISIBLE);

				break;

			case R.id.subMenuBack:
				subMenuWorkArea.removeAllViews();
				getLocalActivityManager().removeAllActivities();
							
 				menuWorkArea.setVisibility(View.VISIBLE);
				subMenu.setVisibility(View.GONE);
				
				break;

		}
	}
	
	
	
	
	// Sobrepõe o botão voltar
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back never reaches the default handler. It always opens the exit confirmation, and the
	    // activity finishes only if the user answers yes.
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	closeSession();
	        handled = true;
	    }
	    if (!handled) {
	        handled = super.onKeyDown(keyCode, event);
	    }
	    return handled;
	}

	@Override
	protected void onDestroy() {
		try {
			UserFile userFile = new UserFile(this);	
			// Saves the current user record one more time as the activity is destroyed. A failure
			// here is logged so that super.onDestroy still runs.
			userFile.setUser(Utilities.getNewUser(mActivity)); 	// Salva o usuário
		} catch (Exception e) {
			Log.e(getClass().getName(), "onDestroy().try: " + e.toString());
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Abre ou fecha a tela de menu...
		ImageButton menuButton	= (ImageButton) findViewById(R.id.menuButton);

		// The menu key toggles the slide-in menu in the same way as a tap on menuButton. Returning
		// false keeps the system options menu from appearing.
		menuButton.performClick();

		return false;
	}
	
	
	public void closeSession() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.main_Exit_Question))
		       .setCancelable(false)
		       .setPositiveButton(getString(R.string.main_BT_Yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	  NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		        	  // Cancels the notification whose id equals this process's pid before
		        	  // finishing.
		        	  notificationManager.cancel(android.os.Process.myPid());
		        	  
		        	  mActivity.finish();
		           }
		       })
		       .setNegativeButton(getString(R.string.main_BT_No), new DialogInterface.OnClickListener() {
		           @SuppressWarnings("synthetic-access")
		           public void onClick(DialogInterface dialog, int id) {
		               dialog.cancel();
		           }
		       });
		final AlertDialog alert = builder.create();
		alert.show();
	}


    public static final void redraw(int idChapter, int idPage) {

		UserFile.User user = Utilities.getNewUser(mActivity);
		user.setCurrentChapter(idChapter);
		user.setCurrentChapterPage(idPage);
		UserFile userFile = new UserFile(mActivity);	
		userFile.setUser(user); 			// Salva o usuário
		//----
		mBookChapterPagesTable	= BookChapterPagesTable.getInstance(mActivity);
		String htmlCurrent = mBookChapterPagesTable.getPageHTML(idChapter, idPage);
		mBookChapterPagesTable.close();

		webView.loadDataWithBaseURL("file:///android_asset", htmlCurrent, "text/html", mActivity.getString(R.string.html_Encode), "");
    }

	public void right() {
		// Carregar o Usuario
		UserFile.User user = Utilities.getNewUser(mActivity);

		// At the last chapter and page, nothing happens: no read, no save, no reload.
		if (user.getCurrentChapter() == endChapterPage[0] &&
		    user.getCurrentChapterPage() == endChapterPage[1]) 
			return;

		mBookChapterPagesTable = BookChapterPagesTable.getInstance(mActivity);
		// Returns the following position as {chapter, page}. Index 0 is the chapter and index 1 is
		// the page, as used below.
		int[] nextChapterPage = mBookChapterPagesTable.getBookChaptersNext(user.getCurrentChapter(), user.getCurrentChapterPage());
		String htmlNext = mBookChapterPagesTable.getPageHTML(nextChapterPage[0], nextChapterPage[1]);
		mBookChapterPagesTable.close();

		// Cadastra a página próximo...
		user.setCurrentChapter( nextChapterPage[0]);
		// The new position is saved before the page is shown, so the stored position moves ahead
		// even if loading the HTML fails later.
		user.setCurrentChapterPage( nextChapterPage[1]);
		UserFile userFile = new UserFile(this);	
		userFile.setUser(user); 			// Salva o usuário

		// Carrega a página próximo...
		webView.loadDataWithBaseURL("file:///android_asset", htmlNext, "text/html", mActivity.getString(R.string.html_Encode), "");

	}
	
	public void left() {
		// Carregar o Usuario
		UserFile.User user = Utilities.getNewUser(mActivity);

		// The position is checked against startChapterPage, so a swipe back on the first page is
		// ignored.
		if (user.getCurrentChapter() == startChapterPage[0] &&
			user.getCurrentChapterPage() == startChapterPage[1]) 
			return;

		mBookChapterPagesTable = BookChapterPagesTable.getInstance(mActivity);
		// Returns the earlier position as {chapter, page}, in the same layout as
		// getBookChaptersNext.
		int[] previousChapterPage = mBookChapterPagesTable.getBookChaptersPrevious(user.getCurrentChapter(), user.getCurrentChapterPage());
		String htmlPrevious = mBookChapterPagesTable.getPageHTML(previousChapterPage[0], previousChapterPage[1]);
		mBookChapterPagesTable.close();

		// Cadastra a página anterior...
		user.setCurrentChapter( previousChapterPage[0]);
		user.setCurrentChapterPage( previousChapterPage[1]);
		UserFile userFile = new UserFile(this);	
		userFile.setUser(user); 			

		// Carrega a página anterior...
		webView.loadDataWithBaseURL("file:///android_asset", htmlPrevious, "text/html", mActivity.getString(R.string.html_Encode), "");

    }

	/**
	 * Sends every link the page tries to follow to an external viewer instead of loading it in the
	 * WebView.
	 */
	public void webViewAction(WebView webView) {
		// Define o comportamento do WebViewClient...
		webView.setWebViewClient(new WebViewClient() {
			// Sobrescreve o método que trata a mudança de URL...
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Abre o navegador default...
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("file:///", "http://")));
				startActivity(intent); // Permite que a URL seja aberta no navegador
				return true; // Não permite que a URL seja aberta no WebView
			}

		});
	}


	/**
	 * Replaces JavaScript alert() in the page with a native dialog.
	 */
	public void webChromeClient(WebView webView) {
		// Define o comportamento do WebChromeClient...
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(mActivity).setTitle("Dialog").setMessage(message)
				.setPositiveButton(android.R.string.ok,
				new AlertDialog.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) {
						// Confirming releases the waiting script. The dialog cannot be cancelled,
						// so OK is the only way to dismiss it.
						result.confirm();
					}
			    })
		   .setCancelable(false)
		   .create()
		   .show();

				// Returning true tells the WebView that the alert was handled here, so it shows no
				// dialog of its own.
				return true;
			}
		});


	}
	
	/**
	 * Shows images[imageIndex] with a fade in and a fade out, then calls itself for the next index
	 * when the animation ends. After the last index, it starts again at 0 if forever is true, and
	 * otherwise stops.
	 */
	private void animate(final ImageView imageView, final int images[], final int imageIndex, final boolean forever) {
	    int fadeInDuration = 500; // Configure time values here
	    int fadeOutDuration = 1000;
	    imageView.setVisibility(ImageView.INVISIBLE);    //Visible or invisible by default - this will apply when the animation ends
	    imageView.setImageResource(images[imageIndex]);
	    // Stores the index as the view id. The banner click handler in onCreate reads it to choose
	    // the URL.
	    imageView.setId(imageIndex);

	    Animation fadeIn  = new AlphaAnimation(0, 1);
	    fadeIn.setInterpolator(new DecelerateInterpolator());
	    fadeIn.setDuration(fadeInDuration);

	    Animation fadeOut = new AlphaAnimation(1, 0);
	    fadeOut.setInterpolator(new AccelerateInterpolator());
	    // The fade out starts 3500 ms after the set begins. With a 500 ms fade in and a 1000 ms
	    // fade out, each banner is fully shown from 0.5 s to 3.5 s and gone by 4.5 s.
	    fadeOut.setStartOffset(3500); //Configurar o tempo de espera em milisegundos
	    fadeOut.setDuration(fadeOutDuration);

	    // false makes each child animation keep its own interpolator instead of sharing one from
	    // the set.
	    AnimationSet animation = new AnimationSet(false);
	    animation.addAnimation(fadeIn);
	    animation.addAnimation(fadeOut);
	    animation.setRepeatCount(1);
	    imageView.setAnimation(animation);

	    animation.setAnimationListener(new Animation.AnimationListener() {
	        public void onAnimationEnd(Animation animation) {    
	            // With three images, indexes 0 and 1 move to the next image, and index 2 goes back
	            // to 0 or stops.
	            if (images.length - 1 > imageIndex) {
	                animate(imageView, images, imageIndex + 1,forever); //Calls itself until it gets to the end of the array
	            }
	            else {
	                if (forever) {
	                    animate(imageView, images, 0, forever);  //Calls itself to start the animation all over again in a loop if forever = true              
	                }
	            }
	        }
	        public void onAnimationRepeat(Animation animation) {
	        }
	        public void onAnimationStart(Animation animation) {
	        }
	    });
	}


	
	
	
	// Gerencia os eventos de "toque na tela"...
	@SuppressLint("ClickableViewAccessibility")
	private class MyTouchListener implements View.OnTouchListener {
		/**
		 * Runs on every touch on the WebView. The scroll type is read from the user record each
		 * time, so a change in setup applies at once.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			boolean retorno = false;
			UserFile.User user = Utilities.getNewUser(mActivity);
			
			// Type 1 turns pages with flings. Any other value turns pages with taps near the left
			// or right edge.
			if (user.getBookHorizontalScrollType() == 1) {
				// Delega o evento ao GestureDetector...
				if (mGestureDetector.onTouchEvent(event)) {				
					// Bloqueia o scroll vertical quando o gesto é detectado...
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Consumes the event only when it is a move that the detector reports as
						// handled. All other events still reach the WebView, so taps and link
						// clicks keep working.
						retorno = true;
					} else {
						retorno = false;
					}
				}
			} else {
				// Only the release of a touch is checked, so a press followed by a drag still
				// triggers a page turn if the finger lifts inside an edge zone.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The edge zones are the outer 10% on each side. At a width of 1080, X ≥ 972
					// goes forward and X ≤ 108 goes back; anything in between does nothing.
					double xLeft  = (viewWidth * 0.10);
					double xRight = (viewWidth * 0.90);

					if (event.getX() >= xRight) {
						Log.d("BookChapterPageActivity.MyTouchListener.onTouch("+v+", "+event+").Right:", event.getX()+"");						
						right();
					
					} else {
						if (event.getX() <= xLeft) {
							Log.d("BookChapterPageActivity.MyTouchListener.onTouch("+v+", "+event+").Left:", event.getX()+"");						
							left();
						}
					}
				}
			}
			// In tap mode this is always false, so the WebView still gets every event for
			// scrolling and links.
			return retorno;
		}
	}


	// Gerencia os eventos de gestos...
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		// Evento para swipe (tipo um flick)...
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Any exception, such as a null start event, is logged and the fling is reported as
			// not handled.
			try {
				float deltaX = e1.getX() - e2.getX();
				float swipeLenLeft = e2.getX() - e1.getX();
				float swipeHeight = Math.abs(e1.getY() - e2.getY());
				float swipeLen = Math.abs(e1.getX() - e2.getX());
				float speed = Math.abs(velocityX);
				// The fling must travel at least 250 pixels horizontally, be at least as wide as
				// it is tall, and move at 200 or more pixels per second. For example, a move from
				// x=800 to x=400 with a 50 pixel vertical drift at 1000 px/s passes all three.
				if (swipeLen >=SWIPE_MAX_OFF_PATH  &&  swipeLen >=swipeHeight  &&  speed >=SWIPE_THRESHOLD_VELOCITY) {
					// A leftward finger move (start X greater than end X) goes forward. In the
					// example above, deltaX is 400, which is more than 120, so right() runs.
					if (deltaX > SWIPE_MIN_DISTANCE) {
						right();
						return true;
					} else {
						// A rightward finger move goes back. Because the length check already
						// requires 250 pixels, this 120 pixel limit is always met once it is
						// reached.
						if (swipeLenLeft > SWIPE_MIN_DISTANCE) {
							left();
							return true;
						}
					}

				}
			} catch (Exception e) {
				Log.e("BookChapterPageActivity.MyGestureDetector.onFling()", "Error fling event:" + e.getMessage());
			}
			return false;
		}
	}
}
