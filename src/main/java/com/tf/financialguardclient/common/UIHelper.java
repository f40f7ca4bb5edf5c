/*
 * Static helpers that build the app's toasts and dialogs from layout resources. They cover a
 * loading dialog with a running frame animation, a centred confirmation dialog that hands its
 * button press to a callback, and a message dialog that closes itself. The two creat methods
 * return unshown dialogs that the caller shows and dismisses, while messageDialog returns one that
 * is already showing.
 */
package com.tf.financialguardclient.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tf.financialguardclient.R;

public class UIHelper {
	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		// The time argument goes straight to makeText, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast.makeText(cont, msg, time).show();
	}

	public static String getStringByid(Context cont, int id) {
		// An id that is not a string resource makes getString throw Resources.NotFoundException.
		return cont.getResources().getString(id);
	}
	public static Dialog creatLoadingDialog(Context context,String tip){
		
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);		
		// When the tip counts as empty, the text from the layout stays in place.
		if(!StringUtils.isEmpty(tip)){
			TextView loading_textView = (TextView) v.findViewById(R.id.loading_textView);
			loading_textView.setText(tip);
		}
		
		final ImageView imageView = (ImageView) v.findViewById(R.id.loading_imageView);
			imageView.setBackgroundResource(R.drawable.loading); 
		     	// The cast only works while R.drawable.loading is a frame animation; any other
		     	// drawable throws ClassCastException here.
		     	AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground(); 
		     	animationDrawable.start(); 
		
	
		Dialog dialog = new Dialog(context,R.style.loading_dialog);// 创建自定义样式dialog
		// Because the dialog is not cancelable, the back key cannot close it, so the caller must
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));// 设置布局
			
		return dialog;
	}
	
	/**
	 * The sure button never dismisses this dialog itself, so the callback has to do it. The key
	 * listener is the only way to react to the back key, since the dialog is not cancelable.
	 */
	public static Dialog creatAlertDialog(Context context,final CommonTipAlertDialogCallback callback,String title,DialogInterface.OnKeyListener keylistener){
		View view = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		
		TextView tipTitleTextView = (TextView) view.findViewById(R.id.tip_titextView);
		Button sureButton = (Button) view.findViewById(R.id.o_sure_exit_system_button);
		
		tipTitleTextView.setText(title);
		
		final Dialog dialog = new Dialog(context,R.style.addDialog);// 创建自定义样式dialog
		dialog.setContentView(view);// 设置布局
		dialog.setOnKeyListener(keylistener);
		dialog.setCancelable(false);
		Window win = dialog.getWindow();
		win.setWindowAnimations(R.style.alertdialog_anim);
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.CENTER);
		// With CENTER gravity, x and y are offsets from the centre, so zero keeps the window
		// exactly centred.
		lp.x = 0; //新位置X坐标 
		lp.y = 0; //新位置Y坐标
		win.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(false);
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null callback makes the sure button do nothing. Each dialog keeps its own.
				if (callback!=null) {
					callback.sureButton();
				}
				
			}
		});
		return dialog;
	}
	public static AlertDialog messageDialog(Context context,String title,String message){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// show() must come before setContentView: AlertDialog installs its own content when first
		// shown, which would replace a layout set earlier.
		dlg.show();
		Window window = dlg.getWindow();  
		window.setContentView(R.layout.message_dialog);
		TextView tipTitleTextView =  (TextView)window.findViewById(R.id.tip_titextView);
		TextView messageTextView =  (TextView)window.findViewById(R.id.message_View);
		Button sureButton =  (Button)window.findViewById(R.id.o_sure_exit_system_button);
		tipTitleTextView.setText(title);
		messageTextView.setText(message);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				
			}
		});
		return dlg;
	}
	/**
	 * Implemented by callers of creatAlertDialog to react to the sure button.
	 */
	public interface CommonTipAlertDialogCallback {
		
		public void sureButton();
	}
}
