/*
 * Holds the signed-in session and role as static fields shared across the SDK, plus per-account
 * records whose password is stored in encrypted form through YYEncryptDecrypt.
 */
package com.zalvitro.sdk.Util;

public class YYUserData {
    public static String s_curUserName = "";
    public static String s_curPassword = "";
    public static String s_curUserId = "";

    public static boolean s_isLogin = false;
    public static boolean s_isRegister = false;
    public static boolean s_isBindPhone = false;
    public static boolean s_isShowLogo = false;
    //角色信息
    public static String s_serverId = "";
    public static String s_roleId = "";
    public static String s_roleName = "";
    public static String s_roleLevel = "";
    //浮动悬浮框显示
    public static boolean s_isShowFloat    = false;
    // Fields
    public int id       = 0;        //Id
    public String userName  = "";   //注册的用户名
    public String password  = "";   //注册的密码
    public boolean isLogin  = false;    //上次是否已经登录
    public String time		= "";

    /**
     * Returns the plain password by decrypting the stored field; SetSrcPassword is its
     * counterpart.
     */
    public String GetSrcPassword() {
        return YYEncryptDecrypt.decrypt(password);
    }

    public void SetSrcPassword(String srcPassword)
    {
        password = YYEncryptDecrypt.encrypt(srcPassword);
    }
}
