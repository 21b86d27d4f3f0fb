/*
 * Tracks in-flight downloads by tag in one process-wide instance, so a second request with the
 * same tag reuses the running task instead of starting another. download builds an OkHttp call
 * from the observer's request, enqueues it with the observer as callback and records it. get,
 * finish, cancel and cancelAll read or remove entries, and all of them synchronize on the
 * singleton. An entry stays until finish, cancel or cancelAll removes it, so a completed task
 * keeps blocking new downloads with its tag until finish is called.
 */
package com.elrotro.mgarden.utils.netutils;

import java.util.Collection;
import java.util.HashMap;

import okhttp3.Call;

public class DownloadManager {
	private static DownloadManager instance=new DownloadManager();;

	private DownloadManager(){
		downloadMap=new HashMap<String, DownloadObservable>();
	}

	/**
	 * Keyed by each observer's getTag value; one entry per tag.
	 */
	private HashMap<String, DownloadObservable> downloadMap;

	public static  DownloadManager getInstance(){
		return instance;
	}

	/**
	 * 如果有同名任务，则返回该任务
	 * 如果没有同名任务，则开启请求返回新的下载任务
	 *
	 */
	public synchronized DownloadObservable download(DownloadObservable downloadObserver){

		// When the tag exists, the passed observer is discarded without building or enqueuing its
		// request, and the caller gets the earlier observer back.
		if(downloadMap.containsKey(downloadObserver.getTag())){
			return downloadMap.get(downloadObserver.getTag());

		}else{
			Call call = NetAction.downloadHttpClient.newCall(downloadObserver.buildRequest());
			downloadObserver.setCall(call);
			call.enqueue(downloadObserver);
			downloadMap.put(downloadObserver.getTag(), downloadObserver);
			return downloadObserver;
		}
	}


	/**
	 * 获取指定键名的下载任务
	 *
	 */
	public synchronized DownloadObservable get(String key){
		return downloadMap.get(key);
	}


	/**
	 * Drops the entry only; the observer's call is not cancelled, so use cancel to stop a running
	 * download.
	 */
	public synchronized void finish(String key){
		downloadMap.remove(key);
	}



	/**
	 * 取消指定任务
	 */
	public synchronized void cancel(String key){
		if (downloadMap.containsKey(key)) {
			DownloadObservable downloadObserver = downloadMap.remove(key);
			if(downloadObserver!=null){
				downloadObserver.cancel();
			}
		}
	}

	/**
	 * 取消所有任务
	 */
	public synchronized void cancelAll(){
		if(downloadMap.size() == 0){
			return ;
		}

		Collection<DownloadObservable> downloadObservers = downloadMap.values();
		for(DownloadObservable downloadObserver : downloadObservers){
			downloadObserver.cancel();
		}

		// Cleared after every observer has been cancelled, so a later download with any old tag
		// starts a fresh request.
		downloadMap.clear();
	}
}
