/*
 * Stand-in for Helpshift's InstallException: thrown by Core.install for missing credentials.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallException(String message) {
        super(message);
    }
}
