/*
 * Shows four TitleBarFragment pages in a swipeable ViewPager. onCreate builds the fragment list,
 * wraps it in ViewPagerAdapter together with the support FragmentManager, and then registers this
 * activity for page-change callbacks. All three callbacks are empty, so page changes cause no
 * extra work here.
 */
package com.welridor.app.fragment;

import adrt.ADRTLogCatReader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.welridor.s.R;
import com.welridor.s.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.hide.ui");
		super.onCreate(savedInstanceState);

		// The layout must contain the view with id bScrollView, and it must be a ViewPager.
		// Otherwise the cast below fails or the setAdapter call gets null.
		setContentView(R.layout.c);

		viewPager = (ViewPager) findViewById(R.id.bScrollView);
		fragments = new ArrayList<Fragment>();
		// Each page gets its own TitleBarFragment instance. The adapter takes this list, so list
		// order is page order.
		fragments.add(new TitleBarFragment());
		fragments.add(new TitleBarFragment());
		fragments.add(new TitleBarFragment());
		fragments.add(new TitleBarFragment());

		viewPagerAdapter = new ViewPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(viewPagerAdapter);
		// The activity is its own listener, so any page-tracking logic belongs in the three
		// callbacks below.
		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

}
