/*
 * Lets the user pick zones for partial arming. Each of the six labels A to F stores its selection
 * as a view tag, "ON" in orange or "OFF" in grey, and clicking it flips the tag. OK turns the
 * selected labels into digits 1 to 6, sends "ON <digits>" and returns to the "security" tab.
 * Cancel and Back return to that tab without sending anything. onResume clears every selection and
 * swaps which tab widget children are visible.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A single onClick handles the zone labels, OK and Cancel, choosing by view id.
 */
public class SecurityZoneActivity extends Activity implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_zone_activity);
		this.findViewById(R.id.securityZoneA).setOnClickListener(this);
		this.findViewById(R.id.securityZoneB).setOnClickListener(this);
		this.findViewById(R.id.securityZoneC).setOnClickListener(this);
		this.findViewById(R.id.securityZoneD).setOnClickListener(this);
		this.findViewById(R.id.securityZoneE).setOnClickListener(this);
		this.findViewById(R.id.securityZoneF).setOnClickListener(this);
		this.findViewById(R.id.securityZoneOk).setOnClickListener(this);
		this.findViewById(R.id.securityZoneCancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Deselect all zones (onClick toggles each "ON" tag to "OFF")
		View view = this.findViewById(R.id.securityZoneA);
		// This also gives each zone a non-null tag before OK or a toggle calls toString on it.
		view.setTag("ON");
		this.onClick(view);
		view = this.findViewById(R.id.securityZoneB);
		view.setTag("ON");
		this.onClick(view);
		view = this.findViewById(R.id.securityZoneC);
		view.setTag("ON");
		this.onClick(view);
		view = this.findViewById(R.id.securityZoneD);
		view.setTag("ON");
		this.onClick(view);
		view = this.findViewById(R.id.securityZoneE);
		view.setTag("ON");
		this.onClick(view);
		view = this.findViewById(R.id.securityZoneF);
		view.setTag("ON");
		this.onClick(view);
		// Child 0 is shown and children 1 and 2 are hidden, the reverse of
		// SecurityActivity.onResume.
		view = VarStorage.volatileTab.getTabWidget().getChildAt(2);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		view = VarStorage.volatileTab.getTabWidget().getChildAt(1);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		view = VarStorage.volatileTab.getTabWidget().getChildAt(0);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing hides child 0 and shows child 1 again. Child 2 is left hidden.
		View view = VarStorage.volatileTab.getTabWidget().getChildAt(0);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		view = VarStorage.volatileTab.getTabWidget().getChildAt(1);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.securityZoneOk :
				// Digits are always added in the order A to F, whatever the click order. For
				// example, selecting D, then A, then C gives "134" and sends "ON 134".
				String zoneSel = "";
				if (this.findViewById(R.id.securityZoneA).getTag().toString().contentEquals("ON")) {
					zoneSel += "1";
				}
				if (this.findViewById(R.id.securityZoneB).getTag().toString().contentEquals("ON")) {
					zoneSel += "2";
				}
				if (this.findViewById(R.id.securityZoneC).getTag().toString().contentEquals("ON")) {
					zoneSel += "3";
				}
				if (this.findViewById(R.id.securityZoneD).getTag().toString().contentEquals("ON")) {
					zoneSel += "4";
				}
				if (this.findViewById(R.id.securityZoneE).getTag().toString().contentEquals("ON")) {
					zoneSel += "5";
				}
				if (this.findViewById(R.id.securityZoneF).getTag().toString().contentEquals("ON")) {
					zoneSel += "6";
				}
				// With nothing selected, no command is sent and the screen stays on this tab.
				if (zoneSel.length() > 0) {
					MainActivity.sendCommand(this, "ON " + zoneSel, false);
					VarStorage.volatileTab.setCurrentTabByTag("security");
				}
			break;
			case R.id.securityZoneCancel :
				VarStorage.volatileTab.setCurrentTabByTag("security");
			break;
			default:
				// Only the six zone labels reach this branch, since they are the only other views
				// given this listener. The cast to TextView depends on that.
				if (v.getTag().toString().contentEquals("ON")) {
					((TextView) v).setTextColor(this.getResources().getColor(R.color.COLOR_PRIMARY_GREY));
					v.setTag("OFF");
				}
				else {
					((TextView) v).setTextColor(this.getResources().getColor(R.color.COLOR_PRIMARY_ORANGE));
					v.setTag("ON");
				}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean defKeyDown = true;
		// Back returns to the "security" tab and is consumed by returning true. Other keys go to
		// super only when MainActivity.defaultOnKeyDown returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			VarStorage.volatileTab.setCurrentTabByTag("security");
		}
		else if (!MainActivity.defaultOnKeyDown(keyCode, event)) {
			defKeyDown = super.onKeyDown(keyCode, event);
		}
		return defKeyDown;
	}
}
