/*
 * Connects one account and payment SDK to the channel interface. init sets the SDK up and
 * registers a logout hook, login turns the SDK's login result into a JSON login response, buy
 * passes an order to the SDK's pay call, and uploadUserData sends role details. init has to run
 * first, because it is what sets up the SDK and installs the logout callback.
 */
package prj.chameleon.zalvitro;

import android.app.Activity;

import com.selvalin.sdk.common.util.Log;
import com.zalvitro.sdk.ZalviTroLoginCallback;
import com.zalvitro.sdk.ZalviTroLogoutCallback;
import com.zalvitro.sdk.ZalviTroManager;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class ZalvitroChannelAPI extends SingleSDKChannelAPI.SingleSDK {

    @Override
    public void init(final Activity activity, boolean isDebug, final IDispatcherCb cb) {
	Log.d("zalvitro init");
	ZalviTroManager.init(activity, config.appID, config.appKey, config.appID, false);
	// Success is reported to cb at once, without waiting for any result from the SDK.
	cb.onFinished(0, null);
	ZalviTroManager.setLogoutCallback(new ZalviTroLogoutCallback() {
	    @Override
	    public void run() {
		Log.d("zalvitro logout");
		// The accountActionListener field is read when the SDK fires the logout, not when init
		// runs.
		accountActionListener.onAccountLogout();
	    }
	});
    }

    @Override
    public void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener accountActionListener) {
	Log.d("zalvitro login");
	super.login(activity, cb, accountActionListener);
	ZalviTroManager.login(activity, new ZalviTroLoginCallback() {
	    @Override
	    public void run(int code, String message, ZalviTroLoginCallback.Data data) {
		// A failed login hands its code on, with no user data.
		if (code != 0) {
		    cb.onFinished(code, null);
		    return;
		}
		UserInfo userInfo = new UserInfo();
		userInfo.uid = data.userId;
		// The name is always the literal "name"; only uid and sessionID come from the SDK data.
		userInfo.name = "name";
		userInfo.sessionID = data.sessionId;
		JSONObject jsonObject = JsonMaker.makeLoginResponse(userInfo.uid, userInfo.name, userInfo.sessionID, mChannelId, false, "");
		cb.onFinished(0, jsonObject);
		Log.d("userInfo = " + userInfo);
	    }
	});
    }

    @Override
    public void logout(final Activity activity, IDispatcherCb cb) {
	Log.d("zalvitro logout");
	// cb is never called here.
	ZalviTroManager.logout(activity);
    }

    @Override
    public void charge(final Activity activity, String orderId, String roleId, String roleName, String serverId, String currencyName, String payInfo, int rate, int realPayMoney, boolean allowUserChange, String notifyUrl, IDispatcherCb cb) {
    }

    @Override
    public void buy(final Activity activity, String orderId, String roleId, String roleName, String serverId, String productName, String productID, String payInfo, int productCount, int realPayMoney, String notifyUrl, IDispatcherCb cb) {
	Log.d("zalvitro buy");
	// The price in hundredths is divided by 100.0 to get a double, so 650 becomes 6.5 rather than
	// being cut to 6.
	ZalviTroManager.pay(activity, realPayMoney/100.0, productName, orderId, notifyUrl);
	// Success is reported once the pay call is made, not when payment completes.
	cb.onFinished(0, null);
    }

    @Override
    public void exit(final Activity activity, final IDispatcherCb cb) {
	Log.d("zalvitro exit");
        // Exit always reports code 26 with no data.
        cb.onFinished(26, null);
    }

    @Override
    public void uploadUserData(final Activity context, JSONObject params) {
	super.uploadUserData(context,params);
	try {
	    // Action 4 sends nothing. For any other action, all four keys must be present, or the
	    // JSONException is printed and setUserInfo is skipped.
	    if(params.getInt("action") != 4){
		String serverID = params.getString("serverID");
		String roleID = params.getString("roleID");
		String roleName = params.getString("roleName");
		// The level is read as an int and turned into text, so 12 becomes "12".
		String roleLevel = params.getInt("roleLevel") + "";
	        ZalviTroManager.setUserInfo(serverID, roleID, roleName, roleLevel);
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }
}
