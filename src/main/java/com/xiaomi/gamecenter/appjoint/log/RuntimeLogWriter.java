package com.xiaomi.gamecenter.appjoint.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes one runtime log file (one login or pay session): lines queued with {@link #addLog} are appended by
 * {@link #run} on the manager's executor until {@link #stop}.
 */
public class RuntimeLogWriter implements Runnable {
    private static final String END = "\u0000END";
    private final String filePath;
    private final String index;
    private final String type;
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private volatile boolean stopped;

    public RuntimeLogWriter(String filePath, String index, String type) {
        this.filePath = filePath;
        this.index = index;
        this.type = type;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void addLog(String line) {
        if (!stopped && line != null) {
            queue.offer(line);
        }
    }

    public final void stop() {
        stopped = true;
        queue.offer(END);
    }

    @Override
    public void run() {
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write("# " + type + " index=" + index + "\n");
            out.flush();
            while (true) {
                String line = queue.poll(30, TimeUnit.SECONDS);
                if (line == null) {
                    if (stopped) {
                        break;
                    }
                    continue;
                }
                if (END.equals(line)) {
                    break;
                }
                out.write(format.format(new Date()) + " " + line + "\n");
                out.flush();
            }
        } catch (IOException | InterruptedException e) {
            Logger.error("RuntimeLogWriter: " + e);
        }
    }
}
