// Stand-in for the channel framework's type that loads this plug-in (prj.chameleon.channelapi); called members only.
package prj.chameleon.channelapi;

public interface IAccountActionListener {
    void onAccountLogout();
}
