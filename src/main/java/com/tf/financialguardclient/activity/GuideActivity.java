/*
 * Shows a guide as a ViewPager of full-screen images, one ImageView per entry in mImgs, and
 * reveals the start button only while the last page is current; pressing it closes the guide and
 * opens MainActivity.
 */
package com.tf.financialguardclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.adapter.ViewPagerAdapter;

import java.util.ArrayList;

public class GuideActivity extends Activity implements OnPageChangeListener{

	
	
	/**图片id集合*/
	private int[] mImgs = {R.mipmap.guide1,R.mipmap.guide2,R.mipmap.guide3};
	/**ViewPager*/
	private ViewPager mViewPager;
	/**ViewPager适配器*/
	private ViewPagerAdapter mAdapter;
	/**ViewPager图片集合*/
	private ArrayList<ImageView> mViews;
	/**开启按钮*/
	private Button mButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mButton = (Button)findViewById(R.id.start_button);
		
		initViews();
	}
	
	/**初始化View*/
	private void initViews(){
		mViews = new ArrayList<ImageView>();
		int size = mImgs.length;
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(this);
			img.setImageResource(mImgs[i]);
			// FIT_XY stretches each image to the page size, ignoring its aspect ratio.
			img.setScaleType(ScaleType.FIT_XY);
			mViews.add(img);
		}
		mAdapter = new ViewPagerAdapter(mViews);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);
		
	}
	
	/**开启应用事件*/
	public void startButtonEvent(View view){
		// finish() takes the guide off the back stack, so Back from MainActivity does not return
		// here.
		finish();
		this.startActivity(new Intent(GuideActivity.this,MainActivity.class));
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
		
	}

	@Override
	public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
		// The current item decides, not the scroll offset: with three images the button is visible
		// only while item 2 is current.
		int position = mViewPager.getCurrentItem();
		if (position == mImgs.length-1) {
			mButton.setVisibility(View.VISIBLE);
		}else {
			mButton.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}
}
