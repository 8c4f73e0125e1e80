// Stand-in for the channel framework's type that loads this plug-in (prj.chameleon.channelapi); called members only.
package prj.chameleon.channelapi;

public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;
}
