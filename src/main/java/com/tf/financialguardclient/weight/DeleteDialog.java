/*
 * Shows a one-button delete dialog for a list item. The position given to show(int) is handed to
 * the listener when the button is tapped.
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
public class DeleteDialog extends Dialog implements  View.OnClickListener {
	private Button delete_collect;
	/**
	 * Stays 0 if the dialog is opened with plain show().
	 */
	private int delectPosition = 0;
	public DelectDialogListener getDialogListener() {
		return dialogListener;
	}
	public void setDialogListener(DelectDialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	private DelectDialogListener dialogListener;

	public DeleteDialog(Context context) {
		super(context, R.style.picdialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_delete);
		delete_collect= (Button)findViewById(R.id.delete_collect);
		delete_collect.setOnClickListener(this);
	}
	

	public void show(int position) {
		// Stored before showing so the click reports this call's item; it is kept until the next
		// show(int).
		this.delectPosition = position;
		show();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.delete_collect) {
			// With no listener the click does nothing, and the dialog never dismisses itself here.
			if (null != dialogListener) {
				dialogListener.delect(delectPosition);
			}
		} 
		
	}
	
	public interface DelectDialogListener {
		public void delect(int position);
	}
	
	
}
