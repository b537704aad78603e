/*
 * Offers scripts four functions that start pick or capture activities, and each stores its
 * delegate argument as the single target for results. The activity hands results back through the
 * deliver and cancel methods, which post the delegate call to the UI handler. Capture writes to a
 * fixed file in the app's external Pictures folder. The chosen paths, the resolution and the
 * gallery flag sit in static fields for the code that handles the activity result. A new request
 * replaces the delegate of one still pending.
 */
package com.jallador.m2active.client.android.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.script.ScriptObject;
import com.jallador.m2active.client.script.errors.ArgumentCountException;

import scripting.lua.vm.api.CallFrame;
import scripting.lua.vm.api.LuaTable;
import scripting.lua.vm.api.NativeFunction;

import java.io.File;

/**
 * Lets scripts pick or capture images and videos; the activity hands the results back here and
 * they reach the script delegate on the UI thread.
 */
public class MediaPicker extends ScriptObject {

	/**
	 * The one instance, registered with the script side and set by the native functions.
	 */
	private static final MediaPicker instance = new MediaPicker();

	/** Where the camera writes the video (request 7) and the photo (request 6) */
	public static String videoOutputPath;
	public static String imageOutputPath;

	/** Photo resolution: 0 or 1 VGA (640), 2 (1280), 3 (1600) */
	public static int resolution;

	/** Delete the photo the camera also stored in the gallery */
	public static boolean cleanGallery;

	/** Path of a picked image, for a gallery that answers without a uri */
	public static String pickedImagePath;

	/**
	 * Target of deliveries; replaced by each pick or capture call.
	 */
	private LuaTable delegate;

	static {
		registerClass("MediaPicker", MediaPicker.class);

		// Request codes 1 and 2, the same numbers as MediaItem's image and video types.
		registerFunction("pickImage", new Pick(1, "image/*"));
		registerFunction("pickVideo", new Pick(2, "video/*"));
		registerFunction("takePhoto", new TakePhoto());
		registerFunction("recordVideo", new RecordVideo());

		registerInstance(instance);

		endRegistration();
	}

	public static MediaPicker getInstance() {
		return instance;
	}

	public void deliverImage(MediaItem item) {
		callDelegate("onImage", item);
	}

	public void deliverVideo(MediaItem item) {
		callDelegate("onVideo", item);
	}

	/**
	 * Both cancel methods call onCancel, so the delegate is not told which kind of request ended.
	 */
	public void cancelImage() {
		callDelegate("onCancel");
	}

	public void cancelVideo() {
		callDelegate("onCancel");
	}

	private void callDelegate(final String function, final Object... args) {
		// Read when the call is posted, so a delegate set by a later request before the runnable
		// runs does not get this result; a null target drops the call.
		final LuaTable target = delegate;
		M2ActiveClient.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (target != null)
					target.callFunction(function, args);
			}
		});
	}

	private static String outputPath(String name) {
		File dir = M2ActiveClient.appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// mkdirs creates the folder when missing; the fixed names mean each capture overwrites the
		// previous file.
		dir.mkdirs();
		return new File(dir, name).getPath();
	}

	@Override
	protected String getClassName() {
		return "MediaPicker";
	}

	private static class Pick implements NativeFunction {
		private final int requestCode;
		private final String type;

		Pick(int requestCode, String type) {
			this.requestCode = requestCode;
			this.type = type;
		}

		@Override
		public int call(CallFrame args, int n) {
			// Exactly one argument; otherwise ArgumentCountException names the expected parameter.
			if (1 != n) {
				throw new ArgumentCountException(1, n, "delegate");
			}
			// A value that is not a table throws ClassCastException here, before any activity
			// starts.
			instance.delegate = (LuaTable) args.get(0);
			// GET_CONTENT with a MIME pattern lets the user choose from any app that offers that
			// type.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(type);
			M2ActiveClient.getInstance().startActivityForResult(intent, requestCode);
			return 0;
		}
	}

	private static class TakePhoto implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			if (3 != n) {
				throw new ArgumentCountException(3, n, "delegate", "resolution", "cleanGallery");
			}
			instance.delegate = (LuaTable) args.get(0);
			// Script numbers arrive as Double and intValue truncates, so 2.7 becomes resolution 2.
			resolution = ((Double) args.get(1)).intValue();
			cleanGallery = (Boolean) args.get(2);
			// Set before the camera starts, so the result handler can find the file.
			imageOutputPath = outputPath("photo.jpg");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageOutputPath)));
			// Request code 6 marks a photo.
			M2ActiveClient.getInstance().startActivityForResult(intent, 6);
			return 0;
		}
	}

	private static class RecordVideo implements NativeFunction {
		@Override
		public int call(CallFrame args, int n) {
			if (1 != n) {
				throw new ArgumentCountException(1, n, "delegate");
			}
			instance.delegate = (LuaTable) args.get(0);
			// Set before the camera starts, so the result handler can find the file.
			videoOutputPath = outputPath("video.mp4");
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoOutputPath)));
			// Request code 7 marks a video.
			M2ActiveClient.getInstance().startActivityForResult(intent, 7);
			return 0;
		}
	}
}
