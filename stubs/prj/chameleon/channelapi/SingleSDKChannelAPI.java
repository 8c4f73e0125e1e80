// Stand-in for the channel framework's type that loads this plug-in (prj.chameleon.channelapi); called members only.
// The framework fills config and mChannelId from its settings before it calls the plug-in.
package prj.chameleon.channelapi;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Only login does anything here: it stores the listener in accountActionListener for subclasses,
 * while uploadUserData has an empty body.
 */
public class SingleSDKChannelAPI {
    public static class Config {
        public String appID;
        public String appKey;
    }

    public abstract static class SingleSDK {
        public Config config = new Config();
        public String mChannelId;
        protected IAccountActionListener accountActionListener;

        public abstract void init(Activity activity, boolean isDebug, IDispatcherCb cb);

        public void login(Activity activity, IDispatcherCb cb, IAccountActionListener accountActionListener) {
            this.accountActionListener = accountActionListener;
        }

        public abstract void logout(Activity activity, IDispatcherCb cb);

        public abstract void charge(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                    String currencyName, String payInfo, int rate, int realPayMoney,
                                    boolean allowUserChange, String notifyUrl, IDispatcherCb cb);

        public abstract void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                                 String productName, String productID, String payInfo, int productCount,
                                 int realPayMoney, String notifyUrl, IDispatcherCb cb);

        public abstract void exit(Activity activity, IDispatcherCb cb);

        public void uploadUserData(Activity activity, JSONObject params) {
        }
    }
}
