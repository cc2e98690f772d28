/*
 * Builds URL query strings and form bodies from parameter maps, encoding values with URLEncoder in
 * UTF-8 unless another charset is given. buildUrl is used for GET URLs and buildQuery for form
 * POST bodies.
 */
package app.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

final class UrlUtils
{

	private static String urlEncode(String source, String charset)
	{
		try
		{
			// A null charset falls back to UTF-8; an unknown charset name becomes an
			// IllegalArgumentException.
			return URLEncoder.encode(source, charset == null ? "UTF-8" : charset);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public static String buildUrl(String path, Map<String, Object> params)
	{
		return buildUrlWithCharset(path, params, "UTF-8");
	}

	public static String buildUrlWithCharset(String path, Map<String, Object> params, String charset)
	{
		StringBuilder urlString = new StringBuilder();
		urlString.append(path);
		// A null or empty map returns the path unchanged.
		if (params != null && !params.isEmpty())
		{
			boolean isFirst = true;
			for (Map.Entry<String, Object> entry : params.entrySet())
			{
				if (isFirst)
				{
					isFirst = false;
					// The first parameter always begins with "?", whether or not the path already
					// contains a query.
					urlString.append("?");
				}
				else
				{
					urlString.append("&");
				}

				// Only values are encoded here, not keys; for example, {q: "a b"} on "/s" gives
				// "/s?q=a+b", and a null value gives "q=".
				String value = entry.getValue() != null ? urlEncode(entry.getValue().toString(), charset) : "";
				urlString.append(entry.getKey()).append("=").append(value);
			}
		}

		return urlString.toString();
	}

	/**
	 * 使用UTF-8字符集构造HttpPost请求主体
	 */
	static String buildQuery(Map<String, Object> argParams)
	{
		return buildQueryWithCharset(argParams, "UTF-8");
	}

	/**
	 * 将传入的参数表构造为HttpPost中可用的查询内容
	 * 
	 * @param argParams
	 *            参数表
	 * @param charset
	 *            编码
	 * @return 查询内容
	 */
	static String buildQueryWithCharset(Map<String, Object> argParams, String charset)
	{
		StringBuilder queryString = new StringBuilder();

		if (argParams != null)
		{
			for (Map.Entry<String, Object> entry : argParams.entrySet())
			{
				// Unlike buildUrlWithCharset, keys are encoded as well as values.
				String key = urlEncode(entry.getKey(), charset);
				String value = entry.getValue() != null ? urlEncode(entry.getValue().toString(), charset) : "";
				// An ampersand is added only once the builder already holds text, so parameters
				// are joined without a trailing separator; for example, {a: 1, b: null} gives
				// "a=1&b=" in map iteration order.
				if (queryString.length() > 0)
				{
					queryString.append("&");
				}
				queryString.append(key).append("=").append(value);
			}
		}
		return queryString.toString();
	}
}
