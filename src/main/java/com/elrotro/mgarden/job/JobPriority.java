/*
 * Priority levels passed to job Params; higher values run first.
 */
package com.elrotro.mgarden.job;

public interface JobPriority {
    int PRIORITY_HIGH = 1000;
    int PRIORITY_MEDIUM = 500;
    int PRIORITY_LOW = 0;
}
