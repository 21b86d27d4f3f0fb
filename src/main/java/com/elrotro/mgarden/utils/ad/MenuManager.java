/*
 * Keeps a per-user cache of desktop menus in a preferences store and downloads the icons those
 * menus need, through a single shared instance. refreshMenus posts the uid to the server, and
 * mergeMenus folds the returned list into the store. Each entry is keyed by uid followed by menu
 * id, and its value is the gzip-compressed JSON of a MenuResponse.Menu. Every path then calls
 * downloadMissingIcons, which fetches icons for shown menus that lack a saved file.
 * loadVisibleMenus reads the store back and hands the displayable menus for one uid to a listener,
 * while observers hear about stored changes.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.data.MenuResponse;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MenuManager extends ObservableSupport {

    /**
     * Eagerly built singleton; the private constructor below leaves getInstance as the only way to
     * reach it.
     */
    static final MenuManager instance = new MenuManager();

    private MenuManager() {
    }

    public static MenuManager getInstance() {
        return instance;
    }

    public void refreshMenus(String uid) {
        // An empty or null uid skips the server call, but icons already cached for any user can
        // still be fetched.
        if (uid == null || uid.length() == 0) {
            downloadMissingIcons();
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("uid", uid);
        NetAction.doPost("garden_market/userAction_getDestopMenu.do",
                param,
                new NetAction.Callback() {

                    @Override
                    public void success(NetResult result) {
                        // The result is cast straight to MenuResponse, so the callback assumes
                        // NetAction delivers that type for this endpoint.
                        handleResponse((MenuResponse) result);
                    }

                    @Override
                    public void failed(Throwable e) {
                        // A failed request still lets icons for previously stored menus be
                        // fetched.
                        downloadMissingIcons();
                    }

                    public void handleResponse(MenuResponse menuResponse) {
                        mergeMenus(menuResponse, uid);
                    }

                });
    }

    public interface MenuListener {
        void onMenusLoaded(Array<MenuResponse.Menu> menus);
    }

    /**
     * Delivers, on an AdManager.executor thread, the stored menus for uid that are shown and whose
     * icon file exists on disk.
     */
    public final void loadVisibleMenus(final MenuListener listener, final String uid) {

        if (uid == null || uid.length() == 0) {
            // An empty uid answers with null at once on the calling thread, unlike the normal
            // path.
            listener.onMenusLoaded(null);
            return;
        }

        AdManager.executor.execute(new Runnable() {
            @Override
            public void run() {

                Array<MenuResponse.Menu> menus = new Array<>();
                Map<String, ?> map = PreferenceStore.getMenuPreferences().get();

                // An empty store ends the task without calling the listener.
                if (map == null || map.isEmpty()) return;

                for (String key : map.keySet()) {
                    try {
                        // Values are read back as text and decompressed before JSON parsing;
                        // entries that fail to decode are skipped silently.
                        MenuResponse.Menu menuValue = JSONObject.parseObject(
                                GzipUtils.decompress(map.get(key) + ""), MenuResponse.Menu.class);

                        String path = menuValue.getIconSavePath();

                        // Keys are uid + menu id, so the prefix test selects this user's entries;
                        // for uid "12" and menu id 34 the key is "1234".
                        if (1 == menuValue.getIsShow()
                                && path != null && path.length() != 0
                                && new File(path).exists()
                                && key.startsWith(uid)) {
                            menus.add(menuValue);
                        }
                    } catch (Exception ignore) {
                        // ignore
                    }
                }

                // When nothing qualifies the listener is not called at all, so callers must not
                // wait for a callback.
                if (menus.size == 0) return;
                if (listener != null) {
                    listener.onMenusLoaded(menus);
                }
            }
        });
    }

    /**
     * Merges a server menu list into the store under uid, flags a change when anything is added or
     * altered, notifies observers for any non-null response, and then starts icon downloads.
     */
    void mergeMenus(MenuResponse menuResponse, final String uid) {
        // Resets the change flag so notifyObservers below reflects only this merge.
        clearChanged();

        if (menuResponse != null) {

            List<MenuResponse.Menu> menus = menuResponse.getList();

            if (menus != null && menus.size() != 0) {
                Preferences preferences = PreferenceStore.getMenuPreferences();

                for (MenuResponse.Menu menu : menus) {
                    // Menus already stored are updated field by field, keeping locally held data
                    // such as the saved icon path.
                    if (preferences.contains(uid + menu.getId())) {

                        try {
                            MenuResponse.Menu savedMenu = JSONObject.parseObject(
                                    GzipUtils.decompress(preferences.getString(
                                            uid + menu.getId()
                                    )),
                                    MenuResponse.Menu.class
                            );

                            if (!savedMenu.equals(menu)) {

                                if (menu.getIsShow() != savedMenu.getIsShow()) {
                                    savedMenu.setIsShow(menu.getIsShow());
                                }
                                // A new icon URL invalidates the downloaded file; clearing the
                                // path makes downloadMissingIcons fetch the new icon.
                                if (!menu.getIconUrl().equalsIgnoreCase(savedMenu.getIconUrl())) {
                                    savedMenu.setIconUrl(menu.getIconUrl());
                                    savedMenu.setIconSavePath(null);
                                }
                                if (!menu.getClickUrl().equalsIgnoreCase(savedMenu.getClickUrl())) {
                                    savedMenu.setClickUrl(menu.getClickUrl());
                                }
                                if (menu.getPositionX() != savedMenu.getPositionX()) {
                                    savedMenu.setPositionX(menu.getPositionX());
                                }
                                if (menu.getPositionY() != savedMenu.getPositionY()) {
                                    savedMenu.setPositionY(menu.getPositionY());
                                }
                                if (menu.getPositionType() != savedMenu.getPositionType()) {
                                    savedMenu.setPositionType(menu.getPositionType());
                                }

                                // The merged copy is recompressed and written back under the same
                                // key.
                                preferences.putString(uid + menu.getId(),
                                        GzipUtils.compress(JSONObject.toJSONString(savedMenu)));
                                setChanged();
                            }
                        } catch (Exception e) {
                            // A stored entry that cannot be decoded is left unchanged, and the
                            // rest of the list is still merged.
                            e.printStackTrace();
                        }
                    } else {
                        // Menus not yet stored are saved whole as received, with whatever icon
                        // path the server object holds.
                        try {
                            setChanged();
                            preferences.putString(uid + menu.getId(),
                                    GzipUtils.compress(JSONObject.toJSONString(menu)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Flushed once after the loop, so all writes from this merge persist together.
                // Stored menus that are absent from the response are left in place.
                preferences.flush();
            }

            // Runs for any non-null response, even an empty list; null and empty lists write
            // nothing.
            notifyObservers();
        }

        // Runs on every path, including a null response, so pending icons are always retried.
        downloadMissingIcons();
    }

    /**
     * Scans every stored entry for all users on AdManager.executor and downloads the icon of each
     * shown menu whose file is missing.
     */
    public void downloadMissingIcons() {
        // Cleared on the calling thread before the background scan starts.
        clearChanged();
        AdManager.executor.execute(new Runnable() {

            @Override
            public void run() {
                final Preferences preferences = PreferenceStore.getMenuPreferences();
                Map<String, ?> map = preferences.get();

                if (map != null && !map.isEmpty()) {

                    for (final String key : map.keySet()) {
                        try {
                            final MenuResponse.Menu menuValue = JSONObject.parseObject(
                                    GzipUtils.decompress(map.get(key) + ""), MenuResponse.Menu.class);

                            String path = menuValue.getIconSavePath();

                            // Needs a download when the menu is shown and the saved path is empty
                            // or points to a file that no longer exists.
                            if (1 == menuValue.getIsShow() && (path == null || path.length() == 0 || !new File(path).exists())) {
                                Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
                                request.setUrl(menuValue.getIconUrl());
                                request.setFollowRedirects(true);
                                // Timeout is in milliseconds, so each icon request waits up to 60
                                // seconds.
                                request.setTimeOut(60000);

                                AdManager.netImpl.sendHttpRequest(request, new Net.HttpResponseListener() {

                                    @Override
                                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                        // Any status other than 200 is ignored, and the path stays
                                        // unset so a later call retries.
                                        if (httpResponse.getStatus().getStatusCode() == 200) {
                                            InputStream inputStream = null;
                                            FileOutputStream fileOutputStream = null;
                                            try {
                                                inputStream = httpResponse.getResultAsStream();

                                                // A random UUID names each icon file under the app's
                                                // "menu" directory, so downloads never overwrite
                                                // each other.
                                                File file = new File(Platform.get().getAppManager()
                                                        .getAbsPath() + "menu" + File.separator + UUID.randomUUID());

                                                // Creates the directory on first use; without it the
                                                // FileOutputStream would fail.
                                                if (!file.getParentFile().exists()) {
                                                    file.getParentFile().mkdirs();
                                                }

                                                fileOutputStream = new FileOutputStream(file);
                                                byte[] buffer = new byte[2048];
                                                int read;

                                                // Copies the body in 2048-byte chunks until read
                                                // returns -1 at end of stream.
                                                while (-1 != (read = inputStream.read(buffer))) {
                                                    fileOutputStream.write(buffer, 0, read);
                                                }

                                                fileOutputStream.flush();

                                                // The path is stored only after the whole body is
                                                // written, so an interrupted copy leaves the entry
                                                // to be retried.
                                                menuValue.setIconSavePath(file.getAbsolutePath());
                                                preferences.putString(key,
                                                        GzipUtils.compress(JSONObject.toJSONString(menuValue)));
                                                preferences.flush();
                                                // Each finished icon notifies observers right away,
                                                // so they can redraw as icons arrive.
                                                setChanged();
                                                notifyObservers(null);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Both streams are closed separately, so a failure
                                                // closing one still lets the other close.
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                if (fileOutputStream != null) {
                                                    try {
                                                        fileOutputStream.close();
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
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Sent once the scan has issued its requests; whether any download has finished by
                // then depends on how netImpl delivers responses.
                notifyObservers(null);
            }
        });
    }
}
