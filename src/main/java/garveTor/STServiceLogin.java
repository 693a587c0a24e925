/*
 * Runs a command-line check that logs into a Sametime community server as a server application and
 * reports success through the exit code. It also offers a lazily created shared instance for other
 * callers. serviceLogin builds a fresh session and starts an asynchronous login. The LoginListener
 * callbacks then set isConnected and call notifyAll on the instance, which wakes any thread
 * waiting on it. The host and port are static and must be set before serviceLogin runs.
 */
package garveTor;

import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.community.ServerAppService;
import com.lotus.sametime.core.comparch.DispatchingThreadPool;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.util.connection.Connection;
import com.lotus.sametime.core.util.connection.SocketConnection;

import java.util.Vector;

/**
 * Services login listener class 
 *
 */

public class STServiceLogin implements LoginListener {
    
    private static STServiceLogin instance = null;

    private DispatchingThreadPool dispatchingThreadPool;

    private STSession serviceSession;

    static ServerAppService service;
    
    private static String host = null;
    
    private static int port;

    static int minorVersion = 30;

    static int majorVersion = 7501;

    private boolean isConnected = false;

    /**
     * By the time main waits, the constructor has reset this to 10000, so main waits at most ten
     * seconds.
     */
    public static int WAIT_TIMEOUT = 1 * 60000; // 1 minute

    
    public static void main(String[] args) {
	int ret = 0;
	
	// Expects exactly the host name and the port; a non-numeric port makes parseInt throw before
	// any login.
	if (args.length != 2) {
		System.out
			.println("Invalid arguments. Specify the sametime host name and port.");
		System.exit(1);
	}
	
	host = args[0];
	port = Integer.parseInt(args[1]);
	
	STServiceLogin testLogin = new STServiceLogin();
	// Holding the monitor across serviceLogin and wait means loggedIn cannot reach notifyAll until
	// wait has released the monitor, so an early callback is not missed.
	synchronized (testLogin) {
	    testLogin.serviceLogin();
	    try {
		testLogin.wait(WAIT_TIMEOUT);
	    } catch (InterruptedException e) {
	    }
	}

	// If the wait times out or is interrupted before loggedIn runs, isConnected is still false and
	// the exit code is 1.
	if (testLogin.isConnected) {
            System.out.println("Logged in successfully.");
	    ret = 0;
	} else {
	    System.out.println("Unable to login.");
	    ret = 1;
	}
	System.exit(ret);
    }

    private STServiceLogin() {
	dispatchingThreadPool = new DispatchingThreadPool(64, 1000);
	WAIT_TIMEOUT = 10000;
    }

    /**
     * On the first call this creates the instance and starts its login; later calls return it
     * whether or not that login succeeded.
     */
    public static synchronized STServiceLogin getInstance() {
	if (instance == null) {
	    instance = new STServiceLogin();
	    instance.serviceLogin();
	}
	return instance;
    }

    public static void setServer(String host, int port) {
	STServiceLogin.host = host;
	STServiceLogin.port = port;
    }

    public boolean isLoggedIn() {
	return isConnected;
    }

    public STSession getAppServiceSession() {
	// If no login is active, this replaces the session, and the returned session may not have
	// finished logging in.
	serviceLogin();
	return serviceSession;
    }

    
    public void loggedIn(LoginEvent event) {
	isConnected = true;
	final int version = event.getLogin().getServerVersion();
	// For example, a version of 0x1D4D001E gives major 0x1D4D (7501) and minor 0x1E (30).
	majorVersion = version >> 16;
	minorVersion = version & 0xFFFF; // lower 16 bits is the minor version.
	System.out.println("Sametime version: minor " + minorVersion
		+ "; major " + majorVersion);
	
	String to = "";
	if (host != null) {
	    to = ": " + host;
	}
        System.out.println("Successfully connected to  " + to);
        synchronized (this) {
	    isConnected = true;
            notifyAll();
        }
    }

    
    public void loggedOut(LoginEvent event) {
        try {
    	    isConnected = false;
    	    if (event.getReason() != 0) {
    		System.out.println("Test attempt logged out from "
    			+ host + " with the code "
    			+ Integer.toHexString(event.getReason()));
    	    }
            // Clears both fields so the next serviceLogin builds a new session instead of reusing
            // this one.
            if (serviceSession != null) {
                serviceSession.unloadSession();
                serviceSession.stop();
                serviceSession = null;
            }
    
            if (service != null) {
                service.logout();
                service = null;
            }
        } catch (Throwable t) {
            // consume this exception to make sure the next login attempt starts
            // with new session.
    	    System.out.println("Unable to login " + t.getMessage());
        } finally {
            // Runs even if teardown throws, so waiters in main are woken with isConnected false.
            synchronized (this) {
        	isConnected = false;
        	notifyAll();
            }
        }
    }

    public void serviceLogin() {
	try {
	    if (!isLoggedIn()) {
		service = null;
		// The old session is stopped before its reference is overwritten.
		if (serviceSession != null) {
		    serviceSession.unloadSession();
		    serviceSession.stop();
		}
		serviceSession = new STSession("garveTor " + this);
		serviceSession.loadSemanticComponents();
		serviceSession.start();
		service = (ServerAppService) serviceSession
			.getCompApi("com.lotus.sametime.community.STBase");
		service.addLoginListener(this);
		
		Vector<Connection> connectionList = new Vector<Connection>();
		connectionList.add(new SocketConnection(port, 10000L));
		service.setConnectivity(connectionList.toArray(new Connection[connectionList.size()]));
		
		// Returns before the login completes; the outcome arrives later through loggedIn or
		// loggedOut.
		service.loginAsServerApp(host, (short) 8192,
			"BlackBerry Enterprise Server Installation", null);
	    }
	} catch (DuplicateObjectException e) {
	    service = null;
	    System.out.println("Unable to login, DuplicateObjectException "
		    + e.getMessage());
	} catch (Throwable t) {
	    // After a failure here, isConnected stays false, so a later call retries the whole setup.
	    service = null;
	    System.out.println("Unable to login  " + t.getMessage());
	}
    }

    /**
     * Does not reset isConnected itself; that happens only if loggedOut is called.
     */
    protected void logout() {
	if (serviceSession != null) {
	    serviceSession.unloadSession();
	    serviceSession.stop();
	}

	if (service != null) {
	    service.logout();
	}
	serviceSession = null;
	service = null;
    }

    public DispatchingThreadPool getDispatchingThreadPool() {
	return dispatchingThreadPool;
    }

}
