package com.sylelor.wrapper.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves, read-only, a file of the app's cache dir named by the last segment of the URI, so that
 * other apps (email, PDF and picture viewers) can read what the app put there.
 */
public class CachedFileProvider extends ContentProvider {

	public static final String AUTHORITY = "com.sylelor.wrapper.provider";

	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate() {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "*", 1);
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (uriMatcher.match(uri) != 1) {
			throw new FileNotFoundException("Unsupported uri: " + uri);
		}
		File cacheDir = getContext().getCacheDir();
		File file = new File(cacheDir, uri.getLastPathSegment());
		// the last segment is decoded, so a name holding "../" must not leave the cache dir
		if (!cacheDir.equals(file.getParentFile())) {
			throw new FileNotFoundException("Not in cache: " + uri);
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	// Only files are served: no rows, no writes.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
