// Stand-in for the Firebase realtime database: one in-memory tree for the process, filled by
// DatabaseReference.setValue (a Map makes child nodes, any other value is a leaf).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
	private static FirebaseDatabase sInstance;

	private final Node mRoot = new Node();

	public static synchronized FirebaseDatabase getInstance() {
		if (sInstance == null) {
			sInstance = new FirebaseDatabase();
		}
		return sInstance;
	}

	public DatabaseReference getReference() {
		return new DatabaseReference(this, new ArrayList<String>());
	}

	Node getRoot() {
		return mRoot;
	}

	/**
	 * A node holds either a leaf value or children, in the order they were set.
	 */
	static class Node {
		Object mValue;
		/**
		 * Children keep the order they were set in, while Firebase snapshots list children sorted
		 * by key.
		 */
		final LinkedHashMap<String, Node> mChildren = new LinkedHashMap<String, Node>();

		void set(Object value) {
			mChildren.clear();
			mValue = null;
			if (value instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					Node child = new Node();
					child.set(entry.getValue());
					mChildren.put(String.valueOf(entry.getKey()), child);
				}
			} else {
				mValue = value;
			}
		}

		Node copy() {
			Node node = new Node();
			node.mValue = mValue;
			for (Map.Entry<String, Node> entry : mChildren.entrySet()) {
				node.mChildren.put(entry.getKey(), entry.getValue().copy());
			}
			return node;
		}
	}
}
