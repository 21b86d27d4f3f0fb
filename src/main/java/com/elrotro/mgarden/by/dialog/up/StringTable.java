package com.elrotro.mgarden.by.dialog.up;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * The characters of the writing lessons l00pz001 ... l00pz300 (50 pages of 6 lessons, see
 * {@link PuzzleScreen} and {@link ItemGridPage}): one string of {@link #CHARS} characters per lesson.
 * Read once from the lesson data file {@link #FILE} (one lesson a line). Lessons the file does not
 * have, and missing characters, are blank cells (ideographic spaces).
 */
public final class StringTable {
    public static final String FILE = "classes/pz/table.txt";
    public static final int LESSONS = 50 * 6;
    public static final int CHARS = 5;
    private static final char BLANK = '\u3000';

    public static final String[] table = load();

    private StringTable() {
    }

    private static String[] load() {
        Array<String> lessons = new Array<String>(LESSONS);
        try {
            FileHandle file = Gdx.files == null ? null : Gdx.files.internal(FILE);
            if (file != null && file.exists()) {
                for (String line : file.readString("UTF-8").split("\r?\n")) {
                    line = line.trim();
                    if (line.length() > 0) {
                        lessons.add(line);
                    }
                }
            }
        } catch (Exception e) {
            if (Gdx.app != null) {
                Gdx.app.error("StringTable", "cannot read " + FILE, e);
            }
        }
        while (lessons.size < LESSONS) {
            lessons.add("");
        }
        String[] result = new String[lessons.size];
        for (int i = 0; i < lessons.size; i++) {
            StringBuilder lesson = new StringBuilder(lessons.get(i));
            while (lesson.length() < CHARS) {
                lesson.append(BLANK);
            }
            result[i] = lesson.toString();
        }
        return result;
    }
}
