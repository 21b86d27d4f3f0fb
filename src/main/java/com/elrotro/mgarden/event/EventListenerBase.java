/*
 * Empty class with no fields or methods; subclasses gain nothing from it.
 */
package com.elrotro.mgarden.event;

public class EventListenerBase {

}
