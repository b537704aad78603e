/*
 * Tests the media picker's photo, image and video paths against a fake media provider. Each
 * delegate function asserts that it runs on the main looper and records its argument, or its own
 * name when called with none, into delivered. answer pops the next started activity, sends it the
 * result, runs queued work and returns the oldest delivery or null. The provider records
 * deletions, so tests can see which captured photos the picker removes.
 */
package com.jallador.m2active.client.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.jallador.m2active.client.android.media.MediaItem;
import com.jallador.m2active.client.android.media.MediaPicker;
import com.jallador.m2active.client.httpimageview.ImageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	M2ActiveClient client;
	final List<Object> delivered = new ArrayList<Object>();
	LuaTable delegate = new LuaTable();

	/** The device's media provider: scans files, lists the newest photo and a video's path. */
	final List<String> deleted = new ArrayList<String>();
	/**
	 * A temp .mp4 made per test; the provider's path query returns it, so a picked video resolves
	 * to this file.
	 */
	File video;

	@Before
	public void setUp() throws Exception {
		video = File.createTempFile("picked", ".mp4");
		new Scripts.Provider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				// Every provider call, whatever its method, gets back a bundle with media uri 7 as
				// EXTRA_STREAM.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
				return out;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				// A one-column projection is answered with the video's path; any other gets id 7
				// with a timestamp one second back.
				cursor.addRow(projection.length == 1 ? new Object[] { video.getPath() }
						: new Object[] { 7, System.currentTimeMillis() - 1000 });
				return cursor;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				// Only the first selection argument is kept, the media id the photo test expects
				// to be 7.
				deleted.add(args[0]);
				return 1;
			}
		}.register("media");
		client = Scripts.start();
		for (final String name : new String[] { "onImage", "onVideo", "onCancel" })
			delegate.set(name, new NativeFunction() {
				@Override
				public int call(CallFrame args, int n) {
					// Fails if a delivery comes on any thread but the main one; this is how the
					// image test checks the hand-back from the loader thread.
					assertSame(Looper.getMainLooper(), Looper.myLooper());
					// A call with no arguments, such as onCancel, is recorded by its name.
					delivered.add(n == 0 ? name : args.get(0));
					return 0;
				}
			});
	}

	static void writeJpeg(String path, int width, int height, int exifOrientation) throws Exception {
		// The blank JPEG matters only for its size and EXIF orientation; saveAttributes writes the
		// tag into the file.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
		exif.saveAttributes();
	}

	Object answer(int resultCode, Intent data) {
		Intent request = shadowOf(client).getNextStartedActivity();
		shadowOf(client).receiveResult(request, resultCode, data);
		Scripts.idle();
		// Deliveries are taken oldest first, so each answer sees only its own result.
		return delivered.isEmpty() ? null : delivered.remove(0);
	}

	@Test
	public void photoCaptureScalesRotatesCleansAndCancels() throws Exception {
		Scripts.call("MediaPicker", "takePhoto", delegate, 1.0, false);
		// At resolution 1.0 a 2000x1000 photo must come back as 640x320, the long side at 640 with
		// the 2:1 ratio kept.
		writeJpeg(MediaPicker.imageOutputPath, 2000, 1000, ExifInterface.ORIENTATION_NORMAL);
		Bitmap vga = ((MediaItem) answer(Activity.RESULT_OK, null)).bitmap;
		assertEquals(640, vga.getWidth());
		assertEquals(320, vga.getHeight());
		assertTrue(deleted.isEmpty());

		Scripts.call("MediaPicker", "takePhoto", delegate, 3.0, true);
		// At 3.0 the long side is 1600, so 2000x1000 becomes 1600x800, and ROTATE_90 turns it into
		// 800 wide and 1600 high.
		writeJpeg(MediaPicker.imageOutputPath, 2000, 1000, ExifInterface.ORIENTATION_ROTATE_90);
		MediaItem item = (MediaItem) answer(Activity.RESULT_OK, null);
		assertEquals(800, item.bitmap.getWidth());
		assertEquals(1600, item.bitmap.getHeight());
		// The bitmap must be cached under the item's uri, and the true flag must make the picker
		// delete media 7 through the provider.
		assertSame(item.bitmap, ImageCache.getInstance().get(item.uri));
		assertEquals("[7]", deleted.toString());

		Scripts.call("MediaPicker", "takePhoto", delegate, 1.0, false);
		// A cancelled capture reports onCancel, recorded by name.
		assertEquals("onCancel", answer(Activity.RESULT_CANCELED, null));
	}

	@Test
	public void photoRetriesAtVgaWhenMemoryRunsOut() throws Exception {
		Scripts.call("MediaPicker", "takePhoto", delegate, 3.0, false);
		final File photo = new File(MediaPicker.imageOutputPath);
		writeJpeg(photo.getPath(), 2000, 1000, ExifInterface.ORIENTATION_NORMAL);
		// While the picker's resolution is above 1, opening the photo throws OutOfMemoryError.
		// Only a retry at resolution 1 can read it, and the 640 width proves that retry happened.
		shadowOf(client.getContentResolver()).registerInputStreamSupplier(Uri.fromFile(photo), new Supplier<InputStream>() {
			public InputStream get() {
				if (MediaPicker.resolution > 1)
					throw new OutOfMemoryError();
				try {
					return new FileInputStream(photo);
				} catch (FileNotFoundException e) {
					throw new AssertionError(e);
				}
			}
		});
		assertEquals(640, ((MediaItem) answer(Activity.RESULT_OK, null)).bitmap.getWidth());
	}

	@Test
	public void imagePickLoadsOffTheUiThreadAndDeliversOnIt() throws Exception {
		File picked = File.createTempFile("picked", ".jpg");
		writeJpeg(picked.getPath(), 100, 50, ExifInterface.ORIENTATION_NORMAL);
		Scripts.call("MediaPicker", "pickImage", delegate);
		// The load runs on another thread, so answer may return null, and loaded then waits for
		// the delivery.
		assertEquals(100, loaded(answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)))).bitmap.getWidth());

		// a gallery that answers without a uri leaves the picked file's absolute path
		MediaPicker.pickedImagePath = picked.getPath();
		Scripts.call("MediaPicker", "pickImage", delegate);
		assertEquals(100, loaded(answer(Activity.RESULT_OK, new Intent())).bitmap.getWidth());

		Scripts.call("MediaPicker", "pickImage", delegate);
		assertEquals("onCancel", answer(Activity.RESULT_CANCELED, null));
	}

	/** Waits for the loader thread's delivery, whether or not it already came. */
	MediaItem loaded(Object item) throws InterruptedException {
		// Polls up to 200 times at 10 ms, about two seconds, running queued main-thread work each
		// round, and returns null if nothing arrives.
		for (int i = 0; i < 200 && item == null; i++) {
			Thread.sleep(10);
			Scripts.idle();
			item = delivered.isEmpty() ? null : delivered.remove(0);
		}
		return (MediaItem) item;
	}

	@Test
	public void videoCaptureAndPick() throws Exception {
		Scripts.call("MediaPicker", "recordVideo", delegate);
		new File(MediaPicker.videoOutputPath).createNewFile();
		// An existing recorded file is delivered as a MediaItem of type 2.
		assertEquals(2, ((MediaItem) answer(Activity.RESULT_OK, null)).type);

		Scripts.call("MediaPicker", "recordVideo", delegate);
		new File(MediaPicker.videoOutputPath).delete();
		// With the output file missing, even RESULT_OK is reported as onCancel.
		assertEquals("onCancel", answer(Activity.RESULT_OK, null));

		Scripts.call("MediaPicker", "pickVideo", delegate);
		MediaItem item = (MediaItem) answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/5")));
		// The picked content uri is resolved through the provider's path query to the temp video,
		// while item.uri keeps the content uri.
		assertEquals(video, item.source.getFile());
		assertEquals("content://media/external/video/media/5", item.uri);
	}

	@Test
	public void lowMemoryEmptiesTheImageCache() {
		ImageCache cache = ImageCache.getInstance();
		cache.put("a", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// onLowMemory must empty the image cache.
		client.onLowMemory();
		assertNull(cache.get("a"));

		cache.put("a", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// A trim at level 80, TRIM_MEMORY_COMPLETE, must empty it as well.
		RuntimeEnvironment.getApplication().onTrimMemory(80);
		assertNull(cache.get("a"));
	}
}
