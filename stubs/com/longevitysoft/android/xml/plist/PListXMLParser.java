// Replacement for the longevitysoft XML plist parser: hands parsing to dd-plist and wraps the
// result in the domain classes for the handler. A parse failure is logged and leaves no plist.
package com.longevitysoft.android.xml.plist;

import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.util.Map;

public class PListXMLParser {
	private static final String TAG = "PListXMLParser";

	private PListXMLHandler mHandler;

	public void setHandler(PListXMLHandler handler) {
		mHandler = handler;
	}

	public void parse(String xml) {
		try {
			NSObject root = PropertyListParser.parse(xml.getBytes("UTF-8"));
			if (root == null) {
				Log.d(TAG, "not a property list");
				return;
			}
			mHandler.setPlist(new PList(wrap(root)));
		} catch (Exception e) {
			Log.d(TAG, "parse error : " + e);
		}
	}

	private PListObject wrap(NSObject object) {
		if (object instanceof NSDictionary) {
			Dict dict = new Dict();
			for (Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				dict.putConfig(entry.getKey(), wrap(entry.getValue()));
			}
			return dict;
		} else if (object instanceof NSArray) {
			Array array = new Array();
			for (NSObject item : ((NSArray) object).getArray()) {
				array.add(wrap(item));
			}
			return array;
		} else if (object instanceof NSNumber && ((NSNumber) object).isInteger()) {
			return new com.longevitysoft.android.xml.plist.domain.Integer(((NSNumber) object).intValue());
		} else if (object instanceof NSString) {
			return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
		}
		// Other values (real, boolean, date, data) are kept as their text.
		return new com.longevitysoft.android.xml.plist.domain.String(object.toJavaObject().toString());
	}
}
