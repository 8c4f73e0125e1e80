// Stand-in for the channel framework's type that loads this plug-in (prj.chameleon.channelapi); called members only.
package prj.chameleon.channelapi;

import org.json.JSONObject;

public interface IDispatcherCb {
    void onFinished(int retCode, JSONObject data);
}
