/*
 * Sends form-encoded or multipart POST requests with Apache HttpClient and parses a 200 response
 * body as a JSON object. Each call builds its own DefaultHttpClient with 20-second connect and
 * read timeouts, and shuts its connection manager down before returning. Every failure (an
 * exception, a non-200 status or an unparsable body) calls failListener.fail() and returns null,
 * so callers must check for null. The overloads without a url post to HOST + ACTION. execute
 * blocks until a response arrives or a timeout expires.
 */
package com.dalridor.base.request;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//接口请求封装类

public class ApiRequset {
    //线上地址
    public static final String HOST = "http://bbs.forum.example";

    /**
     * Path appended to HOST by the overloads that take no url.
     */
    private static final String ACTION = "/adm/index.php";

    /**
     * 请求失败接口
     */
    public static interface FailListener {
        /**
         * Invoked on every failure path with no detail; failListener is dereferenced without a
         * null check, so callers must always pass one.
         */
        public void fail();
    }

    static String TAG = "ApiRequset ==== ";

    public static JSONObject post(List<NameValuePair> formparams, FailListener failListener) {
        return post(HOST + ACTION, formparams, failListener);
    }

    public static JSONObject post(String url, List<NameValuePair> formparams, FailListener failListener) {
        // Logs every parameter name and value before sending.
        Log.i("", "host : " + url);
        for (NameValuePair n : formparams) {
            Log.i("", n.getName() + " : " + n.getValue() + "");
        }
        HttpPost httpPost = new HttpPost(url);
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//设置链接超时
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//设置响应超时
        HttpResponse response;
        try {
            Log.e("formparams", formparams.toString());
            // Encoding errors and transport errors are caught together below and handled the same
            // way.
            httpPost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));
            response = httpClient.execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
            httpClient.getConnectionManager().shutdown();
            failListener.fail();
            return null;
        }
        Log.i("", TAG + " response StatusCode :" + response.getStatusLine().getStatusCode());
        // Only status 200 counts as success; any other 2xx status also goes to fail().
        if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
            HttpEntity httpEntity = response.getEntity();
            try {
                // The body is read in full before shutdown, because shutting down closes the
                // connection.
                String strResult = EntityUtils.toString(httpEntity);
                httpClient.getConnectionManager().shutdown();
                Log.i("", TAG + " response Content :" + strResult);
                // A body that is not a JSON object throws here and falls into the catch, which
                // returns null.
                return new JSONObject(strResult);

            } catch (Exception e) {
                e.printStackTrace();
                httpClient.getConnectionManager().shutdown();
                failListener.fail();
                return null;
            }
        } else {
            httpClient.getConnectionManager().shutdown();
            failListener.fail();
            return null;
        }
    }


    //带上传文件的接口请求，post的键值对和 file的键值对分开装回传递，同时提供上传进度的接口
    public static JSONObject filePost(List<NameValuePair> parameters, List<NameValuePair> fileFormparams,
                                      FailListener failListener, CustomMultipartEntity.ProgressListener progressListener) {
        return filePost(HOST + ACTION, parameters, fileFormparams, failListener, progressListener);
    }

    /**
     * Each file is read from the path held in its pair's value, and parameters become UTF-8 string
     * parts; file parts are added before parameters.
     */
    public static JSONObject filePost(String url, List<NameValuePair> parameters,
                                      List<NameValuePair> fileFormparams, FailListener failListener, CustomMultipartEntity.ProgressListener progressListener) {
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);//设置链接超时
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);//设置响应超时
        HttpPost httpPost = new HttpPost(url);
        //建造一个自定义的httpEntity，用来监听进度
        MultipartEntity mpEntity = new CustomMultipartEntity(progressListener);

        try {
            if (fileFormparams != null) {
                // 文件
                for (NameValuePair n : fileFormparams) {
                    Log.i("", n.getName() + " : " + n.getValue() + "");
                    File file = new File(n.getValue());
                    FileBody fileBody = new FileBody(file);
                    mpEntity.addPart(n.getName(), fileBody);
                }
            }
            if (parameters != null) {
                // 参数
                for (NameValuePair n : parameters) {
                    Log.i("", n.getName() + " : " + n.getValue() + "");
                    mpEntity.addPart(n.getName(), new StringBody(n.getValue(), Charset.forName("UTF-8")));
                }
            }
            // The length is taken after all parts are added, so the listener receives the full
            // body size along with the request.
            if (progressListener != null) {
                progressListener.setTotalLength(mpEntity.getContentLength());
                progressListener.setHttpPost(httpPost);
            }

            httpPost.setEntity(mpEntity);
            HttpResponse response = httpClient.execute(httpPost);
            Log.i("", TAG + " response StatusCode :" + response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(response.getEntity(), "utf-8");

                Log.i("", TAG + " response Content :" + strResult);
                return new JSONObject(strResult);
            } else {
                failListener.fail();
                return null;
            }
        } catch (Exception e) {
            failListener.fail();
            e.printStackTrace();
            return null;
        } finally {
            // This finally runs on every return path, including success, after the body has
            // already been read into strResult.
            httpClient.getConnectionManager().shutdown();
            if (mpEntity != null) {
                try {
                    // Exceptions from consumeContent are only printed, so they never replace the
                    // value being returned.
                    mpEntity.consumeContent();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
