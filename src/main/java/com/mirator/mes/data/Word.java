/*
 * Represents one vocabulary entry with its text, hint, example sentences and kind, plus wordbook
 * fields for a memo, a date and study flags. setWordData fills the content from a plist Dict and
 * clears the wordbook fields, while wordKey and lectureKey come from the constructor or direct
 * assignment. Word implements Parcelable so it can be passed between Android components, and
 * writeToParcel and readFromParcel must keep the same field order.
 */
package com.mirator.mes.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.mirator.mes.common.Util;

import java.util.Date;

public class Word implements Parcelable{
	
	public String wordKey;
	public int wordKind;
	
	public String word;
	public String hint;
	
	public String situation;
	public String sentence1;
	public String sentence2;
	
	//for wordbook
	public boolean isRealEnglish;
	public boolean isRealEnglishStudied;
	public String lectureKey;
	public String memo;
	public boolean addedToWordbook;
	public Date addedDate;
	
	public Word(){
		
	}
	
	public Word(String wordKey_){
		wordKey = wordKey_;
	}
	
	/**
	 * word and kind are read without a null check, so the dict must supply them; the other text
	 * fields become null when absent.
	 */
	public void setWordData(Dict dict){
		word = dict.getConfiguration("word").getValue();
		if(dict.getConfiguration("hint") != null){
			hint = dict.getConfiguration("hint").getValue();
		}
		else {
			hint = null;
		}
		if(dict.getConfiguration("situation") != null){
			situation = dict.getConfiguration("situation").getValue();
		}
		else {
			situation = null;
		}
		if(dict.getConfiguration("sentence1") != null){
			sentence1 = dict.getConfiguration("sentence1").getValue();
		}
		else {
			sentence1 = null;
		}
				
		if(dict.getConfiguration("sentence2") != null){
			sentence2 = dict.getConfiguration("sentence2").getValue();
		}
		else {
			sentence2 = null;
		}
		wordKind = dict.getConfigurationInteger("kind").getValue();
		addedDate = null;
		addedToWordbook = false;
		isRealEnglish = false;
		isRealEnglishStudied = false;
		memo = null;
	}
	
	public String getWordKindString(){
		return Util.wordKindString(wordKind);
	}
	
	/**
	 * Prefers a non-empty hint, falls back to a non-empty situation, and returns null when both
	 * are missing or empty.
	 */
	public String getWordHint(){
		if( hint != null && hint.compareTo("") != 0){
			return hint;
		}
		
		if(situation != null && situation.compareTo("") != 0){
			return situation;
		}
		
		return null;
	}
	
	public String getLocalizedWord(Context context){
		return Util.localizedString(wordKey, context);
	}
	
	public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>(){

		@Override
		public Word createFromParcel(Parcel source) {
			return new Word(source);
		}

		@Override
		public Word[] newArray(int size) {
			return new Word[size];
		}
		
	};
	
	public Word(Parcel in){
		readFromParcel(in);	
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Booleans go out as 1 or 0 ints and the date as a Serializable, which may be null;
		// readFromParcel reads back the same sequence.
		dest.writeString(wordKey);
		dest.writeSerializable(addedDate);
		dest.writeInt((addedToWordbook)?1:0);
		dest.writeString(hint);
		dest.writeInt((isRealEnglish)?1:0);
		dest.writeInt((isRealEnglishStudied)?1:0);
		dest.writeString(memo);
		dest.writeString(sentence1);
		dest.writeString(sentence2);
		dest.writeString(situation);
		dest.writeString(word);
		dest.writeInt(wordKind);	
		dest.writeString(lectureKey);
	}
	
	/**
	 * Any int other than 1 reads back as false.
	 */
	private void readFromParcel(Parcel in){
		wordKey = in.readString();
		addedDate = (Date)in.readSerializable();
		addedToWordbook = (in.readInt()==1);
		hint = in.readString();
		isRealEnglish = (in.readInt()==1);
		isRealEnglishStudied = (in.readInt()==1);
		memo = in.readString();
		sentence1 = in.readString();
		sentence2 = in.readString();
		situation = in.readString();
		word = in.readString();
		wordKind = in.readInt();	
		lectureKey = in.readString();
	}
	
}
