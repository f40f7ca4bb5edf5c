/*
 * Builds one ImageView per URL up front, loads each image with Picasso and hands the whole list to
 * ViewPagerAdapter, so every page exists for as long as the screen does. The page listener and an
 * explicit first call keep the indicator text in step with the pager.
 */
package com.tf.financialguardclient.activity;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tf.financialguardclient.R;
import com.tf.financialguardclient.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 图片浏览：逐页显示 image_urls 里的图片，image_index 为开始的那一张（从 1 数起），底部显示“第几张/共几张”。
 */
public class ImagePagerActivity extends BaseActivity {

	private ViewPager mPager;
	private TextView indicator;
	private String[] urls;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_image_pager);
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
	}

	@Override
	public void initData() {
		super.initData();
		urls = getIntent().getStringArrayExtra("image_urls");
		// VerifyResultFragment passes 1 for the first (and only) picture, so the index counts from 1.
		int index = getIntent().getIntExtra("image_index", 1);
		ArrayList<ImageView> views = new ArrayList<ImageView>();
		for (String url : urls) {
			// The pager is passed as parent only to supply layout params; attachToRoot is false
			// because the adapter adds the view itself.
			ImageView imageView = (ImageView) LayoutInflater.from(this).inflate(R.layout.image_detail_fragment, mPager, false);
			Picasso.with(this).load(url).error(R.mipmap.loading_img).placeholder(R.mipmap.loading_img).into(imageView);
			views.add(imageView);
		}
		mPager.setAdapter(new ViewPagerAdapter(views));
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		// Converts the 1-based index to a pager position: image_index 2 with three URLs selects
		// position 1, and the indicator reads 2/3.
		mPager.setCurrentItem(index - 1);
		// This call is needed because setCurrentItem fires onPageSelected only when the item
		// changes; with image_index 1 the pager stays at 0 and the listener never runs.
		updateIndicator(mPager.getCurrentItem());
	}

	private void updateIndicator(int position) {
		indicator.setText((position + 1) + "/" + urls.length);
	}
}
