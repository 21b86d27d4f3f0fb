/*
 * A checked exception that carries only a message and is catchable as an IOException.
 */
package com.elrotro.mgarden.exception;

import java.io.IOException;

public class GardenException extends IOException {
    public GardenException(String message) {
        super(message);
    }
}
