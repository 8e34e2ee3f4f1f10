// Stand-in for a Firebase realtime database snapshot: a copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Map;

public class DataSnapshot {
	private final String mKey;
	private final FirebaseDatabase.Node mNode;

	DataSnapshot(String key, FirebaseDatabase.Node node) {
		mKey = key;
		mNode = node;
	}

	public String getKey() {
		return mKey;
	}

	public long getChildrenCount() {
		return mNode.mChildren.size();
	}

	public Iterable<DataSnapshot> getChildren() {
		ArrayList<DataSnapshot> children = new ArrayList<DataSnapshot>();
		for (Map.Entry<String, FirebaseDatabase.Node> entry : mNode.mChildren.entrySet()) {
			children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
		}
		return children;
	}

	/**
	 * Null for a missing node. A leaf of the asked type is given as it is; otherwise a new T has
	 * its public fields filled by name from the node's leaf children (String fields get
	 * String.valueOf of the value).
	 */
	public <T> T getValue(Class<T> valueType) {
		if (mNode.mValue == null && mNode.mChildren.isEmpty()) {
			return null;
		}
		if (valueType.isInstance(mNode.mValue)) {
			return valueType.cast(mNode.mValue);
		}
		try {
			T value = valueType.newInstance();
			for (Field field : valueType.getFields()) {
				FirebaseDatabase.Node child = mNode.mChildren.get(field.getName());
				if (child == null || child.mValue == null || Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				if (field.getType() == String.class) {
					field.set(value, String.valueOf(child.mValue));
				} else {
					// Values are set without conversion, so a Long leaf put into an int field
					// throws; Firebase converts numbers.
					field.set(value, child.mValue);
				}
			}
			return value;
		} catch (Exception e) {
			throw new RuntimeException("cannot convert " + mKey + " to " + valueType.getName(), e);
		}
	}
}
