// Stand-in for the Sametime toolkit: told when a login completes or ends.
package com.lotus.sametime.community;

public interface LoginListener {

    void loggedIn(LoginEvent event);

    void loggedOut(LoginEvent event);
}
