/*
 * Wraps one HttpURLConnection per instance for a single HTTP request. The constructor appends a
 * query string to the URL, gets the connection from the subclass through getHttpConn, and sets
 * timeouts. Each of post, put, delete and get then sets the method and calls setupSecurityMethods
 * for HTTPS. It connects, writes an optional body, and reads the status code, message and body
 * into the fields. It reports them to an optional IOnHttpRespond listener, then closes the streams
 * and disconnects through PbHttpUtils.closeStream. After that the connection is used up, and
 * getResponse, getResponseCode and getResponseMsg read the stored results.
 */
package com.galrero.uimanager.data.cloudtrade.httputils;

import android.text.TextUtils;

import com.galrero.uimanager.data.ocrsdk.Utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.minidev.json.JSONObject;

/**
 * HTTPCONN lets a subclass pick the concrete connection type and receive that same type in
 * getHttpConn and setupSecurityMethods.
 */
public abstract class BaseHttpBuilder<HTTPCONN extends HttpURLConnection> {
	protected HTTPCONN httpConn;
	protected String result;
	protected String url;
	protected long connectTime;
	/**
	 * responseCode and responseMsg are stored before the body is read, so they stay set even when
	 * reading the body throws. result is only replaced after a full read, and responseCode stays 0
	 * if no status was ever read.
	 */
	protected int responseCode;
	protected String responseMsg;

	protected BaseHttpBuilder(String url) {
		this(url,null);
	}

