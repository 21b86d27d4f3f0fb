/*
 * Keeps a local store of menu entries from a server in a preferences file. Each key is a prefix
 * (the uid) plus the menu id, and each value is a menu JSON string passed through
 * CodecUtils.encode. fetchMenus posts the uid, saveMenus merges the reply into the store, and
 * downloadIcons then fetches missing icon images to local files and records their paths.
 * loadMenusWithIcons reads the store back on AdManager's executor and passes the visible menus
 * that have an icon file to a callback. Observers are told after a merge and after each saved
 * icon, through the shared Observable changed flag.
 */
package com.elrotro.mgarden.utils.ads;

import com.badlogic.gdx.Gdx;
import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.MenuResponse;
import com.elrotro.mgarden.data.MenuResponse.Menu;
import com.elrotro.mgarden.utils.CodecUtils;
import com.elrotro.mgarden.utils.platform.AppPaths;
import com.elrotro.mgarden.utils.netutils.NetHelper;
import com.elrotro.mgarden.utils.netutils.NetResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.UUID;

/**
 * There is a single instance, and notifyObservers is always called with no argument, so observers
 * must re-read the store to see what changed.
 */
public class MenuManager extends Observable {
	public interface MenuCallback {
		public void onMenusLoaded(Array<Menu> menus);
	}

	static final MenuManager INSTANCE = new MenuManager();
	
	private MenuManager() {
	}
	
