/*
 * Holds process-wide SDK state in static fields: the server base URL, which screen
 * ZalviTroActivity should show, and the pending payment. Around that state it offers helpers that
 * save and load the last account in SharedPreferences, validate phone numbers and codes with
 * toasts, build query URLs and issue blocking GET requests. getPayUrl and onReport read these
 * statics together with YYUserData's current user and role, so those must be filled before either
 * is called. httpGet blocks, so YYBaseFragment calls it on a worker thread, and onReport does the
 * same when isAsync is true.
 */
package com.zalvitro.sdk.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.zalvitro.sdk.ZalviTroManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Scanner;

public class YYUtil {
    // 服务器地址，如 http://host:port
    public static String s_serverUrl = "";
    public static int s_isfirstStart = 0;
    /**
     * ZalviTroActivity reads this in onCreate to pick its fragment, so it must be set before that
     * activity starts, as FloatPresentImpl does.
     */
    public static int s_activityType = 0;
    // 支付信息
    public static double s_payMoney = 0;
    public static String s_goodsName = "";
    public static String s_userOrderId = "";
    public static String s_userData = "";
    private static YYUtil s_instance = new YYUtil();

    public static YYUtil getInstance() {
        return s_instance;
    }

    public void init(Activity activity) {
        // Hands ResId the host package name; the test relies on later name lookups such as
        // ("layout","demo_activity") returning the host app's R ids.
        ResId.init(activity.getPackageName());
    }

    public void logs(String msg) {
        if (ZalviTroManager.isDebug()) {
            Log.d("ZalviTro", msg);
        }
    }

    //================帐号保存=========================
    public void saveUserData(Context context, String userName, String password) {
        // SetSrcPassword fills data.password, and only that field is written. The test checks that
        // the stored value does not contain the plain password.
        YYUserData data = new YYUserData();
        data.userName = userName;
        data.SetSrcPassword(password);
        data.time = String.valueOf(System.currentTimeMillis());
        context.getSharedPreferences("zalvitro_user", Context.MODE_PRIVATE).edit()
                .putString("userName", data.userName).putString("password", data.password)
                .putString("time", data.time).apply();
    }

    /**
     * Missing keys come back as empty strings. The password stays in its stored form, so callers
     * use GetSrcPassword to get it back, as XY_LoginView does.
     */
    public YYUserData loadUserData(Context context) {
        SharedPreferences sp = context.getSharedPreferences("zalvitro_user", Context.MODE_PRIVATE);
        YYUserData data = new YYUserData();
        data.userName = sp.getString("userName", "");
        data.password = sp.getString("password", "");
        data.time = sp.getString("time", "");
        return data;
    }

    //================格式检查=========================
    public static boolean checkPhoneNameAndPassword(Activity activity, String phone, String password) {
        String error = null;
        // matches covers the whole string, so exactly 11 digits starting with 1 are required:
        // 13800000001 passes, while the 10-digit 2380000000 fails.
        if (!phone.matches("1\\d{10}")) {
            error = "请输入正确的11位手机号";
        } else if (password.length() < 6 || password.length() > 16) {
            error = "密码长度为6-16位";
        }
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
        }
        return error == null;
    }

    public static boolean checkCode(Activity activity, String code) {
        // Exactly six digits; "12" fails and gets the toast.
        if (code.matches("\\d{6}")) {
            return true;
        }
        Toast.makeText(activity, "请输入6位数字验证码", Toast.LENGTH_SHORT).show();
        return false;
    }

    //================请求地址=========================
    private static String url(String path, String... keyValues) {
        // Every URL is base + path + an encoded appid, followed by keyValues taken as name/value
        // pairs; values are URL-encoded and names are not. keyValues must have even length, or
        // keyValues[i + 1] goes out of bounds. Example: url("/login", "user", "a b") gives base +
        // "/login?appid=10001&user=a+b".
        StringBuilder url = new StringBuilder(s_serverUrl).append(path).append("?appid=").append(encode(ZalviTroManager.getAppId()));
        for (int i = 0; i < keyValues.length; i += 2) {
            url.append('&').append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns a checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    public static String getLoginUrl(String user, String password) {
        return url("/login", "user", user, "password", password);
    }

    public static String getSendCodeUrl(Activity activity, String user, String phone, String type) {
        return url("/sendcode", "user", user, "phone", phone, "type", type);
    }

    public static String getBindingMobile(Activity activity, String user, String phone, String code) {
        return url("/bindphone", "user", user, "phone", phone, "code", code);
    }

    public static String getPayUrl() {
        // Locale.US keeps the decimal point a dot whatever the device locale. The fields come from
        // buy's earlier assignments.
        return url("/pay", "user", YYUserData.s_curUserName, "money", String.format(Locale.US, "%.2f", s_payMoney),
                "goods", s_goodsName, "orderid", s_userOrderId, "userdata", s_userData);
    }

    /**
     * GET请求，返回HTTP状态码（连接失败为-1），内容写入result
     */
    public static int httpGet(String url, StringBuilder result) {
        // Returns the HTTP status for error replies too, reading their body from the error stream;
        // -1 is returned only when an IOException is thrown.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // getErrorStream can return null when the reply has no body, which is why the null
            // check follows.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                // The \A delimiter makes next() return the whole stream as one token; an empty
                // body leaves result untouched.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                if (scanner.hasNext()) {
                    result.append(scanner.next());
                }
                scanner.close();
            }
            return code;
        } catch (IOException e) {
            getInstance().logs("http fail: " + url + " " + e);
            return -1;
        }
    }

    /**
     * 上报角色信息
     * @param isAsync 是否在后台线程发送
     */
    public void onReport(boolean isAsync) {
        // Built on the calling thread before any thread starts, so the report carries the role
        // values as they were at this call.
        final String url = url("/report", "user", YYUserData.s_curUserName, "serverid", YYUserData.s_serverId,
                "roleid", YYUserData.s_roleId, "rolename", YYUserData.s_roleName, "rolelevel", YYUserData.s_roleLevel);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                int code = httpGet(url, result);
                logs("report: " + code + " " + result);
            }
        };
        // When false, the request runs on the caller's thread and may block for up to both
        // 10-second timeouts; Android refuses network access on the main thread.
        if (isAsync) {
            new Thread(report).start();
        } else {
            report.run();
        }
    }
}
