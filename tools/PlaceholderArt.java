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
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * Rewrites files under src/main in place. Files and names are walked in sorted order and colours
 * come from String.hashCode, so a rerun on the same inputs writes the same layout and colours.
 */
public class PlaceholderArt {
    static final Path ROOT = Paths.get(".");
    static final Path ASSETS = ROOT.resolve("src/main/assets");
    static final Path RES = ROOT.resolve("src/main/res");

    /** One line of tools/placeholder-art.tsv: key, width, height, shape (rect, round, oval, clear or -), word. */
    record Entry(int width, int height, String shape, String word) {
    }

    /**
     * Keys are paths under src/main/assets with '/' (an atlas region as "atlas path#region name"),
     * or "res/<folder>/<name>" for Android drawables.
     */
    static final Map<String, Entry> LISTED = new HashMap<>();
    /** Keys whose line ends in "dark": light text lies on them, so their fill is a deep tone. */
    static final Set<String> DARK = new HashSet<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(ROOT.resolve("tools/placeholder-art.tsv"))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // The -1 keeps trailing empty cells: an empty word cell gives "", which keeps the
            // rule's word, while a missing one gives "-", no word. A repeated key keeps its last
            // line; fewer than four cells or a size that is not a number stops the run.
            String[] cells = line.split("\t", -1);
            LISTED.put(cells[0], new Entry(Integer.parseInt(cells[1]), Integer.parseInt(cells[2]), cells[3],
                    cells.length > 4 ? cells[4] : "-"));
            if (cells.length > 5 && cells[5].equals("dark")) {
                DARK.add(cells[0]);
            }
        }
        game();
        android();
    }

    /** The game's assets under src/main/assets. */
    static void game() throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(ASSETS)) {
            // Sorted so that counts, printed lines and the order of writes are the same on each
            // run.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        // Atlas pages and font pages are drawn with their atlas or font, not as plain images.
        Set<Path> pages = new HashSet<>();
        Map<Path, Map<String, Size>> atlasSizes = new HashMap<>();
        int atlases = 0, regions = 0, skeletons = 0, binaries = 0, fonts = 0, images = 0, clear = 0;
        Map<Path, List<AtlasText>> pageAtlases = new TreeMap<>();
        Map<Path, List<PageText>> pageTexts = new TreeMap<>();
        List<AtlasText> atlasTexts = new ArrayList<>();
        // Atlases go first: their layout fills atlasSizes, which the skeleton pass reads, and
        // their pages join pages, which keeps the image pass from drawing one plain shape over a
        // laid-out page.
        for (Path file : files) {
            if (file.toString().endsWith(".atlas")) {
                AtlasText atlas = readAtlas(file);
                atlasTexts.add(atlas);
                for (PageText page : atlas.pages()) {
                    // A page file named by several atlases is laid out once, from all of them.
                    pageAtlases.computeIfAbsent(page.page(), p -> new ArrayList<>()).add(atlas);
                    pageTexts.computeIfAbsent(page.page(), p -> new ArrayList<>()).add(page);
                }
                atlases++;
            }
        }
        for (Path page : pageAtlases.keySet()) {
            pages.add(page);
            if (pageAtlases.get(page).size() > 1) {
                System.out.println("page shared by " + pageAtlases.get(page).size() + " atlases: " + ASSETS.relativize(page));
            }
            regions += layOutPage(page, pageAtlases.get(page), pageTexts.get(page), atlasSizes);
        }
        // Written only after every page is laid out, since an atlas of several pages has lines set
        // by each of them.
        for (AtlasText atlas : atlasTexts) {
            writeAtlas(atlas);
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            if (name.endsWith(".fnt")) {
                // font() replaces the font and its page; the page joins pages so the image pass
                // leaves it alone.
                pages.add(file.resolveSibling(font(file)));
                fonts++;
            }
        }
        for (Path file : files) {
            String name = file.getFileName().toString();
            // A skeleton is sized only if an atlas of the same base name sits beside it (hero.json
            // or hero.skel with hero.atlas); other JSON files are passed over and not counted.
            Path atlas = file.resolveSibling(name.replaceAll("\\.(json|skel)$", ".atlas"));
            if (name.endsWith(".json") && atlasSizes.containsKey(atlas)) {
                skeletons += skeletonJson(file, atlasSizes.get(atlas)) ? 1 : 0;
            } else if (name.endsWith(".skel") && atlasSizes.containsKey(atlas)) {
                binaries += skeletonBinary(file, atlasSizes.get(atlas)) ? 1 : 0;
            }
        }
        for (Path file : files) {
            // Lower case only for the extension test; the list key keeps the file's own case.
            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
            if (!(name.endsWith(".png") || name.endsWith(".jpg")) || pages.contains(file)) {
                continue;
            }
            String key = ASSETS.relativize(file).toString().replace('\\', '/');
            Art art = art(key, ruleName(file.getFileName().toString()));
            // A clear one of 1 x 1 keeps its file untouched.
            if (art.clear() && art.width() * art.height() <= 1) { // a clear one listed with a size is drawn clear at it
                clear++;
                continue;
            }
            BufferedImage image = shape(art.width(), art.height(), art.kind(), art.colour(), art.word());
            if (name.endsWith(".jpg")) {
                writeJpg(image, file);
            } else {
                writePng(image, file);
            }
            images++;
        }
        System.out.printf("game: %d images drawn, %d left clear; %d atlases with %d regions; %d skeleton JSONs, "
                + "%d skeleton binaries; %d fonts%n", images, clear, atlases, regions, skeletons, binaries, fonts);
    }

    /** A size in pixels. */
    record Size(int width, int height) {
    }

    /** What one image or region gets: its size, shape (or clear: leave it), colour and word. */
    record Art(int width, int height, String kind, Color colour, String word) {
        boolean clear() {
            return "clear".equals(kind);
        }
    }

    static final String[] COLOUR_PREFIXES = {"rgba8888_", "rgba4444_", "rgb888_", "rgb4444_", "rgb565_"};

    /** The rule name of a file or region name: lower case, without extension and colour-format prefix. */
    static String ruleName(String fileName) {
        // "RGBA8888_Btn_Play.png" gives "btn_play"; only one colour prefix is taken off.
        String n = fileName.toLowerCase(Locale.ROOT).replaceAll("\\.(png|jpg|jpeg|atlas|json|skel)$", "");
        for (String prefix : COLOUR_PREFIXES) {
            if (n.startsWith(prefix)) {
                return n.substring(prefix.length());
            }
        }
        return n;
    }

    static boolean has(String name, String... parts) {
        for (String part : parts) {
            if (name.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The last default rule: what no other rule names. */
    static final Entry ANYTHING_ELSE = new Entry(160, 160, "round", "-");

    /** The default rules (first match wins): size, shape and whether the image carries a word. */
    static Entry rule(String n) {
        // Matching is by substring and the first rule wins, so order decides: "btn_bg_close" gets
        // the 1423 x 800 background rule, not the button one, and "line" also matches "online".
        String own = n.substring(n.lastIndexOf('/') + 1);
        if (!own.equals(n)) { // an atlas region: its own name first, the atlas's where that says nothing
            // own holds no '/', so this call goes no deeper. Entry is a record and equals compares
            // values: a region name that only the last rule fits falls back to the whole name,
            // atlas part included.
            Entry ownRule = rule(own);
            if (!ownRule.equals(ANYTHING_ELSE)) {
                return ownRule;
            }
        }
        if (has(n, "mask", "touch", "blank", "empty", "transparent", "spacer", "hotarea", "placeholder")) {
            return new Entry(1, 1, "clear", "-");
        } else if (has(n, "bg", "background", "sky", "bj", "beijing")) {
            return new Entry(1423, 800, "rect", "-");
        } else if (has(n, "ground", "cloud", "grass", "floor", "banner")) {
            return new Entry(1423, 200, "rect", "-");
        } else if (has(n, "pop", "tan_chuang", "tanchuang", "dialog", "kuang", "panel", "board", "frame")) {
            return new Entry(900, 560, "round", "-");
        } else if (has(n, "progress", "bar", "line", "slider")) {
            return new Entry(420, 32, "round", "-");
        } else if (has(n, "title")) {
            // Only whether the word is "-" matters here; art() takes the text again from its own
            // word name.
            return new Entry(420, 100, "round", word(n));
        } else if (has(n, "btn", "button", "anniu")) {
            return new Entry(220, 100, "round", word(n));
        } else if (n.startsWith("ic_") || own.startsWith("ic_") || has(n, "icon")) {
            return new Entry(120, 120, "oval", word(n));
        } else if (has(n, "star", "dot", "point", "superscript", "badge")) {
            return new Entry(48, 48, "oval", "-");
        } else if (has(n, "cover", "pic", "img", "story", "card", "item", "photo", "thumb")) {
            return new Entry(280, 200, "round", "-");
        }
        return ANYTHING_ELSE;
    }

    static final Set<String> NOT_WORDS = Set.of("btn", "button", "anniu", "ic", "icon", "title", "img", "bg", "rgb",
            "rgba", "press", "pressed", "down", "sel", "selected", "unselect", "on", "off", "normal", "nor",
            "disable", "gray", "click", "light", "focus", "lock");

    /** The word of a rule name: its tokens less the kind, format and state ones, at most 14 characters. */
    static String word(String n) {
        StringBuilder word = new StringBuilder();
        // a number joined to letters (number1) stays as a word of its own; a number standing alone is no word
        for (String token : n.replaceAll("(?<=\\p{L})(\\d+)", "_#$1").split("[_\\-/]+")) {
            // "#" marks a number split off above; any other token loses its digits.
            token = token.startsWith("#") ? token.substring(1) : token.replaceAll("\\d", "");
            if (token.isEmpty() || !token.matches(".*[\\p{L}\\d].*") || NOT_WORDS.contains(token)) {
                continue;
            }
            // The first token is cut to 14 characters; a later one that would pass 14 ends the
            // word rather than being skipped: "start_game_over_now" gives "start game", since "
            // over" would make 15.
            if (word.length() == 0) {
                word.append(token.length() > 14 ? token.substring(0, 14) : token);
            } else if (word.length() + 1 + token.length() <= 14) {
                word.append(' ').append(token);
            } else {
                break;
            }
        }
        return word.length() == 0 ? "-" : word.toString();
    }

    /** The art of a key (list line, else default rules on the rule name). */
    static Art art(String key, String ruleName) {
        return art(key, ruleName, ruleName);
    }

    /** The same, the default word (if the rule gives one) taken from wordName. */
    static Art art(String key, String ruleName, String wordName) {
        Entry rule = rule(ruleName);
        Entry listed = LISTED.get(key);
        int w = rule.width(), h = rule.height();
        // The rule's word only says whether there is one; its text comes from wordName.
        String kind = rule.shape(), word = "-".equals(rule.word()) ? "-" : word(wordName);
        // A list line always sets the size, its shape only when not "-" or empty, and its word
        // only when not empty, so "-" there removes the rule's word.
        if (listed != null) {
            w = listed.width();
            h = listed.height();
            if (!"-".equals(listed.shape()) && !listed.shape().isEmpty()) {
                kind = listed.shape();
            } else if ("clear".equals(kind)) {
                kind = "round"; // listed with a size but the rule's shape: a name rule 1 keeps clear has none
            }
            if (!listed.word().isEmpty()) {
                word = listed.word();
            }
        }
        // Colour follows the rule name, not the key, so a listed image keeps its name's hue.
        Color colour = colour(ruleName, variant(ruleName));
        if (DARK.contains(key)) {
            // Keeps the hue, raises saturation to at least 0.5 and cuts brightness to 45%: 0.92
            // becomes about 0.41, so shape() writes light type on it.
            float[] hsb = Color.RGBtoHSB(colour.getRed(), colour.getGreen(), colour.getBlue(), null);
            colour = Color.getHSBColor(hsb[0], Math.max(hsb[1], 0.5f), hsb[2] * 0.45f);
        }
        return new Art(w, h, kind, colour, word);
    }

    /** A drawn region: where on its page. */
    record Placed(int x, int y, Art art) {
    }

    /** An atlas's text: its lines, and per page the page file, the line of its size and its regions. */
    record AtlasText(Path file, String text, List<String> lines, boolean crlf, List<PageText> pages) {
    }

    /** A page of an atlas: file, line of size:, and per region the lines of name, bounds:, orig:, offset:. */
    record PageText(Path page, int sizeLine, List<int[]> regions) {
    }

    /** Reads an atlas (libGDX text format with bounds:; orig: and offset: if there). */
    static AtlasText readAtlas(Path file) throws IOException {
        String text = Files.readString(file);
        // The -1 split and the crlf flag let writeAtlas join the lines back to the very same text,
        // so an unchanged atlas is not rewritten.
        List<String> lines = new ArrayList<>(List.of(text.split("\r?\n", -1)));
        String key = ASSETS.relativize(file).toString();
        List<PageText> pages = new ArrayList<>();
        boolean inPage = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // A blank line ends a page; the next non-blank line names a new page file, resolved
            // beside the atlas.
            if (line.trim().isEmpty()) {
                inPage = false;
                continue;
            }
            if (!inPage) {
                inPage = true;
                int sizeLine = -1;
                int nameLine = i;
                // Every line holding ':' counts as a field, so page and region names must not
                // contain one.
                while (i + 1 < lines.size() && lines.get(i + 1).contains(":")) {
                    i++;
                    if (lines.get(i).trim().startsWith("size:")) {
                        sizeLine = i;
                    }
                }
                if (sizeLine < 0) {
                    throw new IllegalStateException(key + ": page without size: " + line);
                }
                pages.add(new PageText(file.resolveSibling(lines.get(nameLine).trim()), sizeLine, new ArrayList<>()));
                continue;
            }
            // -1 marks an absent orig: or offset:, which is then not written.
            int[] region = {i, -1, -1, -1};
            while (i + 1 < lines.size() && lines.get(i + 1).contains(":")) {
                i++;
                String field = lines.get(i).trim();
                if (field.startsWith("bounds:")) {
                    region[1] = i;
                } else if (field.startsWith("orig:")) {
                    region[2] = i;
                } else if (field.startsWith("offset:")) {
                    region[3] = i;
                } else if (field.startsWith("xy:") || field.startsWith("size:")
                        || field.startsWith("rotate:") && !field.endsWith("false")) {
                    throw new IllegalStateException(key + ": region field not handled: " + field);
                }
            }
            if (region[1] < 0) {
                throw new IllegalStateException(key + ": region without bounds: " + line);
            }
            pages.get(pages.size() - 1).regions().add(region);
        }
        return new AtlasText(file, text, lines, text.contains("\r\n"), pages);
    }

    static List<String> regionNames(AtlasText atlas, PageText page) {
        List<String> names = new ArrayList<>();
        for (int[] region : page.regions()) {
            names.add(atlas.lines().get(region[0]).trim());
        }
        return names;
    }

    /**
     * Lays out one page file, which one or more atlases describe (with the same regions): sizes each region
     * by the list (a line for any of these atlases) or the rules on the name of the atlas named like the page
     * (else the first), packs the regions in shelves 2 px apart, draws the page and sets the page size and
     * region bounds (orig, offset) in each atlas's lines. Records each region's size per atlas. Returns the
     * number of regions.
     */
    static int layOutPage(Path page, List<AtlasText> atlases, List<PageText> texts, Map<Path, Map<String, Size>> sizes) {
        // The owner is the atlas named like the page ("ui.png" and "ui.atlas"), else the first;
        // its name drives the rules and its list lines win.
        int owner = 0;
        String pageBase = page.getFileName().toString().replaceAll("\\.[^.]*$", "");
        for (int a = 0; a < atlases.size(); a++) {
            if (atlases.get(a).file().getFileName().toString().equals(pageBase + ".atlas")) {
                owner = a;
                break;
            }
        }
        AtlasText first = atlases.get(owner);
        List<String> names = regionNames(first, texts.get(owner));
        // The one layout is written into each atlas by region index, so all of them must list the
        // same names in the same order.
        for (int a = 0; a < atlases.size(); a++) {
            if (!regionNames(atlases.get(a), texts.get(a)).equals(names)) {
                throw new IllegalStateException("atlases share page " + page + " but not its regions: "
                        + first.file() + ", " + atlases.get(a).file());
            }
        }
        List<String> keys = new ArrayList<>();
        // The owner's key comes first, so its list line wins over another atlas's line for the
        // same region.
        keys.add(ASSETS.relativize(first.file()).toString().replace('\\', '/'));
        for (AtlasText atlas : atlases) {
            String key = ASSETS.relativize(atlas.file()).toString().replace('\\', '/');
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        String atlasBase = ruleName(first.file().getFileName().toString());
        List<Art> arts = new ArrayList<>();
        for (String name : names) {
            String key = keys.get(0) + "#" + name;
            for (String atlasKey : keys) {
                if (LISTED.containsKey(atlasKey + "#" + name)) {
                    key = atlasKey + "#" + name;
                    break;
                }
            }
            // The word names the region; in an atlas of one region (a skeleton's "a", "btn") the atlas does.
            String ruleName = atlasBase + "/" + ruleName(name);
            Art art = art(key, ruleName, new HashSet<>(names).size() > 1 ? ruleName(name) : ruleName);
            // A clear region keeps a 1 x 1 slot, so its bounds stay valid while nothing is drawn
            // there.
            arts.add(art.clear() ? new Art(1, 1, "clear", art.colour(), "-") : art);
        }
        Placed[] placed = pack(arts);
        // Starts at 1 x 1, so a page without regions is still a valid image.
        int pageWidth = 1, pageHeight = 1;
        for (Placed place : placed) {
            pageWidth = Math.max(pageWidth, place.x() + place.art().width());
            pageHeight = Math.max(pageHeight, place.y() + place.art().height());
        }
        BufferedImage image = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Art is a record, so regions with equal size, shape, colour and word share one drawn
        // image.
        Map<Art, BufferedImage> drawn = new HashMap<>();
        for (Placed place : placed) {
            Art art = place.art();
            if (!art.clear()) {
                g.drawImage(drawn.computeIfAbsent(art, d -> shape(d.width(), d.height(), d.kind(), d.colour(), d.word())),
                        place.x(), place.y(), null);
            }
        }
        g.dispose();
        writePng(image, page);
        for (int a = 0; a < atlases.size(); a++) {
            List<String> lines = atlases.get(a).lines();
            PageText text = texts.get(a);
            Map<String, Size> atlasSizes = sizes.computeIfAbsent(atlases.get(a).file(), f -> new HashMap<>());
            lines.set(text.sizeLine(), indent(lines.get(text.sizeLine())) + "size:" + pageWidth + "," + pageHeight);
            for (int r = 0; r < placed.length; r++) {
                Art art = placed[r].art();
                int[] region = text.regions().get(r);
                // A region name repeated in one atlas keeps its first size for the skeleton
                // passes.
                atlasSizes.putIfAbsent(names.get(r), new Size(art.width(), art.height()));
                lines.set(region[1], indent(lines.get(region[1])) + "bounds:" + placed[r].x() + "," + placed[r].y() + ","
                        + art.width() + "," + art.height());
                if (region[2] >= 0) {
                    // orig equals the bounds size and offset is 0,0: the drawn region has no
                    // trimmed margin.
                    lines.set(region[2], indent(lines.get(region[2])) + "orig:" + art.width() + "," + art.height());
                }
                if (region[3] >= 0) {
                    lines.set(region[3], indent(lines.get(region[3])) + "offset:0,0");
                }
            }
        }
        return placed.length;
    }

    /** Writes an atlas's lines back (only if they changed). */
    static void writeAtlas(AtlasText atlas) throws IOException {
        String rewritten = String.join(atlas.crlf() ? "\r\n" : "\n", atlas.lines());
        if (!rewritten.equals(atlas.text())) {
            Files.writeString(atlas.file(), rewritten);
        }
    }

    static String indent(String line) {
        // The line's leading whitespace, so a rewritten field keeps its indent.
        return line.substring(0, line.length() - line.stripLeading().length());
    }

    /**
     * Shelf packing: regions by falling height (then width, then order) in rows 2 px apart, on a page about
     * as wide as the square root of their area (at most 4096 unless a region is wider). Deterministic.
     */
    static Placed[] pack(List<Art> arts) {
        // Ten 100 x 100 regions give an area of 10 × 102 × 102 = 104040 and a page width of
        // ceil(sqrt(114444)) = 339. Three fit on a shelf (a fourth would end at 406), so four
        // shelves are used. The 1.1 leaves slack for the waste at shelf ends.
        int gap = 2;
        long area = 0;
        int widest = 1;
        for (Art art : arts) {
            // A long, as many large regions can pass the int range.
            area += (long) (art.width() + gap) * (art.height() + gap);
            widest = Math.max(widest, art.width());
        }
        int pageWidth = Math.max(widest, (int) Math.min(4096, Math.ceil(Math.sqrt(area * 1.1))));
        Integer[] order = new Integer[arts.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Tallest first keeps shelves even; the index breaks ties, so equal inputs give one
        // layout.
        Arrays.sort(order, Comparator.<Integer>comparingInt(i -> -arts.get(i).height())
                .thenComparingInt(i -> -arts.get(i).width()).thenComparingInt(i -> i));
        Placed[] placed = new Placed[arts.size()];
        int x = 0, y = 0, shelf = 0;
        for (int i : order) {
            Art art = arts.get(i);
            // The x > 0 test keeps the first region of a shelf in place; pageWidth is never below
            // the widest region.
            if (x > 0 && x + art.width() > pageWidth) {
                y += shelf + gap;
                x = 0;
                shelf = 0;
            }
            // Indexed by original position, so placed[r] matches region r of the atlas lines.
            placed[i] = new Placed(x, y, art);
            x += art.width() + gap;
            shelf = Math.max(shelf, art.height());
        }
        return placed;
    }

    /**
     * A Spine 3.5 JSON skeleton: each region attachment's width and height become its region's size, the
     * skeleton's width and height the bounding size. The rest of the text stays as it is.
     */
    static boolean skeletonJson(Path file, Map<String, Size> regions) throws IOException {
        String text = Files.readString(file);
        // Literal searches: the JSON must be compact, with no space after a colon.
        int skins = text.indexOf("\"skins\":{");
        if (!text.contains("\"spine\":\"3.5") || skins < 0) {
            System.out.println("skipped (not a Spine 3.5 skeleton with skins): " + ASSETS.relativize(file));
            return false;
        }
        // Counts braces from the '{' after "skins": until it closes; end lands just past the
        // closing '}'.
        int start = skins + "\"skins\":".length(), end = start, depth = 0;
        do {
            char c = text.charAt(end++);
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
        } while (depth > 0);
        // Attachments are the objects three levels into "skins" (skin, slot, attachment); none nests further.
        String skinsIn = text.substring(start, end);
        StringBuilder out = new StringBuilder();
        int width = 1, height = 1, copied = 0, level = 0;
        for (int i = 0; i < skinsIn.length(); i++) {
            char c = skinsIn.charAt(i);
            // Jumps over strings so that braces in names do not count.
            if (c == '"') {
                i = skinsIn.indexOf('"', i + 1);
            } else if (c == '}') {
                level--;
            } else if (c == '{' && ++level == 4) {
                int close = skinsIn.indexOf('}', i);
                int nameEnd = skinsIn.lastIndexOf('"', i);
                String key = skinsIn.substring(skinsIn.lastIndexOf('"', nameEnd - 1) + 1, nameEnd);
                String body = skinsIn.substring(i + 1, close);
                // The region is path, else name, else the attachment's key; type defaults to
                // region.
                String region = field(body, "path", field(body, "name", key));
                String type = field(body, "type", "region");
                Size size = regions.get(region);
                if (!"region".equals(type) || size == null) {
                    System.out.println("attachment left as it is (" + type + ", region " + (size == null ? "missing"
                            : "found") + "): " + ASSETS.relativize(file) + " " + key);
                } else {
                    width = Math.max(width, size.width());
                    height = Math.max(height, size.height());
                    // Only the first width and height are replaced; an attachment without them
                    // keeps its text.
                    body = body.replaceFirst("\"width\":[-0-9.]+", "\"width\":" + size.width())
                            .replaceFirst("\"height\":[-0-9.]+", "\"height\":" + size.height());
                    // Copies up to and including the '{', then the new body; copied moves to the
                    // '}', which the next copy or the final append carries over.
                    out.append(skinsIn, copied, i + 1).append(body);
                    copied = close;
                }
                i = close;
                level--;
            }
        }
        out.append(skinsIn.substring(copied));
        String skinsText = out.toString();
        // This relies on "skeleton":{ coming before "skins", since the text between them is copied
        // unchanged. Its width and height become the largest region width and height, taken
        // separately, and at least 1.
        int skeleton = text.indexOf("\"skeleton\":{");
        int skeletonEnd = text.indexOf('}', skeleton);
        String head = text.substring(skeleton, skeletonEnd)
                .replaceFirst("\"width\":[-0-9.]+", "\"width\":" + width)
                .replaceFirst("\"height\":[-0-9.]+", "\"height\":" + height);
        String rewritten = text.substring(0, skeleton) + head + text.substring(skeletonEnd, start) + skinsText
                + text.substring(end);
        if (!rewritten.equals(text)) {
            Files.writeString(file, rewritten);
        }
        // Also true when nothing changed; false only when skipped.
        return true;
    }

    /** The value of a string field in a flat JSON object body, or the fallback. */
    static String field(String body, String key, String fallback) {
        Matcher m = Pattern.compile("\"" + key + "\":\"([^\"]*)\"").matcher(body);
        return m.find() ? m.group(1) : fallback;
    }

    /**
     * A Spine 3.5 binary skeleton (SkeletonBinary of spine-libgdx 3.5.51): the region attachments' width and
     * height floats are rewritten in place with their regions' sizes, the skeleton's width and height with
     * the bounding size. Left as it is (and said) if it holds anything but bones, slots and region attachments
     * before its events.
     */
    static boolean skeletonBinary(Path file, Map<String, Size> regions) throws IOException {
        // ByteBuffer reads big-endian by default, as libGDX's DataInput does.
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(file));
        String why = null;
        List<int[]> patches = new ArrayList<>(); // {offset of width, width, height}
        int width = 1, height = 1;
        try {
            readString(in); // hash
            String version = readString(in);
            // Where the skeleton's width and height floats start; they are patched with the
            // bounding size last.
            int sizeAt = in.position();
            in.getFloat();
            in.getFloat();
            boolean nonessential = in.get() != 0;
            if (version == null || !version.startsWith("3.5")) {
                why = "version " + version;
            } else {
                // With nonessential data the header also holds fps and the images path.
                if (nonessential) {
                    in.getFloat();
                    readString(in);
                }
                int bones = varint(in);
                // Per bone: name, parent index (none for the root), eight floats (rotation, x, y,
                // scale x and y, shear x and y, length), transform mode and, with nonessential
                // data, a colour.
                for (int i = 0; i < bones; i++) {
                    readString(in);
                    if (i > 0) {
                        varint(in);
                    }
                    in.position(in.position() + 8 * 4);
                    varint(in);
                    if (nonessential) {
                        in.getInt();
                    }
                }
                int slots = varint(in);
                // Per slot: name, bone index, colour, attachment name, blend mode.
                for (int i = 0; i < slots; i++) {
                    readString(in);
                    varint(in);
                    in.getInt();
                    readString(in);
                    varint(in);
                }
                int ik = varint(in), transform = varint(in), paths = varint(in);
                // Constraint data is not skipped here, so any constraint stops the patch.
                if (ik + transform + paths > 0) {
                    why = "IK, transform or path constraints";
                } else {
                    // The default skin comes first, without a name; the count of further skins
                    // follows it, and each of those has a name.
                    int skins = 1;
                    for (int s = 0; s < skins && why == null; s++) {
                        if (s > 0) {
                            readString(in);
                        }
                        int skinSlots = varint(in);
                        for (int i = 0; i < skinSlots && why == null; i++) {
                            varint(in);
                            int attachments = varint(in);
                            // Per attachment: key, name and type byte. A region then has its path
                            // and five floats (rotation, x, y, scale x and y) before width and
                            // height, and a colour after.
                            for (int a = 0; a < attachments && why == null; a++) {
                                String key = readString(in);
                                String name = readString(in);
                                int type = in.get();
                                // Only region attachments (type 0) have a length known here, so
                                // any other type stops the patch.
                                if (type != 0) {
                                    why = "attachment of type " + type;
                                    break;
                                }
                                String path = readString(in);
                                String region = path != null ? path : name != null ? name : key;
                                in.position(in.position() + 5 * 4);
                                Size size = regions.get(region);
                                if (size == null) {
                                    why = "no region " + region;
                                    break;
                                }
                                // Offset of the width float; height follows 4 bytes on.
                                patches.add(new int[] {in.position(), size.width(), size.height()});
                                width = Math.max(width, size.width());
                                height = Math.max(height, size.height());
                                in.position(in.position() + 3 * 4);
                            }
                        }
                        if (s == 0) {
                            skins += varint(in);
                        }
                    }
                    patches.add(new int[] {sizeAt, width, height});
                }
            }
        } catch (RuntimeException e) {
            why = "unreadable: " + e;
        }
        // Any failure leaves the file untouched, as nothing is written before this point.
        if (why != null) {
            System.out.println("skeleton binary left as it is (" + why + "): " + ASSETS.relativize(file));
            return false;
        }
        // Floats are four bytes each, so the file keeps its length and all that follows stays in
        // place. The int sizes are widened to float; a file that comes out equal is not rewritten.
        byte[] before = in.array().clone();
        for (int[] patch : patches) {
            in.putFloat(patch[0], patch[1]);
            in.putFloat(patch[0] + 4, patch[2]);
        }
        if (!Arrays.equals(before, in.array())) {
            Files.write(file, in.array());
        }
        return true;
    }

    /** A varint as SkeletonBinary reads it (DataInput.readInt(true)). */
    static int varint(ByteBuffer in) {
        // Seven bits per byte, low bits first, high bit set while more follow, at most five bytes:
        // 0x96 0x01 gives 0x16 | 1 << 7 = 150.
        int result = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int b = in.get() & 0xff;
            result |= (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("varint too long");
    }

    /** A string as libGDX's DataInput.readString reads it: varint length + 1 (0 for null), then the chars. */
    static String readString(ByteBuffer in) {
        // A count of 0 is null and 1 the empty string; count − 1 is the number of chars, not
        // bytes.
        int count = varint(in);
        if (count == 0) {
            return null;
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count - 1; i++) {
            int b = in.get() & 0xff;
            // The lead byte's high nibble gives the UTF-8 length: 12 and 13 mean two bytes, 14
            // three.
            switch (b >> 4) {
                case 12, 13 -> s.append((char) ((b & 0x1f) << 6 | in.get() & 0x3f));
                case 14 -> s.append((char) ((b & 0x0f) << 12 | (in.get() & 0x3f) << 6 | in.get() & 0x3f));
                default -> s.append((char) b);
            }
        }
        return s.toString();
    }

    static final Path GDX_JAR = Paths.get(System.getProperty("user.home"),
            ".m2/repository/com/badlogicgames/gdx/gdx/1.12.1/gdx-1.12.1.jar");

    /**
     * An empty bitmap font gets libGDX's own font (lsans-15 from the gdx jar) under its name, its page under
     * the page name that the font gave it. Returns that page name.
     */
    static String font(Path file) throws IOException {
        // Only page 0 is read; the new font has one page, written under that old page name so the
        // page file keeps its name.
        Matcher m = Pattern.compile("page id=0 file=\"([^\"]+)\"").matcher(Files.readString(file));
        if (!m.find()) {
            throw new IllegalStateException("font without page 0: " + file);
        }
        String page = m.group(1);
        byte[] fnt, png;
        // GDX_JAR must be in the local Maven repository, or the run stops here.
        try (ZipFile jar = new ZipFile(GDX_JAR.toFile())) {
            fnt = jar.getInputStream(jar.getEntry("com/badlogic/gdx/utils/lsans-15.fnt")).readAllBytes();
            png = jar.getInputStream(jar.getEntry("com/badlogic/gdx/utils/lsans-15.png")).readAllBytes();
        }
        String text = new String(fnt, StandardCharsets.UTF_8).replace("file=\"lsans-15.png\"", "file=\"" + page + "\"");
        // Overwrites the .fnt whatever it held.
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        Files.write(file.resolveSibling(page), png);
        return page;
    }

    /**
     * ImageIO's JPEG writer takes no alpha, so the shape goes onto white first; the area outside a
     * round or oval shape comes out white.
     */
    static void writeJpg(BufferedImage image, Path file) {
        BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, rgb.getWidth(), rgb.getHeight());
        g.drawImage(image, 0, 0, null);
        g.dispose();
        write(rgb, "jpg", file);
    }

    /**
     * The Android parts' resources under src/main/res. Each XML shape that stood for missing art (solid grey
     * #FFCCCCCC, white or fully transparent, or the course part's shared primary, accent and grey colours)
     * gets a solid colour of its own name (#AARRGGBB, state variants in another tone of the same hue),
     * keeping its shape and size. Those listed under res/ in tools/placeholder-art.tsv, which code decodes
     * as a bitmap (Fresco res:// and resource-id requests, BitmapFactory.decodeResource, ids looked up by
     * name) or which are a button's only content (they carry a word), become a PNG of the same name in the
     * same folder, and their XML goes. A listed "clear" one is left as it is, and so is one whose name says
     * it is meant clear. A listed name with no drawable yet (a button's own, where buttons that do different
     * things shared one placeholder) is drawn as a new PNG at the listed size, "-" shape being round.
     */
    static void android() throws IOException {
        for (String folder : List.of("drawable", "mipmap")) {
            Path dir = RES.resolve(folder);
            List<Path> files;
            // Sorted so that androidKeys sees the names in a fixed order.
            try (var stream = Files.list(dir)) {
                files = stream.sorted().toList();
            }
            List<String> names = new ArrayList<>(files.stream()
                    .map(f -> f.getFileName().toString().replaceAll("\\.(xml|png)$", "")).toList());
            // listed names that have no drawable yet: a button's (or status image's) own, drawn new
            List<String> fresh = LISTED.keySet().stream().filter(k -> k.startsWith("res/" + folder + "/"))
                    .map(k -> k.substring(("res/" + folder + "/").length())).filter(n -> !names.contains(n)).sorted().toList();
            // Fresh names join before androidKeys, so their hues are kept apart from the existing
            // members of their family too.
            names.addAll(fresh);
            androidKeys(names);
            for (String name : fresh) {
                Entry entry = LISTED.get("res/" + folder + "/" + name);
                // A fresh "clear" one gets no file; a "-" shape draws round.
                if (!"clear".equals(entry.shape())) {
                    writePng(shape(entry.width(), entry.height(), "-".equals(entry.shape()) ? "round" : entry.shape(),
                            androidColour(name), entry.word()), dir.resolve(name + ".png"));
                }
            }
            // An existing PNG is never touched; only XML is redrawn or recoloured.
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
    static final Pattern ANDROID_PLACEHOLDER = Pattern.compile(
            "(<solid\\s+android:color=\")(#FFCCCCCC|#FFFFFFFF|#00000000|@color/mhr_primary|@color/mhr_accent|@color/mhr_gray)(\")",
            Pattern.CASE_INSENSITIVE);

    /** Names that say the drawable is meant clear (a mask, spacer, divider, touch area...). */
    static boolean androidMeantClear(String name) {
        // Substring match: "bg_divider_top" is also left as it is.
        return name.matches(".*(mask|touch|blank|transparent|translucent|spacer|hotarea|divider).*");
    }

    /** The name without its state suffix (the Android names' own: _nor, _press, _select, _unselect, _dis). */
    static String androidBase(String name) {
        // "tab_home_select" gives "tab_home".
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
            // The family is the base up to its last '_', less trailing digits: "label_story" and
            // "avatar_choice01" give "label" and "avatar".
            String family = name.contains("_") ? name.substring(0, name.lastIndexOf('_')) : name;
            family = family.replaceAll("\\d+$", "");
            List<Float> hues = used.computeIfAbsent(family, f -> new ArrayList<>());
            String key = name;
            // Tries name~1 to name~39; if none is 30 degrees clear, the last one tried is kept.
            // Names are sorted, so a new name can move the keys of later names in its family,
            // never of earlier ones.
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
            // Distance round the circle: 350 and 10 degrees differ by 340, folded to 20, so they
            // count as near.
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
        // Only a lone shape; selectors and layer lists are left as they are.
        if (!xml.contains("<shape") || xml.contains("<selector") || xml.contains("<item")) {
            return;
        }
        Matcher m = ANDROID_PLACEHOLDER.matcher(xml);
        if (!m.find()) {
            return;
        }
        Color c = androidColour(name);
        // Always opaque, so a transparent #00000000 placeholder becomes a visible fill; only the
        // first placeholder fill is replaced.
        String hex = String.format("#%08X", c.getRGB() | 0xFF000000);
        Files.writeString(file, m.replaceFirst("$1" + hex + "$3"));
    }

    /** The shape drawn as a PNG of the same name (w x h from the list, or the XML's size), the XML deleted. */
    static void androidPng(Path file, String folder, String name, Entry entry) throws IOException {
        String xml = Files.readString(file);
        // A listed size of 0 or less takes the XML's size.
        int w = entry.width() > 0 ? entry.width() : androidSize(xml, "width");
        int h = entry.height() > 0 ? entry.height() : androidSize(xml, "height");
        String kind = entry.shape();
        if ("-".equals(kind)) {
            kind = xml.contains("android:shape=\"oval\"") ? "oval" : xml.contains("<corners") ? "round" : "rect";
        }
        writePng(shape(w, h, kind, androidColour(name), entry.word()), RES.resolve(folder).resolve(name + ".png"));
        // Deleted because a PNG and an XML of one name in one folder are a duplicate resource for
        // Android.
        Files.delete(file);
    }

    /** The XML's size in dp (mdpi px), a dimen resolved from the values; 24 when it has none. */
    static int androidSize(String xml, String side) {
        // Searches from the first <size on; with none, the size is 24.
        Matcher m = Pattern.compile("android:" + side + "=\"([^\"]+)\"")
                .matcher(xml.substring(Math.max(0, xml.indexOf("<size"))));
        if (!xml.contains("<size") || !m.find()) {
            return 24;
        }
        String value = m.group(1);
        if (value.startsWith("@dimen/")) {
            String dimen = value.substring(7);
            // A dimen in both files takes the later file's value.
            for (Path values : List.of(RES.resolve("values/dimens_mhr.xml"), RES.resolve("values/dimens_pstory.xml"))) {
                for (String line : lines(values)) {
                    if (line.contains("name=\"" + dimen + "\"")) {
                        value = line.replaceAll(".*>([^<]+)<.*", "$1").trim();
                    }
                }
            }
        }
        // "12.5dp" rounds to 13; any other unit, such as sp, fails to parse and stops the run.
        return Math.round(Float.parseFloat(value.replaceAll("(dp|dip|px)$", "")));
    }

    /** State variants: 0 normal, 1 pressed or chosen, 2 off or disabled. */
    static int variant(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        // Off is tested first, so "unselected" and "unchecked" count as off though they contain
        // "selected" and "checked". After the state word the tail allows digits, '_' or a non-word
        // character: "btn_on_2" is pressed.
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
        // Takes off one trailing state word, with or without '_': "play_btn_pressed" gives
        // "play_btn".
        return name.toLowerCase(Locale.ROOT)
                .replaceAll("\\.(png|jpg|xml)$", "")
                .replaceAll("_?(press|pressed|down|sel|selected|unselect|unselected|checked|unchecked|on|off|"
                        + "normal|nor|disable|disabled|gray|grey|click|clicked|light|focus|lock|locked)$", "");
    }

    /** A light, clearly tinted colour of the name's own hue (dark text stays readable on it). */
    static Color colour(String name, int variant) {
        // numbered members of a family (btn_drawing_01, _02...) step round the colour wheel by the golden angle
        String base = base(name);
        // The trailing digits are split off and the rest is hashed, so numbered members share a
        // starting hue and differ only by their number.
        String number = base.replaceAll("^.*?(\\d*)$", "$1");
        // Multiplying by the golden-ratio constant and folding high bits down spreads names that
        // differ by one letter across the wheel.
        int hash = base.substring(0, base.length() - number.length()).hashCode() * 0x9E3779B1;
        hash ^= hash >>> 15;
        // 0.381966 of a turn is the golden angle (about 137.5 degrees): btn_drawing_01 and _02 lie
        // that far apart. Only the last nine digits count, so the parse cannot overflow.
        double turns = Math.floorMod(hash, 360) / 360.0 + (number.isEmpty() ? 0 : Long.parseLong("0" + number.substring(Math.max(0, number.length() - 9))) * 0.381966);
        float hue = (float) (turns - Math.floor(turns));
        // Saturation runs 0.45 to 0.64 and brightness 0.88 to 0.97. Pressed is 0.25 darker and 0.2
        // more saturated (at most 1); off is nearly grey at 0.08 and 0.1 darker.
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
        // At least 1 x 1, since a BufferedImage takes no zero side.
        BufferedImage image = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
        if ("clear".equals(kind)) {
            return image;
        }
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The outline is 1/40 of the short side, at least 1 px: 220 x 100 gives 2.5 px, inset 2 so
        // the stroke stays inside the image, and a corner arc of 25.
        float line = Math.max(1f, Math.min(w, h) / 40f);
        int inset = (int) Math.ceil(line / 2);
        int arc = Math.min(w, h) / 4;
        g.setColor(fill);
        switch (kind) {
            case "oval" -> g.fillOval(0, 0, w, h);
            case "round" -> g.fillRoundRect(0, 0, w, h, arc, arc);
            case "ring" -> { // a halo round what it highlights: only its rim shows
                g.setStroke(new BasicStroke(Math.max(4f, Math.min(w, h) / 10f)));
                int rim = Math.round(Math.max(4f, Math.min(w, h) / 10f) / 2);
                g.drawOval(rim, rim, w - 2 * rim - 1, h - 2 * rim - 1);
            }
            default -> g.fillRect(0, 0, w, h);
        }
        // No outline on images of 4 px or less, where it would cover the fill.
        if (w > 4 && h > 4 && !"ring".equals(kind)) {
            g.setColor(fill.darker());
            g.setStroke(new BasicStroke(line));
            switch (kind) {
                case "oval" -> g.drawOval(inset, inset, w - 2 * inset - 1, h - 2 * inset - 1);
                case "round" -> g.drawRoundRect(inset, inset, w - 2 * inset - 1, h - 2 * inset - 1, arc, arc);
                default -> g.drawRect(inset, inset, w - 2 * inset - 1, h - 2 * inset - 1);
            }
        }
        if (word != null && !word.isEmpty() && !"-".equals(word)) {
            // Starts at 45% of the height and shrinks by 10% until the word fits 86% of the width
            // (70% in an oval, which narrows away from its middle) or the size falls to about 6;
            // the last try can still be wider.
            float size = h * 0.45f;
            Font font;
            FontMetrics metrics;
            do {
                // Without DejaVu Sans installed, Java uses its Dialog font, so word sizes can
                // differ between machines.
                font = new Font("DejaVu Sans", Font.BOLD, Math.max(1, Math.round(size)));
                metrics = g.getFontMetrics(font);
                size *= 0.9f;
            } while (size > 6 && metrics.stringWidth(word) > w * (kind.equals("oval") ? 0.7 : 0.86));
            g.setFont(font);
            // dark type, light type on the dark fills (pressed blues, purples, reds) so that it stays readable
            double luma = (0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue()) / 255;
            g.setColor(luma < 0.5 ? new Color(0xF4, 0xF4, 0xF4) : new Color(0x22, 0x22, 0x22));
            // The baseline is the top of the centred line box plus the ascent.
            g.drawString(word, (w - metrics.stringWidth(word)) / 2, (h - metrics.getHeight()) / 2 + metrics.getAscent());
        }
        g.dispose();
        return image;
    }

    static void writePng(BufferedImage image, Path file) {
        write(image, "png", file);
    }

    static void write(BufferedImage image, String format, Path file) {
        try {
            // Creates missing folders, since fresh Android PNGs and font pages can be new files.
            Files.createDirectories(file.getParent());
            ImageIO.write(image, format, file.toFile());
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