	public static MenuManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * For a key already stored, the stored copy is decoded and, when it differs, visibility, icon
	 * URL, click URL and position fields are copied onto it before it is written back. A new key
	 * stores the menu as received. A decode or encode failure skips only that menu.
	 */
	void saveMenus(MenuResponse menuResponse, String prefix) {
		// Clearing the flag first means the notify below reaches observers only if some menu was
		// added or changed in this call.
		clearChanged();
		
		if (menuResponse != null) {
			List<Menu> menus = menuResponse.getList();
			if (menus != null && menus.size() != 0) {
				final Preferences prefs = PreferenceStore.getMenuPrefs();
				for (Menu menu : menus) {
					if (prefs.contains(prefix + menu.getId())) {
						try {
							Menu oldMenu = JSONObject.parseObject(CodecUtils.decode(prefs.getString(prefix + menu.getId())), Menu.class);
							if (!oldMenu.equals(menu)) {
								if (menu.getIsShow() != oldMenu.getIsShow()) {
									oldMenu.setIsShow(menu.getIsShow());
								}
								// A null iconUrl or clickUrl on the incoming menu throws here and
								// is caught below, so the stored entry stays unchanged.
								if (!menu.getIconUrl().equalsIgnoreCase(oldMenu.getIconUrl())) {
									oldMenu.setIconUrl(menu.getIconUrl());
									// Clearing the path makes downloadIcons see a visible menu
									// with no icon, so it fetches the image from the new URL.
									oldMenu.setIconSavePath(null);
								}
								if (!menu.getClickUrl().equalsIgnoreCase(oldMenu.getClickUrl())) {
									oldMenu.setClickUrl(menu.getClickUrl());
								}
								if (menu.getPositionX() != oldMenu.getPositionX()) {
									oldMenu.setPositionX(menu.getPositionX());
								}
								if (menu.getPositionY() != oldMenu.getPositionY()) {
									oldMenu.setPositionY(menu.getPositionY());
								}
								if (menu.getPositionType() != oldMenu.getPositionType()) {
									oldMenu.setPositionType(menu.getPositionType());
								}
								
								prefs.putString(prefix + menu.getId(), CodecUtils.encode(JSONObject.toJSONString(oldMenu)));
								
								setChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						setChanged();
						try {
							prefs.putString(prefix + menu.getId(), CodecUtils.encode(JSONObject.toJSONString(menu)));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// A single flush after the loop persists every put made for this response.
				prefs.flush();
			}
			
			notifyObservers();
		}
		
		// This runs for every call, including a null response, so icons that failed earlier are
		// retried.
		downloadIcons();
	}
	
	/**
	 * An empty or null prefix calls back at once with null on the caller's thread. Otherwise the
	 * callback runs on the executor thread, and only when at least one menu qualifies.
	 */
	public final void loadMenusWithIcons(final MenuCallback callback, final String prefix) {
		if (prefix == null || prefix.length() == 0) {
			callback.onMenusLoaded(null);
		} else
			AdManager.executor.execute(new Runnable() {
				@Override
				public void run() {
					Array<Menu> result = new Array<Menu>();
					
					final Preferences prefs = PreferenceStore.getMenuPrefs();
					Map<String, ?> all = prefs.get();

					// An empty store returns without calling the callback.
					if (all == null || all.isEmpty()) return;

					Set<String> ids = all.keySet();
					
					for (String id : ids) {
						try {
							// Concatenating with "" turns the stored value into a string before
							// decoding.
							Menu menu = JSONObject.parseObject(CodecUtils.decode(all.get(id) + ""), Menu.class);
							
							String savePath = menu.getIconSavePath();
							// A menu qualifies when isShow is 1, its icon file exists and its key
							// starts with the prefix. Because this is a prefix match, with prefix
							// "4" both key "47" (uid 4, id 7) and key "427" (uid 42, id 7) pass.
							if (1 == menu.getIsShow() && savePath != null && savePath.length() != 0) {
								File file = new File(savePath);
								if (file.exists() && id.startsWith(prefix))
									result.add(menu);
							}
						} catch (Exception e) {
						}
					}
					
					System.out.println(result);
					
					if (result.size != 0 && callback != null)
						callback.onMenusLoaded(result);
				}
			});
	}
	
	/**
	 * An empty uid skips the request and only retries icon downloads. A failed request does the
	 * same, and a successful one is merged under the uid as the key prefix.
	 */
	public void fetchMenus(final String uid) {
		if (uid == null || uid.length() == 0) {
			downloadIcons();
			return;
		}
		
		final Map<String, String> data = new HashMap<String, String>();
		data.put("uid", uid);
		
		NetHelper.doPost("elrotro_market/userAction_getDestopMenu.do", data, new NetHelper.ResultCallback2() {
			public void handleMenus(MenuResponse menuResponse) {
				saveMenus(menuResponse, uid);
			}

			@Override
			public void failed(Throwable t) {
				downloadIcons();
			}

			@Override
			public void success(NetResult netResult) {
				// The cast requires NetHelper to deliver a MenuResponse for this endpoint.
				handleMenus((MenuResponse)netResult);
			}
		});
	}
	
	/**
	 * Each stored menu that needs an icon gets one GET request. A 200 reply is streamed to a new
	 * file, its path is stored back and observers are notified once per saved icon. Other
	 * statuses, failures and cancellations leave the entry as is, so a later call retries it.
	 */
	public void downloadIcons() {
		this.clearChanged();
		
		AdManager.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				final Preferences prefs = PreferenceStore.getMenuPrefs();
				Map<String, ?> menus = prefs.get();
				if (menus != null && !menus.isEmpty()) {
					Set<String> ids = menus.keySet();
					for (String id : ids) {
						try {
							Menu menu = JSONObject.parseObject(CodecUtils.decode(menus.get(id) + ""), Menu.class);
							
							String savePath = menu.getIconSavePath();
							// The second test ignores isShow, so even a hidden menu is downloaded
							// again if its saved file has been deleted.
							if ((1 == menu.getIsShow() && (savePath == null || savePath.length() == 0)) || (savePath != null && !new File(savePath).exists())) {
								// Final copies let the anonymous listener capture this iteration's
								// key and menu.
								final String key = id;
								final Menu m = menu;
								Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
								
								request.setUrl(menu.getIconUrl());
								request.setFollowRedirects(true);
								request.setTimeOut(60000);

								Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
									@Override
									public void handleHttpResponse(Net.HttpResponse httpResponse) {
										FileOutputStream os = null;
										if (httpResponse.getStatus().getStatusCode() == 200) {
											InputStream is = null;
											try {
												is = httpResponse.getResultAsStream();
												
												// A random UUID file name keeps icons from
												// overwriting one another.
												File file = new File(AppPaths.getInstance().getStorage().getRootPath() + "menu" + File.separator + UUID.randomUUID());
												if (!file.getParentFile().exists()) {
													file.getParentFile().mkdirs();
												}
												
												os = new FileOutputStream(file);

												byte[] buf = new byte[2048];
												int len = 0;
												while (-1 != (len = is.read(buf))) {
													os.write(buf, 0, len);
												}
												os.flush();
												
												m.setIconSavePath(file.getAbsolutePath());
												
												prefs.putString(key, CodecUtils.encode(JSONObject.toJSONString(m)));
												prefs.flush();
												
												MenuManager.this.setChanged();
												MenuManager.this.notifyObservers();
											} catch (FileNotFoundException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} finally {
												if (is != null) {
													try {
														is.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
												
												if (os != null) {
													try {
														os.close();
													} catch (IOException e) {
														e.printStackTrace();
													}
												}
											}
										}
									}

									@Override
									public void failed(Throwable t) {
									}

									@Override
									public void cancelled() {
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// This runs once the requests are sent, not when they finish. It reaches observers
				// only if the changed flag was set after being cleared at the start.
				MenuManager.this.notifyObservers();
			}
		});
	}
}
