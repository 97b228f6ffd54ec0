/*
 * Declares a page indicator that listens to a ViewPager's page changes, binds to a pager,
 * optionally at a starting page, and can be refreshed.
 */
package com.fenbetra.vedicsandhya.utility;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener
{
	void setViewPager(ViewPager view);
	void setViewPager(ViewPager view, int initialPosition);
	void notifyDataSetChanged();
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
