/*
 * Tests garveTor.STServiceLogin in two ways: as a separate JVM command, and as a shared in-process
 * instance, both run against the stub SametimeServer process started with version 8.5. Helpers
 * start JVMs on target/classes, wait for the server to print its first line, run the command and
 * collect its exit code and output, and poll conditions. The second test points the shared
 * instance at the server before its first getInstance call. It then follows the login through
 * server loss, a restart and logout.
 */
package garveTor;

import static org.junit.Assert.*;

import com.lotus.sametime.core.comparch.STSession;

import java.io.*;
import java.net.ServerSocket;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.Test;

public class STServiceLoginTest {

    private static Process java(String args) throws IOException {
	// The arguments are joined and then split on single spaces, so no argument may contain a
	// space.
	String command = System.getProperty("java.home") + "/bin/java -cp target/classes " + args;
	return new ProcessBuilder(command.split(" ")).redirectErrorStream(true).start();
    }

    private static Process server(int port) throws IOException {
	Process server = java("SametimeServer " + port + " 8 5");
	// The server prints its first line only after binding, so this read keeps later logins from
	// racing the listener.
	new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	return server;
    }

    private static String login(int exit, String args) throws Exception {
	Process p = java("garveTor.STServiceLogin " + args);
	// A run still alive after 30 seconds is killed, so the exit assertion fails instead of the
	// test hanging.
	if (!p.waitFor(30, TimeUnit.SECONDS)) {
	    p.destroy();
	}
	// The \A delimiter makes next() return the whole output as one token; if the output is empty,
	// next() throws.
	String out = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
	// The output is used as the failure message, so a wrong exit code shows what the command
	// printed.
	assertEquals(out, exit, p.waitFor());
	return out;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
	// Polls up to 100 times at 100 ms each (about ten seconds), then asserts one last time.
	for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
	    Thread.sleep(100);
	}
	assertTrue(condition.getAsBoolean());
    }

    private static int freePort() throws IOException {
	// Port 0 lets the OS choose a free port, which is released before the server binds it.
	try (ServerSocket socket = new ServerSocket(0)) {
	    return socket.getLocalPort();
	}
    }

    @Test
    public void commandLogsInOrExitsOne() throws Exception {
	int port = freePort();
	// No server listens on this port yet, so the login must fail and exit 1.
	assertTrue(login(1, "localhost " + port).contains("Unable to login."));
	assertTrue(login(1, "localhost").contains("Invalid arguments."));
	// 70000 is above 65535, yet the expected result is the login failure, not the argument error.
	assertTrue(login(1, "localhost 70000").contains("Unable to login."));
	Process server = server(port);
	try {
	    String out = login(0, "localhost " + port);
	    assertTrue(out, out.contains("Sametime version: minor 5; major 8\n") && out.contains("Logged in successfully."));
	} finally {
	    server.destroy();
	}
    }

    @Test
    public void sharedSessionLogsInAgainAfterServerLoss() throws Exception {
	int port = freePort();
	Process server = server(port);
	try {
	    STServiceLogin.setServer("localhost", port);
	    STServiceLogin login = STServiceLogin.getInstance();
	    assertSame(login, STServiceLogin.getInstance());
	    await(login::isLoggedIn);
	    // Packs both fields the way the stub server does: 8 << 16 | 5 = 524293.
	    assertEquals(8 << 16 | 5, STServiceLogin.majorVersion << 16 | STServiceLogin.minorVersion);
	    STSession session = login.getAppServiceSession();
	    assertNotNull(session);
	    // A task returning 1 must complete within five seconds on the login's pool.
	    assertEquals(1, (int) login.getDispatchingThreadPool().submit(() -> 1).get(5, TimeUnit.SECONDS));
	    server.destroy();
	    await(() -> !login.isLoggedIn());
	    server = server(port);
	    // After the restart the instance must hold a new session, not the lost one.
	    assertNotSame(session, login.getAppServiceSession());
	    await(login::isLoggedIn);
	    // After an explicit logout the login must end and stay down, unlike after server loss.
	    login.logout();
	    await(() -> !login.isLoggedIn());
	} finally {
	    server.destroy();
	}
    }
}
