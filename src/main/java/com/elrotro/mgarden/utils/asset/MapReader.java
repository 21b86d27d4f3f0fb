/*
 * Parses the file as XML, finds the top dict and converts it recursively with value(), which picks
 * the result type from each element's tag name. Any tag it does not know comes back as its text.
 */
package com.elrotro.mgarden.utils.asset;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * Reads an Apple property list (XML .plist, as the particle files are) into libGDX collections:
 * dict = ObjectMap, array = Array, string = String, real = Float, integer = Integer,
 * true/false = Boolean, data = byte[].
 */
public class MapReader {

    @SuppressWarnings("unchecked")
    public ObjectMap<String, Object> read(FileHandle fileHandle) {
        XmlReader.Element root = new XmlReader().parse(fileHandle);
        // A plist's root is normally a plist element that wraps one dict. A file whose root is the
        // dict itself is accepted too.
        XmlReader.Element dict = "dict".equals(root.getName()) ? root : root.getChildByName("dict");
        if (dict == null) {
            // With no dict, the caller gets an empty map rather than null.
            return new ObjectMap<String, Object>();
        }
        return (ObjectMap<String, Object>) value(dict);
    }

    private Object value(XmlReader.Element e) {
        String name = e.getName();
        if ("dict".equals(name)) {
            ObjectMap<String, Object> map = new ObjectMap<String, Object>();
            String key = null;
            // Children alternate key and value. A key is held until the next element becomes its
            // value. A second key before any value replaces the first, and a value with no key
            // before it is dropped. Example: key "a" then real "1.5" puts a=1.5f.
            for (int i = 0; i < e.getChildCount(); i++) {
                XmlReader.Element child = e.getChild(i);
                if ("key".equals(child.getName())) {
                    key = text(child);
                } else if (key != null) {
                    map.put(key, value(child));
                    key = null;
                }
            }
            return map;
        }
        if ("array".equals(name)) {
            Array<Object> array = new Array<Object>();
            for (int i = 0; i < e.getChildCount(); i++) {
                array.add(value(e.getChild(i)));
            }
            return array;
        }
        if ("real".equals(name)) {
            // Reals become Float, so "0.25" gives 0.25f.
            return Float.parseFloat(text(e).trim());
        }
        if ("integer".equals(name)) {
            String t = text(e).trim();
            try {
                return Integer.parseInt(t);
            } catch (NumberFormatException ex) {
                // A number too large for int is parsed as a long and then narrowed to int.
                return (int) Long.parseLong(t);
            }
        }
        if ("true".equals(name)) {
            return Boolean.TRUE;
        }
        if ("false".equals(name)) {
            return Boolean.FALSE;
        }
        if ("data".equals(name)) {
            // Line breaks and indentation inside the data element are removed before decoding.
            return Base64Coder.decode(text(e).replaceAll("\\s", ""));
        }
        // string, date and any other tag become their raw text.
        return text(e);
    }

    private static String text(XmlReader.Element e) {
        String t = e.getText();
        // An empty element gives "" rather than null, so the trim and parse calls never see null.
        return t == null ? "" : t;
    }
}
