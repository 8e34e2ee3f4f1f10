// Replacement for the longevitysoft plist domain: a plist array, a list of plist values.
package com.longevitysoft.android.xml.plist.domain;

import java.util.ArrayList;

public class Array extends ArrayList<PListObject> implements PListObject {
}
