/*
 * Once per process, a background thread unpacks bundled archives from the internal "preset" folder
 * into the storage root's "classes" folder. preset.xml lists one encoded JSON descriptor per
 * archive key. An archive is unpacked when its key is missing from the matching preferences, or
 * when the bundled zip_version is higher than the stored one. The descriptor is saved only after
 * unzipTo reports success, so a failed unpack is tried again on the next launch.
 */
package com.elrotro.mgarden.utils.ads;

import com.alibaba.fastjson.JSONObject;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.elrotro.mgarden.utils.CodecUtils;
import com.elrotro.mgarden.utils.ads.ClassManager.ClassType;
import com.elrotro.mgarden.utils.platform.AppPaths;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PresetLoader {
	/**
	 * The flag is set before the thread starts, so repeat calls in the same process return at
	 * once.
	 */
	static boolean initialized = false;
	
	public static void startPresetSync() {
		if (initialized) return;
		
		initialized = true;
		
		new Thread() {
			@Override
			public void run() {
				try {
					FileHandle prestInternal = Gdx.files.internal("preset"+File.separator+"preset.xml");
					PreferenceStore.getInstance();
					PreferenceStore.getSettingsPrefs();
					
					if (prestInternal.exists()) {
						Properties properties = new Properties();
						InputStream is = prestInternal.read();
						properties.loadFromXML(is);
						
						Set<Object> keys = properties.keySet();
						for (Object key : keys) {
							//通用资源
							if (key.equals("common")) {
								Preferences prefs = Gdx.app.getPreferences("class");
								String p = CodecUtils.decode(properties.getProperty("common"));
									
								if (!prefs.contains("common")) {
									FileHandle preset = Gdx.files.internal("preset"+File.separator+"common.zip");
									
									if (unzipTo(preset.read(), new File(AppPaths.getInstance().getStorage().getRootPath() + "classes" + File.separator + key))) {
										prefs.putString("common", p);
										prefs.flush();
									}
								}
								else if (JSONObject.parseObject(p).getInteger("zip_version") > JSONObject.parseObject(prefs.getString("common")).getInteger("zip_version")) {
									FileHandle preset = Gdx.files.internal("preset"+File.separator+"common.zip");
									
									if (unzipTo(preset.read(), new File(AppPaths.getInstance().getStorage().getRootPath() + "classes" + File.separator + key))) {
										prefs.putString("common", p);
										prefs.flush();
									}
								}
							} else {
								//课程资源
								ClassType key2 = ClassType.RZ;
								if ((key + "").contains("l00en")) {
									key2 = ClassType.EN;
								} else if ((key + "").contains("l00lo")) {
									key2 = ClassType.LO;
								} else if ((key + "").contains("l00rz")) {
									key2 = ClassType.RZ;
								} else if ((key + "").contains("l00ma")) {
									key2 = ClassType.MA;
								} else if ((key + "").contains("l00py")) {
									key2 = ClassType.PINYIN;
								}
								Preferences prefs = PreferenceStore.getInstance().getClassPrefs(key2);
								
								if (!prefs.contains(key + "")) {
									FileHandle preset = Gdx.files.internal("preset"+File.separator+key+".zip");
									
									if (unzipTo(preset.read(), new File(AppPaths.getInstance().getStorage().getRootPath() + "classes" + File.separator + key))) {
										prefs.putString(key + "", properties.getProperty(key + ""));
										prefs.flush();
									}
								}
								else {
									if (JSONObject.parseObject(CodecUtils.decode(properties.getProperty(key + ""))).getInteger("zip_version") > JSONObject.parseObject(CodecUtils.decode(prefs.getString(key + ""))).getInteger("zip_version")) {
										FileHandle preset = Gdx.files.internal("preset"+File.separator+key+".zip");
										
										if (unzipTo(preset.read(), new File(AppPaths.getInstance().getStorage().getRootPath() + "classes" + File.separator + key))) {
											prefs.putString(key + "", properties.getProperty(key + ""));
											prefs.flush();
										}
									}
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns true only after every entry is written. It returns false if the target folder, a
	 * directory entry or a rename cannot be made, or if any exception occurs; files already
	 * written stay on disk.
	 */
	public static boolean unzipTo(InputStream is, File targetDir) {
		boolean ret = false;

		if (!targetDir.exists() && !targetDir.mkdirs()) {
			return false;
		}

		String targetFolder = targetDir.getAbsolutePath();
		ZipInputStream input = null;
		OutputStream output = null;

		try {
			input = new ZipInputStream(is);

			ZipEntry ze = null;
			byte[] data = new byte[4096];
			while ((ze = input.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					File cfile = new File(targetFolder + File.separator
							+ ze.getName());
					if (!cfile.exists()) {
						if (!cfile.mkdirs())
							return false; // failed to create directory
					}
				} else {
					File file = new File(targetFolder + File.separator
							+ ze.getName());

					// An existing file is truncated by the FileOutputStream that follows, so
					// extraction overwrites older copies.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}

					output = new BufferedOutputStream(new FileOutputStream(file));
					int readLen = 0;

					while ((readLen = input.read(data)) != -1) {
						output.write(data, 0, readLen);
					}

					output.flush();
					output.close();

					// A common-ios.dex at any depth is renamed to common.dex in the same folder,
					// and a failed rename fails the whole extraction.
					if (file.getName().equals("common-ios.dex")) {
						if (!file.renameTo(new File(file.getParentFile(), "common.dex")))
							return false;
					}
				}
			}

			ret = true;
		} catch (Exception e) {
			// extraction failed, false is returned
		} finally {
			if (input != null) {
				try {
					// Closing the ZipInputStream also closes the stream the caller passed in.
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ret;
	}
}
