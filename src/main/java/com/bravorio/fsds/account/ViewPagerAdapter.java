/*
 * Feeds a fixed list of prebuilt pages to a ViewPager. Each page view is its own key object: it is
 * added to the container when instantiated and removed when destroyed.
 */
package com.bravorio.fsds.account;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	// View集合
	public ArrayList<View> views;

	// 构造
	public ViewPagerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	// 销毁position位置的界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	// 获得当前界面数
	@Override
	public int getCount() {
		return views.size();
	}

	// 返回一个对象, 这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the view itself as the key.
		return (view == object);
	}

}
