/*
 * Covers the profile screen: editing the name and the shop name through the editor screen, and
 * setting the avatar from the gallery or the camera via SelectPhotoActivity and a crop step.
 * Robolectric does not deliver results between activities, so each hop is replayed by hand. The
 * test keeps the intent the screen sent for a result and feeds it back with receiveResult, using
 * the result the next screen set. The picked, shot and cropped images are JPEGs the test writes
 * itself at the paths those intents name.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The avatar, the name and the shop name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so every screen starts with its permissions granted.
		Host.grantAll();
	}

	/**
	 * Signs in and checks that the profile starts with the seeded user's name and shop name, so
	 * later asserts can show those values changed.
	 */
	private PersonalInfoSetActivity profile() {
		Host.signIn();
		PersonalInfoSetActivity p = Host.start(PersonalInfoSetActivity.class);
		assertEquals("王店长", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("示范便利店", ((TextView) p.findViewById(R.id.tv_store_name)).getText().toString());
		return p;
	}

	/** Saves the editor's text on its screen and hands its result back to the profile. */
	private void edit(PersonalInfoSetActivity p, int row, String text) throws Exception {
		p.findViewById(row).performClick();
		IntentForResult sent = shadowOf(p).peekNextStartedActivityForResult();
		Activity editor = Host.follow();
		((EditText) editor.findViewById(R.id.et)).setText(text);
		editor.findViewById(R.id.bt_save).performClick();
		Host.settle();
		assertTrue(editor.isFinishing());
		// Without handing this result back, the profile would never learn about the edit and would
		// keep showing the old text.
		shadowOf(p).receiveResult(sent.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void nameAndShopNameChangeThroughTheServerAndShowOnTheProfile() throws Exception {
		PersonalInfoSetActivity p = profile();
		edit(p, R.id.rl02, "李店长");
		edit(p, R.id.rl03, "李记粮油");
		assertEquals("李店长", ((TextView) p.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("李记粮油", ((TextView) p.findViewById(R.id.tv_store_name)).getText().toString());
		JsonObject u = Host.server.find("users", "guest_id", "10001");
		assertEquals("李店长", u.get("real_name").getAsString());
		assertEquals("李记粮油", u.get("shop_name").getAsString());
		Host.snap(Host.start(PersonalInfoSetActivity.class), "PersonalInfoSetActivity");
	}

	/**
	 * Creates the parent folders, then writes a square bitmap of size by size pixels as a
	 * quality-90 JPEG, standing in for the image that a gallery, camera or crop app would produce.
	 */
	private static File jpeg(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	@Test
	public void aPhotoPickedFromTheGalleryIsCroppedSavedAndUploadedAsTheAvatar() throws Exception {
		PersonalInfoSetActivity p = profile();
		p.findViewById(R.id.rl01).performClick();
		IntentForResult toSelect = shadowOf(p).peekNextStartedActivityForResult();
		// isbig 1 is what the crop step later turns into a 400-pixel output (outputX 400), which
		// is half the side of the 800-pixel photo picked here.
		assertEquals(1, toSelect.intent.getIntExtra("isbig", 0));
		SelectPhotoActivity select = (SelectPhotoActivity) Host.follow();
		Host.snap(select, "SelectPhotoActivity");
		select.findViewById(R.id.ButtonFromPic).performClick();
		IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		File picked = jpeg(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "picked.jpg"), 800);
		shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		assertEquals(400, crop.intent.getIntExtra("outputX", 0));
		// The crop intent names its output file in EXTRA_OUTPUT, and the test writes the 400-pixel
		// result there, as a crop app would.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(out.getPath()), 400);
		shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		String path = shadowOf(select).getResultIntent().getStringExtra("photo_path");
		// Reads the saved file before passing the result to the profile, so its bytes can be
		// compared with what the server received.
		byte[] saved = Files.readAllBytes(new File(path).toPath());

		shadowOf(p).receiveResult(toSelect.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Host.settle();
		assertEquals("上传成功!", Host.toast());
		String img = Host.server.find("users", "guest_id", "10001").get("img").getAsString();
		assertArrayEquals(saved, Host.server.files.get("/pic/" + img));
		// The upload is tagged GUEST_IMG, and the user's img field names the stored file whose
		// bytes equal the saved avatar.
		assertEquals("GUEST_IMG", Host.server.last("uploadPic").get("type"));
	}

	/** The host's media scanner, which the host consults when a camera is asked to write to a file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theCameraNeedsTheMemoryCardAndItsShotIsWhatGetsCropped() throws Exception {
		// Registers MediaScanner under MediaStore.AUTHORITY, so calls made to the media store
		// reach it.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		// One device, one memory card: Constant.LOCALPATH was fixed when the class was first loaded.
		ShadowEnvironment.setExternalStorageDirectory(new File(Constant.LOCALPATH).getParentFile().getParentFile().toPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPhotoActivity.class).putExtra("isbig", 1);
		SelectPhotoActivity select = Host.start(SelectPhotoActivity.class, intent);
		// With the card removed, the camera button shows a toast and starts no activity, as the
		// null result below shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		select.findViewById(R.id.ButtonCamera).performClick();
		assertEquals("内存卡不存在", Host.toast());
		assertNull(shadowOf(select).getNextStartedActivityForResult());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		select.findViewById(R.id.ButtonCamera).performClick();
		IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes the shot to the file the camera intent names; the result comes back with null
		// data because the image is already in that file.
		File shot = jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 600);
		shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// Compares canonical files because the crop intent's path and the camera's output path can
		// spell the same file differently.
		assertEquals(shot.getCanonicalFile(), new File(crop.intent.getData().getPath()).getCanonicalFile());
	}
}
