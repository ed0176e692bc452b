package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity {
	
	/**
	 * Static, so it lasts only as long as the process. A new process shows the splash again.
	 */
	private static boolean splashDone = false;

	/** Runs the delayed launch; cleared when the splash goes away before it runs. */
	private final Handler handler = new Handler();
	
	/** Called when the activity is first created. */
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// If the splash screen has already been shown for this session, 
		// call the main activity directly without appling the timeout,
		// otherwise display the screen for a few seconds
		
		if(splashDone) {
		
			// Call main Activity with an Update and Security tab image context
			
			MainActivity.startActivity(SplashActivity.this, 
					"updateSecurityMoveTab");
		}
		else
		{
			setContentView(R.layout.splash_activity);
	    
			// Waits SPLASH_SCREEN_TOUT_MILLISEC (3000 ms) before launching the main activity.
			handler.postDelayed(new Runnable(){
				public void run() {
					
					// Call main Activity with an Update and Security tab image context
					
					MainActivity.startActivity(SplashActivity.this,
							"updateSecurityMoveTab");
					
					// Set only after the main activity is launched, so later creations in the same
					// process skip the delay.
					splashDone = true;
				}
			}, VarStorage.SPLASH_SCREEN_TOUT_MILLISEC);
		}
	}

	// A splash left (Back) or recreated during the delay does not launch the main activity.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
