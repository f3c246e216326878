/*
 * Keeps configuration text in files inside an app-private directory for each appKey, named
 * "wswitch3_" plus the appKey, and remembers each directory's absolute path in a static map. The
 * synchronized initFolder creates the directory lazily, reached from init, getFilePath and
 * isDirExist, so callers need not call init first. write stores the content as UTF-8 and replaces
 * any earlier file, and read decodes the whole file back as UTF-8. Failures are logged and never
 * thrown: read then returns null and write stores nothing.
 */
package com.taobao.wswitch.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.util.EncodingUtils;

import mtopsdk.common.util.StringUtils;

/**
 * 配置数据存储
 *
 */
public class CCFileUtil {

	/**
	 * Maps appKey to its absolute directory path; only initFolder adds entries and nothing removes
	 * them, so a path stays cached for the life of the process.
	 */
	private static Map<String,String> appKeyPathValMap=new ConcurrentHashMap<String,String>();
	
	
	/**
	 * Synchronized on the class, like init and write, so two threads setting up the same appKey
	 * take turns here.
	 */
	private static synchronized void initFolder(Context context,String appKey){
		if(context==null || StringUtils.isEmpty(appKey)){
			return;
		}
		
		File configFolder=context.getDir("wswitch3_"+appKey, Context.MODE_PRIVATE);
		if(!configFolder.exists()){
			configFolder.mkdirs();
		}
		
		String path=configFolder.getAbsolutePath();
		appKeyPathValMap.put(appKey, path);

		return;
	}
	
	
	private static String getFilePath(Context context,String appKey,String configName){
		String storePath=appKeyPathValMap.get(appKey);
		if(StringUtils.isEmpty(storePath)){
			initFolder(context,appKey);
		}
		// Read the map again because initFolder returns nothing. It is still empty when context is
		// null or appKey is empty, and then null is returned.
		storePath=appKeyPathValMap.get(appKey);
		if(StringUtils.isEmpty(storePath)){
			return null;
		}
		return storePath+"/"+configName;
	}
	
	
	public static synchronized void init(Context context,String appKey){
		if(context==null || StringUtils.isEmpty(appKey)){
			return;
		}
		initFolder(context,appKey);
	}
	
	
	private static boolean isDirExist(Context context,String appKey){
		if(context==null || StringUtils.isEmpty(appKey)){
			return true;
		}
		
		String dirPath=appKeyPathValMap.get(appKey);
		if(!StringUtils.isEmpty(dirPath)){
			return true;
		}
		
		initFolder(context,appKey);
		
		return !StringUtils.isEmpty((appKeyPathValMap.get(appKey)));
	}
	
	/**
	 * 读取本地文件
	 * 
	 * @param context
	 * @param configName
	 * @return
	 */
	public static String read(Context context,String appKey,String configName){
		// Stays null on every failure path: no path, a missing file or a read error.
		String res=null;

		FileInputStream fis=null;
		try{
			String filePath=getFilePath(context, appKey, configName);
			if(StringUtils.isEmpty(filePath)){
				LogUtil.Loge("ConfigContainer", "there is no available path for:"+filePath+";read");
				return res;
			}
			
			try{
				fis=new FileInputStream(filePath);
			}catch(Exception e1){
				LogUtil.Logw("ConfigContainer", "file not exist,fileName:"+filePath);
				return res;
			}
			int length=fis.available();
			byte [] buffer=new byte[length];
			fis.read(buffer);
			res=EncodingUtils.getString(buffer, "UTF-8");		
		}catch(Exception e2){
			LogUtil.Loge("ConfigContainer", e2.getMessage());
		}finally{
			try{
				if(fis!=null){
					fis.close();
				}
			}catch(IOException e){				
			}		
		}
		return res;	
	}
	
	
	/**
	 * 存储到本地文件
	 * 
	 * @param context
	 * @param configName
	 * @param content
	 */
	public synchronized static void write(Context context,String appKey,String configName,String content){
		if(context==null
				||StringUtils.isEmpty(appKey)
				|| StringUtils.isEmpty(configName) 
				|| StringUtils.isEmpty(content)){
			return;
		}
		
		// Content over 20480 characters is dropped without a log line; syncCDN applies the same
		// 20480 limit to downloaded text.
		if(content.length()>20480){
			return;
		}
		
		if(!isDirExist(context,appKey)){
			return;
		}

		FileOutputStream fos=null;
		try{
			String filePath=getFilePath(context, appKey, configName);
			if(StringUtils.isEmpty(filePath)){
				LogUtil.Logw("ConfigContainer", "there is no available path for :"+filePath+";write");
				return;
			}
			// Opening without append truncates an existing file, so each write replaces the
			// previous config of that name.
			fos=new FileOutputStream(filePath);
			
			
			fos.write(content.getBytes("UTF-8"));
			fos.flush();
		}catch(Exception e){
			LogUtil.Loge("ConfigContainer", e.getMessage());				
		}finally{
			try{
				if(fos!=null){
					fos.close();
				}
			}catch(IOException e){				
			}	
		}		
	}
	
	
}
