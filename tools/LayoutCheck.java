// Lists the layouts under src/main/res/layout whose views have no order: a LinearLayout of several views with
// no orientation, a view that fills a LinearLayout's direction ahead of others (they get 0 px), three or more
// views with no place in a frame, relative or constraint layout (they lie on top of each other), a plain View
// with no size of its own (0 px). Views that are gone are left out. Prints one line a fault and their count.
// Run from the project's root: java tools/LayoutCheck.java [layout files]
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LayoutCheck {
    /**
     * Attributes are read by namespace, which is why the factory is made namespace aware before
     * parsing.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    /**
     * These are prefixes, so names such as layout_alignParentTop and layout_centerInParent also
     * count as a place.
     */
    static final String[] RELATIVE = {"layout_align", "layout_below", "layout_above", "layout_toRightOf", "layout_toLeftOf",
            "layout_toStartOf", "layout_toEndOf", "layout_center"};

    public static void main(String[] args) throws Exception {
        List<File> files = new ArrayList<>();
        for (String arg : args) {
            files.add(new File(arg));
        }
        if (files.isEmpty()) {
            File[] all = new File("src/main/res/layout").listFiles((dir, name) -> name.endsWith(".xml"));
            // Sorting keeps the report in file-name order from run to run.
            Arrays.sort(all);
            files.addAll(List.of(all));
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        int faults = 0;
        for (File file : files) {
            List<String> found = new ArrayList<>();
            check(factory.newDocumentBuilder().parse(file).getDocumentElement(), found);
            for (String fault : found) {
                System.out.println(file.getName() + ": " + fault);
            }
            faults += found.size();
        }
        System.out.println("faults: " + faults);
    }

    static void check(Element view, List<String> found) {
        List<Element> children = new ArrayList<>();
        NodeList nodes = view.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Gone children are dropped, as are include, merge and requestFocus tags, so those are
            // neither counted nor checked.
            if (node instanceof Element && !"gone".equals(attr((Element) node, "visibility"))
                    && !List.of("include", "merge", "requestFocus").contains(node.getNodeName())) {
                children.add((Element) node);
            }
        }
        String tag = view.getTagName();
        if (tag.endsWith("LinearLayout")) {
            // A LinearLayout without an orientation is laid out horizontally, so its width is the
            // direction that children fill.
            String orientation = attr(view, "orientation").isEmpty() ? "horizontal" : attr(view, "orientation");
            if (attr(view, "orientation").isEmpty() && children.size() >= 2) {
                found.add(name(view) + " has " + children.size() + " views and no orientation");
            }
            String size = orientation.equals("horizontal") ? "layout_width" : "layout_height";
            // The last child is left out because filling the rest of the line hides nothing after
            // it. With three children in a horizontal layout and the first set to match_parent
            // width without a weight, the report says that it fills ahead of 2 views.
            for (int i = 0; i < children.size() - 1; i++) {
                Element child = children.get(i);
                if (List.of("match_parent", "fill_parent").contains(attr(child, size)) && attr(child, "layout_weight").isEmpty()) {
                    found.add(name(child) + " fills " + name(view) + " ahead of " + (children.size() - 1 - i) + " views");
                }
            }
        }
        // CardView is treated like a frame: only layout_gravity gives its children a place.
        if (tag.endsWith("FrameLayout") || tag.endsWith("RelativeLayout") || tag.endsWith("ConstraintLayout") || tag.endsWith("CardView")) {
            List<String> loose = new ArrayList<>();
            for (Element child : children) {
                if (!placed(tag, child)) {
                    loose.add(name(child));
                }
            }
            // One or two loose children are allowed, and only three or more are reported.
            if (loose.size() >= 3) {
                found.add(name(view) + " holds " + loose.size() + " views with no place: " + String.join(" ", loose));
            }
        }
        if ((tag.equals("View") || tag.equals("android.view.View")) && attr(view, "layout_width").equals("wrap_content") && attr(view, "layout_height").equals("wrap_content")) {
            found.add(name(view) + " has no size of its own (0 px)");
        }
        // The children are checked after the view itself, so a parent's faults print before its
        // children's.
        for (Element child : children) {
            check(child, found);
        }
    }

    static boolean placed(String parent, Element child) {
        for (int i = 0; i < child.getAttributes().getLength(); i++) {
            // Only the local name is compared, so a constraint attribute counts whatever namespace
            // prefix it has.
            String key = child.getAttributes().item(i).getLocalName();
            if (parent.endsWith("RelativeLayout") ? List.of(RELATIVE).stream().anyMatch(key::startsWith)
                    : parent.endsWith("ConstraintLayout") ? key.startsWith("layout_constraint") : key.equals("layout_gravity")) {
                return true;
            }
        }
        return false;
    }

    static String attr(Element view, String name) {
        // An attribute that is absent reads as an empty string, which is what the isEmpty checks
        // rely on.
        return view.getAttributeNS(ANDROID, name);
    }

    static String name(Element view) {
        String id = attr(view, "id");
        String tag = view.getTagName();
        // For example, the tag androidx.cardview.widget.CardView with the id @+id/card gives
        // CardView#card.
        return tag.substring(tag.lastIndexOf('.') + 1) + (id.isEmpty() ? "" : "#" + id.substring(id.indexOf('/') + 1));
    }
}
