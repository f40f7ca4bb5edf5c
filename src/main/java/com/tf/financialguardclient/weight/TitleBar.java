/*
 * A title bar built in code, with its texts read from XML attributes. A left group holds a back
 * icon and a title. The right text button starts hidden and appears after rightBtnIsVisible.
 * Tapping the left group finishes an activity through AppManager, and tapping the right button
 * calls the TitleBarListener. The three-argument constructor does all the setup; the other
 * constructors delegate to it.
 */
package com.tf.financialguardclient.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tf.financialguardclient.AppManager;
import com.tf.financialguardclient.R;

public class TitleBar extends RelativeLayout {

	private String mBackText,mRightBtnText;
	private Drawable mBackSrc;
	private LinearLayout ll;

	private ImageView mBack;
	private TextView mTitle;
	private TextView mRigthBtn;

	private TitleBarListener listener;
	
	private LayoutParams llParams;
	private LayoutParams mBackParams;
	private LayoutParams mTitleParams;
	private LayoutParams mRightBtnParams;

	
	
	/**
	 * The right button is GONE after construction, so this is the only way to show it.
	 */
	public void rightBtnIsVisible(){
		mRigthBtn.setVisibility(View.VISIBLE);
	}

	public void setTitleBarListener(TitleBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the children in a fixed order: read the attributes, create and style the views,
	 * attach the listeners, then lay them out.
	 */
	@SuppressLint("NewApi")
	public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TitleBar);
		// backText becomes the title text.
		mBackSrc = ta.getDrawable(R.styleable.TitleBar_backSrc);
		mBackText = ta.getString(R.styleable.TitleBar_backText);
		mRightBtnText = ta.getString(R.styleable.TitleBar_rightBtnText);
		setBackgroundResource(R.color.main_color_tone);
		// The title bar takes focus itself instead of its children.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Values were already copied into fields; the TypedArray must not be read after recycle.
		ta.recycle();

		ll = new LinearLayout(context);

		// The click is on the whole group, so tapping either the icon or the title goes back.
		ll.setClickable(true);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setGravity(Gravity.CENTER_VERTICAL);
		mBack = new ImageView(context);
		mRigthBtn = new TextView(context);
		mTitle = new TextView(context);

		mBack.setImageDrawable(ContextCompat.getDrawable(getContext(),R.mipmap.back_white_button));
		// Padding values are raw pixels, so the spacing varies with screen density.
		mBack.setPadding(25, 10, 25, 10);

		mTitle.setText(mBackText);
		// A single-argument setTextSize is in scaled pixels (sp).
		mTitle.setTextSize(17);
		mTitle.setTextColor(Color.WHITE);

		mRigthBtn.setClickable(true);
		mRigthBtn.setPadding(0, 10, 20, 10);
		mRigthBtn.setText(mRightBtnText);
		mRigthBtn.setTextSize(16);
		mRigthBtn.setTextColor(Color.WHITE);
		
		ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
		mRigthBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no null check, so setTitleBarListener must be called before
				// rightBtnIsVisible shows the button.
				listener.rigthBtnClickListener();
			}
		}); 

		llParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		llParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mBackParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		

		ll.addView(mBack, mBackParams);
		ll.addView(mTitle, mTitleParams);
		addView(ll, llParams);

		mRightBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		mRightBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// Pins the right button to the right edge and centres it vertically, independent of the
		// left group.
		mRightBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		addView(mRigthBtn, mRightBtnParams);
 
		mRigthBtn.setVisibility(View.GONE);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TitleBar(Context context) {
		// With null attrs, both texts come back null, so the title and right button show empty.
		this(context, null);
	}

	public interface TitleBarListener {
		public void rigthBtnClickListener();
	}
}
