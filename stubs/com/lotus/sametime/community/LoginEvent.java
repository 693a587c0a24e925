// Stand-in for the Sametime toolkit: a login's change, with the reason it ended (0 after logout()).
package com.lotus.sametime.community;

public class LoginEvent {

    private final ServerAppService login;

    private final int reason;

    LoginEvent(ServerAppService login, int reason) {
	this.login = login;
	this.reason = reason;
    }

    public ServerAppService getLogin() {
	return login;
    }

    public int getReason() {
	return reason;
    }
}
