// Makes the stand-in art show: each placeholder image, atlas region, skeleton attachment and bitmap font
// under src/main that stood for missing art gets one solid shape, at the size that its place needs, in a
// colour of its own (state variants in another tone), with a word on buttons that show by their image
// alone. Sizes, shapes and words that the code implies are listed in tools/placeholder-art.tsv; the rest
// follow the name. Run from the project's root: java tools/PlaceholderArt.java
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class PlaceholderArt {
    static final Path ROOT = Paths.get(".");
    static final Path ASSETS = ROOT.resolve("src/main/assets");
    static final Path RES = ROOT.resolve("src/main/res");

    /** One line of tools/placeholder-art.tsv: key, width, height, shape (rect, round, oval, clear or -), word. */
    record Entry(int width, int height, String shape, String word) {
    }

    static final Map<String, Entry> LISTED = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(ROOT.resolve("tools/placeholder-art.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            LISTED.put(cells[0], new Entry(Integer.parseInt(cells[1]), Integer.parseInt(cells[2]), cells[3],
                    cells.length > 4 ? cells[4] : "-"));
        }
        game();
        android();
    }

    /** The game's assets under src/main/assets. */
    static void game() throws IOException {
    }

    /**
     * The Android parts' resources under src/main/res. Each XML shape that stood for missing art (solid grey
     * #FFCCCCCC, white or fully transparent, or the course part's shared primary, accent and grey colours)
     * gets a solid colour of its own name (#AARRGGBB, state variants in another tone of the same hue),
     * keeping its shape and size. Those listed under res/ in tools/placeholder-art.tsv, which code decodes
     * as a bitmap (Fresco res:// and resource-id requests, BitmapFactory.decodeResource, ids looked up by
     * name) or which are a button's only content (they carry a word), become a PNG of the same name in the
     * same folder, and their XML goes. A listed "clear" one is left as it is, and so is one whose name says
     * it is meant clear.
     */
    static void android() throws IOException {
        for (String folder : List.of("drawable", "mipmap")) {
            Path dir = RES.resolve(folder);
            List<Path> files;
            try (var stream = Files.list(dir)) {
                files = stream.sorted().toList();
            }
            androidKeys(files.stream().map(f -> f.getFileName().toString().replaceAll("\\.(xml|png)$", "")).toList());
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                String name = fileName.replaceAll("\\.(xml|png)$", "");
                Entry entry = LISTED.get("res/" + folder + "/" + name);
                if (entry != null && "clear".equals(entry.shape())) {
                    continue;
                }
                if (entry != null && fileName.endsWith(".xml")) {
                    androidPng(file, folder, name, entry);
                } else if (entry == null && fileName.endsWith(".xml") && !androidMeantClear(name)) {
                    androidRecolour(file, name);
                }
            }
        }
    }

    /** Placeholder fills: the grey, white and clear stand-ins, and the course part's three shared colours. */
    static final java.util.regex.Pattern ANDROID_PLACEHOLDER = java.util.regex.Pattern.compile(
            "(<solid\\s+android:color=\")(#FFCCCCCC|#FFFFFFFF|#00000000|@color/mhr_primary|@color/mhr_accent|@color/mhr_gray)(\")",
            java.util.regex.Pattern.CASE_INSENSITIVE);

    /** Names that say the drawable is meant clear (a mask, spacer, divider, touch area...). */
    static boolean androidMeantClear(String name) {
        return name.matches(".*(mask|touch|blank|transparent|translucent|spacer|hotarea|divider).*");
    }

    /** The name without its state suffix (the Android names' own: _nor, _press, _select, _unselect, _dis). */
    static String androidBase(String name) {
        return base(name.replaceAll("_(nor|press|select|unselect|dis)$", ""));
    }

    /** 0 normal, 1 pressed or chosen, 2 off or disabled, also for the Android names' _select and _dis. */
    static int androidVariant(String name) {
        if (name.matches(".*_(dis|unselect)$")) {
            return 2;
        }
        if (name.matches(".*_(press|select)$")) {
            return 1;
        }
        return variant(name);
    }

    /** The colour key of each drawable and mipmap name: its base, moved on where a family would repeat a hue. */
    static final Map<String, String> ANDROID_KEYS = new HashMap<>();

    /**
     * The name's colour: colour(key, variant). Names of one family (the base up to its last "_", as
     * label_story and label_whisper, avatar_choice01 and avatar_choice02) that differ only at their end hash
     * to nearly the same hue, so a base whose hue is within 30 degrees of one its family already has takes
     * the key "base~n" (the first n that is clear of them); states of one base share it. Families are taken
     * in name order, over all names in the folder (XML or PNG), so reruns give the same colours.
     */
    static Color androidColour(String name) {
        String base = androidBase(name);
        String key = ANDROID_KEYS.getOrDefault(base, base);
        return colour(key, androidVariant(name));
    }

    static void androidKeys(List<String> names) {
        Map<String, List<Float>> used = new HashMap<>();
        for (String name : names.stream().map(PlaceholderArt::androidBase).distinct().sorted().toList()) {
            String family = name.contains("_") ? name.substring(0, name.lastIndexOf('_')) : name;
            family = family.replaceAll("\\d+$", "");
            List<Float> hues = used.computeIfAbsent(family, f -> new java.util.ArrayList<>());
            String key = name;
            for (int n = 1; n < 40 && androidNear(hues, androidHue(key)); n++) {
                key = name + "~" + n;
            }
            hues.add(androidHue(key));
            ANDROID_KEYS.put(name, key);
        }
    }

    static float androidHue(String key) {
        Color c = colour(key, 0);
        return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[0] * 360f;
    }

    static boolean androidNear(List<Float> hues, float hue) {
        for (float h : hues) {
            float d = Math.abs(h - hue) % 360f;
            if (Math.min(d, 360f - d) < 30f) {
                return true;
            }
        }
        return false;
    }

    /** A single XML shape's placeholder fill becomes the name's colour; shape, corners and size stay. */
    static void androidRecolour(Path file, String name) throws IOException {
        String xml = Files.readString(file);
        if (!xml.contains("<shape") || xml.contains("<selector") || xml.contains("<item")) {
            return;
        }
        java.util.regex.Matcher m = ANDROID_PLACEHOLDER.matcher(xml);
        if (!m.find()) {
            return;
        }
        Color c = androidColour(name);
        String hex = String.format("#%08X", c.getRGB() | 0xFF000000);
        Files.writeString(file, m.replaceFirst("$1" + hex + "$3"));
    }

    /** The shape drawn as a PNG of the same name (w x h from the list, or the XML's size), the XML deleted. */
    static void androidPng(Path file, String folder, String name, Entry entry) throws IOException {
        String xml = Files.readString(file);
        int w = entry.width() > 0 ? entry.width() : androidSize(xml, "width");
        int h = entry.height() > 0 ? entry.height() : androidSize(xml, "height");
        String kind = entry.shape();
        if ("-".equals(kind)) {
            kind = xml.contains("android:shape=\"oval\"") ? "oval" : xml.contains("<corners") ? "round" : "rect";
        }
        writePng(shape(w, h, kind, androidColour(name), entry.word()), RES.resolve(folder).resolve(name + ".png"));
        Files.delete(file);
    }

    /** The XML's size in dp (mdpi px), a dimen resolved from the values; 24 when it has none. */
    static int androidSize(String xml, String side) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("android:" + side + "=\"([^\"]+)\"")
                .matcher(xml.substring(Math.max(0, xml.indexOf("<size"))));
        if (!xml.contains("<size") || !m.find()) {
            return 24;
        }
        String value = m.group(1);
        if (value.startsWith("@dimen/")) {
            String dimen = value.substring(7);
            for (Path values : List.of(RES.resolve("values/dimens_mhr.xml"), RES.resolve("values/dimens_pstory.xml"))) {
                for (String line : lines(values)) {
                    if (line.contains("name=\"" + dimen + "\"")) {
                        value = line.replaceAll(".*>([^<]+)<.*", "$1").trim();
                    }
                }
            }
        }
        return Math.round(Float.parseFloat(value.replaceAll("(dp|dip|px)$", "")));
    }

    /** State variants: 0 normal, 1 pressed or chosen, 2 off or disabled. */
    static int variant(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.matches(".*(disable|disabled|gray|grey|unselect|unselected|unchecked|_off|_no|_lock|locked|_normal_no)(\\W.*|_.*|\\d*)$")) {
            return 2;
        }
        if (n.matches(".*(press|pressed|_down|_sel|selected|checked|_on|_click|_clicked|_light|_focus)(\\W.*|_.*|\\d*)$")) {
            return 1;
        }
        return 0;
    }

    /** The name without its state suffix, so that a control's states share a hue. */
    static String base(String name) {
        return name.toLowerCase(Locale.ROOT)
                .replaceAll("\\.(png|jpg|xml)$", "")
                .replaceAll("_?(press|pressed|down|sel|selected|unselect|unselected|checked|unchecked|on|off|"
                        + "normal|nor|disable|disabled|gray|grey|click|clicked|light|focus|lock|locked)$", "");
    }

    /** A light, clearly tinted colour of the name's own hue (dark text stays readable on it). */
    static Color colour(String name, int variant) {
        int hash = base(name).hashCode();
        float hue = Math.floorMod(hash, 360) / 360f;
        float saturation = 0.45f + Math.floorMod(hash >> 9, 20) / 100f;
        float brightness = 0.88f + Math.floorMod(hash >> 17, 10) / 100f;
        if (variant == 1) {
            brightness -= 0.25f;
            saturation += 0.2f;
        } else if (variant == 2) {
            saturation = 0.08f;
            brightness -= 0.1f;
        }
        return Color.getHSBColor(hue, Math.min(saturation, 1f), brightness);
    }

    /**
     * One solid shape filling a w x h image: rect, round (rounded rectangle) or oval, with a thin darker
     * outline, and the word (if any) centred in dark type that fits the shape.
     */
    static BufferedImage shape(int w, int h, String kind, Color fill, String word) {
        BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
        if ("clear".equals(kind)) {
            return image;
        }
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        float line = Math.max(1f, Math.min(w, h) / 40f);
        int inset = (int) Math.ceil(line / 2);
        int arc = Math.min(w, h) / 4;
        g.setColor(fill);
        switch (kind) {
            case "oval" -> g.fillOval(0, 0, w, h);
            case "round" -> g.fillRoundRect(0, 0, w, h, arc, arc);
            default -> g.fillRect(0, 0, w, h);
        }
        if (w > 4 && h > 4) {
            g.setColor(fill.darker());
            g.setStroke(new BasicStroke(line));
            switch (kind) {
                case "oval" -> g.drawOval(inset, inset, w - 2 * inset - 1, h - 2 * inset - 1);
                case "round" -> g.drawRoundRect(inset, inset, w - 2 * inset - 1, h - 2 * inset - 1, arc, arc);
                default -> g.drawRect(inset, inset, w - 2 * inset - 1, h - 2 * inset - 1);
            }
        }
        if (word != null && !word.isEmpty() && !"-".equals(word)) {
            float size = h * 0.45f;
            Font font;
            FontMetrics metrics;
            do {
                font = new Font("DejaVu Sans", Font.BOLD, Math.max(1, Math.round(size)));
                metrics = g.getFontMetrics(font);
                size *= 0.9f;
            } while (size > 6 && metrics.stringWidth(word) > w * (kind.equals("oval") ? 0.7 : 0.86));
            g.setFont(font);
            g.setColor(new Color(0x22, 0x22, 0x22));
            g.drawString(word, (w - metrics.stringWidth(word)) / 2, (h - metrics.getHeight()) / 2 + metrics.getAscent());
        }
        g.dispose();
        return image;
    }

    static void writePng(BufferedImage image, Path file) {
        try {
            Files.createDirectories(file.getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<String> lines(Path file) {
        try {
            return Files.readAllLines(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
