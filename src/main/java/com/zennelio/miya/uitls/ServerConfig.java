/*
 * Holds the back-end addresses. Each is chosen between a debug and a release set by isDebug, then
 * passed through at, which can redirect host and port from the miya.server system property. The
 * URL constants are static finals fixed at class load, so changing isDebug or mallPortIndex later
 * has no effect on them.
 */
package com.zennelio.miya.uitls;

import android.text.TextUtils;

/**
 * 服务器配置
 */
public final class ServerConfig {

    public static boolean isDebug = false;
    public static String defaultKey = "aaaa";

    private static int mallPortIndex = 2;

    /**
     * System property miya.server, "host" or "host:portbase", points every host below at the
     * back-end stand-in (stubs/); with a portbase, port p becomes portbase + p % 1000. Unset, the
     * hosts stay as written.
     */
    private static final String SERVER = System.getProperty("miya.server");

    /**
     * Rewrites one URL. Without a scheme the whole value becomes the server host; otherwise the
     * host and port are swapped, with the port defaulting to 80. For example, port 8880 with
     * miya.server h:20000 gives h:20880, and with just h it stays 8880. The URL must contain a '/'
     * after the host.
     */
    private static String at(String url) {
        if (SERVER == null || url.length() == 0)
            return url;
        String[] server = SERVER.split(":");
        int scheme = url.indexOf("://");
        if (scheme < 0)
            return server[0];
        int path = url.indexOf('/', scheme + 3);
        int colon = url.lastIndexOf(':', path);
        int port = colon > scheme ? Integer.parseInt(url.substring(colon + 1, path)) : 80;
        if (server.length > 1)
            port = Integer.parseInt(server[1]) + port % 1000;
        return url.substring(0, scheme + 3) + server[0] + ":" + port + url.substring(path);
    }

    /**
     * SERVER is declared above these constants, so it is already set when they are initialised.
     */
    public static final String HOST = at(isDebug ? "192.168.1.240" : "web.service.example");

    public static final String BASE_URL = at(isDebug ? "http://192.168.1.240/" : "http://web.service.example/");

    public static String extra = null;

    /**服务端：测试专用接口/正式接口 地址*/
    public static final String RED_URL = at(isDebug ? "http://192.168.1.243:8886/" : "http://red.service.example:8886/");

    /**客户端 申请接口*/
    public static final String APPLY_URL = at(isDebug ? "https://192.168.1.243:8880/front/apply" : "https://secu.service.example:8880/front/apply");

    /**客户端 调用接口*/
    public static final String INVOKE_URL = at(isDebug ? "http://192.168.1.243:8881/front/securityInvokeBinary" :"http://intf.service.example:8881/front/securityInvokeBinary");

    /**
     * 商城 接口地址
     */
    public static final String MALL_URL;
    static{

        String url = "";
        // Index 2 selects the port 8889 entry. Any other index leaves url empty, which at returns
        // unchanged.
        switch(mallPortIndex) {
            case 0:
                url = isDebug ? "http://192.168.1.243:8887/" : "http://mall.service.example:8887/";
                break;
            case 1:
                url = isDebug ? "http://192.168.1.243:8888/" : "http://mall.service.example:8888/";
                break;
            case 2:
                url = isDebug ? "http://192.168.1.243:8889/" : "http://mall.service.example:8889/";
                break;
        }
        TextUtils.isEmpty(url);
        MALL_URL = at(url);
    }
}
