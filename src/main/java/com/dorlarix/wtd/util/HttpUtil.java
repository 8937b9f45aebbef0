/*
 * Both getContent overloads build a POST and pass it to execute. execute runs the POST on
 * ApplicationManager's client and joins the status code to the UTF-8 body. One overload sends the
 * map as a URL-encoded form. The other builds a multipart body in memory, with the fields first
 * and the whole file last.
 */
package com.dorlarix.wtd.util;

import com.dorlarix.wtd.ApplicationManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts to the shop server through the application's shared HttpClient. The reply is the three
 * digit HTTP status followed by the body, e.g. "200{...}".
 */
public class HttpUtil {

	public String getContent(String url, Map<String, String> map) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Each map entry becomes one form field, in the map's own iteration order.
		for (Map.Entry<String, String> e : map.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post);
	}

	/** Multipart form: the map's fields, then the file under the field name fileField. */
	public String getContent(String url, HashMap<String, String> map, File file, String fileField) throws Exception {
		// The boundary includes the current time so it differs between calls; under the multipart
		// rules, no field value or file byte run may contain it.
		String boundary = "----wtd" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : map.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		// The whole file is copied into the in-memory buffer before sending, so a large file needs
		// that much heap.
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read signals the end.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// The closing boundary carries two trailing dashes to mark the last part.
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpPost post = new HttpPost(url);
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		return execute(post);
	}

	private String execute(HttpPost post) throws Exception {
		HttpResponse resp = ApplicationManager.getInstance().getHttpClient().execute(post);
		// A reply without an entity gives an empty body, so the result is then only the status,
		// e.g. "204". Reading the body to its end lets the shared client reuse the connection.
		String body = resp.getEntity() == null ? "" : EntityUtils.toString(resp.getEntity(), "UTF-8");
		return resp.getStatusLine().getStatusCode() + body;
	}
}
