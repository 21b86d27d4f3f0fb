/*
 * Unpacks zipped presets bundled in the app assets into the external files directory, once per
 * preset and again whenever the bundled copy declares a higher zip_version. run reads
 * preset/preset.xml, whose keys name the presets and whose values are gzip-compressed JSON
 * descriptors, and routes each key by its text to one of the apply methods. Each apply method
 * compares the bundled zip_version with the descriptor saved in SharedPreferences, extracts the
 * matching zip through unzipPreset, and saves the new descriptor only after extraction succeeds.
 * Only the two common presets feed the retry decision, and the ready flag on the utils
 * PresetLoader is raised however run ends.
 */
package com.elrotro.mgarden;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.elrotro.mgarden.utils.GzipUtils;
import com.elrotro.mgarden.utils.IOUtils2;
import com.elrotro.mgarden.utils.ad.ClassCache;
import com.elrotro.mgarden.utils.ad.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okio.BufferedSink;
import okio.Okio;

public class PresetLoader implements Runnable {

    /**
     * Application context rather than the caller's, so this Runnable can outlive an Activity that
     * created it.
     */
    private Context appContext;

    public PresetLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Runs one or more passes over the preset list, up to 6, sleeping 100 ms after each failed
     * pass; if every pass fails, that adds 600 ms of sleep.
     */
    @Override
    public void run() {
        // Starts true so a preset.xml with neither common key ends the loop after the first pass.
        boolean presetOk = true;
        int retry = 0;
        try {
            // retried while one of the common presets fails to unpack
            while (retry < 6) {
                // The XML is reopened and reparsed on every pass, so a retry starts from a fresh
                // key set.
                Properties properties = new Properties();
                properties.loadFromXML(appContext.getAssets().open("preset" + File.separator + "preset.xml"));
                // Properties is a Hashtable, so these keys come back in no defined order.
                Set<Object> keys = properties.keySet();
                for (Object key : keys) {
                    if ("common".equals(key)) {
                        // The "common" result is assigned outright, while "commonUnity" below is
                        // ANDed with whatever the flag holds at that moment.
                        presetOk = applyCommonPreset(appContext, GzipUtils.decompress(properties.getProperty("common")));
                    } else if ("commonUnity".equals(key)) {
                        presetOk = applyCommonUnityPreset(appContext, GzipUtils.decompress(properties.getProperty("commonUnity"))) && presetOk;
                    }
                    else if (("" + key).contains("l00ph") || ("" + key).startsWith("l00ne")) {
                        // Per-class presets return nothing, so they never cause a retry; an
                        // IOException from any of them leaves the loop through the outer catch and
                        // ends the run.
                        applyUnityPreset(appContext, "" + key, properties.getProperty("" + key));
                    } else if (("" + key).contains("l00hg")) {
                        applyMyPetsPreset(appContext, "" + key, properties.getProperty("" + key));
                    } else if (("" + key).contains("l00tz")) {
                        applyExamPreset(appContext, "" + key, properties.getProperty("" + key));
                    } else {
                        // Keys matching none of the patterns above land here, and
                        // applyLocalizedPreset ignores any it cannot map to a class type.
                        applyLocalizedPreset(appContext, "" + key, properties.getProperty("" + key));
                    }
                }
                if (presetOk) {
                    break;
                }
                retry++;
                // Pause before retrying an extraction that failed.
                Thread.sleep(100L);
            }
        } catch (Exception e) {
        } finally {
            // Set in finally so code waiting on the flag is released after success, after the
            // retries run out, or after an exception.
            com.elrotro.mgarden.utils.ad.PresetLoader.presetsReady = true;
        }
    }

