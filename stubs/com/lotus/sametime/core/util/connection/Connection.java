// Stand-in for the Sametime toolkit: a way to reach the server.
package com.lotus.sametime.core.util.connection;

import java.io.IOException;
import java.net.Socket;

public interface Connection {

    Socket open(String host) throws IOException;
}
