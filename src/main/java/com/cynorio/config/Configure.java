/*
 * Central network and file-path constants. CodeUrl and PassUrl choose between two URL constants by
 * ISONLINE. Because they are static final fields computed during class initialization, changing
 * ISONLINE at run time does not change them afterwards. faceFilePath is also built during class
 * initialization, so the application instance returned by CihiApp.getInstance() must already exist
 * whenever Configure is first touched.
 */
package com.cynorio.config;

import com.cynorio.util.CihiApp;

public class Configure {
    public static final String HTTP_SERVER_HOST = "https://b.api.example";		//OnLine
	
	/**
	 * HTTP method names kept as plain strings for comparison or passing to request code.
	 */
	public static final String HTTP_GET = "GET";
	public static final String HTTP_POST = "POST";
	public static final String HTTP_DELETE = "DELETE";

	/** true为线上环境,false为测试环境 */
	public static boolean ISONLINE = true;

    private static final String PassUrl_ONLINE = "https://id.api.example/password/phoneSetpwd.do?cmd=";
    private static final String PassUrl_DISLINE = "https://id.api.example/password/phoneSetpwd.do?cmd=";

    private static final String CodeUrl_ONLINE = "https://id.api.example/password/get_auth_code.do?cmd=";
    private static final String CodeUrl_DISLINE = "https://id.api.example/password/get_auth_code.do?cmd=";

	/**
	 * Evaluated once, from the value ISONLINE holds when the class loads.
	 */
	public static final String CodeUrl = ISONLINE ? CodeUrl_ONLINE : CodeUrl_DISLINE;

	public static final String PassUrl = ISONLINE ? PassUrl_ONLINE : PassUrl_DISLINE;

    public static final String POST_URL_REPORT = "http://report.api.example:8080/Mobilejb";

    /**
     * Folder path under the app cache directory, ending in a slash so file names can be appended
     * directly.
     */
    public static final String faceFilePath = CihiApp.getInstance().getCacheDir() + "/CihiExtraFace/";
}
