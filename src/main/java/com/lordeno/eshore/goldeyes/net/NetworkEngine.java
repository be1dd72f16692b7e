/*
 * Sends HTTP requests through one shared Apache HttpClient and turns the replies into strings,
 * mapped objects, JSON objects or bitmaps. getInstance hands out a single engine that is built on
 * first use, and its client uses a thread-safe connection manager so that pool threads can share
 * it. The two getStream POST methods send either a prebuilt entity or a UTF-8 form body, and treat
 * only status 200 as success. getEntityByStream and getJsonByStream build on those two methods.
 * The GET helpers getbitmap and getJSONObject catch every failure and return null, and
 * cleanupHttpClient shuts the client down and replaces the singleton.
 */
package com.lordeno.eshore.goldeyes.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.lordeno.eshore.goldeyes.util.DebugLog;
import com.lordeno.eshore.goldeyes.util.JsonMapperUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkEngine {
	
	/**
	 * TAG
	 */
	private static final String TAG = NetworkEngine.class.getSimpleName();
	
	/**
	 * Construction Structure
	 */
	private NetworkEngine(){

		// The client is built once per engine and reused by every request method, so connections
		// are pooled across calls.
		this.httpClient = getHttpClient();
	}
	
	/**
	 * 建立链接
	 */
	private HttpClient httpClient;
	
	/**
	 * Holds the current singleton, which cleanupHttpClient replaces, so code should go through
	 * getInstance rather than keep its own reference.
	 */
	public static NetworkEngine engine;

	
	/**
	 * Synchronized so that concurrent first calls from worker threads create only one engine and
	 * one connection pool.
	 */
	public static synchronized NetworkEngine getInstance(){
		if(engine == null)
			engine = new NetworkEngine();
		
		return engine;
	}
	
	/**
	 * 提交流参数并返回响应内容
	 * @param sendUrl 请求地址
	 * @param entity 提交流参数
	 * @return 响应内容
	 * @throws Exception 
	 */
	public String getStream(
			String sendUrl,StringEntity entity) throws Exception{
		Log.e("test", "path "+sendUrl);
		HttpPost httppost = new HttpPost(sendUrl);
		String result="";
		try {
			httppost.setEntity(entity);
			// Posts the caller's entity as it is, so its encoding comes from how the caller built
			// it, for example TaskEngineController.encode.
			HttpResponse response = httpClient.execute(httppost);
			// Only 200 counts as success; a 404, for instance, is logged and leaves result as "",
			// which the callers treat as no data.
			if(response.getStatusLine().getStatusCode() == 200)
			{
				result = EntityUtils.toString(response.getEntity(),"UTF-8");
				
			} else {
				
				DebugLog.e(TAG,"请求失败，返回码："+response.getStatusLine().getStatusCode());
				// The body is read off so that the connection goes back to the pool.
				EntityUtils.consume(response.getEntity());
			}			
		}catch(ConnectTimeoutException e){	
			// Each catch rethrows the same exception, so callers see the original type, such as a
			// ConnectTimeoutException after the 60-second connect limit.
			throw e;
		}catch (InterruptedIOException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		}catch (UnsupportedEncodingException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} 
		
		return result;
	}	
	
	public String getStream(String path,Map<String, String> params) throws Exception {
		HttpPost request = new HttpPost(path);		
		String result="";
		try {			
			List<NameValuePair> listParams = new ArrayList<NameValuePair>();; 
		    if(params != null){		    	
			   // Each map entry becomes one form field, in the map's iteration order, and a null
			   // map posts an empty form. For example, {"a":"1","b":"x y"} can become the body
			   // a=1&b=x+y.
			   for( String key : params.keySet()){	
			      listParams.add(new BasicNameValuePair(key, params.get(key))); 			    
			   }
		    }
		    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(listParams, "UTF-8"); 		    
		    request.setEntity(entity);		
						
			HttpResponse response = httpClient.execute(request);
			
			if(response.getStatusLine().getStatusCode() == 200)
			{
				result = EntityUtils.toString(response.getEntity(), "UTF-8");				
			} else {				
				DebugLog.e(TAG,"请求失败，返回码："+response.getStatusLine().getStatusCode());
				// The body is read off so that the connection goes back to the pool.
				EntityUtils.consume(response.getEntity());
			}			
		}catch(ConnectTimeoutException e){
			
			throw e;
		}catch (InterruptedIOException e) {
			
			throw e;
		} catch (ClientProtocolException e) {
			
			throw e;
		}catch (UnsupportedEncodingException e) {
			
			throw e;
		} catch (IOException e) {			
			throw e;
		} catch (Exception e) {			
			throw e;
		} 
		
		return result;
	}	
	
	public static enum ContentType{		
		JSON,
		XML
	}
	
	/**
	 * 获取数据实体对象
	 * 
	 * @param path
	 * @param params
	 * @param cls 返回实体类型
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> T getEntityByStream(
			String path,Map<String,String> params,Class<T> cls, ContentType ct) throws Exception{
		T t = null				;
		// getStream returns "" for any status other than 200, so parsing is skipped and null comes
		// back; transport errors propagate instead.
		String reponse = getStream(path,params);
		if(reponse != null && reponse.length() > 0){
			if(ct == ContentType.JSON){
				DebugLog.i(TAG,"Result:-->"+reponse);
				// Only this branch maps the text into an instance of cls.
				t = JsonMapperUtils.toObject(reponse, cls);
			}else if(ct == ContentType.XML){
				DebugLog.i(TAG,"Result:-->"+reponse);
			}
		}		

		return t;
	}
	
	/**
	 * 解析流
	 *
	 * @param <T>
	 * @param sendUrl
	 * @param entity
	 * @param cls
	 * @param ct
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public <T> T getEntityByStream(String sendUrl,StringEntity entity,
			Class<T> cls, ContentType ct) throws Exception{
		T t = null				;
		String reponse = getStream(sendUrl,entity);
		if(reponse != null && reponse.length() > 0){
			if(ct == ContentType.JSON){
				DebugLog.i(TAG,"Result:-->"+reponse);
				t = JsonMapperUtils.toObject(reponse, cls);
			}else if(ct == ContentType.XML){
				DebugLog.i(TAG,"Result:-->"+reponse);
			}
		}		

		return t;
	}
	
	/**
	 * 返回JSON
	 * @param sendUrl
	 * @param entity
	 * @param ct
	 * @return
	 * @throws Exception
	 */
	public String getJsonByStream(String sendUrl,StringEntity entity, ContentType ct) throws Exception{
		// Starts as "" so that a null ct or an empty response gives an empty string rather than
		// null.
		String t = "";
		String reponse = getStream(sendUrl,entity);
		if(reponse != null && reponse.length() > 0){
			if(ct == ContentType.JSON){
				t = reponse;
				DebugLog.i(TAG,"Result:-->"+reponse);
			}else if(ct == ContentType.XML){
				DebugLog.i(TAG,"Result:-->"+reponse);
				t = reponse;
			}
		}		
		return t;
	}
	
	public Bitmap getbitmap(String imagUrl) {
		HttpGet httpRequest = new HttpGet(imagUrl);
		Bitmap bmp = null;
		InputStream in = null;
		try {
			DebugLog.v("Result", "---getbitmap:" + imagUrl);
			// Any failure here, including a timeout, is caught below, so the method returns null
			// instead of throwing.
			HttpResponse response = httpClient.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				in = entity.getContent();
				// decodeStream returns null when the bytes are not a decodable image, so a 200
				// reply can still give null.
				bmp = BitmapFactory.decodeStream(in);
				in.close();
			} else {
				
				DebugLog.e(TAG,"请求失败，返回码："+response.getStatusLine().getStatusCode());
				// The body is read off so that the connection goes back to the pool.
				EntityUtils.consume(response.getEntity());
			}
			
		} catch (Exception e) {
			Log.d(TAG, "" + e.getMessage());
		} finally {
			try {
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				DebugLog.v(TAG, "getbitmap bmp fail---");
			}
		}
		return bmp;
	}
	
	public JSONObject getJSONObject(String url) {

		HttpGet httpRequest = new HttpGet(url);
		HttpResponse response;
		JSONObject jRoot = null;
		try {
			// A reply other than 200 leaves jRoot null, and a body that is not valid JSON makes
			// the constructor throw, which is caught and logged.
			response = httpClient.execute(httpRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				
				jRoot = new JSONObject(result);
				DebugLog.v("Result", "---getJSONObject:" + jRoot.toString());
				
			} else {				
				DebugLog.e(TAG,"请求失败，返回码："+response.getStatusLine().getStatusCode());
				// The body is read off so that the connection goes back to the pool.
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception e) {
			
			Log.d(TAG, "" + e.getMessage());
		}
		return jRoot;
	}
	
	/**
	 * 关闭连接
	 */
	public void cleanupHttpClient() {
		 // Closes every pooled connection of this engine, so anyone still holding this instance
		 // has a client that can no longer execute requests.
		 httpClient.getConnectionManager().shutdown();
		 // A fresh engine builds a new client and pool, so the next getInstance call works again.
		 engine = new NetworkEngine();
	}

	
	private HttpClient getHttpClient(){
		
		HttpParams params = new BasicHttpParams();
		
        //Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, 50000);
			
	    //Set the buffer size
	    HttpConnectionParams.setSocketBufferSize(params, 61440);
        
	    SchemeRegistry schReg = new SchemeRegistry();
	    // Only http on port 80 and https on port 443 are registered, so URLs with any other scheme
	    // cannot be executed by this client.
	    schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	    schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
	    // ThreadSafeClientConnManager lets the one client serve requests from several pool threads
	    // at once, each on its own pooled connection.
	    ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
	
	    return new DefaultHttpClient(conMgr, params);
	}
	/**
	 * Exposes the shared client so that other code can send requests through the same connection
	 * pool and timeouts.
	 */
	public HttpClient getReqClient()
	{
	    return httpClient;	
	}
}
