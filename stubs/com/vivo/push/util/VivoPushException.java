// Stand-in for the vivo push SDK (com.vivo.push), written from its callers in this repo.
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
