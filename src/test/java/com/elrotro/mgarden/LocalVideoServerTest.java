/*
 * Checks LocalVideoServer's path rule by calling serve directly with a session proxy. The same
 * small mp4 file is written under two folders. The copy under the app's external files folder
 * "classes" must come back OK, and the copy in a temporary directory must come back NOT_FOUND.
 */
package com.elrotro.mgarden;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoServerTest {

    private static NanoHTTPD.Response.IStatus get(File video) {
        // The server is built through ReflectionHelpers with the int argument 0 and is never
        // started; only serve() is exercised.
        LocalVideoServer server = ReflectionHelpers.callConstructor(LocalVideoServer.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0));
        // The proxy answers getUri with the file's path and getHeaders with an empty map; every
        // other session method returns null.
        NanoHTTPD.IHTTPSession session = (NanoHTTPD.IHTTPSession) Proxy.newProxyInstance(
                LocalVideoServerTest.class.getClassLoader(), new Class<?>[]{NanoHTTPD.IHTTPSession.class},
                (proxy, method, args) -> method.getName().equals("getUri") ? video.getPath()
                        : method.getName().equals("getHeaders") ? new HashMap<String, String>() : null);
        return server.serve(session).getStatus();
    }

    private static File video(File dir) throws Exception {
        // Both copies use the same c1/c1.mp4 layout under their base folder, so only the base
        // folder differs between the two cases.
        File video = new File(dir, "c1" + File.separator + "c1.mp4");
        video.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Four bytes make the file non-empty.
            out.write(new byte[]{0, 0, 0, 24});
        }
        return video;
    }

    @Test
    public void servesTheLessonVideosButNoVideoOutsideTheAppsFolders() throws Exception {
        assertEquals(NanoHTTPD.Response.Status.OK,
                get(video(new File(MGardenApplication.instance.getExternalFilesDir(""), "classes"))));
        assertEquals(NanoHTTPD.Response.Status.NOT_FOUND,
                get(video(Files.createTempDirectory("downloads").toFile())));
    }
}
