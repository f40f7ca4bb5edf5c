/*
 * Offers four choices: take a photo, pick from the album, use text, or cancel. Each button
 * forwards to the matching PicDialogListener method. Only cancel dismisses the dialog itself;
 * after the other three the dialog stays open unless the listener closes it.
 */
package com.tf.financialguardclient.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tf.financialguardclient.R;

/**
 * 自定义Dialog
 *
 */
public class PictureDialog extends Dialog implements  View.OnClickListener{
	private Button photoBtn;
	private Button from_photo_album;
	private Button cancle;
	private Button text;

	public PicDialogListener getDialogListener() {
		return dialogListener;
	}
	
	public void setDialogListener(PicDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}
	
	private PicDialogListener dialogListener;

	public PictureDialog(Context context) {
		super(context, R.style.picdialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_picture);
		setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		photoBtn= (Button)findViewById(R.id.photoBtn);
		from_photo_album= (Button)findViewById(R.id.from_photo_album);
		cancle = (Button)findViewById(R.id.cancle);
		// The field is named text, but its view id is from_text, which onClick matches below.
		text = (Button)findViewById(R.id.from_text);
		
		photoBtn.setOnClickListener(this);
		from_photo_album.setOnClickListener(this);
		text.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photoBtn) {
			if (null != dialogListener) {
				dialogListener.photo();
			}
		} else if (v.getId() == R.id.from_photo_album) {
			if (null != dialogListener) {
				dialogListener.from_photo_album();
			}
		} else if (v.getId() == R.id.cancle) {
			if (null != dialogListener) {
				dialogListener.cancle();
			}
			// Runs even when no listener is set, so cancel always closes the dialog.
			dismiss();
		}else if (v.getId() == R.id.from_text) {
			if (null != dialogListener) {
				dialogListener.from_text();
			}
		}
		
	}
	
	public interface PicDialogListener {
		public void photo();
		public void from_photo_album();
		public void from_text();
		public void cancle();
	}
	
}
