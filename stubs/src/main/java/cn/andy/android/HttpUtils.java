/*
 * Stand-in for cn.andy.android.HttpUtils, an outside helper library: a plain HTTP GET. Unlike
 * ToolUtil.getHttp, every failure reaches the caller (a timeout as ConnectTimeoutException).
 */
package cn.andy.android;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	/** The body of url as UTF-8; a status other than 200 is an IOException. */
	public static String getHttp(String url) throws Exception {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 6000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			return body;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
