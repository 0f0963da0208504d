/*
 * Click listener that moves a ViewPager to the page index fixed at construction, then logs the
 * previous and new page under the tag "mytag".
 */
package com.jalnovia.ha.comm;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class TabOnClickListener implements View.OnClickListener {

	private int index = 0;
	private ViewPager mViewPager;
	public TabOnClickListener(int i, ViewPager vp) {
		index = i;
		mViewPager = vp;
	}
	@Override
	public void onClick(View v) {
		int oldSelected = mViewPager.getCurrentItem();
		int newSelected = index;
		mViewPager.setCurrentItem(index);
		Log.d("mytag", "oldSelected=" + oldSelected);
		Log.d("mytag", "newSelected=" + newSelected);
		
	}
	

}
