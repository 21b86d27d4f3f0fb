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

    /** The Android parts' resources under src/main/res. */
    static void android() throws IOException {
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
