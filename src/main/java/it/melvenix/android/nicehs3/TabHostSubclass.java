/*
 * Animates tab changes in a TabHost according to the direction of the move, and only while
 * VarStorage.config_fxEnaFlg is set. A move between tabs 0 and 1 uses a dedicated pair of
 * animations each way, and a move between tabs 1 and 2 switches without animation. Any other move
 * plays the previous or next pair, chosen by comparing indexes.
 */
package it.melvenix.android.nicehs3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

public class TabHostSubclass extends TabHost {

	public TabHostSubclass(Context context) {
		super(context);
	}

	public TabHostSubclass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each animated branch starts the exit animation on the view shown before the switch, then
	 * calls super.setCurrentTab, after which getCurrentView returns the new view for the enter
	 * animation; swapping these steps would animate the wrong view. For example, from tab 2 to tab
	 * 0 no special case matches and 2 > 0 picks the prev pair, while 0 to 2 falls through to the
	 * next pair.
	 */
	@Override
	public void setCurrentTab(int index) {
		
		int currentTab = getCurrentTab();
		View currentView;
		View nextView;
		
		// Reselecting the same tab still goes through the superclass but plays no animation.
		if (currentTab == index) {
			super.setCurrentTab(index);
		} else {
			
			// Assign the animation for the update and security image
			
			if (currentTab == 0 && index == 1){
				currentView = getCurrentView();
				if (currentView != null && VarStorage.config_fxEnaFlg) 
					currentView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), 
							R.anim.effect_tab_security_zone_exit));
				super.setCurrentTab(index);
				nextView = getCurrentView();
				if (nextView != null && VarStorage.config_fxEnaFlg)
					nextView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), 
							R.anim.effect_tab_security_zone_enter));
			} else if (currentTab == 1 && index == 0){
				currentView = getCurrentView();
				if (currentView != null && VarStorage.config_fxEnaFlg) 
					currentView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), 
							R.anim.effect_tab_security_zone_inv_exit));
				super.setCurrentTab(index);
				nextView = getCurrentView();
				if (nextView != null && VarStorage.config_fxEnaFlg)
					nextView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), 
							R.anim.effect_tab_security_zone_inv_enter));
			} else if (currentTab == 2 && index == 1 || currentTab == 1 && index == 2) {
				super.setCurrentTab(index);
			} else if (currentTab > index) {
				currentView = getCurrentView();
				if (currentView != null && VarStorage.config_fxEnaFlg) 
					currentView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.effect_tab_prev_exit));
				super.setCurrentTab(index);
				nextView = getCurrentView();
				if (nextView != null && VarStorage.config_fxEnaFlg)
					nextView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.effect_tab_prev_enter));
			} else { // ok, it's a next tab
				currentView = getCurrentView();
				if (currentView != null && VarStorage.config_fxEnaFlg)
					currentView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.effect_tab_next_exit));
				super.setCurrentTab(index);
				nextView = getCurrentView();
				if (nextView != null && VarStorage.config_fxEnaFlg) 
					nextView.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.effect_tab_next_enter));
			}
		}
	}
}
