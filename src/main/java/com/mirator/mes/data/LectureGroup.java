/*
 * Holds a lecture group's key, title and optional asset names, read from a plist Dict by
 * setLectureGroupData.
 */
package com.mirator.mes.data;

import com.longevitysoft.android.xml.plist.domain.Dict;

public class LectureGroup {
	public String lectureGroupKey;
	public String lectureGroupName;
	public String actionViewImgGroup;
	public String realEnglishFile;
	public int dataVersion;
	
	public LectureGroup(String lectureGroupKey_){
		lectureGroupKey = lectureGroupKey_;
	}
	
	/**
	 * The title is required; the image group and real English file become null when absent, and
	 * dataVersion is left unchanged.
	 */
	public void setLectureGroupData(Dict dict){
		lectureGroupName = dict.getConfiguration("lecture_group_title").getValue();
		if( dict.getConfiguration("action_view_image_group") != null){
			actionViewImgGroup = dict.getConfiguration("action_view_image_group").getValue();
		}
		else{
			actionViewImgGroup = null;
		}
		
		if( dict.getConfiguration("real_english_plist_file") != null){
			realEnglishFile = dict.getConfiguration("real_english_plist_file").getValue();
		}
		else{
			realEnglishFile=null;
		}

	}
}
