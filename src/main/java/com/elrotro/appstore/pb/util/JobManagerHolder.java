/*
 * Lazily builds one shared JobManager by reflectively calling the static getInstance(Context) of a
 * class looked up by name. The result is cached in a static field, and a double null check around
 * a class-level lock keeps concurrent first calls from creating it twice.
 */
package com.elrotro.appstore.pb.util;

import android.content.Context;

import com.birbit.android.jobqueue.JobManager;

import java.lang.reflect.Method;

public class JobManagerHolder {
    private JobManagerHolder(){throw new RuntimeException("");}

    public static int version = 1;
    private static JobManager jobManager;

    public static JobManager getJobManager(Context context){
        if (jobManager == null){
            synchronized (JobManagerHolder.class){
                if (jobManager == null){
                    try {
                        Class clazz = Class.forName("com.elrotro.mgarden.job.MTJobManager");
                        Method getInstance = clazz.getDeclaredMethod("getInstance", Context.class);
                        getInstance.setAccessible(true);
                        jobManager = (JobManager) getInstance.invoke(null, context);
                    } catch (Exception e){
                        // Any lookup, invocation or cast failure is rethrown unchecked and leaves
                        // the field null, so a later call tries again.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return jobManager;
    }
}
