// Stand-in for lrcview (me.wcy.lrcview), which no registry serves: reads an .lrc file
// ([mm:ss.xx]text lines) and draws the line of the current time, or the label when there is none.
package me.wcy.lrcview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LrcView extends View {

    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?](.*)");

    private final List<Long> times = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label = "";
    private int currentColor = Color.WHITE;
    private int current = -1;

    public LrcView(Context context) {
        super(context);
        init();
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setCurrentColor(int color) {
        this.currentColor = color;
        invalidate();
    }

    public boolean hasLrc() {
        return !texts.isEmpty();
    }

    public void loadLrc(File file) {
        times.clear();
        texts.clear();
        current = -1;
        if (file != null && file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line with several time tags, e.g. "[00:01.00][00:05.00]hi", gives one
                    // entry at 1000 ms whose text keeps "[00:05.00]hi"; entries stay in file
                    // order.
                    Matcher m = LINE.matcher(line.trim());
                    if (m.matches()) {
                        long ms = Long.parseLong(m.group(1)) * 60000L + Long.parseLong(m.group(2)) * 1000L;
                        if (m.group(3) != null) {
                            String f = m.group(3);
                            ms += f.length() == 2 ? Long.parseLong(f) * 10 : Long.parseLong(f);
                        }
                        times.add(ms);
                        texts.add(m.group(4).trim());
                    }
                }
            } catch (Exception e) {
                times.clear();
                texts.clear();
            }
        }
        invalidate();
    }

    public void updateTime(long time) {
        int line = -1;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i) <= time) {
                line = i;
            }
        }
        if (line != current) {
            current = line;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only one centred line is drawn, and before the first timestamp the first lyric shows,
        // whereas the library view lists and scrolls all lines.
        String text = texts.isEmpty() ? label : (current >= 0 ? texts.get(current) : texts.get(0));
        paint.setColor(currentColor);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
