package com.ai.ipu.common.html.jsoup;

import com.ai.ipu.basic.util.IpuUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 
 * 说明：远程网页操作
 *
 **/
public class RemoteHtml
{
	public static final String AUTHENTICITY_TOKEN_KEY = "authenticity_token";

	public static final String SESSION_KEY = "_gitlab_session";
	// 验证token值
	private String authenticityTokenValue;
	// 超时时间
	private int timeout = 60000;
	// cookie信息
	private Map<String, String> cookies;
	// 登录URL
	public final String URL_LOGIN = "users/auth/ldapmain/callback";
	// 新建工程URL
	public final String URL_NEW_PROJECT = "projects";

	public RemoteHtml()
	{
		
	}
	
	/**
	 * 
	 * 登录，成功时保存返回的cookie信息
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	public Document login(String url, Map<String, String> param) throws IOException
	{
		// Parameters go in the query string because the request is sent with get(); a null param
		// map is passed straight to data().
		Connection conn = Jsoup.connect(url).data(param).followRedirects(true).timeout(timeout);
		Document doc = conn.get();
		Connection.Response response = conn.response();
		// Cookies are replaced only on a 200 response; on any other status the previous cookies
		// stay in place and only an error is logged.
		if (response.statusCode() == 200)
		{
			Map<String, String> cookies = new HashMap<>();
			// Copying into a new map keeps the stored cookies independent of the response object.
			for (Map.Entry<String, String> cookie : response.cookies().entrySet())
			{
				cookies.put(cookie.getKey(), cookie.getValue());
			}
			// The new map replaces rather than merges, so cookies from an earlier login are
			// dropped.
			this.cookies = cookies;
		}
		else
		{
			IpuUtility.error("Status Code：" + response.statusCode() + ";"
					+ "Status Message:" + response.statusMessage());
		}
		return doc;
	}

	

	/**
	 * @return the timeout
	 */
	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * @return the authenticityTokenValue
	 */
	public String getAuthenticityTokenValue()
	{
		return authenticityTokenValue;
	}

	/**
	 * @param authenticityTokenValue
	 *            the authenticityTokenValue to set
	 */
	public void setAuthenticityTokenValue(String authenticityTokenValue)
	{
		this.authenticityTokenValue = authenticityTokenValue;
	}

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	/**
	 * @return the cookies
	 */
	public Map<String, String> getCookies()
	{
		return cookies;
	}

	/**
	 * @param cookies
	 *            the cookies to set
	 */
	public void setCookies(Map<String, String> cookies)
	{
		this.cookies = cookies;
	}

	/**
	 * 
	 * 携带当前cookie以GET方式访问页面
	 * 
	 * @param url
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public Document visit(String url, Map<String, String> param) throws Exception
	{
		// Passing null as the method makes JsoupUtil default to GET with redirects followed.
		return JsoupUtil.visit(url, timeout, param, cookies, null);
	}

	/**
	 * 
	 * 携带当前cookie以指定方式访问页面
	 * 
	 * @param url
	 * @param param
	 * @param method
	 * @return
	 * @throws Exception
	 */
	public Document visit(String url, Map<String, String> param,
			org.jsoup.Connection.Method method) throws Exception
	{
		return JsoupUtil.visit(url, timeout, param, cookies, method);
	}

	/**
	 * 
	 * 携带当前cookie以GET方式访问页面，不带参数
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public Document visit(String url) throws Exception
	{
		// With no parameters only the cookies and timeout from this instance are applied.
		return JsoupUtil.visit(url, timeout, null, cookies, null);
	}
}
