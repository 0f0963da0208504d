/*
 * Hosts the four main tabs: a ViewPager backed by KqFramgmentPageAdapter over four fragments, plus
 * four bottom LinearLayouts that switch pages when tapped and are updated by a page-change
 * listener. initView must run before either listener is set up, because it fills layouts and
 * mFragments in matching order and index i of layouts stands for page i. Pressing back twice
 * within two seconds ends the process, and the single options-menu item finishes the activity.
 */
package com.jalnovia.ha.ylkq.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnovia.ha.comm.KqFramgmentPageAdapter;
import com.jalnovia.ha.comm.TabOnClickListener;
import com.jalnovia.ha.comm.ViewPageChangeListener;
import com.jalnovia.ha.ylkq.fragment.KQHomeFragment;
import com.jalnovia.ha.ylkq.fragment.KQMoreFragment;
import com.jalnovia.ha.ylkq.fragment.KQRecordFragment;
import com.jalnovia.ha.ylkq.fragment.KQShenpiFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	// 实现底部栏
	private LinearLayout mTabBtnWeixin;
	private LinearLayout mTabBtnFrd;
	private LinearLayout mTabBtnSettings;
	private LinearLayout mTabBtnShenpi;

	private Object[] layouts;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	// 点击一次退出系统
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqin_main);

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		// Order matters: createLayoutClickListener walks layouts, which stays null until initView
		// fills it.
		initView();
		createLayoutClickListener();
		// 4.初始化 ViewPager 适配器
		mAdapter = new KqFramgmentPageAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager.setAdapter(mAdapter);

		// 5.创建对 ViewPage 的事件监听
		createViewPageChangeListener();
	}

	private void createViewPageChangeListener() {

		// The listener gets the same layouts array, so its indexes line up with the pager's pages.
		mViewPager.setOnPageChangeListener(new ViewPageChangeListener(layouts));
	}

	private void createLayoutClickListener() {
		for (int i = 0; i < layouts.length; i++) {
			LinearLayout llayout = (LinearLayout) layouts[i];
			// Each tab's listener keeps its own index, so tapping layout i shows page i.
			llayout.setOnClickListener(new TabOnClickListener(i, mViewPager));
		}

	}

	private void initView() {
		mTabBtnWeixin = (LinearLayout) findViewById(R.id.id_tab_bottom_weixin);
		mTabBtnFrd = (LinearLayout) findViewById(R.id.id_tab_bottom_friend);
		mTabBtnShenpi = (LinearLayout) findViewById(R.id.id_tab_bottom_shenpi);
		mTabBtnSettings = (LinearLayout) findViewById(R.id.id_tab_bottom_setting);

		// layouts[i] must pair with mFragments[i]; reordering one list without the other would
		// make a tab open the wrong page.
		layouts = new Object[] { mTabBtnWeixin, mTabBtnFrd, mTabBtnShenpi,
				mTabBtnSettings };

		KQHomeFragment tab01 = new KQHomeFragment();
		KQRecordFragment tab02 = new KQRecordFragment();
		KQShenpiFragment tab03 = new KQShenpiFragment();
		KQMoreFragment tab04 = new KQMoreFragment();
		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);
		mFragments.add(tab04);

	}

	// 系统推出接口
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// Same two-press exit as the login screen: a press more than 2000 ms after the last
			// one only shows the toast and consumes the key.
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(MainActivity.this, "再按一次 退出程序",
						Toast.LENGTH_SHORT).show(); // 显示提示信息
				firstTime = secondTime;// 更新firstTime
				ret = true;
			} else { // 两次按键小于2秒时，退出应用
				System.exit(0);
			}
			break;
		}
		return ret ? ret : super.onKeyUp(keyCode, event);
	}

	/**
	 * 创建加载菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 第一个参数代表组ID，菜单项 1 ：退出
		menu.add(0, 1, 1, "退出");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单选择事件处理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 1 is the only item added in onCreateOptionsMenu; every selection returns true, so
		// none reaches the superclass.
		if (item.getItemId() == 1) {
			this.finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
