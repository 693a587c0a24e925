// Stand-in for the Sametime toolkit: a named session that holds the login service.
package com.lotus.sametime.core.comparch;

import com.lotus.sametime.community.ServerAppService;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class STSession {

    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private final String name;

    private ServerAppService service;

    public STSession(String name) throws DuplicateObjectException {
	if (!loaded.add(name)) {
	    throw new DuplicateObjectException(name);
	}
	this.name = name;
    }

    public void loadSemanticComponents() {
	service = new ServerAppService();
    }

    /**
     * This method is empty in the stub, unlike in the toolkit, where start() starts the session's
     * loaded components.
     */
    public void start() {
    }

    public Object getCompApi(String api) {
	return "com.lotus.sametime.community.STBase".equals(api) ? service : null;
    }

    public void stop() {
	if (service != null) {
	    service.logout();
	}
    }

    public void unloadSession() {
	loaded.remove(name);
    }
}
