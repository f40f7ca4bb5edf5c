/*
 * Runs a camera preview and takes a photo that is handed to the report screen. initView builds the
 * views and calls creatCamera, which opens the camera and adds a CameraSurface to the frame
 * layout. initData reads the verify type from the launching intent. take_picture passes the
 * label's screen position to the surface as fractions of the display size, then starts the shot.
 * The surface's callback re-enables the button and, when the picture file exists, starts
 * ReportActivity with the path and verify type.
 */
package com.tf.financialguardclient.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tf.financialguardclient.R;
import com.tf.financialguardclient.camera.CameraSurface;
import com.tf.financialguardclient.common.StringUtils;
import com.tf.financialguardclient.common.ToastUtil;

import java.io.File;

public class PhotoActivity extends BaseActivity {

	private Camera camera;

	ImageView label_image;
	private Button takePictureBtn;
	private CameraSurface cameraSurface;

	private FrameLayout frameLayout;
	/**
	 * Used when the intent has no "verifyType" extra. The callback reads this field when it fires,
	 * so it sends whatever initData stored.
	 */
	private int verifyType = MainActivity.VERIFY_PERSON;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_photo);
		this.getWindowManager();

		frameLayout = ((FrameLayout) findViewById(R.id.camera_frameLayout));
		label_image = (ImageView) findViewById(R.id.label_image);
		takePictureBtn = (Button)findViewById(R.id.take_picture_btn);

		takePictureBtn.setEnabled(true);
		takePictureBtn.setVisibility(View.GONE);

		// The button stays hidden while the camera and its surface are being built.
		creatCamera();
		takePictureBtn.setVisibility(View.VISIBLE);

	}

	@Override
	public void initData() {
		super.initData();
		Intent intent = this.getIntent();
		verifyType = intent.getIntExtra("verifyType", MainActivity.VERIFY_PERSON);
	}

	private void creatCamera() {
		camera = getCameraInstance();
		cameraSurface = new CameraSurface(this, camera);
		cameraSurface.setAutoGetPictureCallBack(System.currentTimeMillis(),
				new CameraSurface.autoGetPictureCallBack() {

					@Override
					public void autoPictureCallBackResult(String picPath,
							byte[] datas) {
						// Another photo can be taken when this one was not saved.
						takePictureBtn.setEnabled(true);
						// Only a non-empty path that names an existing file moves on to the report
						// screen. Otherwise the user just gets the re-enabled button.
						if (!StringUtils.isEmpty(picPath)) {
							File picFile = new File(picPath);
							if (picFile != null && picFile.exists()) {
									Intent intent = new Intent(PhotoActivity.this,
										ReportActivity.class);
									intent.putExtra("path", picPath);
									intent.putExtra("verifyType", verifyType);
									PhotoActivity.this.startActivity(intent);
									backEvent(null);

							}
						}

					}
				});
		// Index 0 makes the preview the first child, so FrameLayout draws it beneath the other
		// children, such as the label image.
		frameLayout.addView(cameraSurface, 0);

	}

	/**
	 * Returns null, after telling the user, when Camera.open throws.
	 */
	public Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.show(this, "相机打开失败！");
		}
		return c;
	}

	public void take_picture(View view) {
		// Stays disabled until the surface's callback re-enables it, so a second shot cannot start
		// while one is in progress.
		takePictureBtn.setEnabled(false);
		int[] location = new int[2];
		label_image.getLocationOnScreen(location);
		float x = location[0];
		float y = location[1];
		WindowManager wm = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		float width = wm.getDefaultDisplay().getWidth();
		float height = wm.getDefaultDisplay().getHeight();
		// The position is passed as a fraction of the display. For example, a label at (270, 480)
		// on a 1080 x 1920 display gives 0.25 and 0.25.
		cameraSurface.setWater_stain_x(x / width);
		cameraSurface.setWater_stain_y(y / height);
		cameraSurface.photo();

	}

}
