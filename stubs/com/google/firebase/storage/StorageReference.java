// Stand-in for a Firebase storage reference: a file path in the bucket folder. Its download
// address is the file's own file:// Uri when the file exists.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
	private final File mBucket;
	private final String mPath;

	StorageReference(File bucket, String path) {
		mBucket = bucket;
		mPath = path;
	}

	public StorageReference child(String path) {
		return new StorageReference(mBucket, mPath + "/" + path);
	}

	public Task<Uri> getDownloadUrl() {
		File file = new File(mBucket, mPath);
		if (file.exists()) {
			return new Task<Uri>(Uri.fromFile(file), null);
		}
		return new Task<Uri>(null, new FileNotFoundException("Object does not exist at location: " + mPath));
	}
}
