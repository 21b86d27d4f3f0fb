/*
 * Static helpers for reading assets, with a private constructor so the class is never
 * instantiated. loadMap hands the file to a new MapReader, and gunzip inflates a gzip byte array
 * entirely in memory. parseGridPoint and parseRectangle pull integers out of brace-and-comma text
 * into a GridPoint2 and a Rectangle.
 */
package com.elrotro.mgarden.utils.asset;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.ObjectMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class ParseUtils {

    private ParseUtils() {

    }

    public static ObjectMap<String, Object> loadMap(FileHandle fileHandle) {
        return new MapReader().read(fileHandle);
    }

    /**
     * Returns null when the input is not valid gzip or reading fails; the exception is printed,
     * not thrown.
     */
    public static byte[] gunzip(byte[] gzipped) {
        byte[] ungzipped = null;

        ByteArrayInputStream in = new ByteArrayInputStream(gzipped);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            GZIPInputStream gin = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            // read gives the count of bytes it filled, or -1 at end of stream, and only that many
            // bytes are copied out.
            while ((offset = gin.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, offset);
            }
            gin.close();

            ungzipped = out.toByteArray();

            out.flush();
            out.close();

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ungzipped;
    }

    /**
     * Expects a '{', then a ',', then a '}'; "{0, 8}" gives x=0, y=8. Missing characters or
     * non-integer parts make it throw.
     */
    public static GridPoint2 parseGridPoint(String text) {
        GridPoint2 g = new GridPoint2();

        // e.g. {0, 8}
        g.x = Integer.parseInt(text.substring(text.indexOf('{') + 1, text.indexOf(',')).trim());
        g.y = Integer.parseInt(text.substring(text.indexOf(',') + 1, text.indexOf('}')).trim());
        return g;
    }

    public static Rectangle parseRectangle(String text) {
        Rectangle r = new Rectangle();

        // The text must split into exactly four pieces; "{{1, 2}, {30, 40}}" splits into "{{1", "
        // 2}", " {30" and " 40}}", giving x=1, y=2, width=30, height=40.
        String[] ss = text.split(",");
        if (ss.length != 4) {
            throw new RuntimeException("parseRect error!!");
        }

        r.x = Integer.parseInt(ss[0].substring(ss[0].lastIndexOf('{') + 1, ss[0].length()).trim());
        r.y = Integer.parseInt(ss[1].substring(0, ss[1].indexOf('}')).trim());
        r.width = Integer.parseInt(ss[2].substring(ss[2].indexOf('{') + 1, ss[2].length()).trim());
        r.height = Integer.parseInt(ss[3].substring(0, ss[3].indexOf('}')).trim());
        return r;
    }
}
