/*
 * Sends GET and POST requests through one lazily built, pooled Apache HttpClient shared by every
 * thread, and returns the body as bytes, a UTF-8 string or the raw HttpResponse. Each public
 * method gets the client from getHttpClient, copies a header map onto the request, sets a body or
 * query string, and either reads the entity itself or hands off to getResponseStr. The shorter
 * overloads pass the shared comheaders map as that header map. Every form and query overload
 * except postDataReHttpResponse appends the shared aplat/aversion pairs from getComNameValuePairs.
 * isConnect is raised whenever the client is fetched and lowered only by getResponseStr.
 */
package com.lanlavel.common;

import com.lanlavel.deskmate.DeskApp;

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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {

    /**
     * Pool-wide cap on open connections. The per-route cap of 20 set in setHttpParams is lower, so
     * one host can hold at most 20 of these 30.
     */
    private static final int DEFAULT_MAX_CONNECTIONS = 30;
    /**
     * In milliseconds: 20 * 1000 = 20 seconds, used as both the connect timeout and the socket
     * read timeout.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 1024 * 5;
    private static String charset = "UTF-8";

    /**
     * Built on the first call to getHttpClient and then reused by all requests; only that
     * synchronized method assigns it.
     */
    private static HttpClient httpClient = null;

    /**
     * Set true on each getHttpClient call and set false only in getResponseStr, so after the
     * byte-returning or HttpResponse-returning methods it stays true.
     */
    public static boolean isConnect = false;

    /**
     * 默认的请求头信息
     */
    private static class WebHeaderConstant {
        public static final String WEB_ACCEPT_LANGUAGE = "zh-CN,zh;q=0.8";
        public static final String WEB_ACCEPT_CHARSET = "utf-8;q=0.7,*;q=0.3";
        /**
         * Forced onto the request by the map-based form postData, replacing any Content-Type the
         * caller's headers set.
         */
        public static final String WEB_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";
        /**
         * Installed as the client-wide User-Agent in setHttpParams.
         */
        public static final String WEB_USER_AGENT = "Lanlavel client";
    }

    public static byte[] postData(String url, byte[] buffer) throws IOException {
        return postData(url, getCommonHeader(), buffer);
    }

    /**
     * synchronized keeps two threads from each building a client on first use. The
     * ThreadSafeClientConnManager then lets the one instance serve concurrent requests.
     */
    public synchronized static HttpClient getHttpClient() {
        isConnect = true;
        if (null == httpClient) {
            HttpParams params = setHttpParams();
            // Only http on port 80 and https on port 443 are registered, so URLs with any other
            // scheme cannot be routed by this client.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http",
                    PlainSocketFactory.getSocketFactory(), 80));
            SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
            schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            ClientConnectionManager manager = new ThreadSafeClientConnManager(
                    params, schemeRegistry);
            httpClient = new DefaultHttpClient(manager, params);
        }
        return httpClient;

    }

    private static HttpParams setHttpParams() {
        HttpParams params = new BasicHttpParams();
        // Waits at most 1000 ms for a free pooled connection, separate from the 20 s connect and
        // read timeouts below.
        ConnManagerParams.setTimeout(params, 1000);
        // Bodies are sent at once instead of waiting for a 100-continue reply;
        // setUseExpectContinue below sets the same flag.
        params.setBooleanParameter("http.protocol.expect-continue", false);
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));
        ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
        HttpProtocolParams.setUserAgent(params, WebHeaderConstant.WEB_USER_AGENT);
        HttpConnectionParams.setSocketBufferSize(params, DEFAULT_SOCKET_BUFFER_SIZE);
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        return params;
    }

    /**
     * Returns the whole response body as bytes, or null when the response has no entity. The
     * headers map and every value in it must be non-null, since each value goes through toString.
     */
    public static byte[] postData(String url, Map<String, Object> headers, byte[] buffer) throws IOException {
        HttpClient httpClient = getHttpClient();
        byte[] resultstream;
        HttpPost httppost = new HttpPost(checkUrl(url));

        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            httppost.setHeader(key, headers.get(key).toString());
        }
        ByteArrayEntity entity = new ByteArrayEntity(buffer);
        entity.setContentType("application/octet-stream");
        httppost.setEntity(entity);

        HttpResponse response = httpClient.execute(httppost);
        HttpEntity rpEntity = response.getEntity();
        if (rpEntity != null) {
            resultstream = EntityUtils.toByteArray(rpEntity);
        } else {
            resultstream = null;
        }
        return resultstream;
    }

    /**
     * A null or empty buffers list leaves the URL-encoded form as the body. The response comes
     * back as bytes, or null with no entity.
     */
    public static byte[] postData(String url, Map<String, Object> headers,
                                  Map<String, Object> params, List<byte[]> buffers) throws IOException {
        HttpClient httpClient = getHttpClient();
        byte[] resultstream;
        HttpPost httppost = new HttpPost(checkUrl(url));

        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            httppost.setHeader(key, headers.get(key).toString());
        }

        // Form fields from params, followed by the common aplat/aversion pairs, URL-encoded as
        // UTF-8; with buffers, the fields and every buffer go as the parts of one multipart body.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Set<String> paramKeys = params.keySet();
        for (String key : paramKeys) {
            nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
        }
        nvps.addAll(getComNameValuePairs());
        // Set first as the default body; the multipart branch below replaces it, so only one of
        // the two is sent.
        httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

        if (null != buffers && buffers.size() > 0) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            for (NameValuePair nvp : nvps) {
                builder.addTextBody(nvp.getName(), nvp.getValue(), ContentType.create("text/plain", HTTP.UTF_8));
            }
            for (byte[] buffer : buffers) {
                // Every buffer uses the same part name, file, so the server sees them as repeated
                // values of one field, in list order.
                builder.addBinaryBody("file", buffer);
            }
            httppost.setEntity(builder.build());
        }

        HttpResponse response = httpClient.execute(httppost);
        HttpEntity rpEntity = response.getEntity();
        if (rpEntity != null) {
            resultstream = EntityUtils.toByteArray(rpEntity);
        } else {
            resultstream = null;
        }
        return resultstream;
    }

    /**
     * Sends the string as the body, encoded as UTF-8; a Content-Type in the headers passed in
     * replaces text/plain. The response is decoded as UTF-8.
     */
    public static String postData(String url, Map<String, Object> headers, String params) throws IOException {
        HttpClient httpClient = getHttpClient();
        HttpPost httppost = new HttpPost(checkUrl(url));

        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            httppost.setHeader(key, headers.get(key).toString());
        }

        StringEntity reqEntity = new StringEntity(params, HTTP.UTF_8);
        httppost.setEntity(reqEntity);
        return getResponseStr(httppost, httpClient);
    }

    /**
     * Returns the body as decoded by getResponseStr. A key in params that is also aplat or
     * aversion is sent twice, once with each value.
     */
    public static String postData(String url, Map<String, Object> headers, Map<String, Object> params) throws IOException {
        HttpClient httpClient = getHttpClient();
        HttpPost httppost = new HttpPost(checkUrl(url));
        Set<String> keySet = headers.keySet();

        for (String key : keySet) {
            httppost.setHeader(key, headers.get(key).toString());
        }
        // Set on this request alone: the caller's map may be the shared comheaders.
        httppost.setHeader("Content-Type", WebHeaderConstant.WEB_CONTENT_TYPE);

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Set<String> skeySet = params.keySet();
        for (String key : skeySet) {
            nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
        }
        nvps.addAll(getComNameValuePairs());
        httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        return getResponseStr(httppost, httpClient);
    }

    static List<NameValuePair> commonNameValuePairs = new ArrayList<NameValuePair>();

    /**
     * Fills the shared list on the first call, or again whenever it is found empty. It returns the
     * list itself, not a copy, which is why callers only copy from it with addAll. Example: with a
     * version of 12, the list holds aplat=1 and aversion=12.
     */
    public synchronized static List<NameValuePair> getComNameValuePairs() {
        if (null == commonNameValuePairs || commonNameValuePairs.size() == 0) {
            commonNameValuePairs.add(new BasicNameValuePair("aplat", "1"));
            commonNameValuePairs.add(new BasicNameValuePair("aversion", DeskApp.getInstance().getVersion() + ""));
        }
        return commonNameValuePairs;
    }

    /**
     * Works like the map-based form postData but adds neither the common pairs nor the forced
     * Content-Type, since the form entity supplies its own. It returns the HttpResponse unread,
     * and the caller must consume its entity to free the pooled connection.
     */
    public static HttpResponse postDataReHttpResponse(String url, Map<String, Object> headers, Map<String, Object> params) throws IOException {
        HttpClient httpClient = getHttpClient();
        HttpPost httppost = new HttpPost(checkUrl(url));
        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            httppost.setHeader(key, headers.get(key).toString());

        }
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        Set<String> skeySet = params.keySet();
        for (String key : skeySet) {
            nvps.add(new BasicNameValuePair(key, params.get(key).toString()));
        }
        httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
        return getResponse(httppost, httpClient);
    }

    public static String postData(String url, Map<String, Object> params) throws IOException {
        return postData(url, getCommonHeader(), params);
    }

    public static String postData(String url, String params) throws IOException {
        return postData(url, getCommonHeader(), params);
    }

    public static String getData(String url) throws IOException {
        return getData(url, getCommonHeader());
    }


    /**
     * Sends no headers of its own, not even comheaders. It returns the body as bytes without gzip
     * handling, or null with no entity.
     */
    public static byte[] getDataBytes(String url) throws IOException {
        HttpClient httpClient = getHttpClient();
        byte[] resultstream;
        HttpGet httpget = new HttpGet(checkUrl(url));
        HttpResponse response = httpClient.execute(httpget);
        HttpEntity rpEntity = response.getEntity();
        if (rpEntity != null) {
            resultstream = EntityUtils.toByteArray(rpEntity);
        } else {
            resultstream = null;
        }
        return resultstream;
    }

    public static String getData(String url, Map<String, Object> headers) throws IOException {
        HttpClient httpClient = getHttpClient();
        HttpGet httpget = new HttpGet(checkUrl(url));
        Set<String> keySet = headers.keySet();
        for (String key : keySet) {
            httpget.setHeader(key, headers.get(key).toString());
        }
        return getResponseStr(httpget, httpClient);
    }

    /**
     * Builds the query from params and then the common pairs, form-encoded as UTF-8, and appends
     * it after a '?', so url should carry no query of its own. Example: params {q: "a b"} gives
     * url?q=a+b&aplat=1&aversion=<version>.
     */
    public static String getData(String url, Map<String, Object> headers,
                                 Map<String, Object> params) throws IOException {
        HttpClient httpClient = getHttpClient();
        List<NameValuePair> naValuePairs = new ArrayList<NameValuePair>();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            naValuePairs.add(new BasicNameValuePair(key, params.get(key).toString()));
        }
        naValuePairs.addAll(getComNameValuePairs());
        HttpGet httpget = new HttpGet(checkUrl(url) + "?" + URLEncodedUtils.format(naValuePairs, HTTP.UTF_8));
        Set<String> headerKeys = headers.keySet();
        for (String key : headerKeys) {
            httpget.setHeader(key, headers.get(key).toString());
        }
        // Asks for a gzip response, which getResponseStr inflates. Like Content-Type above, this
        // is set on the request alone, not written into the caller's map.
        httpget.setHeader("Accept-Encoding", "gzip");
        return getResponseStr(httpget, httpClient);
    }

    /**
     * Forces HTTP/1.1 on this request and reads the whole entity. It inflates the body when
     * Content-Encoding contains gzip in any letter case, then decodes the bytes as UTF-8 whatever
     * charset the response declares. It returns null when there is no entity and lowers isConnect
     * on every path.
     */
    private static String getResponseStr(HttpUriRequest request, HttpClient httpclient) throws IOException {
        String resultstr;
        request.getParams().setParameter(
                CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        HttpResponse response = httpclient.execute(request);
        HttpEntity rpEntity = response.getEntity();
        byte[] resultstream;
        if (rpEntity != null) {
            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().toLowerCase().indexOf("gzip") > -1) {
                resultstream = EntityUtils.toByteArray(rpEntity);
                // A body that fails to inflate is kept as received and decoded as it is.
                try {
                    resultstream = unGZip(resultstream);
                } catch (Exception e) {
                }
                isConnect = false;
                resultstr = new String(resultstream, HTTP.UTF_8);
            } else {
                resultstream = EntityUtils.toByteArray(rpEntity);
                isConnect = false;
                resultstr = new String(resultstream, HTTP.UTF_8);

            }
        } else {
            resultstr = null;
            isConnect = false;

        }
        return resultstr;

    }


    /**
     * Inflates a complete gzip byte array in memory; input that is not gzip makes decompress
     * throw, and the exception reaches the caller.
     */
    public static byte[] unGZip(byte[] data) throws Exception {
        byte[] b = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        decompress(bis, bos);
        b = bos.toByteArray();
        bos.flush();
        bos.close();
        bis.close();
        return b;
    }


    /**
     * Copies the inflated stream to os in 1024-byte chunks until read returns -1. Closing the gzip
     * stream also closes is, but os is left open for the caller.
     */
    public static void decompress(InputStream is, OutputStream os)
            throws Exception {
        GZIPInputStream gis = new GZIPInputStream(is);
        int count;
        byte data[] = new byte[1024];
        while ((count = gis.read(data, 0, 1024)) != -1) {
            os.write(data, 0, count);
        }
        gis.close();
    }

    private static HttpResponse getResponse(HttpUriRequest request, HttpClient httpclient) throws IOException {
        return httpclient.execute(request);
    }

    /**
     * Default header map for the overloads without a headers argument. Because it is public,
     * static and shared, entries put here go on every such request.
     */
    public static Map<String, Object> comheaders = new HashMap<String, Object>();

    /**
     * Recreates the map if it was set to null, and returns the shared instance rather than a copy.
     */
    public static Map<String, Object> getCommonHeader() {
        if (null == comheaders) {
            comheaders = new HashMap<String, Object>();
        }
        return comheaders;
    }

    /**
     * Returns url unchanged; every request URL passes through here.
     */
    public static String checkUrl(String url) {
        return url;
    }


}
