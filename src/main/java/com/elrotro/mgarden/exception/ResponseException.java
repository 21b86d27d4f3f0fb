/*
 * A narrower GardenException, caught by handlers for either parent type.
 */
package com.elrotro.mgarden.exception;

public class ResponseException extends GardenException {
    public ResponseException(String message) {
        super(message);
    }
}
