/*
 * Keeps one default-configured OkHttpClient, built when the class loads and shared through a
 * single static holder.
 */
package com.elrotro.mgarden.job;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
	OkHttpClient client = new OkHttpClient.Builder()
			.build();

	public OkHttpClient getClient() {
		return client;
	}

	private static final  HttpClientHolder instance = new HttpClientHolder();

	public static HttpClientHolder getInstance() {
		return instance;
	}

	/**
	 * Private, so getInstance is the only way to reach the holder.
	 */
	private HttpClientHolder() {
	}
}
