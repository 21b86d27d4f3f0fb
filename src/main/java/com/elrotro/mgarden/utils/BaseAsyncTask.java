package com.elrotro.mgarden.utils;

/** Older name of {@link BackgroundTask}: an AsyncTask on the app's background pool. */
public abstract class BaseAsyncTask<Params, Progress, Result> extends BackgroundTask<Params, Progress, Result> {
}
