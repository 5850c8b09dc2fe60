/*
 * Sends HTTP POST and GET requests, each on a new background thread. The full response body is
 * joined line by line without line breaks and passed to the listener's onFinish; any exception is
 * passed to onError instead. POST keeps a session cookie in a static field: a Set-Cookie value is
 * cut at its first semicolon, stored, and sent back as the Cookie header on later POSTs. GET
 * requests neither send nor store that cookie. Listener callbacks run on the worker thread, so any
 * UI work inside them must be posted to the main thread.
 */
package cn.obranor.app.util;

import cn.obranor.app.inter.HttpCallbackListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {
    /**
     * Shared by every POST thread without synchronization, so the last response that sets a cookie
     * wins.
     */
    static private String session_id = null;
    public static void sendHttpPostRequest(final String address, final String sendData, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    if (session_id != null) {
                        connection.setRequestProperty("Cookie", session_id);
                    }
                    // POST allows 30 s for both the connect and read timeouts, while GET allows 8
                    // s.
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", ""
                            + sendData.length());
                    connection.setUseCaches(false);    //不使用缓存
                    connection.setConnectTimeout(30000);    //设置连接超时
                    OutputStream outputStream = connection.getOutputStream();
                    //输出数据
                    outputStream.write(sendData.toString().getBytes());
                    outputStream.flush();

                    // HttpURLConnection throws IOException here for 4xx and 5xx statuses, so error
                    // responses reach onError rather than onFinish.
                    InputStream inputStream = connection.getInputStream();
                    String cookieVal = connection.getHeaderField("Set-Cookie");
                    if (cookieVal != null) {
                        // For example, "SID=abc; Path=/" is stored as "SID=abc"; a value with no
                        // semicolon is stored whole.
                        int cookieEnd = cookieVal.indexOf(";");
                        session_id = cookieEnd >= 0 ? cookieVal.substring(0, cookieEnd) : cookieVal;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream, "utf-8"));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a multi-line body arrives as one
                    // unbroken string.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // A null listener makes the call fire-and-forget.
                    if (listener != null) {
                        listener.onFinish(response.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure lands here, from URL parsing through connecting and reading.
                    if (listener != null) {
                        listener.onError(e);
                    }
                } finally {
                    if (connection != null) {
                        // Runs on both success and failure, so the connection is released either
                        // way.
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }


    public static void sendHttpGetRequest(final String address, final HttpCallbackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Sets a JVM-wide system property, which turns off keep-alive for every later
                    // HttpURLConnection in the process, not only this request.
                    System.setProperty("http.keepAlive", "false");
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    // GET allows cached responses, while POST disables caching.
                    connection.setUseCaches(true);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "utf-8"));
                    StringBuffer response = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    if (listener != null) {
                        listener.onFinish(response.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onError(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

}
