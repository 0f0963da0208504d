/*
 * Serves ViewPager pages straight from the caller's fragment list: getCount is the list size and
 * page N is the list's element N.
 */
package com.jalnovia.ha.comm;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主页 ViewPager 的适配器：按列表顺序给出各个标签页（打卡、考勤记录、审批、更多）。
 * 列表只保存引用，调用方之后对它的增删会直接反映到页面上。
 */
public class KqFramgmentPageAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public KqFramgmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager only asks for positions below getCount, so get stays within the list.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

}
