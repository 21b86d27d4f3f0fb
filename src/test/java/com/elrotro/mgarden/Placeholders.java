package com.elrotro.mgarden;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Scratch: makes the blank assets a run asks for (not committed). */
public final class Placeholders {
    static final File ROOT = new File("src/main/assets");
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    public static List<String> names(String kind) {
        try {
            return Files.readAllLines(new File("/tmp/s78/" + kind + ".txt").toPath());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    static byte[] mp3() {
        byte[] f = new byte[104 * 4];
        for (int i = 0; i < 4; i++) {
            f[i * 104] = (byte) 0xFF; f[i * 104 + 1] = (byte) 0xFB; f[i * 104 + 2] = 0x10; f[i * 104 + 3] = (byte) 0xC4;
        }
        return f;
    }

    public static void write(String path, byte[] b) throws Exception {
        File f = new File(ROOT, path);
        if (f.exists()) return;
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b);
        System.out.println("PLACEHOLDER " + path);
    }

    public static void make(String path) throws Exception {
        String p = path.toLowerCase();
        String base = path.substring(path.lastIndexOf('/') + 1);
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg")) write(path, PNG);
        else if (p.endsWith(".mp3") || p.endsWith(".ogg") || p.endsWith(".wav")) write(path, mp3());
        else if (p.endsWith(".atlas")) {
            String png = base.substring(0, base.length() - 6) + ".png";
            StringBuilder sb = new StringBuilder("\n" + png + "\nsize: 1,1\nformat: RGBA8888\nfilter: Nearest,Nearest\nrepeat: none\n");
            for (String r : names("regions")) {
                if (r.isEmpty()) continue;
                sb.append(r).append("\n  rotate: false\n  xy: 0, 0\n  size: 1, 1\n  orig: 1, 1\n  offset: 0, 0\n  index: -1\n");
            }
            write(path, sb.toString().getBytes(StandardCharsets.UTF_8));
            make(path.substring(0, path.lastIndexOf('/') + 1) + png);
        } else if (p.endsWith(".json")) {
            StringBuilder sb = new StringBuilder("{\"skeleton\":{\"spine\":\"3.5.51\",\"width\":1,\"height\":1},\"bones\":[{\"name\":\"root\"}");
            for (String b : names("bones")) if (!b.isEmpty() && !b.equals("root")) sb.append(",{\"name\":\"").append(b).append("\",\"parent\":\"root\"}");
            sb.append("],\"slots\":[],\"skins\":{\"default\":{}},\"animations\":{");
            boolean first = true;
            for (String a : names("anims")) {
                if (a.isEmpty()) continue;
                if (!first) sb.append(",");
                first = false;
                sb.append("\"").append(a).append("\":{}");
            }
            sb.append("}}");
            write(path, sb.toString().getBytes(StandardCharsets.UTF_8));
            make(path.substring(0, path.length() - 5) + ".atlas");
        } else if (p.endsWith(".fnt")) {
            String png = base.substring(0, base.length() - 4) + ".png";
            write(path, ("info face=\"x\" size=32 bold=0 italic=0 charset=\"\" unicode=0 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=1,1\n"
                    + "common lineHeight=32 base=26 scaleW=1 scaleH=1 pages=1 packed=0\npage id=0 file=\"" + png + "\"\nchars count=1\n"
                    + "char id=32 x=0 y=0 width=0 height=0 xoffset=0 yoffset=0 xadvance=8 page=0 chnl=0\n").getBytes(StandardCharsets.UTF_8));
            make(path.substring(0, path.lastIndexOf('/') + 1) + png);
        } else if (p.endsWith(".plist")) {
            write(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict><key>frames</key><dict></dict><key>metadata</key><dict></dict></dict></plist>\n".getBytes(StandardCharsets.UTF_8));
        } else {
            throw new IllegalStateException("no placeholder kind for " + path);
        }
    }

    static final Pattern MISSING = Pattern.compile("(?:FileNotFoundException: |Error reading file: |File not found: |Couldn't load file: |Error loading audio file: )([^ \n(]+\\.(?:png|jpg|mp3|ogg|wav|atlas|json|fnt|plist))");

    /** Runs the scenario, making each missing asset it fails on, until it passes or fails otherwise. */
    public static void loop(ThrowingRunnable scenario) throws Throwable {
        for (int i = 0; i < 60; i++) {
            try {
                scenario.run();
                return;
            } catch (Throwable t) {
                java.io.StringWriter sw = new java.io.StringWriter();
                t.printStackTrace(new java.io.PrintWriter(sw));
                Matcher m = MISSING.matcher(sw.toString());
                if (!m.find()) throw t;
                String path = m.group(1);
                if (new File(ROOT, path).exists()) throw t;
                make(path);
                com.elrotro.mgarden.utils.guide.AssetLoader.getInstance().getAssetManager().clear();
            }
        }
    }

    public interface ThrowingRunnable {
        void run() throws Throwable;
    }
}
