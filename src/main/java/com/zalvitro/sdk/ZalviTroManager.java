/*
 * Static entry point of the SDK: init stores the app credentials, may request phone-state
 * permission and rerun itself from onRequestPermissionsResult, and marks a first launch before
 * initialising YYUtil. Login and pay check s_isInit (pay also requires a signed-in user), copy
 * their arguments into YYUtil static fields with an activity type, and start ZalviTroActivity.
 * Results reach the game through loginCallback and logoutCallback. Logout, the floating window and
 * onResume act on the session in YYUserData, and WeChat sharing uses the wx_sharing fields with
 * the activity from the last init.
 */
package com.zalvitro.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.heepay.plugin.exception.CrashHandler;
import com.zalvitro.sdk.Util.YYUserData;
import com.zalvitro.sdk.Util.YYUtil;
import com.zalvitro.sdk.floating.FloatPresentImpl;
import com.zalvitro.sdk.ysdk.WxSharing;

import java.io.File;
import java.io.FileOutputStream;

public class ZalviTroManager
{	
	/**
	 * Values written to YYUtil.s_activityType before starting ZalviTroActivity, telling it which
	 * flow to show.
	 */
	public  static  int ACTIVITY_TYPE_LOGIN	= 0;
	public  static  int ACTIVITY_TYPE_PAY	= 1;
	public  static  int ACTIVITY_TYPE_FLOAT	= 2;
	public static String SDK_VERSION = "3.1.1";
	protected static boolean s_isInit  = false;
	protected static boolean s_isDebug = false;
	protected static boolean s_isSdkDebug = false;
	protected static ZalviTroManager s_instance = new ZalviTroManager();
	protected static String s_appId   = "";
	protected static String s_appKey  = "";
	protected static String s_appTag    = "";
	public static String wx_sharing_appid = "";
	public static String wx_sharing_img = "";
	public static String wx_sharing_title = "";
	public static String wx_sharing_title_img = "";
	public static String wx_sharing_web_url = "";
	protected static ZalviTroLoginCallback  s_loginCallback  = null;
	protected static ZalviTroLogoutCallback s_logoutCallback = null;
	
	public static ZalviTroManager getInstance()
	{
		return s_instance;
	}
	
	public static boolean isDebug()
	{
		return s_isDebug;
	}
	
	public static boolean isSdkDebug()
	{
		return s_isSdkDebug;
	}	
	
	public static String getAppId()
	{
		return s_appId;
	}
	
	public static String getAppKey()
	{
		return s_appKey;
	}
	/**
	 * Falls back to the app id when the tag is empty, e.g. tag "" and id "a1" yields "a1".
	 */
	public static String getAppTag(){
		return "".equals(s_appTag)?s_appId:s_appTag;
	}
	
	public static String getVersion()
	{
		return SDK_VERSION;
	}
	
    //========================================================================
    // 活动的管理
    public static Activity m_activity = null;

	//========================================================================
	// Public接口
	
