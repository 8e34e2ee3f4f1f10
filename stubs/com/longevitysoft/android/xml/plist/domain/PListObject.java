// Replacement for the longevitysoft plist domain: the base type of every plist value (an
// interface, so that Array can also be a java.util.ArrayList).
package com.longevitysoft.android.xml.plist.domain;

public interface PListObject {
}
