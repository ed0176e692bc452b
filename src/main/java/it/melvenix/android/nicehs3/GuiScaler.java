/*
 * Resizes views inside an activity or dialog window. Each GuiScalerAction holds a target view, an
 * action code and an int, float or view parameter, and the last setter called on it decides what
 * it does. addAction queues the actions, and doActions applies them in insertion order to each
 * view's layout params. They stay queued until clearActions, so a second doActions call applies
 * them again. Proportional sizes are read from the sizes views have when the actions run, so they
 * only give real values after layout.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class GuiScaler
{
	//====================================================================================================
	// INNER CLASS
	//====================================================================================================

	public class GuiScalerAction
	{
		View	mView;
		/**
		 * Zero means no setter was called; doAction then matches no branch and just writes back
		 * unchanged params and requests layout.
		 */
		int		mAction	= 0;
		/**
		 * Only one of mParI, mParF and mParV is read, depending on mAction; the setters never
		 * clear the others.
		 */
		int		mParI;
		float	mParF;
		View	mParV;

		public GuiScalerAction(View view)
		{
			mView = view;
		}

		/**
		 * The pixel value is copied into LayoutParams.width as it is, so LayoutParams constants
		 * such as MATCH_PARENT pass through unchanged.
		 */
		public GuiScalerAction setSizeX(int pixel)
		{
			mAction = E_ACT_SIZE_X;
			mParI = pixel;
			return this;
		}

		public GuiScalerAction setSizeY(int pixel)
		{
			mAction = E_ACT_SIZE_Y;
			mParI = pixel;
			return this;
		}

		/**
		 * Example: setSizeXpropOwnY(0.5f) on a view 200 px high sets its width to (int)(200 * 0.5)
		 * = 100.
		 */
		public GuiScalerAction setSizeXpropOwnY(float perc)
		{
			mAction = E_ACT_SIZE_XpropOwnY;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropOwnX(float perc)
		{
			mAction = E_ACT_SIZE_YpropOwnX;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeXpropActivityY(float perc)
		{
			mAction = E_ACT_SIZE_XpropActivityY;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropActivityX(float perc)
		{
			mAction = E_ACT_SIZE_YpropActivityX;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeXpropActivityX(float perc)
		{
			mAction = E_ACT_SIZE_XpropActivityX;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropActivityY(float perc)
		{
			mAction = E_ACT_SIZE_YpropActivityY;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeXpropParentY(float perc)
		{
			mAction = E_ACT_SIZE_XpropParentY;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropParentX(float perc)
		{
			mAction = E_ACT_SIZE_YpropParentX;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeXpropParentX(float perc)
		{
			mAction = E_ACT_SIZE_XpropParentX;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropParentY(float perc)
		{
			mAction = E_ACT_SIZE_YpropParentY;
			mParF = perc;
			return this;
		}

		/**
		 * The reference view's size is read when the action runs, not when this setter is called.
		 */
		public GuiScalerAction setSizeXpropViewY(View v, float perc)
		{
			mAction = E_ACT_SIZE_XpropViewY;
			mParV = v;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropViewX(View v, float perc)
		{
			mAction = E_ACT_SIZE_YpropViewX;
			mParV = v;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeXpropViewX(View v, float perc)
		{
			mAction = E_ACT_SIZE_XpropViewX;
			mParV = v;
			mParF = perc;
			return this;
		}

		public GuiScalerAction setSizeYpropViewY(View v, float perc)
		{
			mAction = E_ACT_SIZE_YpropViewY;
			mParV = v;
			mParF = perc;
			return this;
		}

	} // class GuiScalerAction


	/**
	 * doAction compares mAction against these codes, so each must stay distinct and nonzero.
	 */
	private static final int	E_ACT_SIZE_X				= 1;
	private static final int	E_ACT_SIZE_Y				= 2;
	private static final int	E_ACT_SIZE_XpropOwnY		= 3;
	private static final int	E_ACT_SIZE_YpropOwnX		= 4;
	private static final int	E_ACT_SIZE_XpropActivityY	= 5;
	private static final int	E_ACT_SIZE_YpropActivityX	= 6;
	private static final int	E_ACT_SIZE_XpropActivityX	= 7;
	private static final int	E_ACT_SIZE_YpropActivityY	= 8;
	private static final int	E_ACT_SIZE_XpropParentY		= 9;
	private static final int	E_ACT_SIZE_YpropParentX		= 10;
	private static final int	E_ACT_SIZE_XpropParentX		= 11;
	private static final int	E_ACT_SIZE_YpropParentY		= 12;
	private static final int	E_ACT_SIZE_XpropViewY		= 13;
	private static final int	E_ACT_SIZE_YpropViewX		= 14;
	private static final int	E_ACT_SIZE_XpropViewX		= 15;
	private static final int	E_ACT_SIZE_YpropViewY		= 16;

	/**
	 * Window decor view: its width and height are the reference for the ...Activity actions, and
	 * its tree observer schedules deferred runs.
	 */
	final View					mMainView;
	private ArrayList<GuiScalerAction>	mActionList;

	public GuiScaler(Activity activity)
	{
		mMainView = activity.getWindow().getDecorView();
		mActionList = new ArrayList<GuiScalerAction>();
	}

	public GuiScaler(Dialog dialog)
	{
		mMainView = dialog.getWindow().getDecorView();
		mActionList = new ArrayList<GuiScalerAction>();
	}

	/**
	 * With forceFlg true, actions use the current sizes, which are zero before the first layout;
	 * with false they wait for the next global layout.
	 */
	public void doActions(boolean forceFlg)
	{
		if (forceFlg)
		{
			// execute now
			for (int i = 0; i < mActionList.size(); i++)
			{
				doAction(mActionList.get(i));
			}
		}
		else
		{
			// execute when main view is fully rendered
			ViewTreeObserver vto = mMainView.getViewTreeObserver();
			// If the observer is not alive, no listener is registered and the actions do not run.
			if (vto.isAlive())
			{
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout()
					{
						// The listener removes itself first, so it runs only once. Otherwise the
						// layout pass started by doAction's requestLayout would fire it again.
						// Before Jelly Bean the removal method had the older name.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							mMainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						else
							mMainView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// The list is read when layout fires, so actions added or cleared after
						// doActions but before layout change what runs.
						for (int i = 0; i < mActionList.size(); i++)
						{
							doAction(mActionList.get(i));
						}
					}
				});
			}
		}
	}

	public void addAction(GuiScalerAction act)
	{
		mActionList.add(act);
	}

	public void clearActions()
	{
		mActionList.clear();
	}

	private void doAction(GuiScalerAction act)
	{
		ViewGroup.LayoutParams lparam = act.mView.getLayoutParams();
		// The view's own size is read before any change, so Own actions scale from its current
		// measured size.
		int oSx = act.mView.getWidth();
		int oSy = act.mView.getHeight();

		// Casting to int truncates: XpropActivityY with 0.25f and a decor height of 1922 gives
		// width (int)480.5 = 480.
		if (act.mAction == E_ACT_SIZE_X)
			lparam.width = act.mParI;

		else if (act.mAction == E_ACT_SIZE_Y)
			lparam.height = act.mParI;

		else if (act.mAction == E_ACT_SIZE_XpropOwnY)
			lparam.width = (int) (oSy * act.mParF);

		else if (act.mAction == E_ACT_SIZE_YpropOwnX)
			lparam.height = (int) (oSx * act.mParF);

		else if (act.mAction == E_ACT_SIZE_XpropActivityY)
			lparam.width = (int) (mMainView.getHeight() * act.mParF);

		else if (act.mAction == E_ACT_SIZE_YpropActivityX)
			lparam.height = (int) (mMainView.getWidth() * act.mParF);

		else if (act.mAction == E_ACT_SIZE_XpropActivityX)
			lparam.width = (int) (mMainView.getWidth() * act.mParF);

		else if (act.mAction == E_ACT_SIZE_YpropActivityY)
			lparam.height = (int) (mMainView.getHeight() * act.mParF);

		else if (act.mAction == E_ACT_SIZE_XpropParentY)
		{
			// getParent returns a ViewParent, cast here to View; if the view is detached the
			// parent is null and the width is left unchanged.
			View pv = (View) act.mView.getParent();
			if (pv != null)
				lparam.width = (int) (pv.getHeight() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_YpropParentX)
		{
			View pv = (View) act.mView.getParent();
			if (pv != null)
				lparam.height = (int) (pv.getWidth() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_XpropParentX)
		{
			View pv = (View) act.mView.getParent();
			if (pv != null)
				lparam.width = (int) (pv.getWidth() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_YpropParentY)
		{
			View pv = (View) act.mView.getParent();
			if (pv != null)
				lparam.height = (int) (pv.getHeight() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_XpropViewY)
		{
			// A null reference view leaves the size unchanged, but the params are still written
			// back below.
			if (act.mParV != null)
				lparam.width = (int) (act.mParV.getHeight() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_YpropViewX)
		{
			if (act.mParV != null)
				lparam.height = (int) (act.mParV.getWidth() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_XpropViewX)
		{
			if (act.mParV != null)
				lparam.width = (int) (act.mParV.getWidth() * act.mParF);
		}

		else if (act.mAction == E_ACT_SIZE_YpropViewY)
		{
			if (act.mParV != null)
				lparam.height = (int) (act.mParV.getHeight() * act.mParF);
		}

		// The modified params are set back on the view, and requestLayout schedules a new layout
		// pass so the size takes effect.
		act.mView.setLayoutParams(lparam);
		act.mView.requestLayout();
	}

}
