/*
 * Reads a process's name from /proc/<pid>/cmdline and returns null on any failure.
 */
package com.xiaomi.accountsdk.diagnosis.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 根据pid获取进程名。如当前进程pid：Process.myPid()
 */
public class ProcessNameReader {

    /**
     * you can use {@link android.os.Process#myPid()} to get the pid
     *
     * @return null if fail to get process name.
     */
    public static String getProcessName(int pid) {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            // cmdline ends in NUL bytes rather than a newline, so readLine returns its whole
            // content, or null for an empty file. trim then strips the trailing NULs because they
            // are at or below U+0020.
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Exception e) {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e1) {
                }
            }
        } finally {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
