// Stand-in for the Sametime toolkit: logs a server application in to stubs/SametimeServer.java and
// tells its listeners, always on a thread of its own.
package com.lotus.sametime.community;

import com.lotus.sametime.core.util.connection.Connection;

import java.io.*;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerAppService {

    public static final int NO_CONNECTION = 0x80000001, CONNECTION_LOST = 0x80000002;

    private final List<LoginListener> listeners = new CopyOnWriteArrayList<LoginListener>();

    private Connection[] connections = {};

    private volatile Socket socket;

    private int serverVersion;

    public void addLoginListener(LoginListener listener) {
	listeners.add(listener);
    }

    public void setConnectivity(Connection[] connections) {
	this.connections = connections;
    }

    public int getServerVersion() {
	return serverVersion;
    }

    public void loginAsServerApp(String host, short type, String appName, Object unused) {
	new Thread(() -> {
	    for (Connection connection : connections) {
		try {
		    socket = connection.open(host);
		    break;
		} catch (IOException e) {
		}
	    }
	    Socket s = socket;
	    if (s == null) {
		tell(false, NO_CONNECTION);
		return;
	    }
	    try {
		new PrintStream(s.getOutputStream(), true).println("LOGIN " + type + " " + appName);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		serverVersion = Integer.parseInt(in.readLine());
		tell(true, 0);
		in.readLine();
	    } catch (IOException | RuntimeException e) {
	    }
	    int reason = socket == null ? 0 : CONNECTION_LOST;
	    logout();
	    tell(false, reason);
	}).start();
    }

    private void tell(boolean in, int reason) {
	LoginEvent event = new LoginEvent(this, reason);
	for (LoginListener listener : listeners) {
	    if (in) {
		listener.loggedIn(event);
	    } else {
		listener.loggedOut(event);
	    }
	}
    }

    public void logout() {
	Socket s = socket;
	socket = null;
	if (s != null) {
	    try {
		s.close();
	    } catch (IOException e) {
	    }
	}
    }
}
