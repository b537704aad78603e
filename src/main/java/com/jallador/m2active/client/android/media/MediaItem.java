/*
 * Wraps a picked or captured medium and, for images, loads a bitmap that is scaled down and
 * rotated. getRotation reads the EXIF orientation as degrees, which is the kind of value
 * loadScaled takes as its rotation. loadScaled reads the stream twice, first for the bounds only
 * and then for the pixels. It stores the finished bitmap in the shared image cache under the uri
 * string.
 */
package com.jallador.m2active.client.android.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.jallador.m2active.client.android.M2ActiveClient;
import com.jallador.m2active.client.data.FileMediaSource;
import com.jallador.m2active.client.httpimageview.ImageCache;
import com.jallador.m2active.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * A picked or captured image (type 1) or video (type 2).
 */
public class MediaItem {
	private static final String TAG = MediaItem.class.getSimpleName();

	public final int type;
	public final FileMediaSource source;
	public final String uri;
	/**
	 * Set by loadScaled; stays null for items built with a constructor alone.
	 */
	public Bitmap bitmap;

	public MediaItem(int type, FileMediaSource source, String uri) {
		this.type = type;
		this.source = source;
		this.uri = uri;
	}

	/**
	 * Keeps the uri's string form and no file source.
	 */
	public MediaItem(int type, Uri uri) {
		this(type, null, uri.toString());
	}

	/** The clockwise rotation in degrees that the image's EXIF data asks for. */
	public static int getRotation(Uri uri) {
		// Any IOException, including one from opening the stream, gives 0, so the image stays
		// unrotated; orientations other than the three rotations also give 0.
		try (InputStream in = openStream(uri)) {
			switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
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
			Logger.warn(TAG, "Can't read the rotation of " + uri, e);
			return 0;
		}
	}

	/**
	 * Decodes the image with its longer side at most maxSize and rotated, and keeps it in the
	 * image cache; null when it can't be decoded.
	 */
	public static MediaItem loadScaled(Uri uri, int maxSize, int rotation) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;
			try (InputStream in = openStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int longest = Math.max(options.outWidth, options.outHeight);
			options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles the sample size while the next halving would still keep the longer side at
			// maxSize or more. Example: longest 4000, maxSize 1000: 4000/2 gives 2, 4000/4=1000
			// gives 4, 4000/8=500 stops, so the decoded side is 1000.
			while (longest / (options.inSampleSize * 2) >= maxSize)
				options.inSampleSize *= 2;

			Bitmap decoded;
			try (InputStream in = openStream(uri)) {
				decoded = BitmapFactory.decodeStream(in, null, options);
			}
			// A stream the decoder can't read gives a null bitmap and no item.
			if (decoded == null)
				return null;

			// Finishes the exact fit, and the min with 1 keeps a small image from being enlarged.
			// Example: decoded 1000x750 with maxSize 800 gives a scale of 0.8.
			float scale = Math.min(1f, (float) maxSize / Math.max(decoded.getWidth(), decoded.getHeight()));
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Scales first, then rotates; createBitmap applies the matrix with filtering.
			matrix.postRotate(rotation);

			// Type 1 marks an image.
			MediaItem item = new MediaItem(1, uri);
			item.bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
			ImageCache.getInstance().put(item.uri, item.bitmap);
			return item;
		} catch (IOException e) {
			Logger.warn(TAG, "Can't load image " + uri, e);
			return null;
		}
	}

	private static InputStream openStream(Uri uri) throws IOException {
		return M2ActiveClient.appContext.getContentResolver().openInputStream(uri);
	}
}