    /**
     * Extracts preset/common.zip into classes/common under the external files directory when no
     * descriptor is saved yet or the saved one has a lower zip_version. Returns false only when
     * unzipPreset fails; any exception is caught and still yields true, so only a failed unzip
     * triggers a retry in run.
     */
    static boolean applyCommonPreset(Context appContext, String preset) {
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("class", Context.MODE_PRIVATE);
            // The "class" preferences file holds the already decompressed JSON descriptor under
            // "common".
            if (!prefs.contains("common")) {
                // getExternalFilesDir needs API 8 (Froyo); below that nothing is extracted or
                // saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + "common.zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "common");
                    if (!unzipPreset(appContext, inputStream, targetDir)) {
                        return false;
                    }
                    // Saved only after a successful unzip, so a failed extraction is retried on
                    // the next pass or run.
                    prefs.edit().putString("common", preset).commit();
                }
            } else if (JSONObject.parseObject(preset).getInteger("zip_version")
                    > JSONObject.parseObject(prefs.getString("common", "")).getInteger("zip_version")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + "common.zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "common");
                    if (!unzipPreset(appContext, inputStream, targetDir)) {
                        return false;
                    }
                    prefs.edit().putString("common", preset).commit();
                }
            }
        } catch (Exception e) {
        }
        // Also reached when the saved zip_version is equal or higher, e.g. bundled 4 against saved
        // 4 skips extraction.
        return true;
    }

    /**
     * Same steps as applyCommonPreset, but for preset/commonUnity.zip, the "commonUnity" key and
     * the classes/unity/common directory.
     */
    static boolean applyCommonUnityPreset(Context appContext, String preset) {
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("class", Context.MODE_PRIVATE);
            if (!prefs.contains("commonUnity")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + "commonUnity.zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + "common");
                    if (!unzipPreset(appContext, inputStream, targetDir)) {
                        return false;
                    }
                    prefs.edit().putString("commonUnity", preset).commit();
                }
            } else if (JSONObject.parseObject(preset).getInteger("zip_version")
                    > JSONObject.parseObject(prefs.getString("commonUnity", "")).getInteger("zip_version")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + "commonUnity.zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + "common");
                    if (!unzipPreset(appContext, inputStream, targetDir)) {
                        return false;
                    }
                    prefs.edit().putString("commonUnity", preset).commit();
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Extracts preset/<key>.zip into classes/unity/<key> for keys starting with l00ph or l00ne,
     * tracking each key in the preferences file named after its class type. Unlike the common
     * presets, the descriptor is saved in its compressed form, and an unzip failure is not
     * reported to the caller.
     */
    static void applyUnityPreset(Context appContext, String clsKey, String preset) throws IOException {
        ClassCache.ClassType classType;
        // run also sends keys that merely contain l00ph; those that do not start with it fall to
        // the return below.
        if (clsKey.startsWith("l00ph")) {
            classType = ClassCache.ClassType.PH;
        } else if (clsKey.startsWith("l00ne")) {
            classType = ClassCache.ClassType.NE;
        } else {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("class_" + classType.name(), Context.MODE_PRIVATE);
        if (prefs.contains(clsKey)) {
            String oldPreset = prefs.getString("" + clsKey, "");
            boolean compressed = true;
            // The saved value may be plain JSON or still gzip-compressed; any '{' in it is taken
            // to mean plain JSON, otherwise it is decompressed before parsing.
            for (char ch : oldPreset.toCharArray()) {
                if ('{' == ch) {
                    compressed = false;
                    break;
                }
            }
            // Re-extract only when the bundled version is strictly higher, e.g. bundled 5 against
            // saved 3 unzips again and stores the bundled descriptor.
            if (JSONObject.parseObject(GzipUtils.decompress(preset)).getInteger("zip_version")
                    > JSONObject.parseObject(compressed ? GzipUtils.decompress(oldPreset) : oldPreset).getInteger("zip_version")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + clsKey);
                    // The preference keeps the old descriptor if unzip fails, so the comparison
                    // repeats on the next run.
                    if (unzipPreset(appContext, inputStream, targetDir)) {
                        prefs.edit().putString("" + clsKey, preset).commit();
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + clsKey);
                if (unzipPreset(appContext, inputStream, targetDir)) {
                    prefs.edit().putString("" + clsKey, preset).commit();
                }
            }
        }
    }

    /**
     * Same version check and save rule as applyUnityPreset, but every key of this kind shares the
     * classes/unity/mypets directory, so each extraction wipes whatever an earlier key unpacked
     * there.
     */
    static void applyMyPetsPreset(Context appContext, String clsKey, String preset) throws IOException {
        SharedPreferences prefs = appContext.getSharedPreferences("class_" + ClassCache.ClassType.HG.name(), Context.MODE_PRIVATE);
        if (prefs.contains("" + clsKey)) {
            String oldPreset = prefs.getString("" + clsKey, "");
            boolean compressed = true;
            for (char ch : oldPreset.toCharArray()) {
                if ('{' == ch) {
                    compressed = false;
                    break;
                }
            }
            if (JSONObject.parseObject(GzipUtils.decompress(preset)).getInteger("zip_version")
                    > JSONObject.parseObject(compressed ? GzipUtils.decompress(oldPreset) : oldPreset).getInteger("zip_version")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + "mypets");
                    if (unzipPreset(appContext, inputStream, targetDir)) {
                        prefs.edit().putString("" + clsKey, preset).commit();
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + "mypets");
                if (unzipPreset(appContext, inputStream, targetDir)) {
                    prefs.edit().putString("" + clsKey, preset).commit();
                }
            }
        }
    }

    /**
     * Same flow as applyMyPetsPreset, with class type TZ and the shared classes/unity/exam
     * directory, so a later key's extraction replaces an earlier one's files.
     */
    static void applyExamPreset(Context appContext, String clsKey, String preset) throws IOException {
        SharedPreferences prefs = appContext.getSharedPreferences("class_" + ClassCache.ClassType.TZ.name(), Context.MODE_PRIVATE);
        if (prefs.contains("" + clsKey)) {
            String oldPreset = prefs.getString("" + clsKey, "");
            boolean compressed = true;
            for (char ch : oldPreset.toCharArray()) {
                if ('{' == ch) {
                    compressed = false;
                    break;
                }
            }
            if (JSONObject.parseObject(GzipUtils.decompress(preset)).getInteger("zip_version")
                    > JSONObject.parseObject(compressed ? GzipUtils.decompress(oldPreset) : oldPreset).getInteger("zip_version")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + "exam");
                    if (unzipPreset(appContext, inputStream, targetDir)) {
                        prefs.edit().putString("" + clsKey, preset).commit();
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + "unity" + File.separator + "exam");
                if (unzipPreset(appContext, inputStream, targetDir)) {
                    prefs.edit().putString("" + clsKey, preset).commit();
                }
            }
        }
    }


    /**
     * Maps the key to a class type by the first substring it contains, checked in the order shown,
     * then follows the same version check as the other per-class methods but extracts into
     * classes/<key> directly under the external files directory.
     */
    static void applyLocalizedPreset(Context appContext, String clsKey, String preset) throws IOException {
        ClassCache.ClassType classType = null;
        if (("" + clsKey).contains("l00en")) {
            classType = ClassCache.ClassType.EN;
        } else if (("" + clsKey).contains("l00lo")) {
            classType = ClassCache.ClassType.LO;
        } else if (("" + clsKey).contains("l00rz")) {
            classType = ClassCache.ClassType.RZ;
        } else if (("" + clsKey).contains("l00ma")) {
            classType = ClassCache.ClassType.MA;
        } else if (("" + clsKey).contains("l00np")) {
            classType = ClassCache.ClassType.PINYIN;
        } else if (("" + clsKey).contains("l00lz")) {
            classType = ClassCache.ClassType.LZ;
        }
        // Keys matching no substring are skipped without touching preferences or files.
        if (classType == null) {
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("class_" + classType.name(), Context.MODE_PRIVATE);
        if (prefs.contains("" + clsKey)) {
            String oldPreset = prefs.getString("" + clsKey, "");
            boolean compressed = true;
            for (char ch : oldPreset.toCharArray()) {
                if ('{' == ch) {
                    compressed = false;
                    break;
                }
            }
            if (JSONObject.parseObject(GzipUtils.decompress(preset)).getInteger("zip_version")
                    > JSONObject.parseObject(compressed ? GzipUtils.decompress(oldPreset) : oldPreset).getInteger("zip_version")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                    File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + clsKey);
                    if (unzipPreset(appContext, inputStream, targetDir)) {
                        prefs.edit().putString("" + clsKey, preset).commit();
                    }
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                InputStream inputStream = appContext.getAssets().open("preset" + File.separator + clsKey + ".zip");
                File targetDir = new File(appContext.getExternalFilesDir("").getAbsolutePath() + File.separator + "classes" + File.separator + clsKey);
                if (unzipPreset(appContext, inputStream, targetDir)) {
                    prefs.edit().putString("" + clsKey, preset).commit();
                }
            }
        }
    }

    /**
     * Streams every entry of the zip in inputStream under destinationFile and returns true only if
     * all needed directories could be made and no exception occurred. Closing the zip stream in
     * finally also closes inputStream.
     */
    public static boolean unzipPreset(Context context, InputStream inputStream, File destinationFile) {
        boolean imported = true;
        ZipInputStream origin = null;
        // An existing target is deleted and recreated so files from an earlier extraction do not
        // linger; a missing target is left for the per-entry mkdirs below to create.
        if (destinationFile.exists()) {
            ZipUtils.deleteTarget(destinationFile);
            if (!destinationFile.mkdirs()) {
                return false;
            }
        }
        final String destinationPath = destinationFile.getAbsolutePath();
        try {
            origin = new ZipInputStream(inputStream);
            ZipEntry ze;
            // Entry names are appended to the target path as they are, so nested names such as
            // a/b.txt create subdirectories.
            while ((ze = origin.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File unzipFile = new File(destinationPath + File.separator + ze.getName());
                    if (!unzipFile.exists()) {
                        // Once imported is false, the short-circuit skips any further mkdirs.
                        imported = imported && unzipFile.mkdirs();
                    }
                } else {
                    File unzipFile = new File(destinationPath + File.separator + ze.getName());
                    // Parent directories are created here because zips need not list directory
                    // entries before their files.
                    if (!unzipFile.getParentFile().exists()) {
                        imported = imported && unzipFile.getParentFile().mkdirs();
                    }
                    if (imported) {
                        BufferedSink bufferedSink = null;
                        try {
                            bufferedSink = Okio.buffer(Okio.sink(unzipFile));
                            // The source over origin is not closed, since closing it would close
                            // origin and end the loop; writeAll stops at the end of the current
                            // entry.
                            bufferedSink.writeAll(Okio.buffer(Okio.source(origin)));
                            bufferedSink.flush();
                        } finally {
                            IOUtils2.closeQuietly(bufferedSink);
                        }
                    } else {
                        // A failed mkdirs stops extraction at the first later file entry; the
                        // false result is returned below.
                        break;
                    }
                }
            }
            return imported;
        } catch (Exception e) {
            // Any read or write error counts as a failed import, and partly written files are left
            // in place.
            return false;
        } finally {
            IOUtils2.closeQuietly(origin);
        }
    }
}
