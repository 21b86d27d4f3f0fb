/*
 * Copies preset class packages, bundled as internal assets, into the app's classes folder on a
 * background thread and records each package's JSON in preferences, so later launches skip
 * packages that have not changed. loadPresets reads preset/preset.xml as Properties; each key
 * names a zip under preset/, and unzipPreset extracts it into a folder of that name under classes.
 * The key common goes into the class store as decompressed JSON; every other key goes, in its XML
 * form, into a per-type store chosen by a substring of the key. A package is extracted when its
 * key is not yet stored or when its bundled zip_version is greater, and the record changes only
 * after extraction succeeds.
 */
package com.elrotro.mgarden.utils.ad;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.platform.Platform;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PresetLoader {


    /**
     * Streams every entry of the archive under rootPath, creating directories as needed and
     * overwriting existing files. It returns false as soon as the root, a directory or a rename
     * cannot be made, or when any exception occurs, which can leave earlier entries already
     * written.
     */
    public static boolean unzipPreset(InputStream zipHandle, File rootPath) {
        if (!rootPath.exists() && !rootPath.mkdirs()) return false;
        String folderPath = rootPath.getAbsolutePath();

        ZipInputStream zipInputStream = null;
        OutputStream outputStream = null;
        try {
            zipInputStream = new ZipInputStream(zipHandle);
            byte[] buffer = new byte[4096];
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    // Entry names are appended to the root path as they stand, so nested names
                    // land in matching subfolders.
                    File destFile = new File(folderPath + File.separator + zipEntry.getName());
                    if (!destFile.exists()) {
                        // The mkdirs result is not checked; if the parent still does not exist,
                        // createNewFile throws and the catch turns that into false.
                        if (!destFile.getParentFile().exists()){
                            destFile.getParentFile().mkdirs();
                        }
                        destFile.createNewFile();
                    }
                    // FileOutputStream truncates an existing file, so extracting again replaces
                    // the old content instead of appending to it.
                    outputStream = new BufferedOutputStream(new FileOutputStream(destFile));
                    int len = 0;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while (-1 != (len = zipInputStream.read(buffer))) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                    // An entry named common-ios.dex is renamed to common.dex in the same folder;
                    // if the rename fails, extraction stops and later entries are not written.
                    if(destFile.getName().equals("common-ios.dex")
                            && !destFile.renameTo(new File(destFile.getParentFile(), "common.dex"))){
                        return false;
                    }
                } else {
                    File newDir = new File(folderPath + File.separator + zipEntry.getName());
                    if (!newDir.exists() && !newDir.mkdirs()) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            // Closing the ZipInputStream also closes the stream the caller passed in.
            if (null != zipInputStream) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Set true only in the worker's finally block, whether or not any package was extracted.
     */
    public static boolean presetsReady;
    /**
     * Set before the thread starts, so a second loadPresets call returns without starting another
     * worker.
     */
    static boolean started;

    public static void loadPresets() {
        if (started) {
            return;
        }
        started = true;
        // loadPresets returns right away; all extraction runs on this thread.
        new Thread() {
            public void run() {
                try {
                    Preferences cachePref;
                    FileHandle presetHandle = Gdx.files.internal("preset" + File.separator + "preset.xml");
                    // Both results are discarded; the calls create the shared PreferenceStore and
                    // open the settings store before any preset work.
                    PreferenceStore.getInstance();
                    PreferenceStore.getSettingsPreferences();
                    // Without preset.xml nothing is extracted, and presetsReady is still set in
                    // finally.
                    if (presetHandle.exists()) {
                        Properties presetProps = new Properties();
                        presetProps.loadFromXML(presetHandle.read());
                        for (Object key : presetProps.keySet()) {
                            // common uses Gdx.app directly and the plain class store, and its
                            // value is stored after decompression, unlike the other keys.
                            if (key.equals("common")){
                                Preferences preferences = Gdx.app.getPreferences("class");
                                String json = GzipUtils.decompress(presetProps.getProperty("common"));
                                // First run for this package: extract it, then record the JSON
                                // only if extraction succeeded, so a failed attempt is tried again
                                // on the next launch.
                                if (!preferences.contains("common")) {
                                    File rootFolder = new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + key);
                                    InputStream handle = Gdx.files.internal("preset" + File.separator + "common" + ".zip").read();
                                    boolean isUnzipSuccess = unzipPreset(handle, rootFolder);
                                    if (isUnzipSuccess){
                                        preferences.putString("common", json);
                                        preferences.flush();
                                    }
                                } else {
                                    String oldJson = preferences.getString("common");
                                    // Both values must carry zip_version; getInteger gives an
                                    // Integer, and unboxing a missing one throws. With a stored 3
                                    // and a bundled 4 the package is extracted again and the
                                    // record replaced; an equal or lower version leaves both
                                    // untouched.
                                    int newVersion = JSONObject.parseObject(json).getInteger("zip_version");
                                    int oldVersion = JSONObject.parseObject(oldJson).getInteger("zip_version");
                                    if (newVersion > oldVersion) {
                                        File rootFolder = new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + key);
                                        InputStream handle = Gdx.files.internal("preset" + File.separator + "common" + ".zip").read();
                                        boolean isUnzipSuccess = unzipPreset(handle, rootFolder);
                                        if (isUnzipSuccess){
                                            preferences.putString("common", json);
                                            preferences.flush();
                                        }
                                    }
                                }
                            }else {
                                // Substrings are tested in the order en, lo, rz, ma, np and the
                                // first match wins; a key containing none of them also goes to RZ.
                                // A key containing l00ma therefore lands in the class_MA store.
                                ClassCache.ClassType classType;
                                if (("" + key).contains("l00en")) {
                                    classType = ClassCache.ClassType.EN;
                                } else if (("" + key).contains("l00lo")) {
                                    classType = ClassCache.ClassType.LO;
                                } else if (("" + key).contains("l00rz")) {
                                    classType = ClassCache.ClassType.RZ;
                                } else if (("" + key).contains("l00ma")) {
                                    classType = ClassCache.ClassType.MA;
                                } else if (("" + key).contains("l00np")) {
                                    classType = ClassCache.ClassType.PINYIN;
                                } else {
                                    classType = ClassCache.ClassType.RZ;
                                }
                                cachePref = PreferenceStore.getInstance().getClassPreferences(classType);
                                // Other keys store the value exactly as it appears in preset.xml,
                                // without decompressing it.
                                if (!cachePref.contains("" + key)) {
                                    File rootFolder = new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + key);
                                    InputStream handle = Gdx.files.internal("preset" + File.separator + key + ".zip").read();
                                    boolean isUnzipSuccess = unzipPreset(handle, rootFolder);
                                    if (isUnzipSuccess){
                                        cachePref.putString("" + key, presetProps.getProperty("" + key));
                                        cachePref.flush();
                                    }
                                } else {
                                    String oldJson = cachePref.getString("" + key, "");
                                    // a stored value without any '{' is still compressed
                                    boolean containsOldVersionFormat = true;
                                    for (char c : oldJson.toCharArray()) {
                                        if ('{' == c) {
                                            containsOldVersionFormat = false;
                                            break;
                                        }
                                    }
                                    // The bundled value is always decompressed before parsing,
                                    // while the stored one is decompressed only when it has no
                                    // '{', so records written either way can be compared.
                                    int newVersion = JSONObject.parseObject(GzipUtils.decompress(presetProps.getProperty("" + key))).getInteger("zip_version");
                                    int oldVersion = JSONObject.parseObject(containsOldVersionFormat ? GzipUtils.decompress(oldJson) : oldJson).getInteger("zip_version");
                                    // After an upgrade the record is overwritten with the bundled
                                    // value in its compressed form, so an older plain-JSON record
                                    // is replaced by that form.
                                    if (newVersion > oldVersion) {
                                        File rootFolder = new File(Platform.get().getAppManager().getAbsPath() + "classes" + File.separator + key);
                                        InputStream handle = Gdx.files.internal("preset" + File.separator + key + ".zip").read();
                                        boolean isUnzipSuccess = unzipPreset(handle, rootFolder);
                                        if (isUnzipSuccess){
                                            cachePref.putString("" + key, presetProps.getProperty("" + key));
                                            cachePref.flush();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    presetsReady = true;
                }
            }
        }.start();
    }

}
