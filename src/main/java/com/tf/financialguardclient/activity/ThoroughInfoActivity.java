/*
 * Displays the details of a Thorough object passed in the "thorough" intent extra, together with
 * the current time as the query time. Type 40 lists legal proceedings: each map in its objects
 * list becomes a Courtdebtor and is appended as a labelled block. Type 11 shows company details
 * built from the first map, converted to a Basic. Both conversions go through
 * parametersToJavaBean, which copies map values into bean setters found by reflection. Any other
 * type sets only the query time.
 */
package com.tf.financialguardclient.activity;

import android.widget.TextView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.bean.Basic;
import com.tf.financialguardclient.bean.Courtdebtor;
import com.tf.financialguardclient.bean.Thorough;
import com.tf.financialguardclient.common.StringUtils;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ThoroughInfoActivity extends BaseActivity {

	private TextView titleTextView, search_data_textView, content_textView;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_thorough_info);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		search_data_textView = (TextView) findViewById(R.id.search_data_textView);
		content_textView = (TextView) findViewById(R.id.content_textView);
	}

	@Override
	public void initData() {
		super.initData();
		Thorough tempThorough = (Thorough) getIntent().getSerializableExtra("thorough");
		updataView(tempThorough);

	}

	private void updataView(Thorough thorough) {
		search_data_textView.setText(StringUtils.getDateLongToString(System.currentTimeMillis()));
		if (thorough != null) {
			int type = thorough.getType();
			if (type == 40) {// 法律诉讼
				titleTextView.setText("法律诉讼");
				falvContent(thorough.getObjects());
			} else if (type == 11) {
				titleTextView.setText("企业详情");
				if (thorough.getObjects() != null && thorough.getObjects().size() > 0) {
					HashMap<String, String> hashMap = (HashMap<String, String>) thorough.getObjects().get(0);
					Basic basic = (Basic) ThoroughInfoActivity.this.parametersToJavaBean(hashMap, Basic.class);
					companyContent(basic);
				} else {
					content_textView.setText("");
				}
			}
		} else {
			titleTextView.setText("");
			content_textView.setText("");
		}
	}

	/**
	 * For each public method that takes one parameter and has "set" in its name, the key is the
	 * name minus its first three characters, lower-cased; setEntname reads map key "entname".
	 * Values are converted by setValue. If newInstance fails, the result is null.
	 */
	public Object parametersToJavaBean(HashMap map, Class cls) {
		Method[] methods = null;
		Object obj = null;
		try {
			obj = cls.newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		methods = cls.getMethods();
		for (int i = 0; i < methods.length; i++) {
			String methodName = methods[i].getName();
			Class<?>[] parameterTypes = methods[i].getParameterTypes();
			if (parameterTypes.length != 1) {
				continue;// 当一个方法的参数不是 一个 的时候，跳过该方法。
			}
			if (methodName.indexOf("set") < 0) {
				continue;// 当一个方法的名称中不包含 set 的时候，跳过该方法。
			}
			String type = parameterTypes[0].getSimpleName();
			try {
				String key = methodName.substring(3).toLowerCase();
				if (map.containsKey(key)) {
					setValue(type, map.get(key), i, methods, obj);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return obj;
	}

	private void setValue(String type, Object value, int i, Method[] methods, Object obj) {
		// Null or empty values leave the bean field at its default. Other values are turned into
		// text and parsed, so 12 becomes the Integer 12, and any text other than "true" (ignoring
		// case) sets a boolean to false.
		if (value == null || value.equals("")) {
			return;
		}
		try {
			if (type.equals("String")) {
				methods[i].invoke(obj, value);
			} else if (type.equals("int") || type.equals("Integer")) {
				methods[i].invoke(obj, new Integer("" + value));
			} else if (type.equals("long") || type.equals("Long")) {
				methods[i].invoke(obj, new Long("" + value));
			} else if (type.equals("boolean") || type.equals("Boolean")) {
				methods[i].invoke(obj, Boolean.valueOf("" + value));
			} else if (type.equals("Date")) {
				java.util.Date date = null;
				if (value.getClass().getName().equals("java.util.Date")) {
					date = (java.util.Date) value;
				} else {
					// Date text uses the pattern yyyy-MM-dd, extended with " hh:mm" (a 1–12 hour
					// clock) when a colon appears after the first character.
					String style = "yyyy-MM-dd";
					if (((String) value).indexOf(":") > 0)
						style += " hh:mm";
					date = parseDateTime("" + value, style);
				}
				// parseDateTime returns null on a parse failure, and then the setter is skipped.
				if (date != null)
					methods[i].invoke(obj, date);

			} else if (type.equals("byte[]")) {
				// The bytes are wrapped in an Object array so that invoke receives them as the
				// single argument. Parameter types not listed here are left unset.
				methods[i].invoke(obj, new Object[] { ("" + value).getBytes() });
			}
		} catch (Exception ex) {
			System.out.println("将linkHashMap 或 HashTable 里的值填充到javabean时出错,请检查!");
			ex.printStackTrace();
		}
	}

	public java.util.Date parseDateTime(String datestr, String style) {
		SimpleDateFormat format = new SimpleDateFormat(style);
		java.util.Date date = null;
		try {
			date = format.parse(datestr);
		} catch (Exception ex) {
			ex.printStackTrace();
			date = null;
		}
		return date;
	}

	/**
	 * Maps null or empty values to "", so every label is still printed, just with a blank value.
	 */
	private String checkNull(String s) {
		return StringUtils.isEmpty(s) ? "" : s;
	}

	private void companyContent(Basic basic) {
		if (basic != null) {
			StringBuffer sb = new StringBuffer();

			sb.append("经营（业务）范围与方式：" + checkNull(basic.getOpscoandform()) + "\n");
			sb.append("许可经营项目：" + checkNull(basic.getAbuitem()) + "\n");
			sb.append("一般经营项目：" + checkNull(basic.getCbuitem()) + "\n");
			sb.append("最后年检年度：" + checkNull(basic.getAncheyear()) + "\n");
			sb.append("最后年检日期：" + checkNull(basic.getAnchedate()) + "\n");
			sb.append("注销日期：" + checkNull(basic.getCandate()) + "\n");
			sb.append("吊销日期：" + checkNull(basic.getRevdate()) + "\n");
			sb.append("经营状态：" + checkNull(basic.getEntstatus()) + "\n");
			sb.append("企业名称：" + checkNull(basic.getEntname()) + "\n");
			sb.append("法定代表人姓名：" + checkNull(basic.getFrname()) + "\n");
			sb.append("注册号：" + checkNull(basic.getRegno()) + "\n");
			sb.append("注册资本（万元）：" + checkNull(basic.getRegcap()) + "\n");
			sb.append("币种：" + checkNull(basic.getRegcapcur()) + "\n");
			sb.append("开业日期：" + checkNull(basic.getEsdate()) + "\n");
			sb.append("经验期限自：" + checkNull(basic.getOpfrom()) + "\n");
			sb.append("经验期限至：" + checkNull(basic.getOpto()) + "\n");
			sb.append("经营业务范围：" + checkNull(basic.getOpscope()) + "\n");
			sb.append("住址：" + checkNull(basic.getDom()) + "\n");
			sb.append("企业（机构）类型：" + checkNull(basic.getEnttype()) + "\n");
			sb.append("行业门类：" + checkNull(basic.getIndustryphyname()) + "\n");
			sb.append("行业代码：" + checkNull(basic.getIndustryconame()) + "\n");
			sb.append("产业大类：" + checkNull(basic.getChanyename()) + "\n");
			sb.append("产业大类代码：" + checkNull(basic.getChanyecode()) + "\n");
			// The last line has no trailing newline.
			sb.append("登记机关：" + checkNull(basic.getRegorg()));

			content_textView.setText(sb.toString());
		} else {
			content_textView.setText("");
		}

	}

	private void falvContent(List<Object> objects) {
		// Cleared first because entries are appended. Each entry's block ends with a blank line to
		// separate cases, and an empty or null list shows the no-litigation message instead.
		content_textView.setText("");
		if (objects != null && objects.size() > 0) {

			for (Object objec : objects) {
				HashMap<String, String> hashMap = (HashMap<String, String>) objec;
				Courtdebtor courtdebtor = (Courtdebtor) ThoroughInfoActivity.this.parametersToJavaBean(hashMap,
						Courtdebtor.class);

				content_textView.append("状态：" + checkNull(courtdebtor.getStatus()) + "\n");
				content_textView.append("执行法院：" + checkNull(courtdebtor.getEnfcourt()) + "\n");
				content_textView.append("执行标的：" + checkNull(courtdebtor.getMoney()) + "\n");
				content_textView.append("身份证号码/组织机构代码：" + checkNull(courtdebtor.getRegno()) + "\n");
				content_textView.append("被执行人姓名：" + checkNull(courtdebtor.getName()) + "\n");
				content_textView.append("立案时间：" + checkNull(courtdebtor.getTime()) + "\n");
				content_textView.append("案号：" + checkNull(courtdebtor.getCasenumber()) + "\n\n");
			}
		} else {
			content_textView.setText("无相关法律诉讼信息！");
		}
	}

}
