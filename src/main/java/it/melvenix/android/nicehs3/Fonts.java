/*
 * Loads font files from the app's "fonts/" assets and applies them to whole view trees. Each
 * Typeface is created once per file name and kept in a static map for the life of the process.
 * setActivityFont starts from the window's decor view. setViewFont walks into every ViewGroup and
 * sets the typeface on each text-bearing leaf.
 */
package it.melvenix.android.nicehs3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class Fonts {

	private static final String FONT_BASE_PATH = "fonts/";	

	private static Map<String, Typeface> fontsMap = new HashMap<String, Typeface>();


	public static Typeface getTypeface(Context context, String fontFile) {
		Typeface tf = null;

		if (fontsMap.containsKey(fontFile)) {
			tf = fontsMap.get(fontFile); 
		} else {
			// Typeface.createFromAsset throws when the asset is missing. Inside setViewFont that
			// exception is caught.
			tf = Typeface.createFromAsset(context.getAssets(), FONT_BASE_PATH + fontFile);
			
			if (tf != null) {
				fontsMap.put(fontFile, tf);
			}
		}
		return tf;
	}

	public static void setViewFont(Context context, View view, String fontFile) {
		try{
			if (view instanceof ViewGroup){
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					setViewFont(context, child, fontFile);
				}
			}
			else {			
				Typeface tf = getTypeface(context, fontFile);
				// EditText and Button are subclasses of TextView, so this first check handles all
				// three.
				if (view instanceof TextView) {
					((TextView) view).setTypeface(tf);
				} else if (view instanceof EditText) {
					((EditText) view).setTypeface(tf);
				} else if (view instanceof Button) {
					((Button) view).setTypeface(tf);
				}
			}
		}
		catch(Exception e) {
		}
	}

	public static void setActivityFont(Activity activity, String fontFile) {
		setViewFont(activity, activity.getWindow().getDecorView(), fontFile);
	}
}
