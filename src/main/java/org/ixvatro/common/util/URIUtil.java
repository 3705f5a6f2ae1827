package org.ixvatro.common.util;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class URIUtil {

  /**
   * returns Map containing all given query parameters
   * 
   * @param url
   * @return
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public static Map<String, String> getAllQueryParameters(String url) {
    // Keys with empty names are dropped. Uri.getQueryParameter returns the first decoded value of
    // a repeated key.
    Map<String, String> params = new HashMap<String, String>();

    Uri u = Uri.parse(url);
    for (String key : u.getQueryParameterNames()) {
      if (key != null && key.length() > 0)
        params.put(key, u.getQueryParameter(key));
    }

    return params;
  }

  /**
   * returns given url without any query parameters
   * 
   * @param url
   * @return
   */
  public static String getBaseURL(String url) {
    // Only http and https urls are cut at the first '?'. Others, such as file:, come back whole.
    return (isHttpProtocol(url) || isHttpsProtocol(url)) ? url.split("\\?")[0] : url;
  }

  /**
   * returns given url adding new query parameter and/or overwriting existing ones
   * 
   * @param url
   * @param name
   * @param value
   * @param overwrite
   * @return
   */
  public static String addParameter(String url, String name, String value, Boolean overwrite) {
    String baseURL = url.split("\\?")[0];

    Map<String, String> allParams = getAllQueryParameters(url);

    // With overwrite false, an existing value of name is kept.
    if (overwrite || !allParams.containsKey(name)) {
      allParams.put(name, value);
    }

    // The query is rebuilt from a HashMap, so the original parameter order is lost. Names and values
    // go back encoded.
    String gatheredQueryParameters = "";
    for (Iterator<String> it = allParams.keySet().iterator(); it.hasNext();) {
      String key = it.next();
      if (key != null && key.length() > 0)
        gatheredQueryParameters = gatheredQueryParameters + encodeUrl(key) + "=" + encodeUrl(allParams.get(key)) + ((it.hasNext()) ? "&" : "");
    }

    return baseURL + "?" + gatheredQueryParameters;
  }
  
  public static String encodeUrl(String s){
    try {
      return URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * returns given url adding a list of new query parameters and/or overwriting existing ones
   * 
   * @param url
   * @param parameters
   * @param overwrite
   * @return
   */
  public static String addParameters(String url, Map<String, String> parameters, Boolean overwrite) {
    String newUrl = url;

    // Each key triggers a full parse and rebuild of the url, in the map's iteration order.
    for (String key : parameters.keySet()) {
      newUrl = URIUtil.addParameter(newUrl, key, parameters.get(key), overwrite);
    }

    return newUrl;
  }

  public static Boolean isHttpProtocol(String url) {
    return isXProtocol(url, "http:");
  }

  public static Boolean isHttpsProtocol(String url) {
    return isXProtocol(url, "https:");
  }

  public static Boolean isFileProtocol(String url) {
    return isXProtocol(url, "file:");
  }

  public static Boolean isXProtocol(String url, String protocol) {
    return (url == null) ? false : (url.trim().toLowerCase(Locale.getDefault()).indexOf(protocol) == 0);
  }

  public static String getFileName(String url) {
    String fileName = "";
    try {
      URI uri = new URI(url);
      String path = uri.getPath();
      fileName = path.substring(path.lastIndexOf('/') + 1, path.length());
    } catch (URISyntaxException e) {}
    return fileName;
  }

  public static String getFixedString(String str) {
    if (str == null)
      return null;
    URL url = null;
    try {
      url = new URL(str);
      return new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef()).toString();
    } catch (MalformedURLException e) {
      return null;
    } catch (URISyntaxException e) {
      return null;
    }
  }

  /**
   * Valid means URL accepts the protocol and the parts can be rebuilt as a URI.
   */
  public static Boolean isValidURL(String url) {
    return getFixedString(url) != null;
  }

}
