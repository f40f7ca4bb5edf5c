/*
 * Shows one message that arrives in the starting Intent under "msgTabVo". initView finds the
 * views, and initData reads the extra and fills them in, so filling depends on those views being
 * found first. The title is shown in authorTextView.
 */
package com.tf.financialguardclient.activity;

import android.view.View;
import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.MsgTabVo;
import com.tf.financialguardclient.common.StringUtils;

/**
 * 消息详情。
 */
public class MessageDetailActivity extends BaseActivity {

	private TextView contentTextView;
	private TextView timeTextView;
	private TextView authorTextView;
	private MsgTabVo msgTabVo;		//消息数据
	private View rootView;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_message_detail);
		contentTextView = (TextView)findViewById(R.id.contentTextView);
		timeTextView = (TextView)findViewById(R.id.timeTextView);
		authorTextView = (TextView)findViewById(R.id.authorTextView);
		rootView = findViewById(R.id.rootView);
	}

	@Override
	public void initData() {
		super.initData();
		getData();
		updataView();
	}

	private void getData(){
		msgTabVo = (MsgTabVo)getIntent().getSerializableExtra("msgTabVo");
	}

	private void updataView(){
		// With no message extra, the whole content area is hidden instead of showing empty fields.
		if(msgTabVo == null){
			rootView.setVisibility(View.GONE);
		}else{
			rootView.setVisibility(View.VISIBLE);
			authorTextView.setText(msgTabVo.getMsgTitle());
			timeTextView.setText(StringUtils.getDate2String(msgTabVo.getCreateTime()));
			contentTextView.setText(msgTabVo.getMsgContent());
		}
	}
}
