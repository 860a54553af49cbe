/*
 * Resolves a font display name to a font file name. init stores the context, and the first getFont
 * call deserializes a map from the assets file fonts.obj into FONTS and keeps it for later
 * lookups. getFont does not use the fixed fontMap table or the text-file loader loadFonts.
 */
package com.meltevan.playcore.player.txt;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

public class Fonts {
	
	private static final String TAG = "Fonts";
	
	private static Context context;
	
	@Deprecated
	public static Map<String, String> fontMap = new HashMap<String, String>(){
		{
			// Keys are display names and values are file names; 宋体 and 新宋体 share simsun.ttc.
			put("方正兰亭超细黑简体","FZLTCXHJW.TTF");
			put("方正舒体","FZSTK.TTF");
			put("方正姚体","FZYTK.TTF");
			put("仿宋", "simfang.ttf");
			put("黑体","simhei.ttf");
			put("华文彩云", "STCAIYUN.TTF");
			put("华文仿宋", "STFANGSO.TTF");
			put("华文行楷", "STXINGKA.TTF");
			put("华文琥珀", "STHUPO.TTF");
			put("华文楷体", "STKAITI.TTF");
			put("华文隶书", "STLITI.TTF");
			put("华文宋体", "STSONG.TTF");
			put("华文细黑", "STXIHEI.TTF");
			put("华文新魏", "STXINWEI.TTF");
			put("华文中宋", "STZHONGS.TTF");
			put("楷体", "simkai.ttf");
			put("隶书", "SIMLI.TTF");
			put("宋体", "simsun.ttc");
			put("微软雅黑", "msyh.ttc");
			put("新宋体 ","simsun.ttc");  
			put("叶根友毛笔行书2.0版","ygyxsziti2.0.ttf");
			put("幼圆", "SIMYOU.TTF");
		}
	};

	private static Map<String, String> FONTS = null;
	
	/**
	 * Must run before the first getFont, since the lazy load reads assets through this context.
	 */
	public static void init(Context mContext){
		Fonts.context = mContext;
	}
	
	/**
	 * 从assets中加载字体注册表
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> readFontsFromAssets(Context mContext){
		
		Map<String, String> fonts = new HashMap<String, String>();
		InputStream is = null; //使用ObjectInputStream 反序列出Map对象
		ObjectInputStream objIn = null;
		try {
			is = mContext.getAssets().open("fonts.obj");
			objIn = new ObjectInputStream(is);
			fonts = (Map<String, String>) objIn.readObject();
			objIn.close();
			Log.i(TAG, "读取字体注册表成功");
		} catch (IOException e) {
			Log.i(TAG, "读取字体注册表失败");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.i(TAG, "读取字体注册表失败");
		} finally{
			try {
				if(objIn != null){
					objIn.close();
				}
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Either exception leaves the empty map created at the start, so lookups then return null.
		return fonts;
	}

	/**
	 * 从assets中的fonts.txt加载字体注册表，每行以逗号分隔字体名称和字体文件名
	 */
	@Deprecated
	private static void loadFonts(Context mContext) {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		try {
			is = mContext.getAssets().open("fonts.txt");
			isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
			String line = null;
			while((line = reader.readLine())!=null){
				// Each line is name,file and fields after the second are ignored, so 宋体,simsun.ttc
				// maps 宋体 to simsun.ttc.
				String[] split = line.split(",");
				FONTS.put(split[0], split[1]);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, "加载字体失败");
		}finally{
			try {
				if(reader != null){
					reader.close();
				}
				if(isr != null){
					isr.close();
				}
				if(is != null){
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getFont(String key){
		// Loads only once: even an empty map from a failed read is kept, so the asset is not read
		// again.
		if(FONTS == null){
			FONTS = readFontsFromAssets(context);
		}
		return FONTS.get(key);
	}
}
