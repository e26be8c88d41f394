/*
 * Gives the game its network and sound helpers. Connectivity checks read the system connectivity
 * service, and blocking HTTP calls return text or bytes, optionally routed through a fixed HTTP
 * proxy on port 80. downloadBytes is the core: the fetchBytes and fetchText overloads and the
 * background DownloadTask all funnel into it, and every failure there comes back as null rather
 * than an exception. The sound helpers create, pause, resume and release MediaPlayer instances for
 * asset files. Several methods read GameApp.activity, so it must be set before they are called.
 */
package com.zalnetro.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetUtils {
	public static final String DEFAULT_LANG = "zh-cn";
	
	/**
	 * Lower-cases the default locale's country code, so CN becomes cn.
	 */
	public static String getCountryCode() {
		return Locale.getDefault().getCountry().toLowerCase();
	}
	
	//网络是否可用
    public static Boolean isNetworkAvailable(Context PContext)   
    {   
        // Looks the service up through the application context. Having no service or no active
        // network both count as unavailable.
        Context context = PContext.getApplicationContext();   
 
        ConnectivityManager connectivity = (ConnectivityManager) context   
                .getSystemService(Context.CONNECTIVITY_SERVICE);   
 
        if (connectivity == null) {   
            return false;   
        } else  
        {   
            NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();   
            if (mNetworkInfo != null) {   
                return mNetworkInfo.isAvailable();   
            }   
        }   
 
        return false;   
    }    

    /**
     * Needs GameApp.activity to be non-null. Returns true only when the active network is
     * available, its type name is mobile, and its extra info equals the literal below.
     */
    public static boolean isCmwap() {  
        final ConnectivityManager connectivityManager = (ConnectivityManager)
        		GameApp.activity.getSystemService(Context.CONNECTIVITY_SERVICE);  

        final NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();  
        boolean r = false;
        if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {  
            final String mTypeName = mNetworkInfo.getTypeName();  
            if (mTypeName.equals("mobile")) {  
                final String mExtraName = mNetworkInfo.getExtraInfo();  
                r = "cmwap".equals(mExtraName);
            }
        }  
        return r;
    } 

    /**
     * Blocks on network I/O for up to 10 s to connect and 5 s per read, so it must run off the
     * main thread.
     */
    public static String httpGetViaProxy(String ur) {
    	String tag = null;
        Log.d(tag, "ur =" + ur);
        String urlString = ur;
        Log.d(tag, "urlString =" + urlString);
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(urlString);// 建立URL对象
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));// 代理建立
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(proxy);// 进行连接
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");

            InputStream is = conn.getInputStream();
            // The reply is decoded as GBK whatever the server declares.
            InputStreamReader isr = new InputStreamReader(is, "GBK");
            BufferedReader br = new BufferedReader(isr);

            String temp = null;
            // readLine strips line breaks, so the lines are joined with nothing between them.
            while ((temp = br.readLine()) != null) {
                Log.d(tag, "temp =" + temp);
                sb.append(temp);
            }
            
            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {//连接失败，网络差
            e.printStackTrace();
        }
        Log.d(tag, "sb.toString() =" + sb.toString());
        // On any failure, the text read so far, possibly empty, is returned instead of an
        // exception.
        return sb.toString();
    	
    }
    
    
    public static String postEmsQuery() {
        String urlString = "http://10.0.0.172/ems.php";
        StringBuffer strBuf = new StringBuffer();
        try {
            URL url = new URL(urlString);// 建立URL对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();// 进行连接

            // The request goes to the URL's host, while this header names a different host.
            conn.setRequestProperty("X-Online-Host", "www.kd185.com");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            StringBuffer bufferRequest = new StringBuffer();
            // The form body is assembled as plain text and turned into bytes by getBytes with the
            // platform default charset.
            bufferRequest.append("wen").append("=").append("MS2201828")
            .append("&").append("btnSearch").append("=")
            .append("EMS快递查询");

            byte[] myByte = bufferRequest.toString().getBytes();
            OutputStream ops = conn.getOutputStream();
            ops.write(myByte);

            // Asking for the input stream completes the POST and waits for the reply, which is
            // decoded with the default charset.
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String temp = null;
            while ((temp = br.readLine()) != null) {
                strBuf.append(temp);
            }
            is.close();
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {//连接失败，网络差
            e.printStackTrace();
        }
        return strBuf.toString();
    }
    
    public static String fetchBaiduSuggestion() {
        StringBuffer strBuf = new StringBuffer();
		// DEFAULT_PROXY makes the client send the request for target to this proxy, rather than
		// connecting to target directly.
		HttpHost proxy = new HttpHost("10.0.0.172", 80, HttpHost.DEFAULT_SCHEME_NAME);

		HttpHost target = new HttpHost("suggestion.baidu.com", 80, HttpHost.DEFAULT_SCHEME_NAME);

		HttpGet req3 = new HttpGet("/su?wd=a");
		HttpClient httpclient = new DefaultHttpClient(); 
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);  

		try {
			HttpResponse resp3 = httpclient.execute(target, req3);
			// A 200 reply yields the body, and any other status yields a fixed error text. A
			// thrown exception leaves the result as an empty string.
			if (resp3.getStatusLine().getStatusCode() == 200) {
				strBuf.append(EntityUtils.toString(resp3.getEntity()));
			} else {
				strBuf.append("请求错误!");
			}
		} catch (ClientProtocolException e1) {
				e1.printStackTrace();
		} catch (IOException e1) {
				e1.printStackTrace();
		}

        return strBuf.toString();
    }


    /** 
     * 用代理提交EMS快递查询 
     */  
    public static String postEmsQueryViaProxy()  {
    	String origin = "www.kd185.com";
    	
        StringBuffer strBuf = new StringBuffer();
		try {
			HttpHost proxy = new HttpHost("10.0.0.172", 80, HttpHost.DEFAULT_SCHEME_NAME);
			HttpHost target = new HttpHost(origin, 80, HttpHost.DEFAULT_SCHEME_NAME);
			HttpPost httpost = new HttpPost("/ems.php");
	              
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
			nvps.add(new BasicNameValuePair("wen", "MS2201828"));  
			nvps.add(new BasicNameValuePair("btnSearch", "EMS快递查询"));                                    
	      
			httpost.setEntity(new UrlEncodedFormEntity(nvps));                                                        
			HttpClient httpclient = new DefaultHttpClient();  
			httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);                                                                                                    
			HttpResponse response = httpclient.execute(target, httpost);  
			// Same result rules as fetchBaiduSuggestion: the body on 200, a fixed error text
			// otherwise, and an empty string on exception.
			if (response.getStatusLine().getStatusCode() == 200) {
				strBuf.append(EntityUtils.toString(response.getEntity()));
			} else {
				strBuf.append("请求错误!");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return strBuf.toString();
    }
    
    
    /**
     * Returns a player that has already started, looping when isRepeat is true, or null when the
     * asset cannot be opened or prepared. A non-null player must eventually go to releasePlayer.
     */
    public static MediaPlayer playAssetSound(String soundFile, boolean isRepeat) {
    	MediaPlayer mp = new MediaPlayer();
    	try {
	    	AssetFileDescriptor afd = GameApp.activity.getAssets().openFd(soundFile);
	    	if (afd == null) {
	    		mp = null;
	    	} else {
		    	mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    	mp.setLooping(isRepeat);
		    	// prepare is synchronous, so this call blocks until the file is ready to play.
		    	mp.prepare();
		    	mp.start();
	    		Logger.log(null, "成功开始" + (isRepeat ? "循环播放":"播放") + soundFile);
	    	}
		} catch (Exception e) {
    		Logger.log(null, "声音文件播放失败:" + soundFile);
    		Logger.error(e);
    		// A player that failed is released and not returned; callers skip a null player.
    		mp.release();
    		mp = null;
		}
		return mp;
    }
       
    public static void releasePlayer(MediaPlayer player) {
    	// player must be non-null. After release it cannot be reused, so the caller should drop
    	// its reference.
    	player.stop();
    	player.release();
    }  
    
    public static void pausePlayer(MediaPlayer player) {
    	player.pause();
    }
    public static void resumePlayer(MediaPlayer player) {
    	// Calling start on a paused player continues from where pause stopped it.
    	player.start();
    }
    
    
    /**
     * Sends a POST with postContent as the body when that is non-null, and otherwise the default
     * GET. Returns the whole response body, or null on any failure, such as a bad URL, a timeout
     * or an early end of stream.
     */
    public static byte[] downloadBytes(String urlString, boolean useProxy, byte[] postContent) {
    	try {
            URL url = new URL(urlString);// 建立URL对象
            HttpURLConnection conn = null;
            if (useProxy == true) {
            	Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));// 代理建立
                conn = (HttpURLConnection) url.openConnection(proxy);// 进行连接 
            } else {
            	conn = (HttpURLConnection) url.openConnection();// 进行连接 
            }
            conn.setConnectTimeout(10000);
            // Allows 10 s to connect and 10 s per read; a slower server ends in null.
            conn.setReadTimeout(10000);
            
            if (postContent != null) {
            	conn.setRequestMethod("POST");
            	OutputStream os = conn.getOutputStream();
            	os.write(postContent);
            	os.close();
            }
            
            DataInputStream dis = new DataInputStream(conn.getInputStream());
            int len = conn.getContentLength();
            byte[] data;
            // A known length is read exactly. readFully blocks until len bytes arrive and throws,
            // giving null, if the stream ends first.
            if (len >= 0) {
            	data = new byte[len];
            	dis.readFully(data, 0, len);
            } else {
            	// A reply without a content length (chunked) is read to its end.
            	ByteArrayOutputStream all = new ByteArrayOutputStream();
            	byte[] chunk = new byte[4096];
            	int n;
            	while ((n = dis.read(chunk)) != -1) {
            		all.write(chunk, 0, n);
            	}
            	data = all.toByteArray();
            }
            
            dis.close();
            conn.disconnect();
            return data;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * The fetchBytes and fetchText overloads fill in defaults: no proxy and no body unless given.
     */
    public static byte[] fetchBytes(String urlString, boolean viaProxy) {
    	return downloadBytes(urlString, viaProxy, null);
    }
    
	public static byte[] fetchBytes(String urlString) {
		return downloadBytes(urlString, false, null);
	}
    
    public static String fetchText(String urlString, boolean viaProxy, byte[] postContent) {
    	byte[] data = downloadBytes(urlString, viaProxy, postContent);
    	// Bytes are decoded with the platform default charset, and a null download stays null.
    	return (data == null) ? null : new String(data);
    }
    
    public static String fetchText(String urlString, boolean viaProxy) {
    	return fetchText(urlString, viaProxy, null);
    }
    
    public static String fetchText(String urlString) {
    	return fetchText(urlString, false);
    }
    
    /**
     * Starts a new thread for each call and always returns true. The result arrives only through
     * callback, on that worker thread.
     */
    public static boolean downloadAsync(String urlString, boolean canUseProxy, byte[] postContent, DownloadCallback callback) {
    	new Thread(new DownloadTask(urlString, canUseProxy, postContent, callback)).start();
    	return true;
    }
    
    private static class DownloadTask implements Runnable {
    	public DownloadTask(String urlString, boolean canUseProxy, byte[] postContent, DownloadCallback callback) {
			this.url = urlString;
			this.useProxy = canUseProxy;
			this.body = postContent;
			this.callback = callback;
    	}
    	/**
    	 * These are inputs captured at construction for the later downloadBytes call on the worker
    	 * thread.
    	 */
    	String url;
    	boolean useProxy;
    	byte[] body;
    	DownloadCallback callback;

		@Override
		public void run() {
			byte[] data = downloadBytes(url, useProxy, body);
			if (callback != null) {
				// The status passed is always 200 whatever happened, so a failed download shows
				// only as null data.
				callback.onDownloaded(url, 200, data);
			}
		}
    }
    
    public static boolean isAnyNetworkConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) GameApp.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without Wi-Fi or without a mobile radio has no info for that type.
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean cnn1 = wifi != null && NetworkInfo.State.CONNECTED == wifi.getState();
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = (mobile == null) ? null : mobile.getState();
        // True when Wi-Fi is connected. Otherwise it is true only when mobile is connected;
        // missing mobile info gives a null state, which never equals CONNECTED.
        boolean cnn2 = (cnn1 ? cnn1 : NetworkInfo.State.CONNECTED == mobileState);
        return cnn2;
    }
    
    public static String getExternalStoragePath() {
    	// Returns null when external storage is not mounted, so callers must check before building
    	// paths from it.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().toString() : null;
    }
}
