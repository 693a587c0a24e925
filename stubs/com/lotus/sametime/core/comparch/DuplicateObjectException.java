// Stand-in for the Sametime toolkit: a session name that is already loaded.
package com.lotus.sametime.core.comparch;

public class DuplicateObjectException extends Exception {

    public DuplicateObjectException(String name) {
	super(name);
    }
}
