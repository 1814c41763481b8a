package com.galvera.Galvera.communication.share;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lends a recording to the app it is shared with. A file:// URI that leaves the app is refused
 * from API 24 on, so shareVideo gets a content:// URI of this provider; it is not exported, and the
 * share intent's read grant opens that one URI to the chosen app.
 */
public final class VideoFileProvider extends ContentProvider {

	/**
	 * The file's URI under the authority the app's manifest gives this provider.
	 */
	public static Uri getUri(Context context, File file) {
		// The authority is read from the manifest, so it always matches the declared provider.
		String authority;
		try {
			authority = context.getPackageManager()
					.getProviderInfo(new ComponentName(context, VideoFileProvider.class), 0).authority;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("VideoFileProvider is not in the manifest", e);
		}
		return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
	}

	@Override
	public boolean onCreate() {
		// There is no state to set up.
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// The same type is returned for every URI.
		return "video/mp4";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The file is always opened read-only, whatever mode is asked for.
		return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The provider has no table; only openFile serves data.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
