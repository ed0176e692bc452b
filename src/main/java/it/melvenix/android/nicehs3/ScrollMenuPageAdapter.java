/*
 * Supplies a ViewPager with two swipeable pages inflated from fixed layouts. Each page's View is
 * also the key object the pager keeps, so instantiateItem, destroyItem and isViewFromObject all
 * work on the same View.
 */
package it.melvenix.android.nicehs3;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The two pages of the swipe menu under the security and other tabs: page 0 is
 * scroll_menu_security, page 1 scroll_menu_other. The activities switch tabs when a page is
 * selected.
 */
public class ScrollMenuPageAdapter extends PagerAdapter {

	/**
	 * Array order fixes each page's position, and getCount follows the array's length.
	 */
	private static final int[] PAGE_LAYOUTS = { R.layout.scroll_menu_security, R.layout.scroll_menu_other };

	private final Context context;

	public ScrollMenuPageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return PAGE_LAYOUTS.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is inflated without attaching, then added here, since the pager expects
		// instantiateItem to put the page into the container itself.
		View page = LayoutInflater.from(context).inflate(PAGE_LAYOUTS[position], container, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
