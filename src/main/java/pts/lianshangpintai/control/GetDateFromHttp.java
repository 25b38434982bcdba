/*
 * Sends one blocking form POST with HttpURLConnection and reads the whole reply as UTF-8 text;
 * every I/O failure and every non-200 status maps to an empty string.
 */
package pts.lianshangpintai.control;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form to the shop's server and answers its reply.
 */
public class GetDateFromHttp {

	/**
	 * The context is not kept.
	 */
	public GetDateFromHttp(Context context) {
	}

	/**
	 * Posts postdata (a form body, appkey=...&...) as UTF-8 and answers the reply's text, or ""
	 * when the request fails.
	 */
	public String obtainDataForPost(String url, String postdata) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(postdata.getBytes("UTF-8"));
			// The body must be written and its stream closed before getResponseCode, which sends
			// the request and waits for the reply.
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return "";
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Bytes are gathered first and decoded once at the end, so a multi-byte character
			// split across two 4096-byte reads still decodes whole.
			for (int n; (n = in.read(buffer)) != -1;)
				content.write(buffer, 0, n);
			in.close();
			return content.toString("UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