	/**
	 * 初始化SDK，必须调用一次
	 * @param appId AppId 注册登记，由Sdk提供
	 * @param appKey APPKey 注册登记，由Sdk提供
	 * @param isDebug 是否打印log
	 */
	@SuppressLint("NewApi")
	public static void init(Activity activity, String appId, String appKey, String appTag, boolean isDebug)
	{
		// Stored on every call, even after init has finished, so later calls use the newest
		// activity.
		m_activity = activity;
		if (!s_isInit) {
			CrashHandler.getInstance().init(activity);//异常记录
			s_appId   = appId;
			s_appKey  = appKey;
			s_appTag  = appTag;
			s_isDebug = isDebug;
			s_isSdkDebug = isDebug;
        		// On API 23+ without phone-state permission, the app values are already stored,
        		// the request is made with code 0 and init returns early, leaving s_isInit false;
        		// onRequestPermissionsResult reruns init with those stored values once the
        		// permission is granted.
        		if(Build.VERSION.SDK_INT>=23){
        			int permission = activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        			Log.i("AudioRecorder", "check permission = " + permission);
        			if (permission != PackageManager.PERMISSION_GRANTED){
                        activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                        return;
                     }
        		}

			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A missing marker file means first launch: YYUtil.s_isfirstStart is set
						// to 1 and the file is written so later launches skip this branch; write
						// failures are ignored and YYUtil init still runs.
						File file = new File(m_activity.getFilesDir().getPath() + "/firstStart.txt");
						boolean isFirst = !file.exists();
						if(isFirst){YYUtil.s_isfirstStart=1;
							FileOutputStream outStream = m_activity.openFileOutput("firstStart.txt", Context.MODE_PRIVATE);
							outStream.write("true".getBytes());
							outStream.close();
                        }
                    }catch (Exception e){

                    }
					YYUtil.getInstance().init(m_activity);
				}
			});
			// If init is called off the UI thread the runnable is queued, and this flag is set
			// before YYUtil.init has run.
			s_isInit = true;
			if(s_isDebug)YYUtil.getInstance().logs("init sdk succ!");
		}
	}
	
	/***
	 * 登录接口，需要提前调用ZalviTroManager.init
	 * @param activity 当前activity
	 */
	public static void login(Activity activity, ZalviTroLoginCallback callback)
	{
		if (!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			YYUtil.getInstance().logs("login fail: not init sdk!");
		}
		else {
			// Kept statically until loginCallback fires it; a later login replaces it.
			s_loginCallback = callback;
			YYUtil.s_activityType = ACTIVITY_TYPE_LOGIN;
	        Intent it=new Intent(activity.getBaseContext(), ZalviTroActivity.class);
	        activity.startActivity(it);
		}
	}

    /**
     * 注销接口
     * @param activity 当前activity
     */
    public static void logout(Activity activity)
    {
        // Does nothing when no user is signed in; otherwise saves the current credentials, removes
        // the float, clears the session and then fires the logout callback.
        if (!YYUserData.s_curUserId.equals("")) {
            YYUtil.getInstance().saveUserData(activity,YYUserData.s_curUserName, YYUserData.s_curPassword);
            destoryFloat(activity);
        	YYUserData.s_curUserId = "";
        	YYUserData.s_isLogin = false;
        	logoutCallback();
        }
    }

	public static void setLogoutCallback(ZalviTroLogoutCallback logoutCallback)
	{
		s_logoutCallback = logoutCallback;
	}
	
	/**
	 *显示浮动窗口
	 * @param activity
	 */
	public static void showFloat(Activity activity)
	{
		if (!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			YYUtil.getInstance().logs("Float fail: not init sdk!");
		}
		else
		{
			// Any existing float is removed first, and a new one is created only when
			// s_isShowFloat is set.
			FloatPresentImpl.getInstance().removeFloat();
	    	if(YYUserData.s_isShowFloat)FloatPresentImpl.getInstance().createFloat(activity);	
		}
	}
	/**
	 *销毁浮动窗口
	 * @param activity
	 */
	public static void destoryFloat(Activity activity)
	{
		if (!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			YYUtil.getInstance().logs("Float fail: not init sdk!");
		}
		else
			FloatPresentImpl.getInstance().removeFloat();
	}
	/**
	 * 支付接口
	 * @param activity 当前Activity
	 * @param money 价格,单位是:元,比如充值6元，就设置成6.0
	 * @param goodsName 商品项名
	 * @param userOrderId 用户的订单信息,SDK会透传给游戏服务器
	 */
	public static void pay(Activity activity, double money, String goodsName, String userOrderId,String userData)
	{
		// Checks run in order and stop at the first failure; only the first three show a toast,
		// while an empty goods name or order id is just logged.
		if (!s_isInit) {
			Toast.makeText(activity, "初始化失败，请重启游戏", Toast.LENGTH_SHORT).show();
			YYUtil.getInstance().logs("pay fail: not init sdk!");
		}
		else if (YYUserData.s_curUserId.equals("")) {
			Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
		}
		else if (money < 0.01) {
			Toast.makeText(activity, "支付金额不能小于1分钱", Toast.LENGTH_SHORT).show();
			YYUtil.getInstance().logs("pay fail: money must be more than 0!");
		}
		else if (goodsName.equals("")) {
			YYUtil.getInstance().logs("pay fail: goodsName empty!");
		}
		else if (userOrderId.equals("")) {
			YYUtil.getInstance().logs("pay fail: userOrderId empty!");
		}
		else {
			// Rounds to whole cents, e.g. 6.456 gives Math.round(645.6) = 646, then 6.46.
			YYUtil.s_payMoney    = Math.round(money*100)/100.0;
			YYUtil.s_goodsName   = goodsName;
			YYUtil.s_userOrderId = userOrderId;
			YYUtil.s_userData	 = userData;
			YYUtil.s_activityType=ACTIVITY_TYPE_PAY;
			Intent it=new Intent(activity.getBaseContext(), ZalviTroActivity.class);
			activity.startActivity(it);
		}
	}

	public static void loginCallback(int resultCode, String resultDesc, ZalviTroLoginCallback.Data data)
	{
		// Does nothing when no callback was registered.
		if (s_loginCallback != null) {
			s_loginCallback.run(resultCode, resultDesc, data);
		}
	}

	public static void logoutCallback()
	{
		if (s_logoutCallback != null) {
			s_logoutCallback.run();
		}
	}

    public static void setUserInfo(String serverId, String roleId, String roleName,String roleLevel){
    	YYUserData.s_serverId=serverId;
    	YYUserData.s_roleId  =roleId;
    	YYUserData.s_roleName=roleName;
    	YYUserData.s_roleLevel=roleLevel;
    	// The role fields are stored before YYUtil.onReport(true) is called.
    	YYUtil.getInstance().onReport(true);
    }

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// Only request code 0, the one init uses, is handled; a grant reruns init with the
			// stored values, while a denial only shows a toast and leaves the SDK uninitialised.
			switch (requestCode) {
					case 0:
						if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
							init(m_activity,s_appId,s_appKey,s_appTag,s_isDebug);
						}else{
							Toast.makeText(m_activity, "拒绝授权，将无法进入游戏，请在应用设置中打开权限后重启游戏！", Toast.LENGTH_SHORT).show();
						//用户拒绝权限申请
						}
						break;
				  default:
						return;
				}
	}

	public static  void onResume(){
		// Shows the float again on resume only for an initialised SDK with a signed-in user.
		if(!YYUserData.s_curUserId.equals("")&&s_isInit) {
			showFloat(m_activity);
		}
	}

	public static  void wxSharingInit(){
		// Registers with WxSharing once, guarded by its isRegister flag, before each share.
		if(!WxSharing.isRegister) {
			WxSharing.init(m_activity, wx_sharing_appid);
		}
	}

	public static void wxSharingImg(int scene){
		wxSharingInit();
		WxSharing.wxSharingImg(m_activity,scene,wx_sharing_img);
	}

	public static void wxSharingUrl(int scene){
		wxSharingInit();
		WxSharing.wxSharingUrl(m_activity,scene,wx_sharing_title_img,wx_sharing_title,wx_sharing_web_url);
	}


}
