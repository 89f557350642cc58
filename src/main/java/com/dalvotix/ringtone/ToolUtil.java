/*
 * Static helpers for a ringtone app. They cover shared preferences, screen size, a progress
 * dialog, network state, HTTP GET and POST to a string, and file checks and copies under the
 * external storage audio folder. They also register an audio file with MediaStore and make it the
 * default ringtone, notification or alarm sound. Shared state lives in public static fields such
 * as progressDialog, UpList and con, which callers set and read. FileMkdirs creates audio_dir,
 * which isFiles and fis read from.
 */
package com.dalvotix.ringtone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/** 
 * 铃声工厂工具类
 */
public class ToolUtil {
	public static String recordingPath="";
	/**
	 * getUpList returns whatever was last assigned to this field, and null until something assigns
	 * it.
	 */
	public static List<updata> UpList;
	public static List<updata> getUpList() {
		return UpList;
	}
	public final static String UPDATA = "http://m.5sing.com/client/android/Ringtone_updata.xml";
	public static boolean onRes = false;
	public static boolean onResume = false;
	public static String PlayName = "";
	public static final String FROM = "other";
	public final static String PRODUCT = "ringtone";
	public static final int beekbar_up = 2;
	public static final int beekbar_down = 1;
	public final static String zq = "com.dalvotix.zqother";
	public final static String zqq = "com.dalvotix.zqqother";
	public final static String SINGPREF = "singPref" ;
	public final static String USERNAME = "UserName";
	public final static String OS = "android";
	/**
	 * end, enddd and the other broadcast actions are compared by exact string. enddd holds the
	 * same value as end, and ringtone the same as mrstop, so a receiver for one action also gets
	 * the other.
	 */
	public final static String end = "com.dalvotix.endother";
	public final static String endd = "com.dalvotix.enddother";
	public final static String enddd = "com.dalvotix.endother";
	public final static String mrstop = "com.dalvotix.mrstopother";
	public final static String ringtone = "com.dalvotix.mrstopother";
	public final static String ringtone_Buffer = "com.dalvotix.ringtone_Bufferother";
	public final static String start = "com.dalvotix.startother";
	public final static String STARTTIME = "StartTime";
	
	public final static String EndStart = "com.dalvotix.EndStartother";
	
	/**
	 * The "+FROM" sits inside the literal, so the value ends with that text and does not include
	 * FROM's value.
	 */
	public final static String PlaySize = "com.dalvotix.EndStarts+FROM";
	
	public static boolean inten = false;
	public final static String UP = "UPPother";
	public final static String UPS = "UPPsother";
	/**
	 * Built once from FROM, giving "isShortcutringtoneother". writePrefValueisShortcut uses it as
	 * the preference file name.
	 */
	public final static String isShortcut = "isShortcutringtone"+FROM;
	
