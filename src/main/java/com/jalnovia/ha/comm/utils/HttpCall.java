/*
 * Posts a signed, UTF-8 form to a URL and turns the JSON reply into a Map. fulfillParamsters
 * builds the form into the params field, and execute then sends it, so calls on one instance must
 * not overlap. Every result carries "state": "0" with the reply's top-level JSON keys copied in,
 * or "1" with a "message".
 */
package com.jalnovia.ha.comm.utils;

import android.util.Log;

import com.jalnovia.ha.comm.HttpBLEConf;
import com.jalnovia.ha.comm.HttpMessageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpCall {


    private String proxyHost;
    private int proxyPort;
    private LinkedList params;
    private HttpClient httpClient;


    /**
     * A new DefaultHttpClient is made for each call. Any failure, whether network, JSON or cast,
     * ends in the catch block, so callers always get a map back and never an exception.
     */
    public Map execute(String url, Map paramvalues) {
        fulfillParamsters(paramvalues);

        StringBuffer sb = new StringBuffer();
        Map errresult = null;

        try {
            HttpPost postMethod = new HttpPost(url);
            postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));

            // 创建HttpClient对象
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(postMethod);
            final String resultinfo = EntityUtils.toString(response.getEntity(), "utf-8");
            //输出返回状态
            Log.i("HttpCall", "resCode = "
                    + response.getStatusLine().getStatusCode());
            Log.i("HttpCall", "result = " + resultinfo);
            // On HTTP 200 the JSON keys are copied after "state" is set, so a "state" key in the
            // reply replaces the "0".
            if (response.getStatusLine().getStatusCode() == 200) {
                Map result = new HashMap();
                result.put("state", "0");

                JSONObject json = new JSONObject(resultinfo);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    result.put(key, json.get(key));
                }
                return result;
            } else {
                errresult = new HashMap();
                errresult.put("state", "1");
                // The error body must be JSON with returninfo.detail; any other shape throws and
                // is reported through the catch block with the exception's message.
                JSONObject jsonObject = new JSONObject(resultinfo);
                JSONObject object = (JSONObject) jsonObject.get("returninfo");
                String message = object.get("detail").toString();
                errresult.put("message", "请求错误:" + message);
                return errresult;
            }


        } catch (Exception e) {
            e.printStackTrace();
            errresult = new HashMap();
            errresult.put("state", "1");
            errresult.put("message", "请求错误:" + e.getMessage());
        }
        return errresult;
    }


    private void fulfillParamsters(Map<String, Object> paramvalue) {
        SimpleDateFormat sm = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sm.format(new Date());
        // Math.random()*10000 gives 0 to 9999 with no zero padding, so a random value of 42
        // appends "42" and apptx is 15 to 18 characters long.
        String apptx = time + (int) (Math.random() * 10000);

        // Appending "" turns a missing map entry into the text "null", and that text is what gets
        // signed and sent.
        String[] arrayParamvalue = {apptx, time, paramvalue.get("msg") + "", paramvalue.get("method") + "", paramvalue.get("userPic") + ""};

        final String signedMessage = HttpMessageUtils.createReqMessage(
                arrayParamvalue, "MD5", HttpBLEConf.securityKey);
        params = new LinkedList();

        Log.d("", "Request body is: " + paramvalue);

        // 表单参数：各值按签名时原样放入（值里可能有 "&"），签名两项取自签名后请求串的末尾
        for (int i = 0; i < HttpBLEConf.reqVo.length; i++) {
            params.add(new BasicNameValuePair(HttpBLEConf.reqVo[i], arrayParamvalue[i]));
        }
        String[] ss = signedMessage.split("&");
        for (int i = ss.length - 2; i < ss.length; i++) {
            // The limit of 2 splits only at the first "=", so a value that contains "=" is kept
            // whole.
            String[] keyValue = ss[i].split("=", 2);
            params.add(new BasicNameValuePair(keyValue[0], keyValue[1] == null ? "" : keyValue[1] + ""));
        }

    }
}
