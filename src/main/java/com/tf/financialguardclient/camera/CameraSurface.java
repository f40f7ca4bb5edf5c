/*
 * Shows a camera preview on its surface and, on photo(), captures a JPEG, draws a text label with
 * the capture time onto it, writes it to a file and hands the path and the raw bytes to the
 * registered callback. The preview starts when the surface is created and stops when it is
 * destroyed. Detaching from the window releases the camera and clears the field, after which
 * photo() and the surface callbacks do nothing. setAutoGetPictureCallBack must run before photo(),
 * because the result goes straight to callBack and time names the file and dates the label.
 */
package com.tf.financialguardclient.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相机预览。photo() 拍照，在图片上加水印，保存为 JPEG 后回调其路径
 */
public class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {

	private Camera camera;
	/**
	 * Epoch milliseconds behind both the file name (time + ".jpg") and the label's date, so two
	 * captures with the same time write to the same file.
	 */
	private long time;
	private autoGetPictureCallBack callBack;
	/**
	 * Watermark position as fractions of the picture's width and height.
	 */
	private float water_stain_x;
	/**
	 * Both default to 0, which puts the label's left edge at 0 and its baseline one text size
	 * down, in the top-left corner.
	 */
	private float water_stain_y;

	/**
	 * @param camera 可为 null，此时没有预览，photo() 什么也不做
	 */
	public CameraSurface(Context context, Camera camera) {
		super(context);
		this.camera = camera;
		getHolder().addCallback(this);
	}

	/**
	 * @param time 图片文件名所用的时间
	 */
	public void setAutoGetPictureCallBack(long time, autoGetPictureCallBack callBack) {
		this.time = time;
		this.callBack = callBack;
	}

	public void setWater_stain_x(float water_stain_x) {
		this.water_stain_x = water_stain_x;
	}

	public void setWater_stain_y(float water_stain_y) {
		this.water_stain_y = water_stain_y;
	}

	/**
	 * 拍照；相机在主线程打开，结果也在主线程回调
	 */
	public void photo() {
		if (camera == null) {
			return;
		}
		// Only the JPEG callback is passed; the shutter and raw callbacks are null.
		camera.takePicture(null, null, new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				callBack.autoPictureCallBackResult(save(data), data);
			}
		});
	}

	/**
	 * 加水印后保存，返回路径；保存失败时返回 ""
	 */
	private String save(byte[] data) {
		File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, and the app cache
		// directory is used then.
		if (dir == null) {
			dir = getContext().getCacheDir();
		}
		File file = new File(dir, time + ".jpg");
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bitmap must be mutable because a Canvas draws straight onto it; new Canvas on an
		// immutable bitmap throws.
		options.inMutable = true;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (bitmap == null) {
				// Bytes that do not decode are saved as they came.
				out.write(data);
			} else {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(Color.WHITE);
				// Text size scales with the picture width, e.g. a 1920-pixel-wide picture gets
				// 96-pixel text.
				paint.setTextSize(bitmap.getWidth() / 20f);
				String label = "金融小卫士 " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
				// drawText takes the baseline as y, so adding the text size keeps the label below
				// the chosen fraction; e.g. fraction 0.9 on a 1080-pixel-high picture with
				// 96-pixel text gives a baseline at 972 + 96 = 1068.
				new Canvas(bitmap).drawText(label, water_stain_x * bitmap.getWidth(),
						water_stain_y * bitmap.getHeight() + paint.getTextSize(), paint);
				// The picture is re-encoded at quality 90, so the saved file differs from the
				// bytes passed to the callback.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				bitmap.recycle();
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			// The callback still receives the camera bytes next to the empty path.
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The screen is gone: give the camera back to the system.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * picPath is the saved file path, or "" when writing failed; datas are the JPEG bytes exactly
	 * as the camera delivered them.
	 */
	public interface autoGetPictureCallBack {
		void autoPictureCallBackResult(String picPath, byte[] datas);
	}
}
