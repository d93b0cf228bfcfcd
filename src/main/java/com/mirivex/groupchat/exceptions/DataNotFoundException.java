/*
 * Checked exception that carries only a message and no cause.
 */
package com.mirivex.groupchat.exceptions;

public class DataNotFoundException extends Exception {

    public DataNotFoundException(String message) {
        super(message);
    }
}
