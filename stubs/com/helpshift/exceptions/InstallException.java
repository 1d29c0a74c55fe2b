// Stand-in for Helpshift's install failure (a support service, not rebuilt here).
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
