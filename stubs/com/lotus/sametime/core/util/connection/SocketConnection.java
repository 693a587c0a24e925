// Stand-in for the Sametime toolkit: a TCP connection to the login's host on a port.
package com.lotus.sametime.core.util.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketConnection implements Connection {

    private final int port;

    private final long timeoutMillis;

    public SocketConnection(int port, long timeoutMillis) {
	this.port = new InetSocketAddress(port).getPort(); // an out-of-range port throws here
	this.timeoutMillis = timeoutMillis;
    }

    public Socket open(String host) throws IOException {
	Socket socket = new Socket();
	socket.connect(new InetSocketAddress(host, port), (int) timeoutMillis);
	return socket;
    }
}
