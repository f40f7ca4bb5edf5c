/*
 * Serves a fixed list of prebuilt ImageViews as pages, adding the list's own view to the container
 * when the pager needs a page and removing it when the pager drops it.
 */
package com.tf.financialguardclient.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 引导页适配器，每页一张图片
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> mViews;

	public ViewPagerAdapter(ArrayList<ImageView> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key is the view itself, so matching is by identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
