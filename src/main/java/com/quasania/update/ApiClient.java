/*
 * Posts a map of values as JSON to a URL and parses the JSON reply. postData serializes the map,
 * signs the JSON with an MD5 hex digest of the JSON plus a fixed suffix, sends both as a form body
 * and returns the whole response as one JSONObject.
 */
package com.quasania.update;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

  private static String md5(String string) {
    char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    String s = null;
    try {
      byte strTemp[] = string.getBytes("utf-8");
      MessageDigest mdTemp = MessageDigest.getInstance("MD5");
      mdTemp.update(strTemp);
      byte[] md = mdTemp.digest();
      char str[] = new char[md.length * 2];
      int k = 0;
      for (byte byte0 : md) {
        // Each byte becomes two uppercase hex characters, high nibble first, so 0xA3 gives "A3";
        // the & 0xf drops the sign bits that widening a negative byte adds.
        str[k++] = hexDigits[byte0 >>> 4 & 0xf];
        str[k++] = hexDigits[byte0 & 0xf];
      }
      s = new String(str);
    } catch (Exception e) {
      // On any failure the method returns null.
      e.printStackTrace();
    }
    return s;
  }

  private static String toJsonString(Map m) {
    JSONObject jsonObject = new JSONObject();
    try {
      for (Object obj : m.keySet()) {
        // Keys are cast to String; a failing entry stops the loop, and the entries already added
        // are still returned.
        jsonObject.put((String) obj, m.get(obj));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return jsonObject.toString();
  }

  public static JSONObject postData(String url, Map dataMap) throws IOException, JSONException {

    String json = toJsonString(dataMap);

    String digest = md5(json + "_YOUR_SIGNING_SALT");

    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setRequestMethod("POST");
    connection.setUseCaches(false);
    connection.setInstanceFollowRedirects(true);
    connection.connect();
    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
    // Form-encoded body: data holds the URL-encoded JSON, and v holds the digest in lower case.
    String content = "data=" + URLEncoder.encode(json, "utf-8") + "&v=" + digest.toLowerCase();

    out.write(content.getBytes("utf-8"));
    out.flush();
    out.close();

    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
    String line;
    StringBuilder sb = new StringBuilder("");
    // readLine strips line breaks, so the lines are joined directly before parsing.
    while ((line = reader.readLine()) != null) {
      sb.append(line);
    }
    reader.close();
    connection.disconnect();
    return new JSONObject(sb.toString());
  }
}
