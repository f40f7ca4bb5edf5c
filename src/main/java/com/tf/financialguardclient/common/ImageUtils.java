/*
 * Static helpers that turn a picked image's Uri into a file path, decode that file downsampled to
 * fit 720x1280, read its EXIF rotation, rotate a bitmap to match, and re-encode to JPEG either to
 * a file or in memory. The path from getImageAbsolutePath is the input of getimage and
 * readPicDegree, and their results are the inputs of rotateBitmap. The class keeps no state.
 */
package com.tf.financialguardclient.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片路径、采样、旋转、压缩和保存
 */
public class ImageUtils {

	/** 采样后图片的最大宽高 */
	private static final int MAX_WIDTH = 720;
	private static final int MAX_HEIGHT = 1280;

	/**
	 * 把 file:// 和 content://（包括 KitKat 的文档Uri）换成文件路径，取不到时为 ""
	 */
	public static String getImageAbsolutePath(Context context, Uri imageUri) {
		// A file Uri already carries the path.
		if ("file".equalsIgnoreCase(imageUri.getScheme())) {
			return imageUri.getPath();
		}
		Uri contentUri = imageUri;
		String selection = null;
		String[] selectionArgs = null;
		// Document Uris exist from API 19; any other content Uri is queried directly for its DATA
		// column.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, imageUri)) {
			// 文档id形如 "image:12" 或 "primary:DCIM/a.jpg"
			String[] split = DocumentsContract.getDocumentId(imageUri).split(":");
			if ("com.android.externalstorage.documents".equals(imageUri.getAuthority())) {
				// Only the primary volume is mapped, e.g. "primary:DCIM/a.jpg" becomes the
				// external storage directory plus "/DCIM/a.jpg"; other volumes give "".
				return "primary".equalsIgnoreCase(split[0])
						? Environment.getExternalStorageDirectory() + "/" + split[1] : "";
			}
			if (!"com.android.providers.media.documents".equals(imageUri.getAuthority())) {
				return "";
			}
			// A media document id such as "image:12" is looked up in the images table by _ID 12.
			contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			selectionArgs = new String[] { split[1] };
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(contentUri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		// Empty when the query gives no cursor, no row or a null column.
		return path == null ? "" : path;
	}

	/**
	 * 按比例采样读取图片，宽高不超过 MAX_WIDTH x MAX_HEIGHT
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubling keeps inSampleSize a power of two; e.g. 3000x4000 goes 1, 2, 4 (750 is still
		// over 720), then 8, which decodes to 375x500.
		while (options.outWidth / sample > MAX_WIDTH || options.outHeight / sample > MAX_HEIGHT) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// decodeFile returns null if the file cannot be decoded.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int readPicDegree(String path) {
		try {
			// A missing tag counts as normal; mirrored and other orientations give 0, as do read
			// errors.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the rotated pixels; a new bitmap is returned and the input is
		// untouched, while degree 0 returns the same instance.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存为 JPEG 文件
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			// The stream is closed even if compress throws; a failure to open the file surfaces as
			// IOException before anything is written.
			out.close();
		}
	}

	/**
	 * 逐步降低质量，压缩到 100KB 以内
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality drops by 10 from 100 while the output is over the limit and stops at 10 even if
		// still larger; integer division lets up to 103423 bytes pass (103424 / 1024 = 101).
		while (baos.size() / 1024 > 100 && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Only the encoded size shrinks; the decoded bitmap uses as much memory as before and
		// carries the JPEG artefacts of the chosen quality.
		return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
	}
}
