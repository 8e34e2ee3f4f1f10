/*
 * Loads property-list XML from app assets, raw resources or a file path and returns its parsed
 * root. Each loader reads the whole source into a String through convertStreamToString and passes
 * it to a new PListXMLParser with a fresh PListXMLHandler. It then casts the root to Dict or
 * Array, so the plist's root type must match or a ClassCastException follows. lectureData,
 * applistData, teacherData and wordsData are fixed-name shortcuts over the generic loaders.
 */
package com.mirator.mes.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.mirator.mes.R;
import com.mirator.mes.common.LOG;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PlistFetcher {
	private static final String TAG = "PlistFetcher";
	
	public static Dict lectureData(Context context){
		LOG.d(TAG, "lectureData");
		return plistDictData("lecture_info.plist", context);
	}
	
	public static Dict applistData(Context context){
		return plistDictDataFromResource(R.raw.app_list_a, context);
	}
	
	public static Dict teacherData(Context context){
		return plistDictDataFromResource(R.raw.teaching_staffs, context);
	}
	
	public static Array wordsData(String wordPlist, Context context){
		return plistArrayData(wordPlist, context);
	}
	
	/**
	 * The raw resource stream is closed by convertStreamToString once it has been read.
	 */
	public static Dict plistDictDataFromResource(int resourceId, Context context){
		Dict dict = null;
		PListXMLParser parser = new PListXMLParser();		
		InputStream input = context.getResources().openRawResource(resourceId); 
		String xml = convertStreamToString(input);	
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		parser.parse(xml);		
		PList plist = handler.getPlist();
		dict = (Dict) plist.getRootElement();
		return dict;
	}
	
	/**
	 * An IOException, including a missing file, is logged and yields null instead of a Dict.
	 */
	public static Dict plistDictDataFromFile(String fileName){
		Dict dict = null;
		PListXMLParser parser = new PListXMLParser();		
		try{
			File file = new File(fileName);
			InputStream input = new FileInputStream(file);
			String xml = convertStreamToString(input);
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			parser.parse(xml);
			PList plist = handler.getPlist();
			dict = (Dict) plist.getRootElement();
		}catch(IOException e){
			LOG.d(TAG, "Error : " + e);
		}
		return dict;
	}
	
	/**
	 * A missing asset reaches the parser as empty text, because getStringFromAsset returns its
	 * initial value when opening fails.
	 */
	public static Dict plistDictData(String fileName, Context context){
		Dict dict = null;
		PListXMLParser parser = new PListXMLParser();		
		String xml = getStringFromAsset(context, fileName);			
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		parser.parse(xml);		
		PList plist = handler.getPlist();
		dict = (Dict) plist.getRootElement();
		return dict;
	}
	
	public static Array plistArrayData(String fileName, Context context){
		LOG.d(TAG, fileName);
		Array array = null;
		PListXMLParser parser = new PListXMLParser();		
		String xml = getStringFromAsset(context, fileName);			
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);
		parser.parse(xml);		
		PList plist = handler.getPlist();
		array = (Array) plist.getRootElement();
		return array;
	}
	
	/**
	 * Returns the whole asset as text, or the initial empty string when opening or reading fails;
	 * the stream is closed in finally either way.
	 */
	public static String getStringFromAsset(Context context, String file){
		String str = "";
		AssetManager assetManager = context.getAssets();		
		InputStream is = null;		
		try{						
			is = assetManager.open(file);		
			str = convertStreamToString(is);						
		}catch(Exception e){			
			Log.d(TAG, e.getMessage());
		}finally{			
			try{				
				// the asset may have failed to open
				if (is != null) {
					is.close();
				}
			}catch(IOException e){				
				Log.d(TAG, e.getMessage());
			}
		}
		return str;
	}
	
	/**
	 * Copies the stream one byte at a time into memory and decodes it with the platform default
	 * charset. A read error keeps the bytes read so far. The stream is closed in every case, so
	 * callers must not reuse it.
	 */
	public static String convertStreamToString(InputStream is)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			int i = is.read();
			while(i != -1)
			{
				baos.write(i);
				i = is.read();
			}
		}catch(IOException e){
			Log.d(TAG, e.getMessage());
		}
		finally{						
			try{				
				is.close();
			}catch(IOException e){				
				Log.d(TAG, e.getMessage());
			}
		}				
		return baos.toString();
	}
}
