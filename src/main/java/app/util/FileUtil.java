/*
 * Stores and reads whole text files in the app's private files folder through SdkUtils.appContext,
 * and parses key=value asset files into a JSONObject. Both file methods act only when external
 * storage reports mounted, even though the files themselves live in internal storage.
 */
package app.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.http.core.request.util.SdkUtils;

public class FileUtil {

	/**
	 * filePath is appended to the app's files folder as is, so it needs a leading separator, e.g.
	 * "/a.txt". Any existing file is overwritten, and failures are only logged.
	 */
	public static void writeSdFile(String data, String filePath){
		String dirName; //当前的路径
		try{
			//获得SD卡的状态
			String sdStatus = Environment.getExternalStorageState();
			//判断状态是否准备好
			if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
				// The app's private folder: the saved passwords stay out of other apps' reach
				File file = SdkUtils.appContext.getFilesDir();
				dirName = file.getCanonicalPath() + filePath;
				FileOutputStream outStream = new FileOutputStream(dirName);
				try {
					// The bytes use the platform default charset, which readSdFile also uses to
					// decode.
					outStream.write(data.getBytes());
				} finally {
					outStream.close();//关闭流
				}
			}else{
				Log.e("TAG", "SD卡不存在！！");
			}
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns null when storage is not mounted, the file is absent or reading fails. Lines are
	 * joined without their breaks, so a file holding "a" and "b" on two lines reads back as "ab".
	 */
	public static String readSdFile(String filePath){
		String data = null;
		StringBuffer buf = new StringBuffer();
		String dirName = "";
		//获取环境状态
		try{
			String sdStatus = Environment.getExternalStorageState();
			//如果SD卡已经准备好  那么返回的是 mounted
			if(sdStatus.equals(Environment.MEDIA_MOUNTED)){
				File file = SdkUtils.appContext.getFilesDir();
				dirName =file.getCanonicalPath()+filePath;
				File baseDir = new File(dirName);
				if(baseDir.exists()){
					FileInputStream inStream = new FileInputStream(baseDir);
					BufferedReader bf=new BufferedReader(new InputStreamReader(inStream));
					String str;
				    while((str = bf.readLine())!=null){
				    	buf.append(str);
				    }
				    inStream.close();
				    bf.close();
					data =buf.toString();	
				}				
		}			
	}catch(Exception e){
		e.printStackTrace();
	}
	return data;	
	}
	
	/**
	 * Returns null if the asset cannot be opened, and an empty object if no line has a value. A
	 * later duplicate key replaces an earlier one.
	 */
	public static JSONObject readAssetProperties(final Context context, final String path) {
		JSONObject properties = null;
		try {
			InputStream inputStream = context.getAssets().open(path);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			properties = new JSONObject();
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				// A line counts as a comment only when '#' is its very first character.
				if (TextUtils.isEmpty(line) || line.startsWith("#")) {
					continue;
				}
				// Only the text between the first and second '=' is kept, so "url=a=b" stores "a".
				// "key=" splits to one element and is skipped.
				String[] lineArray = line.split("=");
				if (lineArray.length > 1) {
					try {
						properties.putOpt(lineArray[0].trim(), lineArray[1].trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			inputStream.close();
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
