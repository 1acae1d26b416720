/*
 * Android HTTP helpers that send form-encoded POSTs and GETs, log in with session cookies, upload
 * files as multipart and download raw bytes or images. post and get build Apache requests and pass
 * them to execute, which runs them on one lazily built shared HttpClient and turns a status of 300
 * or more, or any exception, into the string "NETWORK_EXC". The two login methods each use a new
 * client per call but carry cookies across calls through the static cookieStore, reading it before
 * the request and replacing it after, so login calls must not overlap. upload, open, getContent
 * and fetchImage use HttpURLConnection instead.
 */
package com.zy.student.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.zy.student.excption.HttpException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

@SuppressWarnings({"deprecation", "unchecked"})
public class HttpUtil
{
	// Used in milliseconds for both the connect and the socket read timeout, so 300000 ms is five
	// minutes.
	public static final int TIMEOUT = 300000;
	// Created on first use inside getClient and then reused by every execute call; the login and
	// upload methods do not use it.
	private static HttpClient client;
	// Stays null until the first login call returns; after that each login response replaces it
	// with that client's store, including after non-200 responses.
	public static CookieStore cookieStore; //登录请求之间共享的cookie

	// Guards both the null check and the construction, so threads calling getClient at the same
	// time share a single client.
	private static Object lock = new Object();

	public static HttpClient getClient()
	{
		synchronized (lock)
		{
			if (client == null)
			{
				System.out.println("new new  DefaultHttpClient.......");
				client = new DefaultHttpClient();
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
				client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
			}
			return client;
		}
	}

