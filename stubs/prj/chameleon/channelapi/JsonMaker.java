// Stand-in for the channel framework's type that loads this plug-in (prj.chameleon.channelapi); called members only.
package prj.chameleon.channelapi;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMaker {
    public static JSONObject makeLoginResponse(String uid, String name, String session, String channel,
                                               boolean isGuest, String others) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid).put("name", name).put("session", session).put("channel", channel)
                .put("guest", isGuest).put("others", others);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