	protected BaseHttpBuilder(String url, Map<String,String> params) {
		this.url = url + buildQueryString(params);
		try {
			// getHttpConn and isDoInput run inside this base constructor, before the subclass's
			// own field initializers have run.
			httpConn = getHttpConn(this.url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 20 * 1000 ms gives 20 seconds for both the read and the connect timeout. These calls,
		// like every setter here, must come before connect().
		httpConn.setReadTimeout(20 * 1000);
		httpConn.setConnectTimeout(20 * 1000);
		httpConn.setDoInput(isDoInput());
	}

	/**
	 * Keys and values are appended exactly as given, in the map's iteration order.
	 */
	private String buildQueryString(Map<String,String> params){
		if(Utils.isEmpty(params))
			return "";
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		String key ="";
		String value="";
		for(Map.Entry<String,String> entry: params.entrySet()){
			key = entry.getKey();
			value = entry.getValue();
			builder.append(key);
			builder.append("=");
			builder.append(value);
			builder.append("&");
		}
		// Drops the trailing "&" that the loop leaves. {a=1,b=2} first builds "?a=1&b=2&" and then
		// returns "?a=1&b=2".
		builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}

	/**
	 * Returns this for chaining. It has to be called before any request method, because a header
	 * cannot be set once the connection has connected.
	 */
	public BaseHttpBuilder setRequestProperty(String key, String value){
		httpConn.setRequestProperty(key,value);
		return this;
	}

	/**
	 * Returns the literal text "url is empty" rather than null when url is null or empty.
	 */
	public String getUrl() {
		if (TextUtils.isEmpty(this.url)) {
			return "url is empty";
		} else {
			return this.url;
		}
	}

	protected abstract boolean isDoInput();

	protected abstract HTTPCONN getHttpConn(String url) throws Exception;

	/**
	 * Sends the body as the bytes of postData in the platform default charset.
	 */
	public String post(String postData, IOnHttpRespond listener) {
		BufferedOutputStream out = null;
		BufferedReader reader = null;
		try {
			// Output has to be enabled before connect() for the body to be written.
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			if(httpConn instanceof HttpsURLConnection){
				setupSecurityMethods(httpConn);
			}
			httpConn.connect();
			// A null or empty postData sends no body at all.
			if (!TextUtils.isEmpty(postData)) {
				// 获取连接中的输出流，以JSON数据格式提交数据
				out = new BufferedOutputStream(httpConn.getOutputStream());

				out.write(postData.getBytes());
				out.flush();
			}

			// 获取响应状态码
			responseCode = httpConn.getResponseCode();
			responseMsg = httpConn.getResponseMessage();
			// 读取连接所获取的数据
			reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			// readLine strips line terminators, so the body "a\nb" is stored as "ab".
			String line;
			StringBuilder strBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
			if ((null != listener)) {
				listener.onMsgReceived(result, responseCode);
			}
			return strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Status codes of 400 and above make getInputStream throw. The listener then gets
			// onError, and null is returned, even though responseCode already holds the status.
			if ((null != listener)) {
				listener.onError();
			}
			e.printStackTrace();
		} finally {
			// Runs after the listener call and after the return value is fixed. It closes the
			// reader and the stream and disconnects the connection.
			PbHttpUtils.closeStream(reader, out, httpConn);
		}
		return null;
	}

	/**
	 * A type of "string", in any case, goes through the writer-based overload. Any other type goes
	 * through the byte-based post.
	 */
	public String post(JSONObject jsonParams, String type, IOnHttpRespond listener) {
		if("string".equalsIgnoreCase(type)){
			return post(jsonParams.toJSONString(),type,listener);
		}else{
			return post(jsonParams,listener);
		}
	}

	/**
	 * Only a type equal to "string", ignoring case, takes the character-writer path below.
	 * Anything else falls back to the byte-based post.
	 */
	public String post(String postData, String type, IOnHttpRespond listener) {
		if(!"string".equalsIgnoreCase(type)){
			return post(postData,listener);
		}
		BufferedWriter writer = null;
		BufferedReader reader = null;
		try {
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("POST");
			if(httpConn instanceof HttpsURLConnection){
				setupSecurityMethods(httpConn);
			}
			httpConn.connect();
			if (!TextUtils.isEmpty(postData)) {
				// 获取连接中的输出流，以字符串形式提交数据
				writer = new BufferedWriter(new OutputStreamWriter(httpConn.getOutputStream()));

				// The OutputStreamWriter encodes with the platform default charset.
				writer.write(postData);
				writer.flush();
			}
			// 获取响应状态码
			responseCode = httpConn.getResponseCode();
			responseMsg = httpConn.getResponseMessage();
			// 读取连接所获取的数据
			reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			String line;
			StringBuilder strBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
			if ((null != listener)) {
				listener.onMsgReceived(result, responseCode);
			}
			return strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			if ((null != listener)) {
				listener.onError();
			}
			e.printStackTrace();
		} finally {
			PbHttpUtils.closeStream(reader, writer, httpConn);
		}
		return null;
	}

	/**
	 * Serializes the JSON with toJSONString and sends it through the byte-based post.
	 */
	public String post(JSONObject jsonParams, IOnHttpRespond listener) {
		return post(jsonParams.toJSONString(),listener);
	}

	/**
	 * Works the same way as the byte-based post, with method PUT.
	 */
	public String put(String postData, IOnHttpRespond listener) {
		BufferedOutputStream out = null;
		BufferedReader reader = null;
		try {
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("PUT");
			if(httpConn instanceof HttpsURLConnection){
				setupSecurityMethods(httpConn);
			}
			httpConn.connect();
			if (!TextUtils.isEmpty(postData)) {
				// 获取连接中的输出流，以JSON数据格式提交数据
				out = new BufferedOutputStream(httpConn.getOutputStream());
				out.write(postData.getBytes());
				out.flush();
			}
			// 获取响应状态码
			responseCode = httpConn.getResponseCode();
			responseMsg = httpConn.getResponseMessage();
			// 读取连接所获取的数据
			reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			String line = "";
			StringBuilder strBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
			if ((null != listener)) {
				listener.onMsgReceived(result, responseCode);
			}
			return strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			if ((null != listener)) {
				listener.onError();
			}
			e.printStackTrace();
		} finally {
			PbHttpUtils.closeStream(reader, out, httpConn);
		}
		return null;
	}

	/**
	 * Works the same way as the byte-based post, with method DELETE, so a request body can be
	 * sent.
	 */
	public String delete(String postData, IOnHttpRespond listener) {
		BufferedOutputStream out = null;
		BufferedReader reader = null;
		try {
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod("DELETE");
			if(httpConn instanceof HttpsURLConnection){
				setupSecurityMethods(httpConn);
			}
			httpConn.connect();
			if (!TextUtils.isEmpty(postData)) {
				// 获取连接中的输出流，以JSON数据格式提交数据
				out = new BufferedOutputStream(httpConn.getOutputStream());

				out.write(postData.getBytes());
				out.flush();
			}

			// 获取响应状态码
			responseCode = httpConn.getResponseCode();
			responseMsg = httpConn.getResponseMessage();
			// 读取连接所获取的数据
			reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			String line;
			StringBuilder strBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
			if ((null != listener)) {
				listener.onMsgReceived(result, responseCode);
			}
			return strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			if ((null != listener)) {
				listener.onError();
			}
			e.printStackTrace();
		} finally {
			PbHttpUtils.closeStream(reader, out, httpConn);
		}
		return null;
	}

	/**
	 * Empty by default. It is called only for an HttpsURLConnection, just before connect(), so an
	 * override can still change connection settings.
	 */
	protected void setupSecurityMethods(HTTPCONN httpConn) throws Exception{
	}

	/**
	 * Returns null without touching the connection when url is empty.
	 */
	public String get(IOnHttpRespond dataInterface) throws InterruptedException {
		if (TextUtils.isEmpty(this.url))
			return null;
		BufferedReader reader = null;
		try {
			httpConn.setRequestMethod("GET");
			if(httpConn instanceof HttpsURLConnection){
				setupSecurityMethods(httpConn);
			}
			// A GET sends no body, so output is disabled before connecting.
			httpConn.setDoOutput(false);
			httpConn.connect();
			// 获取响应状态码
			responseCode = httpConn.getResponseCode();
			responseMsg = httpConn.getResponseMessage();
			// 读取连接所获取的数据
			reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
			StringBuilder strBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
			if ((null != dataInterface)) {
				dataInterface.onMsgReceived(result, responseCode);
			}
			return strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			if ((null != dataInterface)) {
				dataInterface.onError();
			}
		} finally {
			PbHttpUtils.closeStream(httpConn, reader);
		}
		return null;
	}

	/**
	 * Holds the body of the last request read in full, or null if none has been.
	 */
	public String getResponse() {
		return result;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}
}
