package com.privavia.cggs.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Camera, gallery and crop intents for the user-face picture. Results arrive in the activity's
 * onActivityResult with the request codes below.
 */
public class PictureUtil2 {

	/** Gallery pick: the result's getData() is the picture's Uri. */
	public static final int REQUEST_CODE_GALLERY = 4097;
	/** Camera: the picture is written into the given file. */
	public static final int REQUEST_CODE_TAKE_PICTURE = 4098;
	/** Crop: the result's extra "data" is the cropped Bitmap; the crop is also written into the file. */
	public static final int REQUEST_CODE_CROP_IMAGE = 4099;

	public static void takePicture(Activity activity, File file) {
		file.getParentFile().mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}

	public static void openGallery(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
	}

	/** Square crop of the picture in file, written back into the same file. */
	public static void startCropImage(Activity activity, File file) {
		Uri uri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}
