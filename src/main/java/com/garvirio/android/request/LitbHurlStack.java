/*
 * Volley HTTP stack that, when constructed, installs a JVM-wide CookieManager accepting all
 * cookies, so HttpURLConnection sends back server cookies on later requests.
 */
package com.garvirio.android.request;

import com.android.volley.toolbox.HurlStack;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import javax.net.ssl.SSLSocketFactory;

public class LitbHurlStack extends HurlStack {

    public LitbHurlStack() {
        this(null);
    }

    public LitbHurlStack(UrlRewriter urlRewriter) {
        this(urlRewriter, null);
    }

    public LitbHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
        CookieManager cookieManager = new CookieManager();// 管理 Cookie
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Each new instance replaces the default handler, dropping cookies held by the previous
        // one.
        CookieHandler.setDefault(cookieManager);// 设置全局 CookieHandler
    }

}
