// Stand-in for a Firebase realtime database reference: a path into FirebaseDatabase's in-memory
// tree. Reads are answered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
	private final FirebaseDatabase mDatabase;
	private final List<String> mPath;

	DatabaseReference(FirebaseDatabase database, List<String> path) {
		mDatabase = database;
		mPath = path;
	}

	/**
	 * The path may hold several levels, e.g. "apps/some_key".
	 */
	public DatabaseReference child(String path) {
		ArrayList<String> childPath = new ArrayList<String>(mPath);
		for (String part : path.split("/")) {
			if (part.length() > 0) {
				childPath.add(part);
			}
		}
		return new DatabaseReference(mDatabase, childPath);
	}

	/**
	 * Replaces the node: a Map makes child nodes (nested Maps make deeper ones), any other value
	 * is a leaf.
	 */
	public void setValue(Object value) {
		FirebaseDatabase.Node node = mDatabase.getRoot();
		for (String part : mPath) {
			node.mValue = null;
			FirebaseDatabase.Node child = node.mChildren.get(part);
			if (child == null) {
				child = new FirebaseDatabase.Node();
				node.mChildren.put(part, child);
			}
			node = child;
		}
		// A null value leaves an empty child that the parent still counts, while Firebase removes
		// the node.
		node.set(value);
	}

	/**
	 * Posts the node as it is now to the listener on the main thread; a missing node gives a
	 * snapshot with no children and no value.
	 */
	public void addListenerForSingleValueEvent(final ValueEventListener listener) {
		FirebaseDatabase.Node node = mDatabase.getRoot();
		for (String part : mPath) {
			node = node != null ? node.mChildren.get(part) : null;
		}
		String key = mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
		final DataSnapshot snapshot = new DataSnapshot(key,
				node != null ? node.copy() : new FirebaseDatabase.Node());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onDataChange(snapshot);
			}
		});
	}
}
