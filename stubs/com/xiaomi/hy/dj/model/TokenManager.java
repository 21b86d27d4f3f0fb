// Stand-in for the Xiaomi HyDJ payment SDK (com.xiaomi.hy.dj), which no registry serves.
// Keeps the token JSON in the app's files dir.
package com.xiaomi.hy.dj.model;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();
    private static final String FILE_NAME = "hy_dj_token";

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public boolean save2File(Context context, String json) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void deleteToken(Context context) {
        new File(context.getFilesDir(), FILE_NAME).delete();
    }
}
