/*
 * Lets the user take a photo or pick one from the gallery, crops it with the system crop action,
 * saves the crop under a timestamped name and returns that path to the caller. Button clicks start
 * the camera or gallery for a result, and onActivityResult hands each successful result to
 * doPhoto. For a captured or picked image, doPhoto starts a crop that writes resizedPicName; the
 * crop's own result leads to setPicToDisk, which copies that file and finishes. zoomX, zoomY and
 * lastIntent must be set in onCreate before any result arrives.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择头像的选项activity
 *
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener{

	/* 用来标识请求照相功能的activity */
	public static final int SELECT_TAKE_PHOTO = 1;

	/** 用来标识请求gallery的activity */
	public static final int SELECT_PICK_PHOTO = 2;

	/** 用来标识resizepic */
	public static final int SELECT_RESIZE_PHOTO = 3;

	private static final String TAG = "activity_selectphoto";

	/**
	 * Extra key under which the absolute path of the saved cropped JPEG is returned in the result
	 * intent.
	 */
	public final static String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Used as both the crop aspect ratio and the output size in pixels; with no "zoomx"/"zoomy"
	 * extras the crop is a 400 by 400 square.
	 */
	private int zoomX, zoomY;
	private Uri photoUri, imageUri;
	/**
	 * The intent that started this activity, reused as the result intent so the caller's own
	 * extras come back along with KEY_PHOTO_PATH.
	 */
	private Intent lastIntent;
	private String picPath;
	/**
	 * Ends with a slash so file names can be appended directly, as in LocalImgPath +
	 * "resizedpic.jpg".
	 */
	private String LocalImgPath = Environment.getExternalStorageDirectory()
			+ "/DCIM/dorlarix/";
	/**
	 * Fixed crop output file; every crop overwrites it before setPicToDisk copies it to a
	 * timestamp-named file.
	 */
	private String resizedPicName = LocalImgPath + "resizedpic.jpg";

	private LinearLayout dialogLayout;
	private Button takePhotoBtn;// 拍照上传
	private Button pickPhotoBtn;// 从相册中选择
	private Button cancelBtn;// 取消
	private TextView titleTextView;
	private int isBig; // 是否是大头像

	/**
	 * x and y set the crop box ratio, while outputx and outputy set the pixel size of the result;
	 * the result comes back to onActivityResult under requestCode.
	 */
	private void startPhotoZoom(Uri uri, int x, int y, int outputx,
			int outputy, int requestCode) {

		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", x);// 裁剪框比例
		intent.putExtra("aspectY", y);// 裁剪框比例
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputx);
		intent.putExtra("outputY", outputy);
		// scale是设置是否保持比例
		intent.putExtra("scale", true);

		// 裁剪结果写入临时图片
		final File file = new File(resizedPicName);// resizedpic.jpg
		// The directory must exist before the crop app tries to write the output file into it.
		final File tempPath = new File(LocalImgPath);
		if (!tempPath.exists()) {
			tempPath.mkdirs();
		}
		imageUri = Uri.fromFile(file);
		// Because return-data is false, the cropped image is not carried in the result intent, so
		// setPicToDisk reads it from this file instead.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 不通过返回数据取图片，从输出文件读取
		intent.putExtra("return-data", false);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, requestCode);
	}

	/**
	 * 将uri指向的图片解码为bitmap，打不开时返回null
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}


	// ============================裁剪完成，得到了bitmap===============================
	// / set bitmap to disk
	private void setPicToDisk(Intent picdata) {

		// Reads the file the crop wrote, not the intent passed in.
		Bitmap photo = BitmapFactory.decodeFile(resizedPicName);
		new BitmapDrawable(photo);
		String filename = Util.getLocaleTime("yyyyMMddHHmmss");

		filename = filename + ".jpg";
		String newPathName = LocalImgPath + filename;
		File oFile = new File(newPathName);

		// Only a successful save returns RESULT_OK and closes the screen; otherwise it stays open
		// with no result set.
		if (saveBit(photo, oFile)) {
			
			System.out.println(TAG+oFile.getPath());
			lastIntent.putExtra(KEY_PHOTO_PATH, newPathName);
			setResult(RESULT_OK, lastIntent);
			finish();
		}
	}

	// / receive from the bitmap;
	private void doPhoto(int requestCode, Intent data) {
		// Called only for RESULT_OK results.
		switch (requestCode) {
		case SELECT_TAKE_PHOTO:
			// 相机返回的图片
			File temp = new File(LocalImgPath + "/a123.jpg");
			// With default sizes this crops the capture to a 400 by 400 square and then triggers
			// the SELECT_RESIZE_PHOTO step.
			startPhotoZoom(Uri.fromFile(temp), zoomX, zoomY, zoomX, zoomY, SELECT_RESIZE_PHOTO);// 拍照裁剪处理zoomX
			break;
		case SELECT_PICK_PHOTO:
			// 相册返回的图片
			startPhotoZoom(data.getData(), zoomX, zoomY, zoomX, zoomY, SELECT_RESIZE_PHOTO);
			break;
		case SELECT_RESIZE_PHOTO:// 裁剪后的处理
			// A null intent is skipped, so no file is saved and the screen stays open.
			if (data != null) {
				setPicToDisk(data); // 将bitmap转化为图片
			}
			break;
		default:
			break;
		}
	}

	private void initView() {

		ApplicationManager.getInstance().addActivity(this);

		takePhotoBtn = (Button) findViewById(R.id.ButtonCamera);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn = (Button) findViewById(R.id.ButtonFromPic);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.ButtonCancel);
		cancelBtn.setOnClickListener(this);
		// Stored here so setPicToDisk can return the caller's intent with the path added.
		lastIntent = getIntent();
		isBig = lastIntent.getIntExtra("isbig", 0);

	}

	/**
	 * 从相册中取图片
	 */
	private void pickPhoto() {

		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction("android.intent.action.GET_CONTENT");

		startActivityForResult(localIntent, SELECT_PICK_PHOTO);
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {

		// Storage is checked first because the camera output and the crop files are written there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File path = new File(LocalImgPath);
			path.mkdirs();

			Intent localIntent = new Intent(
					"android.media.action.IMAGE_CAPTURE");

			// EXTRA_OUTPUT makes the camera write the full image to this file instead of returning
			// it in the intent.
			photoUri = Uri.fromFile(new File(Constant.LOCALPATH + "/a123.jpg"));
			localIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(localIntent, SELECT_TAKE_PHOTO);

		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		System.out.println(TAG + " onActivityResult");
		// /返回值是否成功
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonCamera: // 用户拍照，从照相机获取
			takePhoto();
			break;
		case R.id.ButtonFromPic:// 用户选择系统中的照片
			pickPhoto();
			break;
		// Any other clicked view, including the cancel button, closes the screen without setting a
		// result.
		default:
			finish();
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectphoto);
		initView();
		Intent intent = getIntent();
		zoomX = intent.getIntExtra("zoomx", 400);
		zoomY = intent.getIntExtra("zoomy", 400);

		// Replaced by the crop output URI whenever startPhotoZoom runs.
		imageUri = Uri.parse(LocalImgPath + "a123.jpg");

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes, such as taps outside the buttons, close the screen.
		finish();
		return super.onTouchEvent(event);
	}

	/**
	 * 保存到本地
	 * 
	 * @param oBitmap
	 * @param oFile
	 * @return
	 */
	public boolean saveBit(Bitmap oBitmap, File oFile) {
		// Returns true only when the file opens and the stream is written and closed without an
		// IOException, using JPEG quality 95. A createNewFile failure is only logged, and the
		// stream still attempts to open the file.
		boolean result = false;
		if (!oFile.exists()) {
			try {
				oFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(oFile);
			oBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			fos.flush();
			fos.close();
			System.out.println(TAG+"write pic suc");
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
