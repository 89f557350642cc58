/*
 * Checks in the background for an app update: doInBackground downloads an XML update list, parses
 * it into updata entries and reports each outcome as a publishProgress code. onProgressUpdate runs
 * on the UI thread, dismisses the progress dialog for every code and shows a toast on network
 * failures. On code 6, the first entry's version code is compared with the installed one, and a
 * difference sends that entry to the Handler as message what 1. mList is written in the background
 * and read only after code 6 is published.
 */
package com.dalvotix.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;


import com.dalvotix.ringtone.ToolUtil;
import com.dalvotix.ringtone.UpdataResloveXmlHandler;
import com.dalvotix.ringtone.updata;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LoadBindData extends  AsyncTask<String, Integer, String>  {
	Activity activity;
	Handler mHandler;	
	/**
	 * Stays null when the download returns no text, so code 6 then sends nothing.
	 */
	List<updata> mList;
	
	public   LoadBindData(Handler handler,Activity activity){
		
		this.activity=activity;
		this.mHandler=handler;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

	@Override
	protected String doInBackground(String... params) {
		
		try{
			// A task cancelled before it runs skips the download, and code 5 only dismisses the
			// dialog.
			if(this.isCancelled()){
				publishProgress(5);
			}else{
				mList=downloadUpdateList("http://m.updates.example/client/android/Ringtone_updata.xml");
				publishProgress(6);
			}
		}catch(ConnectTimeoutException e){
			e.printStackTrace();
			// Timeouts get code 2 and any other failure gets code 3, so each shows its own toast.
			publishProgress(2);
		}catch(Exception e){
			e.printStackTrace();
			publishProgress(3);
		}
		// The result is unused because every outcome reaches the UI through progress codes.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
			
		case 1:
			ToolUtil.dismissProgressDialog();
			ToolUtil.showToast(activity, "程序出错,请重试");
			break;
			
		case 2:
			ToolUtil.dismissProgressDialog();
			ToolUtil.showToast(activity, "网络繁忙，请重试");
			break;
			
		case 3:
			ToolUtil.dismissProgressDialog();
			ToolUtil.showToast(activity, "网络错误，请重试");
			break;
			
		case 5:
			ToolUtil.dismissProgressDialog();
            break;
            
        case 6:
        	ToolUtil.dismissProgressDialog();
        	try{
				// A cancelled check (its screen is gone) offers nothing.
				if(mList!=null && !isCancelled()){
					updata latest=mList.get(0); 					
					// Any difference triggers the message, even a lower server version: "12"
					// against installed 11 sends it, and "11" against 11 does not.
					if(Integer.parseInt(latest.getVersionCode())!=ToolUtil.getVersionCode(activity)){
						Message msg=mHandler.obtainMessage();
						msg.what=1;
						msg.obj=latest;
						mHandler.sendMessage(msg);
					}
				}
        	}catch(Exception e){
        		// update check is best-effort; malformed or empty data is ignored
        	}
			break;
			
		default:
			break;

		}
	}
	private List<updata> downloadUpdateList(String url)
			throws ConnectTimeoutException, Exception,
			HttpHostConnectException {
		List<updata> fileArray=null;
		
		// A null response skips parsing and returns null.
		String source=ToolUtil.getHttp(url);
		System.out.println(url);
		System.out.println(source);
		if(source!=null){
					SAXParserFactory spf=SAXParserFactory.newInstance();
					SAXParser sp=spf.newSAXParser();
					XMLReader reader=sp.getXMLReader();
					// never resolve external entities from the downloaded document
					reader.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					UpdataResloveXmlHandler myHandler=new UpdataResloveXmlHandler();
					reader.setContentHandler(myHandler);
					ByteArrayInputStream stringInputStream = new  ByteArrayInputStream(source.getBytes());
					InputSource input=new InputSource(stringInputStream);
					input.setEncoding("UTF-8");
					reader.parse(input);
					// the handler collects the parsed entries in a static list
					fileArray=UpdataResloveXmlHandler.fileArray;  
					stringInputStream.close();  
		}

		
		return fileArray;
	}
}
