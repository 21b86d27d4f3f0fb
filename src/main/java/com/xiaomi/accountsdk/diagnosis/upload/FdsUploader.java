/*
 * Uploads one file to an FDS object-storage bucket over HTTPS and returns the put result, or null
 * when the client throws. The endpoint, credential pair and bucket name all come from
 * decryptString. decryptString Base64-decodes its input, XORs the bytes with a keystream in
 * rc4Crypt, and builds a String with the platform charset.
 */
package com.xiaomi.accountsdk.diagnosis.upload;

import android.text.TextUtils;
import android.util.Base64;

import com.xiaomi.infra.galaxy.fds.android.FDSClientConfiguration;
import com.xiaomi.infra.galaxy.fds.android.GalaxyFDSClient;
import com.xiaomi.infra.galaxy.fds.android.GalaxyFDSClientImpl;
import com.xiaomi.infra.galaxy.fds.android.auth.SignatureCredential;
import com.xiaomi.infra.galaxy.fds.android.exception.GalaxyFDSClientException;
import com.xiaomi.infra.galaxy.fds.android.model.PutObjectResult;

import java.io.File;

public class FdsUploader {
    public static PutObjectResult uploadFile(File file, String bucket) {
        FDSClientConfiguration config = new FDSClientConfiguration();
        // A null or empty bucket argument falls back to a decoded endpoint; otherwise the argument
        // itself is used as the endpoint.
        config.setEndpoint(TextUtils.isEmpty(bucket) ? decryptString("") : bucket);
        config.enableHttps(true);
        config.enableCdnForUpload(false);
        // Multipart uploads use parts of 5 × 1024 × 1024 = 5,242,880 bytes.
        config.setUploadPartSize(5 * 1024 * 1024);
        config.setCredential(new SignatureCredential(decryptString(""), decryptString("")));
        GalaxyFDSClient client = new GalaxyFDSClientImpl(config);
        try {
            // The object key is the file's bare name, so two files with the same name are written
            // under the same key.
            return client.putObject(decryptString(""), file.getName(), file);
        } catch (GalaxyFDSClientException e) {
            e.printStackTrace();
        }
        // Reached only when putObject threw GalaxyFDSClientException, so callers must check for
        // null.
        return null;
    }

    /**
     * base64 decode then rc4 decrypt
     */
    private static String decryptString(String source) {
        byte[] raw = Base64.decode(source, Base64.NO_WRAP);
        byte[] decrypt = rc4Crypt(raw);
        return new String(decrypt);
    }

    /**
     * Produces one output byte per input byte by XOR with a keystream drawn from the 256-byte
     * state k. The state starts the same on every call, so applying it twice returns the input.
     */
    private static byte[] rc4Crypt(byte[] data) {
        // k 为key 长度256
        byte[] k = new byte[256];
        byte[] key = "".getBytes();
        for (int i = 0; i < key.length; i++) {
            k[i] = key[i % key.length];
        }
        byte[] out = new byte[data.length];
        int i = 0;
        int j = 0;
        for (int n = 0; n < out.length; n++) {
            // Masking with 0xFF keeps both indices in 0..255 even though k holds signed bytes; for
            // example, j = 3 plus k[i] = -5 gives -2 & 0xFF = 254.
            i = (i + 1) & 0xFF;
            j = ((j + k[i]) & 0xFF);
            byte tmp = k[i];
            k[i] = k[j];
            k[j] = tmp;
            int t = (k[i] + k[j]) & 0xFF;
            out[n] = (byte) (k[t] ^ data[n]);
        }
        return out;
    }
}
