/*
 * Shows the text passed to the constructor in a scrollable view, with OK and close buttons routed
 * to a TipDialogLinstener. Neither button dismisses the dialog on its own; the listener decides.
 */
package com.tf.financialguardclient.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tf.financialguardclient.R;

/**
 * 自定义Dialog
 *
 */
public class TipDialog extends Dialog implements  View.OnClickListener{
	private Button mOk,mClose;
	private TextView mTipContent;
	private String mContent;
	private TipDialogLinstener mTipLinstener;
	public TipDialog(Context context,String content) {
		super(context,R.style.picdialog);
		// Only kept here; it reaches the view in onCreate, so the text is fixed once the dialog is
		// first created.
		this.mContent = content;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
		mOk= (Button)findViewById(R.id.btn_ok);
		mClose = (Button)findViewById(R.id.btn_close);
		mTipContent = (TextView)findViewById(R.id.tv_tip);
		// Lets text longer than the view scroll inside it rather than being cut off.
		mTipContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		mTipContent.setText(mContent);
		mOk.setOnClickListener(this);
		mClose.setOnClickListener(this);
		getWindow().setWindowAnimations(R.style.tipdialog_anim);

	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			// The listener is called without a null check, so setTipDialogLinstener must be called
			// before the dialog is shown.
			mTipLinstener.close();
			break;
		case R.id.btn_ok:
			mTipLinstener.enter();
			break;
		default:
			break;
		}
		
	}
	
	public void setTipDialogLinstener(TipDialogLinstener tipDialogLinstener){
		this.mTipLinstener = tipDialogLinstener;
	}
	
	public interface TipDialogLinstener {
		void enter();//进入提问界面 
		void close();//关闭Dialog
	}
	
}
