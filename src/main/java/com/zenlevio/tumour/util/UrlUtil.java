/*
 * Turns stored relative or redirect paths into full URLs, appends image-resize queries for URLs on
 * the four image domains in APIService, and splits or parses URL query strings. processUrl decides
 * the base URL, and each thumbnail and quality helper calls it first, then imageSource decides
 * whether a query is added. TruncateUrlPage feeds URLRequest. All methods are static and keep no
 * state.
 */
package com.zenlevio.tumour.util;

import android.net.Uri;

import com.zenlevio.tumour.http.APIService;
import com.zenlevio.tumour.mydoctor.chattingandcontact.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UrlUtil {
	/**
	 * A marker that must sit strictly inside the URL; the text after it replaces the whole URL.
	 */
	private static String interceptStr = "t_redir=";

	/**
	 * Empty gives "", a scheme URL is kept, a marker URL gives the text after "t_redir=", and
	 * otherwise hostUrl is joined with one slash: ("H", "p/a.png") gives "H/p/a.png". An empty
	 * hostUrl returns url unchanged.
	 */
	public static String processUrl(String hostUrl, String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		if (isUrlSchema(url)) {
			return url;
		} else {
			int i = interceptIndex(url);
			if (i != -1) {
				return url.substring(i);
			} else {
				if (!StringUtils.isEmpty(hostUrl)) {
					if (!url.startsWith("/")) {
						url = "/" + url;
					}
					return hostUrl + url;
				} else {
					return url;
				}
			}

		}
	}

	public static String getUploadUrl(String url) {
		if (StringUtils.isEmpty(url)) {
			return "";
		}
		if (isUrlSchema(url)) {
			return url;
		} else {
			int i = interceptIndex(url);
			if (i != -1) {
				return url.substring(i);
			} else {
				return url;
			}
		}
	}

	public static boolean isSameHost(String url, String baseUrl) {
		if (StringUtils.isEmpty(baseUrl)) {
			return false;
		}
		// Hosts are compared case-insensitively, and a url with no host is never the same.
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(baseUrl).getHost());
	}

	/**
	 * Prefixes are matched case-sensitively, so "HTTP:" does not count as a scheme.
	 */
	public static boolean isUrlSchema(String url) {
		return url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:") || url.startsWith("ftp:") || url.startsWith("rtsp:") || url.startsWith("mms:");
	}

	/**
	 * 把类似http://static.example/231df284-ec94-4080-8601-8264cc4dbab5.
	 * jpg?t_redir=tnn_origin中http://static.example这部分拦截去掉
	 */
	public static int interceptIndex(String urlString) {
		// Uses the first occurrence of the marker: "img.jpg?t_redir=tnn_origin" gives the index of
		// "tnn_origin".
		if (isInterceptUrl(urlString)) {
			return urlString.indexOf(interceptStr) + interceptStr.length();
		} else {
			return -1;
		}
	}

	public static boolean isInterceptUrl(String urlString) {
		// A marker at the very start or end does not count.
		return !urlString.endsWith(interceptStr) && !urlString.startsWith(interceptStr) && urlString.contains(interceptStr);
	}

	public static String toUrlParaValue(Object o) throws UnsupportedEncodingException {
		// Null becomes "null" before encoding, and spaces encode as '+'.
		return URLEncoder.encode(String.valueOf(o), "UTF-8");
	}

	public static String getAvatarUrl(String hostUrl, String url) {
		String result = processUrl(hostUrl, url);
		if (imageSource(result)) {
			// The query is added with '?' even if result already has one; URLs off the image
			// domains come back unchanged.
			return result + "?imageView2/1/w/100/h/100";
		} else {
			return result;
		}
	}

	public static String getCaseThumbnailUrl(String hostUrl, String url) {
		String result = processUrl(hostUrl, url);
		if (imageSource(result)) {
			return result + "?imageView2/1/w/200/h/200";
		} else {
			return result;
		}
	}

	/**
	 * For w 300 and h 200 the suffix is "?imageView2/1/w/300/h/200".
	 */
	public static String getThumbnailUrl(String hostUrl, String url, int w, int h) {
		String result = processUrl(hostUrl, url);
		if (imageSource(result)) {
			return result + "?imageView2/1/w/" + w + "/h/" + h;
		} else {
			return result;
		}
	}

	public static String getQualityImage(String hostUrl, String url, int q) {
		String result = processUrl(hostUrl, url);
		if (imageSource(result)) {
			return result + "?imageView2/0/q/" + q;
		} else {
			return result;
		}
	}

	public static String getThumbnailUrlW(String hostUrl, String url, int w) {
		String result = processUrl(hostUrl, url);
		if (imageSource(result)) {
			return result + "?imageView2/1/w/" + w;
		} else {
			return result;
		}
	}

	public static String getThumbnailUrlH(String hostUrl, String url, int h) {
		String result = processUrl(hostUrl, url);
		if (imageSource(result)) {
			return result + "?imageView2/1/h/" + h;
		} else {
			return result;
		}
	}

	public static boolean imageSource(String url) {
		return url.startsWith(APIService.QINIUDOMAIN1) || url.startsWith(APIService.QINIUDOMAIN2) || url.startsWith(APIService.QINIUDOMAIN3) || url.startsWith(APIService.QINIUDOMAIN4);
	}

	/**
	 * Lower-cases the whole URL and returns the part before the first '?', or null when there is
	 * no '?' or nothing follows it: "Index.jsp?A=1" gives "index.jsp".
	 */
	public static String UrlPage(String strURL) {
		String strPage = null;
		String[] arrSplit = null;

		strURL = strURL.trim().toLowerCase();
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 0) {
			if (arrSplit.length > 1) {
				if (arrSplit[0] != null) {
					strPage = arrSplit[0];
				}
			}
		}
		return strPage;
	}

	/**
	 * 去掉url中的路径，留下请求参数部分
	 * 
	 * @param strURL url地址
	 * @return url请求参数部分
	 */
	public static String TruncateUrlPage(String strURL) {
		String strAllParam = null;
		String[] arrSplit = null;

		strURL = strURL.trim();
		arrSplit = strURL.split("[?]");
		// split drops trailing empty parts, so "a?" gives null; "p?a=1?b" gives "a=1" and keeps
		// the original case.
		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}

		return strAllParam;
	}

	/**
	 * 解析出url参数中的键值对如 "index.jsp?Action=del&id=123"，解析出Action:del,id:123存入map中
	 * 
	 * @param URL url地址
	 * @return url参数键值对
	 */
	public static Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		String strUrlParam = null;
		String[] arrSplit = null;
		strUrlParam = TruncateUrlPage(URL);
		if (strUrlParam == null) {
			return mapRequest;
		}
		// 每个键值为一组
		arrSplit = strUrlParam.split("[&]");
		// Values are not URL-decoded, and a repeated key keeps its last value. "a=b=c" gives a to
		// b, "=x" stores the key "", and empty pieces from "&&" are skipped.
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");
			// 解析出键值
			if (arrSplitEqual.length > 1) {
				// 正确解析
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

			} else {
				if (!"".equals(arrSplitEqual[0])) {
					// 只有参数没有值，值记为空串
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
		return mapRequest;
	}

	public final static String WEI_XIN_PAY = "weixinpay:";

	/**
	 * Returns null unless the URL starts with the prefix, decodes to valid JSON and has "result"
	 * equal to "000". Errors are printed, not thrown.
	 */
	public static JSONObject parseWeiXinPayArgs(final String url) {
		if (!url.startsWith(WEI_XIN_PAY)) {
			return null;
		}
		JSONObject jo = null;
		try {
			String decodeUrl;
			decodeUrl = URLDecoder.decode(url.substring(WEI_XIN_PAY.length()), "UTF-8");
			JSONObject root = new JSONObject(decodeUrl);
			jo = root.optJSONObject("body");
			String result = root.optString("result");
			if (!"000".equals(result)) {
				jo = null;
			}
		} catch (final Exception e1) {
			e1.printStackTrace();
		}
		return jo;

	}

}