	public static Context con = null;
	public static Context cons = null;
	/**
	 * Shared by showProgressDialog and dismissProgressDialog. It holds only the dialog created
	 * most recently.
	 */
	public static ProgressDialog progressDialog;
	public static void showToast(Context context,CharSequence s) {
		Toast.makeText(context, s, Toast.LENGTH_LONG).show();
	}
	/**
	 * 获取屏幕宽高
	 */
	public static int getWidth(Context con){
		// Pixel size from the current display metrics, so width and height swap when the screen
		// rotates. The Activity overloads below give the same values and are chosen when the
		// argument's static type is Activity.
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	public static int getHeight(Context con){
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	public static int getWidth(Activity con){
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	public static int getHeight(Activity con){
		DisplayMetrics dm = con.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
	/**
	 * 滚动条
	 */
	public static void showProgressDialog(Context context,String mess){
		// Each call replaces the static reference, so dismissProgressDialog dismisses only the most
		// recent dialog. The dialog cannot be cancelled by the user, so it stays up until that
		// call.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_));
		progressDialog.setMessage(mess);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * 关闭
	 */
	public static void dismissProgressDialog(){
		// The field is null until the first show, so the check lets this be called at any time.
		// Calling it twice dismisses the same dialog again.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Bitmap
	 * */
	public static Bitmap drawableToBitmap(Context con,Drawable drawable) {
		// The result is the drawable painted at its intrinsic size onto a new bitmap. A drawable
		// with no intrinsic size reports -1, and Bitmap.createBitmap throws for a size of zero or
		// less.
		BitmapFactory.Options option = new BitmapFactory.Options();
		BitmapFactory.decodeResource(con.getResources(), R.drawable.icon, option);
		option.inJustDecodeBounds = true;//设为true即表示不把图片读进内存中，但会读图片的大小信息
		option.inJustDecodeBounds = false;// 读进内存中
		// For example, an outHeight of 480 gives 2, and an outHeight under 200 gives 0, which is
		// raised to 1.
		int s = (int)(option.outHeight / (float) 200);//图片太大加载不进行,设置大小  
		if (s <= 0)
			s = 1;
		option.inSampleSize = s;
		
	    int width = drawable.getIntrinsicWidth();
	    int height = drawable.getIntrinsicHeight();
	    // A drawable that is not opaque needs an alpha channel, so it gets ARGB_8888. An opaque
	    // one uses RGB_565 at half the bytes per pixel.
	    Bitmap bitmap = Bitmap.createBitmap(width, height, drawable
	        .getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
	        : Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bitmap);
	    // Without bounds the drawable has nothing to draw into, so the canvas would stay blank.
	    drawable.setBounds(0, 0, width, height);
	    drawable.draw(canvas);
	    return bitmap;
	  }
	public final static String file_dir = "5sing";
	public final static String second_dir = "audio/"; // RINGTONE 铃声目录

	public final static String out = "outother";
	public final static String sendB = "com.dalvotix.listother";
	
	public final static String delete= "deleteother";
	
	/** 
	 * 友盟在线参数控制的广告开关
	 */
	public static boolean Advertising(Context con){
		// Returns false when the online parameter is empty or exactly "on", and true for any other
		// value.
		String s = MobclickAgent.getConfigParams(con, "Advertising_1.1.1");
		if("".equals(s)){
			
			return false;
			
		}else{
			if(s.equals("on")){
				return false;
			}else{
				
				return true;
			}
			
		}
	}
	
	/** 
	 * @Title: MoreApp 
	 * @param con
	 * @return 
	 */
	public static boolean MoreApp(Context con){
		
		// The fetched value has no effect on the result, which is true in every case.
		String s = MobclickAgent.getConfigParams(con, "MoreApp");
		if("".equals(s)){
		}else{
			if(s.equals("on")){
				
			}
		}
		return true;
	}
	/** 
	 * @Title: FileMkdirs 
	 * @Description: 创建下载目录
	 */
	public static void FileMkdirs() {
		// save_dir already ends in "/", so the path has a double slash, which java.io.File
		// normalises. The first mkdirs result is not checked, but the second mkdirs also creates
		// missing parents.
		File dir = new File(save_dir + "/" + file_dir);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dirr = new File(save_dir + "/" + file_dir + "/" + second_dir);
		if (!dirr.exists()) {
			dirr.mkdirs();
		}
	}

	/**
	 * Read once when the class loads, so a later change of storage root is not seen.
	 */
	public final static String save_dir = Environment.getExternalStorageDirectory() + "/";

	public final static String LIST_URL = "http://m.5sing.com/interface/ringtone/getlist.ashx?id=";
	public static final String HANDLERURL = "http://m.5sing.com/radio.ashx?act=";
	/**
	 * Ends with a slash, so callers append a bare file name.
	 */
	public final static String audio_dir = Environment.getExternalStorageDirectory() + "/"+file_dir+"/" + second_dir;
	public static String listUrl(String id,String pagesize,String pageindex){
		// Values are appended without encoding. For example, listUrl("3","20","1") gives LIST_URL +
		// "3&pagesize=20&pageindex=1".
		return LIST_URL+id+"&pagesize="+pagesize+"&pageindex="+pageindex;
	}
	
	/**
	 * 状态的存贮
	 * 
	 */
	public static void writeSetting(String pre ,Context context, String key, boolean value) {
		// commit writes synchronously, and its boolean result is discarded.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(pre, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(key, (value));
		editor.commit();
	}
	
	public static void writeSetting(String pre ,Context context, String key, String value) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(pre, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, (value));
		editor.commit();
	}
	/**
	 * The default is returned only when the key is absent. A value stored under the key as another
	 * type makes getBoolean throw ClassCastException.
	 */
	public static boolean getSetting(String pre ,Context context, String key, boolean value) {
          SharedPreferences sharedPreference = context.getSharedPreferences(pre, Activity.MODE_PRIVATE); 
          boolean value2s= sharedPreference.getBoolean(key, value); //返回默认值 该值用于内容不存在情况下的返回 
          return value2s; 
		}
	
	
	
	
	
	  public static void clearData(String spName,Context context){//sharedPreferences的文件名和sp的name
         // commit blocks until the file is written.
         SharedPreferences dataBase = context.getSharedPreferences(spName,Context.MODE_PRIVATE);
         dataBase.edit().clear().commit();
	  }
	

	
	/**
	 * Moves the file into newPath's directory and keeps the old file name, ignoring the name part
	 * of newPath. For example, ("/a/x.mp3", "/b/y.mp3") gives /b/x.mp3. renameTo returns false if
	 * the folder is missing or lies on another file system. A newPath without "/" makes
	 * substring(0, -1) throw.
	 */
	public static boolean transferFile(String oldPath,String newPath) throws Exception{   
	  
	    String newDir = newPath.substring(0, newPath.lastIndexOf("/"));   
	    File fp = new File(newDir);   
	    File oldfile = new File(oldPath);   
	    boolean flag = oldfile.renameTo(new File(fp,oldfile.getName()));   
	    return flag;   
    	
	}


	/**
	 * 下载目录中是否存在该MP3
	 * 
	 */
	
	public static boolean isFiles(String filepath) {
		// audio_dir already ends in "audio/", so filepath must be a bare file name with no leading
		// slash.
		File file = new File(audio_dir + filepath);
		if (file.isFile()) {
			
			return true;
		}
		return false;
	}

	/**
	 * 铃声MP3
	 * 
	 */
	public static boolean isFilesd(String filepath) {
		// Takes a full path, unlike isFiles. The result is false for a directory or a missing
		// file.
		File file = new File(filepath);
		if (file.isFile()) {
			return true;
		}
		return false;
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isExistSdcard() {
		// Only MEDIA_MOUNTED counts, so read-only media reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 检查网络状态
	 * 
	 */
	public static String checkNetworkInfo(Context context) {
		// getSystemService is cast straight to ConnectivityManager, so the context must be able to
		// supply that service.
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 检查3G. A device without a mobile radio (or without Wi-Fi) has no info for it, and so
		// no state.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo == null ? null : mobileInfo.getState();

		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo == null ? null : wifiInfo.getState();
		
		// Wi-Fi is checked first, so with both networks up the result is "wifi". When neither
		// network is connected, connecting or UNKNOWN (for example both DISCONNECTED), the result
		// is null, so callers must check for null.
		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {

			return "wifi";

		} else if (mobile == State.CONNECTED || mobile == State.CONNECTING) {

			return "mobile";

		} else if (mobile == State.UNKNOWN || wifi == State.UNKNOWN) {
			return "unknown";

		}

		return null;

	}
	/**
	 * 获取手机唯一id
	 */
	public static String getDeviceId(Context context) {
		// TelephonyManager.getDeviceId needs the phone-state permission and can return null on
		// devices without telephony.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		return tm.getDeviceId();
	}

	/**
	 * 获得当前时间xxxx-xx-xx xx:xx:xx
	 */
	public static String getCurDate() {
		// Uses the default locale and time zone with a 24-hour clock. A new formatter is built
		// each call, so no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		String str = sdf.format(curDate);

		return str;
	}



	/**
	 * 获取http的URL地址
	 */
	public static String getHttp(String url) {

		// Returns the response body decoded as UTF-8, or null when the URL does not parse or the
		// request throws, since every exception is caught and printed.
		HttpGet request = new HttpGet();

		HttpClient client = null;

		String results = null;

		Boolean isclosed = false;

		BufferedReader in = null;

		try {

			URI uri = new URI(url);

			HttpParams httpParameters = new BasicHttpParams();

			// Only the connect timeout of 6000 ms is set. No socket read timeout is set here, so
			// reading a slow body can wait much longer.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);

			HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

			HttpProtocolParams.setUserAgent(httpParameters, "Android/Seafarer");

			client = new DefaultHttpClient(httpParameters);

			request.setURI(uri);

			// Always returns HttpResponse object

			HttpResponse response = client.execute(request);

			// The status code is not checked, so an error page's body is returned like any other.
			results= EntityUtils.toString(response.getEntity(),"UTF-8");
			
			// Abort runs after the entity is fully read, releasing the connection.
			request.abort();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			if (isclosed) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return results;

	}

	

	/**
	 * 获取本地key值
	 */
	public static String getPrefValue(Context context, String key) {
		// Returns "" when the key is missing.
		SharedPreferences sp = context.getSharedPreferences(SINGPREF ,
				Context.MODE_PRIVATE);
		// Reads from the SINGPREF file, which writePrefValue(context, key, value) writes.
		String value = sp.getString(key, "");
		return value;
	}
	/**
	 * The key doubles as the preference file name. For example, key "a" reads entry "a" from file
	 * "a", which pairs with writePrefValues.
	 */
	public static String getPrefValues(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(key ,
				Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		return value;
	}

	/**
	 * 获取应用名称
	 */
	public static String getAppName(Context context) {
		// Reads the app_name string resource in the context's current locale.
		String verName = context.getResources().getText(R.string.app_name)
				.toString();
		return verName;
	}

	/**
	 * 保存本地key值
	 */
	public static void writePrefValue(Context context, String key, String value) {
		// Synchronous commit into the SINGPREF file. A null value is stored as a removal of the
		// key.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				SINGPREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static void writePrefValues(Context context, String key, String value) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 保存本地key值
	 */
	public static void writePrefValue(Context context, String key, String value, String name) {
		// Like the overload above, but the caller picks the preference file through name.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Returns getHttp's result, so it returns null on any failure. The one-argument
	 * URLEncoder.encode uses the platform default charset, and a null st, et or userName throws
	 * NullPointerException before any request is made.
	 */
	public static String log(final String st,final String et, final String userName,final String d) {
		// st, userName and et are URL-encoded; d, a hex string, goes into the query as passed.
		String url = HANDLERURL + "log&st="
				+ URLEncoder.encode(st) + "&userName="
				+ URLEncoder.encode(userName) + "&et="
				+ URLEncoder.encode(et) + "&d="
						+ d + "&from=" + ToolUtil.FROM + "&os=" +ToolUtil.OS+"&p="+PRODUCT;
		System.out.println(url);
		return ToolUtil.getHttp(url);
	}
	
	/**
	 * 携带广播
	 * @param context
	 * @param actionName
	 * @param e
	 */
	public static void sendBroadcast(Context context,String actionName,String e){
		// Receivers read the payload with getStringExtra("End"). The broadcast goes to every
		// receiver registered for actionName.
		Intent it=new Intent(actionName);
		Bundle buf=new Bundle();
		buf.putString("End", e);
		it.putExtras(buf);
		
		context.sendBroadcast(it);
	}
	
	/**
	 * Mp3解析
	 */
	public static FileInputStream fis(String add){
		// add is appended directly to audio_dir, which already ends with "/".
		FileInputStream fis=null;
		try {
			// Returns null when the file does not exist under audio_dir. Callers own the stream
			// and must close it.
			fis=new FileInputStream(audio_dir+add);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return fis;
	}
	
	/**
	 * SD卡剩余空间(MB)
	 */
	public static int getAvailableBlocks(){
		// Free space in whole megabytes, rounded down. For example, 2560 free blocks of 4096 bytes
		// is 10485760 bytes, which gives 10. That is not enough for the "> 10" checks in the
		// set-as-sound methods. The long product avoids int overflow before the division.
		File path = Environment.getExternalStorageDirectory();        

    	StatFs stat = new StatFs(path.getPath());        

    	long blocksize = stat.getBlockSize();        

    	long blocks = stat.getAvailableBlocks();        

    	int x = (int)(blocks*blocksize/1024/1024);  
    	return x;
	}
	
	/**
	 * An existing target is overwritten, and data is moved in 5 KB chunks. A missing source throws
	 * FileNotFoundException before the target is opened, so no empty target is created in that
	 * case.
	 */
	public static void copyFile(File sourceFile,File targetFile) throws IOException{  
       BufferedInputStream inBuff=null;  
       BufferedOutputStream outBuff=null;  
       try {  
           //新建文件输入流并对它进行缓冲  
           inBuff = new BufferedInputStream(new FileInputStream(sourceFile));  
  
           //新建文件输出流并对它进行缓冲  
           outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));  
  
           //缓冲数组  
           byte[] b = new byte[1024 * 5];  
           int len;  
           while ((len =inBuff.read(b)) != -1) {  
               outBuff.write(b, 0, len);  
           }  
           //刷新此缓冲的输出流  
           outBuff.flush();  
       } finally {  
           //关闭流  
           if (inBuff != null)  
               inBuff.close();  
           if (outBuff != null)  
              outBuff.close();  
           }  
     }  
	
	public static void onCreateMediaScanner(Context activity,String sd) {
		
	}
	/**
	 * Registers the file in MediaStore as a ringtone and returns its content Uri without changing
	 * any system default. The Uri is null when the query gives no cursor.
	 */
	public static final Uri getUri(File soundFile,final Context a){
    	ContentValues values = new ContentValues();  
		values.put(MediaStore.MediaColumns.DATA, soundFile  
					.getAbsolutePath());  
		// The title drops the last four characters, for example "bell.mp3" becomes "bell". A file
		// name shorter than four characters makes substring throw.
		values.put(MediaStore.MediaColumns.TITLE, soundFile.getName().substring(0, soundFile.getName().length()-4));  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
		values.put(MediaStore.Audio.Media.ARTIST, "铃声梦工厂");  
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
		values.put(MediaStore.Audio.Media.IS_ALARM, false);  
		values.put(MediaStore.Audio.Media.IS_MUSIC, false); 
		values.put(MediaStore.Audio.Media.ALBUM, "铃声梦工厂");  
		
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile  
					.getAbsolutePath());  
		Uri newUri = null;
		Cursor c = a.getContentResolver().query(uri, null,  
					MediaStore.MediaColumns.DATA + "=?",  
					new String[] { soundFile.getAbsolutePath() }, null); 
		if (c != null) 
		{
			if (c.moveToFirst() && c.getCount() > 0) 
			{  	String id = null;
				// With a null projection, column 0 of each matching row is read as the id. The
				// loop keeps the last match when several rows share the path.
				while (!c.isAfterLast()) 
				{  
					id = c.getString(0);
					c.moveToNext(); 
				}  
				newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));  
				
			}  
			else  
			{  
				newUri = a.getContentResolver().insert(uri, values);  
			}  
			c.close();
		}
		// Runs in both branches, so a row that already existed also gets these flags and this
		// title rewritten.
		a.getContentResolver().update(uri,values, MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() });  

		return newUri;
	}
	/**
	 * managedQuery ties the cursor to the activity's lifecycle, so it is not closed here. If the
	 * Uri has no row, moveToFirst fails and getString throws.
	 */
	public static File UritoFile(Uri uri, Activity context) {
		String[] proj = { MediaStore.MediaColumns.DATA };
		Cursor actualimagecursor = context.managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor.getString(actual_image_column_index);
		File file = new File(img_path);
		return file;
	}
	/**
	 * Uses the same lookup-or-insert as getUri, then makes the row the default phone ringtone,
	 * which needs permission to write system settings. The same sequence is repeated in
	 * ALARMMyRingtone and setMyALARM, so a change to it must be made in all four methods. Name is
	 * used only in the toast.
	 */
	public static final void setMyRingtone(final  File soundFile,String Name,final  Context  a){  
		
		ContentValues values = new ContentValues();  
		values.put(MediaStore.MediaColumns.DATA, soundFile  
				.getAbsolutePath());  
		values.put(MediaStore.MediaColumns.TITLE, soundFile.getName().substring(0, soundFile.getName().length()-4));  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
		values.put(MediaStore.Audio.Media.ARTIST, "铃声梦工厂");  
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
		values.put(MediaStore.Audio.Media.IS_ALARM, false);  
		values.put(MediaStore.Audio.Media.IS_MUSIC,false); 
		values.put(MediaStore.Audio.Media.ALBUM, "铃声梦工厂");  

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile  
				.getAbsolutePath());  

		Uri newUri = null;  
		Cursor c = a.getContentResolver().query(uri, null,  
				MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() }, null);  

		if (c != null) 
		{  
			if (c.moveToFirst() && c.getCount() > 0) 
			{  	String id = null;
			while (!c.isAfterLast()) 
			{  
				id = c.getString(0);
				c.moveToNext(); 
			}  
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));  

			}  
			else  
			{  
				newUri = a.getContentResolver().insert(uri, values);  	
			}  
			c.close();
		}
		a.getContentResolver().update(uri,values, MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() }); 
		
		RingtoneManager.setActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE, newUri);  
		
		
		// The folder is created on the calling thread before the copy thread starts, so the copy
		// target's parent already exists.
		File file=new File(Environment.getExternalStorageDirectory()+"/"+"Ringtones"+"/");
		file.mkdirs();
		final File file2=new File(Environment.getExternalStorageDirectory()+"/"+"Ringtones"+"/"+soundFile.getName());
		
		// The copy runs off the calling thread. Only IO happens there, so no UI is touched on that
		// thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					// Copies only when more than 10 MB is free, as measured by getAvailableBlocks.
					// Any failure is printed and otherwise ignored.
					if (getAvailableBlocks()>10) {
						copyFile(soundFile, file2);
						onCreateMediaScanner(a, null);
					}
				}catch ( Exception e) {
				e.printStackTrace();
				}
			}
		}).start();
		
		
		// Shown at once, before the background copy has finished or even started.
		Toast.makeText(a, ""+Name+":成功设置为手机铃声", Toast.LENGTH_SHORT).show();
		
	
		
	} 

	
	/**
	 * Flags the file with IS_NOTIFICATION only, makes it the default notification sound and copies
	 * it into the Notifications folder. Apart from the flags, the default type, the folder and the
	 * toast text, the steps match setMyRingtone.
	 */
	public static final void ALARMMyRingtone(final File soundFile,String Name, final Context a){  
		ContentValues values = new ContentValues();  
		values.put(MediaStore.MediaColumns.DATA, soundFile  
				.getAbsolutePath());  
		values.put(MediaStore.MediaColumns.TITLE, soundFile.getName().substring(0, soundFile.getName().length()-4));  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
		values.put(MediaStore.Audio.Media.ARTIST, "铃声梦工厂");  
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);  
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);  
		values.put(MediaStore.Audio.Media.IS_ALARM, false);  
		values.put(MediaStore.Audio.Media.IS_MUSIC,false); 
		values.put(MediaStore.Audio.Media.ALBUM, "铃声梦工厂");  

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile  
				.getAbsolutePath());  

		Uri newUri = null;  

		Cursor c = a.getContentResolver().query(uri, null,  
				MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() }, null);  

		if (c != null) {  
			if (c.moveToFirst() && c.getCount() > 0) {  	String id = null;
			while (!c.isAfterLast()) 
			{  
				id = c.getString(0);
				c.moveToNext(); 
			}  
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));  

			}  
			else {  
				newUri = a.getContentResolver().insert(uri, values);  	
			}  
			c.close();
		}  
		a.getContentResolver().update(uri,values, MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() }); 
		RingtoneManager.setActualDefaultRingtoneUri(a, RingtoneManager.TYPE_NOTIFICATION, newUri);
	
		File file=new File(Environment.getExternalStorageDirectory()+"/"+"Notifications"+"/");
		file.mkdirs();
		final File file2=new File(Environment.getExternalStorageDirectory()+"/"+"Notifications"+"/"+soundFile.getName());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					if (getAvailableBlocks()>10) {
						copyFile(soundFile, file2);
						onCreateMediaScanner(a, null);
					}
				}catch ( Exception e) {
				e.printStackTrace();
				}
			}
		}).start();

			
		
		

		Toast.makeText(a, ""+Name+":成功设置为短信铃声", Toast.LENGTH_SHORT).show();



	}  
	  
	/**
	 * Flags the file with IS_ALARM only, sets RingtoneManager.TYPE_ALARM and copies the file into
	 * the Alarms folder. The steps match setMyRingtone apart from those differences.
	 */
	public static final void setMyALARM(final  File soundFile,String Name, final  Context a){  

		ContentValues values = new ContentValues();  
		values.put(MediaStore.MediaColumns.DATA, soundFile  
				.getAbsolutePath());  
		values.put(MediaStore.MediaColumns.TITLE, soundFile.getName().substring(0, soundFile.getName().length()-4));  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");  
		values.put(MediaStore.Audio.Media.ARTIST, "铃声梦工厂");  
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);  
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);  
		values.put(MediaStore.Audio.Media.IS_ALARM, true);  
		values.put(MediaStore.Audio.Media.IS_MUSIC,false); 
		values.put(MediaStore.Audio.Media.ALBUM, "铃声梦工厂");  

		Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile  
				.getAbsolutePath());  

		Uri newUri = null;  

		Cursor c = a.getContentResolver().query(uri, null,  
				MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() }, null);  

		if (c != null) {  
			if (c.moveToFirst() && c.getCount() > 0) {  	String id = null;
			while (!c.isAfterLast()) 
			{  
				id = c.getString(0);
				c.moveToNext(); 
			}  
			newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));  

			}  
			else {  
				newUri = a.getContentResolver().insert(uri, values);  	
			}  
			c.close();
		}  
		a.getContentResolver().update(uri,values, MediaStore.MediaColumns.DATA + "=?",  
				new String[] { soundFile.getAbsolutePath() }); 
		RingtoneManager.setActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM, newUri);
		  
		
		File file=new File(Environment.getExternalStorageDirectory()+"/"+"Alarms"+"/");
		file.mkdirs();
		final File file2=new File(Environment.getExternalStorageDirectory()+"/"+"Alarms"+"/"+soundFile.getName());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					if (getAvailableBlocks()>10) {
						copyFile(soundFile, file2);
						onCreateMediaScanner(a, null);
					}
				}catch ( Exception e) {
				e.printStackTrace();
				}
			}
		}).start();
		
		Toast.makeText(a, ""+Name+":成功设置为闹钟铃声", Toast.LENGTH_SHORT).show();

	 

	}  
	
	/**
	 * Writes into the preference file named by isShortcut, kept apart from SINGPREF.
	 */
	public static void writePrefValueisShortcut(Context con, String key, String value) {
		SharedPreferences mySharedPreferences = con.getSharedPreferences(
				isShortcut, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Any exception from building or starting the chooser is swallowed, so a failure shows no
	 * chooser and no message.
	 */
	public static void Share(Context con,String f){
		try {
			Intent it = new Intent(Intent.ACTION_SEND);

			/* 设置数据，类型 */

			it.setType("*/*");

			/* 设置要分享的文件的路径 */

			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(f)));

			con.startActivity(Intent.createChooser(it, "使用以下内容"));
		} catch (Exception e) {
		}
	}
	
	/**
	 * Looks up the app's own package, so NameNotFoundException can only come from the
	 * PackageManager call, and it propagates to the caller.
	 */
	public static int getVersionCode(Activity ac) throws Exception {
		PackageManager packageManager = ac.getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(ac.getPackageName(),0);
		return packInfo.versionCode;
	}
	/**
	 * Posts a single UTF-8 form field, con=mess. The body is returned only on status 200. Any
	 * other status, or an IO failure, returns the fixed error text at the end instead.
	 */
	public static String HttpPost(String url,String con,String mess){
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair(con, mess));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient().execute(httppost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity());
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return "网络超时,请重试";
	}
}
