/*
 * Keeps four bottom tabs in step with a ViewPager. On each page selection every tab is reset to
 * its grey, unselected icon, then the tab at that position gets its highlighted icon and blue
 * text. The tab layouts come from an array in page order, and each tab's ImageButton and TextView
 * are looked up by id on every selection.
 */
package com.jalnovia.ha.comm;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnovia.ha.ylkq.activity.R;

/**
 * The ResourceAsColor lint check is suppressed; the colours set here come from Color.parseColor
 * and Color constants, not resource ids.
 */
@SuppressLint("ResourceAsColor")
public class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

	private LinearLayout mTabBtnWeixin;
	private LinearLayout mTabBtnFrd;
	private LinearLayout mTabBtnShenpi;
	private LinearLayout mTabBtnSettings;
	/**
	 * layouts must hold at least four LinearLayouts in the order of page positions 0 to 3. Fewer throw
	 * ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
	 */
	public ViewPageChangeListener( Object[] layouts )
	{
		mTabBtnWeixin = (LinearLayout)layouts[0];
		mTabBtnFrd = (LinearLayout)layouts[1];
		mTabBtnShenpi = (LinearLayout)layouts[2];
		mTabBtnSettings = (LinearLayout)layouts[3];
	}
	/**
	 * Scroll state and progress are ignored; only the final selection updates the tabs.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.d("mytag", "position=" + position);
		// Resetting first leaves only the selected tab highlighted, since the switch touches one
		// tab; a position outside 0 to 3 leaves all four grey.
		resetTabBtn();
		switch( position )
        {
            case 0:
            ((ImageButton)mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin)).setImageResource(R.drawable.daka02);
            ((TextView)mTabBtnWeixin.findViewById(R.id.daka_01)).setTextColor(Color.parseColor("#61A5CB"));
            
            break;
            case 1:
            ((ImageButton)mTabBtnFrd.findViewById(R.id.btn_tab_bottom_friend)).setImageResource(R.drawable.kaoqin02);
            ((TextView)mTabBtnFrd.findViewById(R.id.kaoqin_01)).setTextColor(Color.parseColor("#61A5CB"));
            
            break;
            case 2:
            ((ImageButton)mTabBtnShenpi.findViewById(R.id.btn_tab_bottom_shenpi)).setImageResource(R.drawable.shenpi02);
            ((TextView)mTabBtnShenpi.findViewById(R.id.shenpi_01)).setTextColor(Color.parseColor("#61A5CB"));
            break;
            case 3:
            ((ImageButton)mTabBtnSettings.findViewById(R.id.btn_tab_bottom_setting)).setImageResource(R.drawable.more02);
            ((TextView)mTabBtnSettings.findViewById(R.id.more_01)).setTextColor(Color.parseColor("#61A5CB"));
            break;

        }
	}
	
	
	/**
	 * Sets all four tabs to their unselected icon and Color.GRAY text. The casts require each id
	 * to name an ImageButton or a TextView inside the matching layout.
	 */
	private void resetTabBtn() {
		((ImageButton)mTabBtnWeixin.findViewById(R.id.btn_tab_bottom_weixin)).setImageResource(R.drawable.daka01);
		((TextView)mTabBtnWeixin.findViewById(R.id.daka_01)).setTextColor(Color.GRAY);
		
		((ImageButton)mTabBtnFrd.findViewById(R.id.btn_tab_bottom_friend)).setImageResource(R.drawable.kaoqin01);
		((TextView)mTabBtnFrd.findViewById(R.id.kaoqin_01)).setTextColor(Color.GRAY);
		
		((ImageButton)mTabBtnShenpi.findViewById(R.id.btn_tab_bottom_shenpi)).setImageResource(R.drawable.shenpi01);
		((TextView)mTabBtnShenpi.findViewById(R.id.shenpi_01)).setTextColor(Color.GRAY);
		
		((ImageButton)mTabBtnSettings.findViewById(R.id.btn_tab_bottom_setting)).setImageResource(R.drawable.more01);
		((TextView)mTabBtnSettings.findViewById(R.id.more_01)).setTextColor(Color.GRAY);
	}
}
