/*
 * Static HTTP helpers built on one lazily created Apache HttpClient, which every method shares
 * unless a client is passed in. Each request method copies a header map onto a new GET or POST and
 * encodes parameters as a query string, a URL-encoded form, a multipart body or raw bytes. It then
 * executes the request and returns the body as bytes, a UTF-8 string, or the unread HttpResponse.
 * String results pass through getResponseStr, which also unpacks gzip. Shared state is the client,
 * the isConnect flag, the common header map given to overloads without headers, and the aplat=1
 * pair that most form and query builders append.
 */
package com.lanlavel.library.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {

	/**
	 * Caps the pool at 30 open connections over all routes; setHttpParams also caps each route at
	 * 20.
	 */
	public final static int DEFAULT_MAX_CONNECTIONS = 30;
	/**
	 * 20000 ms, used both as the connect timeout and as the socket read timeout.
	 */
	public final static int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
	/**
	 * 5120 bytes per socket buffer.
	 */
	public final static int DEFAULT_SOCKET_BUFFER_SIZE = 1024 * 5;

	/**
	 * Built once by getHttpClient and then reused by every method that does not take its own
	 * client.
	 */
	private static HttpClient httpClient = null;
	private static String charset = "UTF-8";
	/**
	 * Set true by each getHttpClient call and reset to false by getResponseStr once a body is read
	 * or found absent. Methods that call getHttpClient but return bytes or an HttpResponse leave
	 * it true.
	 */
	public static boolean isConnect = false;
	/**
	 * Holds the pairs that getComNameValuePairs fills in on first use; callers here copy them into
	 * their own lists.
	 */
	static List<NameValuePair> commonNameValuePairs = new ArrayList<NameValuePair>();
	
	/**
	 * Shared mutable header map. The methods below set their extra headers on the request alone,
	 * not in the map they receive.
	 */
	public static Map<String, Object> comheaders = new HashMap<String,Object>();
	
	/**
	 * Posts raw bytes with the shared common headers, through the three-argument byte overload.
	 */
	public static byte[] postData(final String url, final byte[] buffer) throws IOException {
		final Map<String, Object> headers = getCommonHeader();
		return postData(url, headers, buffer);
	}
	
/**
 * Synchronized so that concurrent first calls build a single client. The
 * ThreadSafeClientConnManager lets that one client serve requests from several threads, pooling
 * connections for http on port 80 and https on port 443.
 */
public static synchronized HttpClient getHttpClient() {
		
		isConnect = true;
		if (httpClient == null) {
			final HttpParams httpParameters = setHttpParams();
			final SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			final SSLSocketFactory sslSocketFactory = SSLSocketFactory
					.getSocketFactory();
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
			final ClientConnectionManager cm = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, httpParameters);
		}
		return httpClient;
	}
	
	/**
	 * Settings for the shared client: it waits up to 1000 ms for a pooled connection and 20000 ms
	 * to connect and between reads. It allows at most 20 connections per route and 30 overall,
	 * uses HTTP/1.1 with a UTF-8 content charset, and sends no Expect: 100-continue.
	 */
	private static HttpParams setHttpParams() {
		final HttpParams httpParameters = new BasicHttpParams();
		ConnManagerParams.setTimeout(httpParameters, 1000);
		httpParameters.setBooleanParameter(
				"http.protocol.expect-continue", false);
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				DEFAULT_SOCKET_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters,
				DEFAULT_SOCKET_TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParameters,
				new ConnPerRouteBean(20));
		ConnManagerParams.setMaxTotalConnections(httpParameters,
				DEFAULT_MAX_CONNECTIONS);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
		HttpProtocolParams.setUserAgent(httpParameters, "Lanlavel client");
		HttpConnectionParams.setSocketBufferSize(httpParameters,
				DEFAULT_SOCKET_BUFFER_SIZE);
		HttpProtocolParams.setUseExpectContinue(httpParameters, false);
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		return httpParameters;
	}
	
	/**
	 * 上传
	 * @param url
	 * @param headers
	 * @param buffer
	 * @return
	 * @throws IOException
	 */
	public static byte[] postData(final String url, final Map<String, Object> headers,
			final byte[] buffer) throws IOException {
		byte[] responseData = null;
		final HttpClient httpClient = getHttpClient();
		
		// The headers map must be non-null and so must each of its values, since toString is
		// called on every value.
		final HttpPost httpPost = new HttpPost(checkUrl(url));

		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			httpPost.setHeader(key,headers.get(key).toString());
		}
		// The whole array is sent as one application/octet-stream body.
		ByteArrayEntity entity = new ByteArrayEntity(
				buffer);
		entity.setContentType("application/octet-stream");
		httpPost.setEntity(entity);
		
		final HttpResponse response = httpClient.execute(httpPost);
		final HttpEntity responseEntity = response.getEntity();
		// The body is read fully into memory, and the result is null when the response has no
		// entity, whatever the status code.
		responseData = (responseEntity != null) ? EntityUtils.toByteArray(responseEntity)
				: null;
		
		return responseData;
	}
	
	/**
	 * 上传
	 * @param url
	 * @param headers
	 * @param params
	 * @param buffers
	 * @return
	 * @throws IOException
	 */
	public static byte[] postData(final String url, final Map<String, Object> headers,final Map<String, Object> params,final List<byte[]> buffers)
			throws IOException {
		byte[] responseData = null;
		final HttpClient httpClient = getHttpClient();

		final HttpPost httpPost = new HttpPost(checkUrl(url));
		/** 设置conn其他信息 */
		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			httpPost.setHeader(key,headers.get(key).toString());
		}
		// Caller params come first, then the common aplat pair; for example {uid=7} gives
		// uid=7&aplat=1.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key:params.keySet()) {
			nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
		}
		nvps.addAll(getComNameValuePairs());
		// This URL-encoded body is kept only when no buffers are given; otherwise the multipart
		// entity below replaces it.
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		
		/** 设置post 需要上传的byte[]*/
		if(buffers!=null && buffers.size()>0){
			// Each form pair becomes a UTF-8 text part and each buffer a binary part named file.
			// So {uid=7} with two buffers yields the parts uid, aplat, file, file.
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			for (NameValuePair nvp:nvps) {
				builder.addTextBody(nvp.getName(), nvp.getValue(), ContentType.create("text/plain", "UTF-8"));
			}
			for(byte[] buffer:buffers){
				builder.addBinaryBody("file", buffer);
			}
			httpPost.setEntity(builder.build());
		}
		
		final HttpResponse response = httpClient.execute(httpPost);
		final HttpEntity entity = response.getEntity();
		responseData = (entity != null) ? EntityUtils.toByteArray(entity)
				: null;
		return responseData;
	}
	
	/**
	 * post数据
	 * @param url
	 * @param headers 头信息
	 * @param jsonData 需要提交的数据 json
	 * @return
	 * @throws IOException
	 */
	public static String postData(final String url, final Map<String, Object> headers, final String jsonData) throws IOException
	{
		final HttpClient httpClient = getHttpClient();
		final HttpPost httpPost = new HttpPost(checkUrl(url));
		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			httpPost.setHeader(key,headers.get(key).toString());
		}
		// The string is sent as the body encoded in UTF-8, with no check that it holds JSON.
		StringEntity reqEntity = new StringEntity(jsonData, "UTF-8");
		httpPost.setEntity(reqEntity);
		return getResponseStr(httpPost, httpClient);
		
	}
	
	/**
	 * 把nameValue 以表单形式放到请求体中
	 * @param url
	 * @param headers
	 * @param nameValue
	 * @return
	 * @throws IOException 
	 */
	public static String postData(final String url, final Map<String, Object> headers, final Map<String, Object> nameValue) throws IOException
	{
		final HttpClient httpClient = getHttpClient();
		final HttpPost httpPost = new HttpPost(checkUrl(url));
		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			httpPost.setHeader(key,headers.get(key).toString());
		}
		// Set on this request alone, so a map from getCommonHeader keeps no Content-Type.
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// Every value in nameValue must be non-null because each one goes through toString;
		// aplat=1 is appended after them.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Set<String> nameValueKeys= nameValue.keySet();
		for (String key:nameValueKeys) {
			nvps.add(new BasicNameValuePair(key, nameValue.get(key).toString()));
		}
		nvps.addAll(getComNameValuePairs());
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		return getResponseStr(httpPost, httpClient);
	}
	

	/**
	 * Adds aplat=1 to the shared list on the first call that finds it empty, and returns that same
	 * list, not a copy, on every call. Synchronized so that concurrent first calls add the pair
	 * only once.
	 */
	public static synchronized List<NameValuePair> getComNameValuePairs(){
		if(commonNameValuePairs != null && commonNameValuePairs.size() != 0){
		}else{
			commonNameValuePairs.add(new BasicNameValuePair("aplat","1"));
		}
		return commonNameValuePairs;
	}
	
	/**
	 * Form post on the shared client that returns the raw response. Unlike postData it appends no
	 * aplat pair, and it leaves reading and releasing the entity to the caller.
	 */
	public static HttpResponse postDataReHttpResponse(final String url, final Map<String, Object> headers, final Map<String, Object> nameValue) throws IOException{
		final HttpClient httpClient = getHttpClient();
		final HttpPost httpPost = new HttpPost(checkUrl(url));
		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			httpPost.setHeader(key,headers.get(key).toString());
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key:nameValue.keySet()) {
			nvps.add(new BasicNameValuePair(key, nameValue.get(key).toString()));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		return getResponse(httpPost, httpClient);
	}
	
	/**
	 * post方式
	 * @param url
	 * @param headers
	 * @param nameValue
	 * @return
	 * @throws IOException
	 */
	public static HttpResponse postResponse(final String url,final Map<String, Object> headers, final Map<String, Object> nameValue,final HttpClient httpClient,final HttpRequest requestConn) throws IOException {
		// Runs on the client passed in rather than the shared one and, like
		// postDataReHttpResponse, adds no common pair; the caller owns the returned response.
		final HttpPost httpPost = new HttpPost(checkUrl(url));
		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			System.out.println("post"+key);
			httpPost.setHeader(key,headers.get(key).toString());
		}
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (String key:nameValue.keySet()) {
			nvps.add(new BasicNameValuePair(key, nameValue.get(key).toString()));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		return httpClient.execute(httpPost);
	}
	
	/**
	 * Uses the shared common headers; the called overload adds its Content-Type to the request only.
	 */
	public static String postData(final String url, final Map<String, Object> nameValue) throws IOException
	{
		final Map<String, Object> headers = getCommonHeader();
		return postData(url, headers, nameValue);
	}
	
	public static String postData(final String url, final String jsonData) throws IOException
	{
		final Map<String, Object> headers = getCommonHeader();
		return postData(url, headers, jsonData);
	}
	
	public static String getData(final String url) throws IOException
	{
		// GET with the shared common headers and no query string.
		final Map<String, Object> headers = getCommonHeader();
		return getData(url, headers);
	}
	
	/**
	 * get方式 与postData不同的地方是不需要提交参数
	 * @param url
	 * @return
	 * @throws IOException 
	 */
	public static byte[] getDataBytes(final String url) throws IOException{
		byte[] responseData = null;
		final HttpClient httpClient = getHttpClient();
		// Sends no headers at all, not even the common ones, and returns the raw body, or null
		// when there is none.
		final HttpGet httpGet = new HttpGet(checkUrl(url));
		
		final HttpResponse response = httpClient.execute(httpGet);
		final HttpEntity responseEntity = response.getEntity();
		responseData = (responseEntity != null) ? EntityUtils.toByteArray(responseEntity)
				: null;
		
		return responseData;
	}
	
	/**
	 * get方式 与postData不同的地方是不需要提交参数
	 * @param url
	 * @param headers
	 * @return
	 * @throws IOException 
	 */
	public static String getData(final String url, final Map<String, Object> headers) throws IOException
	{
		final HttpClient httpClient = getHttpClient();
		final HttpGet httpGet = new HttpGet(checkUrl(url));
		Set<String> keySet = headers.keySet();
		for (String key:keySet) {
			httpGet.setHeader(key,headers.get(key).toString());
		}
		return getResponseStr(httpGet, httpClient);
	}
	
	/**
	 *  GET 方式
	 * @param url
	 * @param headers
	 * @param nameValue
	 * @return
	 * @throws IOException 
	 */
	public static String getData(final String url, final Map<String, Object> headers, final Map<String, Object> nameValue) throws IOException
	{
		final HttpClient httpClient = getHttpClient();
		List<NameValuePair> naValuePairs = new ArrayList<NameValuePair>();
		Set<String> keySet = nameValue.keySet();
		for(String key:keySet){
			naValuePairs.add(new BasicNameValuePair(key,nameValue.get(key).toString()));
		}
		naValuePairs.addAll(getComNameValuePairs());
		final HttpGet httpGet = new HttpGet(checkUrl(url)+"?"+URLEncodedUtils.format(naValuePairs, "UTF-8"));
		Set<String> headerKeys = headers.keySet();
		for (String key:headerKeys) {
			httpGet.setHeader(key,headers.get(key).toString());
		}
		/** 请求gzip格式的**/
		httpGet.setHeader("Accept-Encoding", "gzip");
		// The gzip request above is unpacked by getResponseStr when the reply's Content-Encoding
		// says gzip.
		return getResponseStr(httpGet, httpClient);
	}
	
	/**
	 * GET 方式
	 * @param url
	 * @param headers
	 * @param nameValue
	 * @return
	 * @throws IOException 
	 */
	public static HttpResponse getResponse(final String url,final Map<String, Object> headers, final Map<String, Object> nameValue,final HttpClient httpClient,final HttpRequest requestConn) throws IOException {
		// Builds the query the same way as getData, but executes on the caller's client and
		// returns the response unread.
		List<NameValuePair> naValuePairs = new ArrayList<NameValuePair>();
		Set<String> keySet = nameValue.keySet();
		for(String key:keySet){
			naValuePairs.add(new BasicNameValuePair(key,nameValue.get(key).toString()));
		}
		naValuePairs.addAll(getComNameValuePairs());
		final HttpGet httpGet = new HttpGet(checkUrl(url)+"?"+URLEncodedUtils.format(naValuePairs, "UTF-8"));
		Set<String> headerKeys = headers.keySet();
		for (String key:headerKeys) {
			httpGet.setHeader(key,headers.get(key).toString());
		}
		/** 请求gzip格式的**/
		httpGet.setHeader("Accept-Encoding", "gzip");
		
		httpGet.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		return httpClient.execute(httpGet);
	}
	
	/**
	 * Shared tail of the string-returning methods. It executes the request and reads the whole
	 * entity, then gunzips it when Content-Encoding contains gzip in any letter case. It decodes
	 * the bytes as UTF-8 whatever charset the server names, and returns null when the response has
	 * no entity.
	 */
	private static String getResponseStr(final HttpUriRequest requestConn, final HttpClient httpclient) throws IOException {
		/** 设置conn其他信息 */
		requestConn.getParams().setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		final HttpResponse response = getResponse(requestConn, httpclient);
		String data = null;
		final HttpEntity entity = response.getEntity();
		if (entity != null) {
			/** 判断是否需要解压 */
			Header headerEncoding = response.getFirstHeader("Content-Encoding");
			if (headerEncoding != null
					&& headerEncoding.getValue().toLowerCase()
							.indexOf("gzip") > -1) {
				byte[] resultstream = EntityUtils.toByteArray(entity);
				// If unGZip throws, the exception is ignored and the still-compressed bytes are
				// decoded into the string.
				try {
					resultstream = unGZip(resultstream);
				} catch (Exception e) {
				}
				// Cleared on each path only after the body has been read, so it stays true if
				// execute or reading throws.
				isConnect = false;
				data = new String(resultstream, "UTF-8");
			} else {
				byte[] resultstream = EntityUtils.toByteArray(entity);
				isConnect = false;
				data = new String(resultstream, "UTF-8");
			}
		} else {
			isConnect = false;
		}
		return data;
	}
	/**
	 * Decompresses a whole gzip byte array in memory through decompress, and throws if the bytes
	 * are not valid gzip.
	 */
	public static byte[] unGZip(byte[] data) throws Exception {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		decompress(bais, baos);
		data = baos.toByteArray();
		baos.flush();
		baos.close();
		bais.close();
		return data;
	}
	public static void decompress(InputStream is, OutputStream os)
			throws Exception {
		GZIPInputStream gis = new GZIPInputStream(is);
		int count;
		// Copies in 1024-byte chunks until read returns -1. Closing gis also closes the stream it
		// wraps, while the output stream is left open.
		byte data[] = new byte[1024];
		while ((count = gis.read(data, 0, 1024)) != -1) {
			os.write(data, 0, count);
		}
		gis.close();
	}
	
	private static HttpResponse getResponse(final HttpUriRequest requestConn, final HttpClient httpclient) throws IOException {
		return httpclient.execute(requestConn);
	}
	
	/**
	 * Returns the url unchanged; every request method passes its url through here before building
	 * the request.
	 */
	public static String checkUrl(final String url){
		return url;
	}
	
	/**
	 * Returns the shared map itself, not a copy, so headers put into it apply to every later call
	 * that uses the common headers. The map is recreated only if something has set it to null.
	 */
	public static Map<String,Object> getCommonHeader(){
		if(comheaders == null){
			comheaders = new HashMap<String,Object>();
		}
		return comheaders;
	}
}
