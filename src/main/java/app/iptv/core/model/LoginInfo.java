package app.iptv.core.model;

// A profile's login, each field encrypted as stored.
public class LoginInfo {
    /**
     * Pass each field through Encrypt.decrypt before use. Text that is not encrypted comes back
     * unchanged.
     */
    public String host;
    public String username;
    public String password;
}
