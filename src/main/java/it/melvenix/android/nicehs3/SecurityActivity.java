/*
 * Runs the alarm control screen. The on, off and refresh buttons send the commands "ON", "OFF" and
 * "C?" through MainActivity.sendCommand, and the partial button switches the shared tab host to
 * "securityZone". State is held in VarStorage: onResume loads it, onPause saves it, and a receiver
 * registered in onCreate reloads it when a refresh broadcast names a security update. refreshGui
 * then paints the buttons and zone labels from cenState and cenZone, and it shows any pending door
 * message once the window has been laid out.
 */
package it.melvenix.android.nicehs3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

public class SecurityActivity extends Activity {
	/**
	 * Static, so each onCreate overwrites it with the newest instance's pager. onResume relies on
	 * onCreate having set it.
	 */
	private static ViewPager scrollMenu = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_activity);
		this.findViewById(R.id.securityButtonOn).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.sendCommand(SecurityActivity.this, "ON", false);
				}
			}
		);
		this.findViewById(R.id.securityButtonPar).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Partial arming sends nothing from here. The zone tab builds the "ON <zones>"
					// command and returns to this tab.
					VarStorage.volatileTab.setCurrentTabByTag("securityZone");
				}
			}
		);
		this.findViewById(R.id.securityButtonOff).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.sendCommand(SecurityActivity.this, "OFF", false);
				}
			}
		);
		this.findViewById(R.id.securityButtonRefresh).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.sendCommand(SecurityActivity.this, "C?", false);
				}
			}
		);
		scrollMenu = (ViewPager) this.findViewById(R.id.scrollMenu);
		scrollMenu.setAdapter(new ScrollMenuPageAdapter(this));
		// Swiping to page 1 leaves for the "other" tab. onResume puts the pager back on page 0, so
		// coming back shows page 0 again.
		scrollMenu.setOnPageChangeListener(
			new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageSelected(int position) {
					if (position == 1) {
						VarStorage.volatileTab.setCurrentTabByTag("other");
					}
				}
			}
		);
		// Registered from onCreate until onDestroy, so broadcasts still refresh the screen while
		// the activity is paused.
		registerReceiver(updateReceiver, new IntentFilter(MainActivity.INTENT_ACTION_APP_REFRESH));
	}

	@Override
	protected void onResume() {
		super.onResume();
		VarStorage.load(this);
		// Tab widget child 1 is shown and children 0 and 2 are hidden, the reverse of what
		// SecurityZoneActivity.onResume does. The null checks skip any index the widget lacks.
		View child = VarStorage.volatileTab.getTabWidget().getChildAt(0);
		if (child != null) {
			child.setVisibility(View.GONE);
		}
		child = VarStorage.volatileTab.getTabWidget().getChildAt(2);
		if (child != null) {
			child.setVisibility(View.GONE);
		}
		child = VarStorage.volatileTab.getTabWidget().getChildAt(1);
		if (child != null) {
			child.setVisibility(View.VISIBLE);
		}
		scrollMenu.setCurrentItem(0);
		// The GUI is redrawn after the load above, so the freshly loaded state is what appears.
		refreshGui();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VarStorage.save(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean defKeyDown = true;
		// Search and menu are consumed by returning true without default handling. Back returns
		// false without calling super, so this activity skips its own default back handling.
		switch(keyCode) {
			case KeyEvent.KEYCODE_SEARCH: case KeyEvent.KEYCODE_MENU: break;
			case KeyEvent.KEYCODE_BACK: defKeyDown = false; break;
			default:
				defKeyDown = super.onKeyDown(keyCode, event);
		}
		return defKeyDown;
	}

	private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			newIntent(intent);
		}
	};

	private void newIntent(Intent intent) {
		String action = intent.getAction();
		if (MainActivity.INTENT_ACTION_APP_REFRESH.equals(action)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String update = extras.getString("BroadcastParam");
				// Both update strings cause the same reload and redraw. Any other parameter, a
				// missing extras bundle or another action is ignored.
				if (update != null && (update.contentEquals("updateSecurity") || update.contentEquals("updateSecurityMoveTab"))) {
					VarStorage.load(this);
					refreshGui();
				}
			}
		}
	}

	/**
	 * Every widget is first reset to its inactive look, then only the one matching cenState is
	 * lit. Because of that reset, a highlight left from an earlier state never stays after a
	 * redraw.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private void refreshGui() {
		//Show the pending door message once the window has been laid out
		this.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself on its first callback, so each refreshGui call
					// shows the door message at most once. The older removal name is used below
					// Jelly Bean.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					else {
						getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					// The failure flag is checked before the success flag. A flag is cleared only
					// when MainActivity.alert returns true. Clearing the failure flag also clears
					// the success flag, so the success message is not shown afterwards.
					if (VarStorage.cenDoorOpenKoFlg) {
						VarStorage.cenDoorOpenKoFlg = !MainActivity.alert(SecurityActivity.this, getString(R.string.security_msg_door_open_ko), "");
						if (!VarStorage.cenDoorOpenKoFlg) {
							VarStorage.cenDoorOpenOkFlg = false;
						}
						// Saving here keeps a dismissed message from coming back on the next load.
						VarStorage.save(SecurityActivity.this);
					}
					else if (VarStorage.cenDoorOpenOkFlg) {
						VarStorage.cenDoorOpenOkFlg = !MainActivity.alert(SecurityActivity.this, getString(R.string.security_msg_door_open_ok), "");
						VarStorage.save(SecurityActivity.this);
					}
				}
			}
		);
		int colorOff = this.getResources().getColor(R.color.COLOR_PRIMARY_GREY);
		//OFF
		((ImageButton) this.findViewById(R.id.securityButtonOn)).setImageResource(R.drawable.security_on_off);
		((ImageButton) this.findViewById(R.id.securityButtonOff)).setImageResource(R.drawable.security_off_off);
		((ImageButton) this.findViewById(R.id.securityButtonPar)).setImageResource(R.drawable.security_par_off);
		//PAR OFF
		((TextView) this.findViewById(R.id.securityWidgetStatusParA)).setTextColor(colorOff);
		((TextView) this.findViewById(R.id.securityWidgetStatusParB)).setTextColor(colorOff);
		((TextView) this.findViewById(R.id.securityWidgetStatusParC)).setTextColor(colorOff);
		((TextView) this.findViewById(R.id.securityWidgetStatusParD)).setTextColor(colorOff);
		((TextView) this.findViewById(R.id.securityWidgetStatusParE)).setTextColor(colorOff);
		((TextView) this.findViewById(R.id.securityWidgetStatusParF)).setTextColor(colorOff);
		//ON
		int colorOn = this.getResources().getColor(R.color.COLOR_PRIMARY_ORANGE);
		// A cenState other than these three leaves all three buttons in their inactive image.
		if (VarStorage.cenState == VarStorage.CEN_STATE_ON) {
			((ImageButton) this.findViewById(R.id.securityButtonOn)).setImageResource(R.drawable.security_on_on);
		}
		//OFF
		else if (VarStorage.cenState == VarStorage.CEN_STATE_OFF) {
			((ImageButton) this.findViewById(R.id.securityButtonOff)).setImageResource(R.drawable.security_off_on);
		}
		//PAR ON
		else if (VarStorage.cenState == VarStorage.CEN_STATE_PART) {
			((ImageButton) this.findViewById(R.id.securityButtonPar)).setImageResource(R.drawable.security_par_on);
			// Each digit from 1 to 6 found anywhere in cenZone lights the matching label A to F.
			// For example, "135" lights A, C and E, and digit order does not matter.
			if (VarStorage.cenZone.contains("1")) {
				((TextView) this.findViewById(R.id.securityWidgetStatusParA)).setTextColor(colorOn);
			}
			if (VarStorage.cenZone.contains("2")) {
				((TextView) this.findViewById(R.id.securityWidgetStatusParB)).setTextColor(colorOn);
			}
			if (VarStorage.cenZone.contains("3")) {
				((TextView) this.findViewById(R.id.securityWidgetStatusParC)).setTextColor(colorOn);
			}
			if (VarStorage.cenZone.contains("4")) {
				((TextView) this.findViewById(R.id.securityWidgetStatusParD)).setTextColor(colorOn);
			}
			if (VarStorage.cenZone.contains("5")) {
				((TextView) this.findViewById(R.id.securityWidgetStatusParE)).setTextColor(colorOn);
			}
			if (VarStorage.cenZone.contains("6")) {
				((TextView) this.findViewById(R.id.securityWidgetStatusParF)).setTextColor(colorOn);
			}
		}
	}
}
