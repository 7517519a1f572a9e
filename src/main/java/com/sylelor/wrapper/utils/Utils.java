/*
 * Static helpers for copying files and streams, emptying cache directories, decoding and scaling
 * bitmaps with little memory, and building email send intents. Decoding reads the whole stream
 * into a byte array once, so that a bounds-only pass and the sampled decode run over the same
 * bytes; scalePic and scalePicPDF both build on it. The two email builders differ only in the
 * attachment Uri: a content Uri under CachedFileProvider's authority, or a file Uri under the
 * external Wrapper folder.
 */
package com.sylelor.wrapper.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		CopyStream(in, out);
		in.close();
		out.close();
	}

	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1, and closes and flushes neither
	 * stream; for example, a 2500-byte file usually goes out as 1024, 1024 and 452 bytes.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		int count;
		while ((count = is.read(bytes, 0, buffer_size)) != -1) {
			os.write(bytes, 0, count);
		}
	}

	/** Empties the external cache dir. */
	public static void trimCache(Context context) {
		// Returns without doing anything when there is no external cache, for example when
		// external storage is unavailable.
		File dir = context.getExternalCacheDir();
		if (dir != null && dir.isDirectory()) {
			deleteDirContent(dir);
		}
	}

	/** Empties the internal cache dir. */
	public static void trimCacheinternal(Context context) {
		// This is the directory that CachedFileProvider serves from.
		File dir = context.getCacheDir();
		if (dir != null && dir.isDirectory()) {
			deleteDirContent(dir);
		}
	}

	/**
	 * Contents are emptied before each subdirectory is deleted, because File.delete fails on a
	 * directory that is not empty; the directory passed in is itself kept.
	 */
	private static void deleteDirContent(File dir) {
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++) {
			File child = new File(dir, children[i]);
			if (child.isDirectory()) {
				deleteDirContent(child);
			}
			child.delete();
		}
	}

	/**
	 * The input stream is closed here, so callers of the decode methods give it up.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		CopyStream(is, bos);
		is.close();
		return bos.toByteArray();
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// halve while both sides stay at or above the requested size
		while ((options.outHeight / (inSampleSize * 2)) >= reqHeight
				&& (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
			// Powers of two only, for example 4000x3000 with a request of 1080x1080: halving once
			// gives 2000x1500, which is still at least 1080, so the size becomes 2; 1000x750 would
			// drop below 1080, so the result is 2.
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Decodes the stream read once into memory, sampled down to about reqWidth x reqHeight. */
	public static Bitmap decodeSampledBitmapFromResourceMemOpt(Context context, InputStream inputStream, int reqWidth, int reqHeight) {
		// The first decode only fills outWidth and outHeight without allocating pixels; the second
		// decodes at the chosen sample size.
		try {
			byte[] data = readAll(inputStream);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			// A read error yields null; decodeByteArray also returns null for bytes it cannot
			// decode.
			e.printStackTrace();
			return null;
		}
	}

	/** Rescales the stored picture in place to fit the screen resolution. */
	public static void scalePic(Context context, Uri uri) {
		// maxSide is the longer screen side, for example 1920 on a 1080x1920 display.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		try {
			Bitmap bitmap = decodeSampledBitmapFromResourceMemOpt(context, new FileInputStream(uri.getPath()), maxSide, maxSide);
			if (bitmap == null) {
				return;
			}
			// For example, a sampled 2000x1500 bitmap with maxSide 1920 gets a scale of 0.96 and
			// becomes 1920x1440; a scale of 1 or more leaves the size as it is.
			float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			}
			FileOutputStream out = new FileOutputStream(uri.getPath());
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			// The original is rewritten as JPEG at quality 90 whatever its format was; the source
			// bytes are already in memory, so reading and writing the same path do not clash.
			e.printStackTrace();
		}
	}

	/** Returns the picture scaled so that its shorter side is res pixels. */
	public static Bitmap scalePicPDF(Context context, InputStream inputStream, int res) {
		// Example: a 400x300 picture with res 120 is sampled by 2 to 200x150, then scaled by
		// 120/150 = 0.8 to 160x120.
		Bitmap bitmap = decodeSampledBitmapFromResourceMemOpt(context, inputStream, res, res);
		float scale = (float) res / Math.min(bitmap.getWidth(), bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
	}

	/** Email with the cache file fileName attached through the app's CachedFileProvider. */
	public static Intent getSendEmailIntent(Context context, String email, String subject, String body, String fileName) {
		Uri attachment = Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + fileName);
		return buildEmailIntent(email, subject, body, attachment);
	}

	/** The same message meant for a chooser, attaching Wrapper/fileName from external storage. */
	public static Intent getSendEmailIntents(Context context, String email, String subject, String body, String fileName) {
		// A file Uri pointing straight at the external Wrapper folder, with no provider involved.
		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Wrapper" + File.separator + fileName);
		return buildEmailIntent(email, subject, body, Uri.fromFile(file));
	}

	private static Intent buildEmailIntent(String email, String subject, String body, Uri attachment) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 narrows the receivers to mail apps, and the read-grant flag lets the
		// receiver open a content attachment.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return emailIntent;
	}
}
