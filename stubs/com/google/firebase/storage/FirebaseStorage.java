// Stand-in for Firebase storage: a bucket is a folder under the app's files dir,
// <filesDir>/<bucket host of gs://host/...>/<path>. The application is found through
// ActivityThread.currentApplication(), as getInstance() takes no Context.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
	private static FirebaseStorage sInstance;

	public static synchronized FirebaseStorage getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseStorage();
		}
		return sInstance;
	}

	/**
	 * e.g. "gs://my-bucket.appspot.com/ads" gives the folder <filesDir>/my-bucket.appspot.com/ads.
	 */
	public StorageReference getReferenceFromUrl(String url) {
		Uri uri = Uri.parse(url);
		File bucket = new File(getApplication().getFilesDir(), uri.getAuthority());
		String path = uri.getPath() != null ? uri.getPath() : "";
		return new StorageReference(bucket, path);
	}

	private static Context getApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application", e);
		}
	}
}