	// Arguments are read as alternating key, value pairs, and a Map argument adds all its entries
	// whose value is not null. For example, post(u, "a", 1, m, "c", 3) with m={b=2} sends a=1,
	// b=2, c=3. A key still waiting for its value when a Map arrives stays pending, and a trailing
	// key with no value is dropped.
	public static String post(String url, Object... params)
	{
		HttpPost post = new HttpPost(url);
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		String key = null;
		for (int i = 0; i < params.length; i++)
		{
			if (params[i] instanceof Map)
			{
				Map kvs = (Map) params[i];
				Set<Entry> entrySet = kvs.entrySet();
				for (Entry e : entrySet)
				{
					if (e.getValue() != null)
					{
						ps.add(new BasicNameValuePair(e.getKey() + "", e.getValue() + ""));
					}
				}
			} else
			{
				if (key != null)
				{
					ps.add(new BasicNameValuePair(key + "", params[i] + ""));
					key = null;
				} else
				{
					key = params[i] + "";
				}
			}
		}
		try
		{
			// Encodes the body as UTF-8; an encoding failure is rethrown as HttpException, whereas
			// the Bundle overload returns "NETWORK_EXC" instead.
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "UTF-8");
			post.setEntity(httpentity);
			return execute(post);
		} catch (UnsupportedEncodingException e)
		{
			throw new HttpException(e);
		}
	}

	/**
	 * @param url
	 * @param params
	 * @return 错误或结果
	 */
	public static String post(String url, Bundle params)
	{
		// Every Bundle entry except the one keyed "url" is sent, with null values skipped. A null
		// Bundle sends an empty body, and the result comes from execute.
		HttpPost post = new HttpPost(url);
		L.i("url=" + url + "   params=" + params);
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		if (params != null)
		{
			for (String key : params.keySet())
			{
				if (!key.equals("url"))
				{
					Object value = params.get(key);
					if (value != null)
					{
						ps.add(new BasicNameValuePair(key, value + ""));
					}
				}
			}
		}
		try
		{
			HttpEntity httpentity = new UrlEncodedFormEntity(ps, "UTF-8");
			post.setEntity(httpentity);
			return execute(post);
		} catch (UnsupportedEncodingException e)
		{
			post.abort();
			return "NETWORK_EXC";
		}
	}

	// 登录post
	@SuppressWarnings("finally")
	public static String userLoginPost(String url, Bundle params)
	{
		L.i("url=" + url);
		HttpPost httpPost;
		HttpResponse httpResponse;
		HttpEntity postEntity;
		// A new client is built per call and shut down in the finally block, so only cookieStore
		// links one login to the next.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		setHttpTimeOut(httpClient);
		int responseCode = 0;
		String result = "";

		try
		{
			List<NameValuePair> ps = new ArrayList<NameValuePair>();
			if (params != null)
			{
				for (String key : params.keySet())
				{
					if (!key.equals("url"))
					{
						Object value = params.get(key);
						if (value != null)
						{
							ps.add(new BasicNameValuePair(key, value + ""));
						}
					}
				}
			}
			httpPost = new HttpPost(url);
			httpPost.setHeader("Range", "bytes=");
			postEntity = new UrlEncodedFormEntity(ps, "UTF-8");
			// Sends the cookies kept from an earlier login, if there was one.
			if (cookieStore != null)
			{
				httpClient.setCookieStore(cookieStore);
			}
			httpPost.setEntity(postEntity);
			httpResponse = httpClient.execute(httpPost);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			// The store is saved before the status is checked, so cookies set by error responses
			// are kept as well.
			cookieStore = httpClient.getCookieStore();
			// A 200 returns the body, a 403 or any exception returns "NETWORK_EXC", and any other
			// code returns the empty string; a 500, for example, yields "".
			if (200 == responseCode)
			{
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			if(403 == responseCode){
				result ="NETWORK_EXC";
			}
			return result;
		} catch (Exception e)
		{
			return "NETWORK_EXC";
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}

	// Applies the same TIMEOUT values that getClient sets on the shared client.
	private static void setHttpTimeOut(DefaultHttpClient httpClient)
	{

		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);

	}

	public static String upload(String uploadUrl, File file)
	{
		// Sends one file with no extra form fields.
		return upload(uploadUrl, new File[] { file }, null);
	}

	// Writes a multipart body with form fields first, then one part per file, then the closing
	// delimiter, all separated by a fixed boundary. Returns the response text on 200, "" on any
	// other status and null if an exception occurs.
	public static String upload(String uploadUrl, File[] files, Map params)
	{
		String result = null;
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------------------------7da2137580612";
		try
		{
			URL url = new URL(uploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");

			httpURLConnection.setRequestProperty("connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "utf-8");
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			String formtext = buildFormText(params, twoHyphens, boundary, end);
			if (formtext != null)
			{
				dos.write(formtext.getBytes());
			}
			for (File file : files)
			{
				StringBuffer sb = new StringBuffer("");
				sb.append(twoHyphens).append(boundary).append(end);
				// Both the part name and the filename are taken from the file's own name.
				sb.append("Content-Disposition: form-data; " + "name=\"" + file.getName() + "\"; " + "filename=\"" + file.getName() + "\"" + end);
				sb.append("Content-Type:application/octet-stream;charset=utf-8").append(end);//这里注意要设置utf-8

				sb.append(end);
				dos.write(sb.toString().getBytes());
				InputStream is = new FileInputStream(file);

				byte[] buffer = new byte[1024];

				int len = 0;

				// Copies the file in chunks of up to 1024 bytes until read returns -1.
				while ((len = is.read(buffer)) != -1)
				{

					dos.write(buffer, 0, len);

				}

				is.close();

				dos.write(end.getBytes());
			}

			// The closing delimiter --boundary-- must come after the last part, or the body is not
			// a complete multipart message.
			byte[] end_data = (twoHyphens + boundary + twoHyphens + end).getBytes();
			dos.write(end_data);

			dos.flush();
			// Asking for the response code completes the request and waits for the server's reply.
			int code = httpURLConnection.getResponseCode();
			if (code == 200)
			{
				InputStream is = httpURLConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				result = "";
				while ((line = br.readLine()) != null)
				{
					// readLine strips line breaks, so a multi-line response is joined with no
					// separators.
					result += line;
				}
				br.close();
				httpURLConnection.disconnect();
			} else
			{
				httpURLConnection.disconnect();
				result = "";
			}
		} catch (Exception e)
		{
			Log.e("--------上传图片错误--------", e.getMessage());
			result = null;
		}
		return result;
	}

	// Returns null for a null or empty map, so upload writes no field parts. Each entry becomes a
	// delimiter, a header line, a blank line and the value; a null value is appended as "null".
	private static String buildFormText(Map params, String twoHyphens, String boundary, String end)
	{
		if (params == null || params.isEmpty())
		{
			return null;
		}
		StringBuffer sb = new StringBuffer("");

		for (Object key : params.keySet())
		{
			sb.append(twoHyphens).append(boundary).append(end);
			sb.append("Content-Disposition:form-data;" + "name=\"" + key + "\"" + end);
			sb.append(end);
			sb.append(params.get(key));
			sb.append(end);
		}
		return sb.toString();
	}

	// Errors reach the caller as "NETWORK_EXC" through execute rather than being thrown.
	public static String get(String url) throws HttpException
	{
		HttpGet get = new HttpGet(url);
		return execute(get);
	}

	public static String execute(HttpUriRequest request)
	{
		String result = null;
		try
		{
			HttpResponse response = getClient().execute(request);
			StatusLine statusLine = response.getStatusLine();
			// A status of 300 or more, such as 404, first has its body consumed so the shared
			// client can reuse the connection. The exception thrown next is caught below and
			// becomes "NETWORK_EXC".
			if (statusLine.getStatusCode() >= 300)
			{
				EntityUtils.consume(response.getEntity());
				throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
			}
			HttpEntity entity = response.getEntity();
			// A response with no entity returns null rather than an empty string.
			result = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
			result = "NETWORK_EXC";
		}
		return result;
	}

	// Returns null for a null URL or when connecting or opening the stream fails; otherwise the
	// caller receives the open stream.
	public static InputStream open(String urlstr)
	{
		InputStream inputstream = null;
		if (urlstr == null)
			return inputstream;
		try
		{
			// connect opens the connection right away, so network errors show up here.
			HttpURLConnection c = connect(urlstr);
			inputstream = c.getInputStream();
		} catch (Exception e)
		{
			Log.e("httputil", e.getMessage());
		}
		return inputstream;
	}

	public static HttpURLConnection connect(String urlstr) throws IOException
	{
		URL url = new URL(urlstr);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		c.setDoInput(true);
		c.connect();
		return c;
	}

	// Reads the whole response into memory in 255-byte chunks, and a stream that could not be
	// opened becomes an IOException naming the URL.
	public static byte[] getContent(String url) throws IOException
	{
		InputStream is = open(url);
		if (is == null)
			throw new IOException("cannot open " + url);
		int count = -1;
		byte[] b = new byte[255];
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			while ((count = is.read(b)) != -1)
				os.write(b, 0, count);
		} finally
		{
			// Closes the stream even when a read fails partway through.
			is.close();
		}
		return os.toByteArray();
	}

	public static Bitmap fetchImage(String urlstr)
	{
		InputStream is = open(urlstr);
		// Returns null when open fails; otherwise it returns whatever decodeStream produces.
		return (is != null ? BitmapFactory.decodeStream(is) : null);
	}

	// Pairs keys and values as post(Object...) does and handles cookies as userLoginPost does, but
	// no timeout is set. A 403 returns "1", an exception returns "", and any other non-200 status
	// also returns "".
	public static String httpPost_login(String url, Object... params)
	{
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String result = "";
		try
		{
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Range", "bytes=");
			List<NameValuePair> ps = new ArrayList<NameValuePair>();
			String key = null;
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] instanceof Map)
				{
					Map kvs = (Map) params[i];
					Set<Entry> entrySet = kvs.entrySet();
					for (Entry e : entrySet)
					{
						if (e.getValue() != null)
						{
							ps.add(new BasicNameValuePair(e.getKey() + "", e.getValue() + ""));
						}
					}
				} else
				{
					if (key != null)
					{
						ps.add(new BasicNameValuePair(key + "", params[i] + ""));
						key = null;
					} else
					{
						key = params[i] + "";
					}
				}
			}
			HttpEntity postEntity = new UrlEncodedFormEntity(ps, "UTF-8");
			if (cookieStore != null)
			// 获取全局变量当前组件cookieStore  
			{
				httpClient.setCookieStore(cookieStore);
			}
			httpPost.setEntity(postEntity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			cookieStore = httpClient.getCookieStore(); // 保存本次请求后的cookieStore
			if (200 == responseCode)
			{
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			if (403 == responseCode)
			{
				result = "1";
			}
		} catch (Exception e)
		{
			Log.e("NetHelper", "______________读取数据失败" + e.toString() + "_____________");
			e.printStackTrace();
		}
		// Shuts down the per-call client after both success and failure, since the catch above
		// does not return early.
		httpClient.getConnectionManager().shutdown();
		return result;
	}
}
