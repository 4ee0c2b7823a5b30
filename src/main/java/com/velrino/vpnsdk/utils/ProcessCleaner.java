/*
 * Terminates other processes that run under this app's UID and carry the current process's name,
 * while leaving the current process alive. cleanOldProcesses first matches entries from
 * ActivityManager's running-process list, then calls killProcesses in mode 0, which repeats the
 * match over /proc. For each numeric /proc entry, the status file supplies the Uid and Pid fields
 * and the cmdline file supplies the name. Mode 1 instead kills every same-UID entry whose cmdline
 * name equals a given name. readAll, statusField and readCmdlineName are the parsing helpers both
 * scans share.
 */
package com.velrino.vpnsdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ProcessCleaner {
    public static void cleanOldProcesses(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();

        // Empty when ActivityManager has no entry for our pid; this name is what both the list
        // scan and the /proc scan compare against.
        String me = getProcessName(context, pid);

        if(processes != null) {
            int myUID = android.os.Process.myUid();
            int counter = 0;
            for (ActivityManager.RunningAppProcessInfo ai : processes) {
                // Same UID but a different pid, so the current process is never killed by this
                // loop.
                if (ai.uid == myUID && ai.pid != pid) {
                    if (ai.processName.equals(me)) {
                        android.os.Process.killProcess(ai.pid);
                        counter++;
                    } else {
                        UrlReputationSdk.LogD("CleanupManager", "cleanOldProcessByExPid: found " + ai.processName + ", us " + me);
                    }
                }
            }
            UrlReputationSdk.LogV("CleanupManager", "cleanOldProcessByExPid: " + String.format("found %d process with same UID", counter));
        }

        // Mode 0 rescans /proc with the same name and again excludes our own pid.
        killProcesses(0, me);
    }

    /**
     * Mode 0 kills same-UID processes named processName other than the caller's pid, and mode 1
     * kills same-UID processes named processName. Any other mode lists /proc and does nothing
     * else.
     */
    static void killProcesses(int mode, String processName){
        File parentDir = new File("/proc");

        // Only numeric entries of /proc are processes
        FilenameFilter onlyProc = new FilenameFilter() {
            @Override
            public boolean accept(File currentDir, String currentName) {
                try {
                    // Integer.decode succeeds for numeric names such as '1234', so entries like
                    // 'self' or 'net' are dropped.
                    Integer.decode(currentName);
                }
                catch (NumberFormatException e) {
                    return false;
                }

                return true;
            }
        };

        int uid = android.os.Process.myUid();

        File[] childDirs = parentDir.listFiles(onlyProc);

        switch (mode) {
            case 0: {
                killProcessesByExPid(uid, android.os.Process.myPid(), childDirs, processName);
                break;
            }
            case 1: {
                killProcessesByName(processName, uid, childDirs);
                break;
            }
        }
    }

    private static void killProcessesByExPid(int myUID, int pid, File[] childDirs, String me){
        int counter = 0;
        for (File childPid : childDirs) {
            File statusFile = new File(childPid.toString() + "/status");
            FileInputStream fis = null;
            try {
                // Any read or parse failure for one entry is swallowed and the loop moves on. This
                // covers a process that exits before status is opened, or a missing field that
                // makes Integer.decode throw. The continue statements still pass through finally,
                // so the stream is closed.
                fis = new FileInputStream(statusFile);

                String state = readAll(fis);
                if (state.length() > 0) {
                    String[] lines = state.split("\n");
                    // Takes the first Uid field, up to the next whitespace.
                    int uid = Integer.decode(statusField(lines, "Uid").split("\\s+")[0]);
                    if (uid != myUID) {
                        continue;
                    }

                    int procPid = Integer.decode(statusField(lines, "Pid"));
                    // Skips the caller itself; without this check the scan would kill its own
                    // process.
                    if (procPid == pid){
                        continue;
                    }

                    String name = readCmdlineName(childPid);
                    if (name.equals(me)) {
                        android.os.Process.killProcess(procPid);
                        ++counter;
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (NumberFormatException e) {
            } catch (IndexOutOfBoundsException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        UrlReputationSdk.LogV("CleanupManager", "killProcessesByExPid: " + String.format("found %d process with same UID", counter));
    }

    private static void killProcessesByName(String name, int myUID, File[] childDirs){
        int counter = 0;
        for (File childPid : childDirs) {
            File statusFile = new File(childPid.toString() + "/status");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(statusFile);

                String state = readAll(fis);
                if (state.length() > 0) {
                    String[] lines = state.split("\n");
                    // Unlike killProcessesByExPid, this loop checks the cmdline name before the
                    // UID.
                    String proc_name = readCmdlineName(childPid);
                    if (!proc_name.equals(name)) {
                        continue;
                    }

                    int uid = Integer.decode(statusField(lines, "Uid").split("\\s+")[0]);
                    if (uid != myUID)
                        continue;

                    android.os.Process.killProcess(Integer.decode(statusField(lines, "Pid")));
                    ++counter;

                }
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } catch (NumberFormatException e) {

            } catch (IndexOutOfBoundsException e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        UrlReputationSdk.LogV("CleanupManager", "killProcessesByName: " + String.format("found %d process with name = %s", counter, name));

    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int n;
        // read returns -1 at end of stream, which ends the loop; toString decodes the bytes with
        // the platform default charset.
        while ((n = in.read(chunk)) > 0) {
            out.write(chunk, 0, n);
        }
        return out.toString();
    }

    private static String statusField(String[] lines, String key) {
        for (String line : lines) {
            // The colon is part of the match, so key 'Pid' matches 'Pid:\t1234' but not
            // 'PPid:\t1'. The value is returned trimmed. A missing key yields an empty string,
            // which makes the callers' Integer.decode throw and skip that entry.
            if (line.startsWith(key + ":")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return "";
    }

    private static String readCmdlineName(File procDir) throws IOException {
        FileInputStream in = new FileInputStream(new File(procDir, "cmdline"));
        try {
            String cmdline = readAll(in);
            // cmdline holds NUL-separated arguments, so the name is the first one:
            // 'pkg:remote\0--x\0' gives 'pkg:remote'. With no NUL, the whole content is returned.
            int end = cmdline.indexOf('\0');
            return end >= 0 ? cmdline.substring(0, end) : cmdline;
        } finally {
            // Closing in finally releases the file even when readAll throws.
            in.close();
        }
    }

    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        // A null list and a pid missing from the list both give an empty string.
        if(processes == null) {
            return "";
        }

        for (ActivityManager.RunningAppProcessInfo ai : processes) {
            if (ai.pid == pid) {
                return ai.processName;
            }
        }
        return "";
    }
}
