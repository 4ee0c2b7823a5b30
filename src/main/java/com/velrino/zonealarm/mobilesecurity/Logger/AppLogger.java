/*
 * Static logging front end that filters messages by a numeric level and passes them to Android's
 * log under a fixed tag. It also keeps a rotating pair of text files in the app's AppLog
 * directory. init must run first: it creates the singleton that holds the enabled flag and size
 * limit, creates the directory, kills leftover logcat processes of this app, starts a
 * LogcatCollector thread and deletes day-old zipped log files. After that, setLevel and setEnabled
 * switch the collector thread on or off. appendToLogFile writes lines only after a successful init
 * and while logging is enabled.
 */
package com.velrino.zonealarm.mobilesecurity.Logger;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppLogger {
	public static int LEVEL_ERROR = 0;
	public static int LEVEL_WARN = 1;
	public static int LEVEL_INFO = 2;
	public static int LEVEL_DEBUG = 3;
	public static int LEVEL_VERBOSE = 4;
	
    /**
     * Until setLevel runs this is 0 (LEVEL_ERROR), so only error messages get through. A negative
     * level silences every method.
     */
    private static int level;
    private static AppLogger instance;
    private static String logDirPath = "";
    private static Thread logcatThread;
    private static LogcatCollector logcatCollector;
    private static File logDir;
    private static String logMarker = "L";
    private static boolean initialized;

    /**
     * 1,048,576 bytes is 1 MiB, the size past which logfile1.txt is rotated.
     */
    private int maxLogSize = 1048576;
    private boolean enabled = true;
    
    private AppLogger() {
    }
    
    /**
     * A level of 0 or more also enables file logging and the collector thread, and a negative one
     * stops them. This needs init to have created the instance.
     */
    public static void setLevel(int level) {
    	AppLogger.level = level;
    	setEnabled(level >= 0);
    }
    
    public static void verbose(String msg, Throwable e) {
        if (level >= LEVEL_VERBOSE)
            Log.v("ZA", msg, e);
    }

    public static void verbose(String msg) {
        verbose(msg, null);
    }

    public static void debug(String msg, Throwable e) {
        if (level >= LEVEL_DEBUG)
            Log.d("ZA", msg, e);
    }

    public static void debug(String msg) {
        debug(msg, null);
    }

    public static void info(String msg, Throwable e) {
        if (level >= LEVEL_INFO)
            Log.i("ZA", msg, e);
    }

    public static void info(String msg) {
        info(msg, null);
    }

    public static void warn(String msg, Throwable e) {
        if (level >= LEVEL_WARN)
            Log.w("ZA", msg, e);
    }

    public static void warn(String msg) {
        warn(msg, null);
    }

    public static void error(String msg, Throwable e) {
        if (level >= LEVEL_ERROR)
            Log.e("ZA", msg, e);
    }

    public static void error(String msg) {
        error(msg, null);
    }

    /**
     * Logs under the caller's tag, gated at the info level.
     */
    public static void logWithTag(String tag, String msg, Throwable e) {
        if (level >= LEVEL_INFO)
            Log.i(tag, msg, e);
    }

    public static void logWithTag(String tag, String msg) {
        logWithTag(tag, msg, null);
    }

    /**
     * Creates the singleton lazily. It is synchronized so that concurrent first calls still
     * produce a single instance.
     */
    private static synchronized AppLogger instance() {
        if (instance == null)
            instance = new AppLogger();
        return instance;
    }
    
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Does nothing if a collector thread already exists, so repeated calls start at most one.
	 */
	private static synchronized void startLogcatCollector() {
	    if (logcatThread == null) {
	    	logcatCollector = new LogcatCollector();
	        logcatThread = new Thread(logcatCollector, "LogcatCollector");
	        logcatThread.start();
        }
	}
	
	private static synchronized void stopLogcatCollector() {
	    if (logcatThread != null) {
	        Thread t = logcatThread;
	        // The field is cleared before the interrupt so that a later start creates a fresh
	        // thread instead of seeing this one.
	        logcatThread = null;
	        t.interrupt();
	        logcatCollector.stopProcess();
	    }
	}
	
    /**
     * Kills logcat processes running under this app's uid, so a new collector does not run
     * alongside old ones. It checks the running app process list first, then scans /proc.
     */
    private static void killStaleLogcatProcesses(Context context) {

        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity"))
                .getRunningAppProcesses();

        int uid = android.os.Process.myUid();
        
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.processName.equals("logcat")) {
                if (processInfo.uid == uid)
                    android.os.Process.killProcess(processInfo.pid);
            }
        }
        
        // Also look through /proc/<pid>/status for logcat processes owned by this uid
        File procDir = new File("/proc");
        // Keeps only entries whose names parse as integers, which are the per-process directories.
        File[] entries = procDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                boolean numeric = true;
                try {
                    Integer.decode(name);
                } catch(NumberFormatException nfe) {
                    numeric = false;
                }
                return numeric;
            }
        } );

        if (entries == null)
            return;
        
        byte[] bytes = new byte[100];
        for (File d : entries) {
            File statusFile = new File(d.toString() + "/status");
            FileInputStream is = null;
            try {
                is = new FileInputStream(statusFile);
                is.read(bytes);
                String[] lines = (new String(bytes)).split("\n");
                String procName = lines[0].substring(6);
                if (procName.equals("logcat")) {
                    String userLine = lines[6].substring(5);
                    if (Integer.decode(userLine.substring(0, userLine.indexOf('\t'))) == uid)
                        android.os.Process.killProcess(Integer.decode(lines[3].substring(5)));
                }
            } catch (FileNotFoundException e) {
                
            } catch (IOException e) {
            
            } catch (NumberFormatException e) {
            
            } catch (IndexOutOfBoundsException e) {
            
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    
                    }
                }
            }
        }
    }
    
    /**
     * Deletes logfile_*.zip files in the files directory whose name timestamp is more than 24
     * hours (86,400,000 ms) old. A name whose timestamp cannot be parsed is logged and the file is
     * kept.
     */
    private static void deleteOldLogFiles(Context context) {

        File dir = new File(context.getFilesDir().toString());

        File[] oldFiles = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith("logfile_") && name.endsWith(".zip");
            }
        });
        
        final int firstIndex = "logfile_".length();
        // The timestamp is sliced from index 8, just after "logfile_", for the pattern's
        // 16-character length. Underscores are turned back into spaces before parsing.
        final int lastIndex = firstIndex + "d MMM yyyy HH-mm".length();
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH-mm");
        long currentTime = System.currentTimeMillis();
        
        for (File f : oldFiles) {
            boolean oldFile;
            try {
                Date d = format.parse(f.getName().substring(firstIndex, lastIndex).replace('_', ' '));
                oldFile = (currentTime - d.getTime()) > 24 * 60 * 60 * 1000;
            } catch (ParseException e) {
                error("", e);
                oldFile = false;
            }
            if (oldFile)
                f.delete();
        }
    }
    
	/**
	 * Runs once per process; later calls return at once after a successful init. If the files
	 * directory is unavailable, it logs and returns without setting initialized, so a later call
	 * can retry.
	 */
	public static void init(Context context, int level) {

	    if (initialized)
	        return;
	    
        instance();
        
        if (level >= 0)
            instance.enabled = true;
        else
            instance.enabled = false;
        
        File logsDir = context.getFilesDir();
		if(logsDir != null) {
            logDirPath = new String(logsDir.toString() + "/AppLog/");
            logDir = new File(logDirPath);
            logDir.mkdirs();
            
            // Stale logcat processes are killed before the new collector starts.
            if (instance.enabled && logcatThread == null) {
                killStaleLogcatProcesses(context);
                startLogcatCollector();
            }
            
            deleteOldLogFiles(context);
        }
		else {
		    error("Logger: failed to get external storage dir");
		    return;
		}

        initialized = true;
        // setLevel runs last and calls setEnabled, which starts the collector if the level is
        // non-negative and none is running.
        setLevel(level);
    }

    /**
     * Once logfile1.txt exceeds 1 MiB, any existing logfile2.txt is deleted and logfile1.txt is
     * renamed to take its place. Writing then continues in a new logfile1.txt, so at most two
     * files are kept. If the file cannot be opened or written, the line is dropped silently. Each
     * line ends with CRLF.
     */
    public static void appendToLogFile(String logStr) {
        if (!instance.enabled || !initialized)
            return;
        
        String logName = new String(logDirPath + "logfile1.txt");
        File logFile = new File(logName);

        if (logFile.length() > instance.maxLogSize) {
            logName = new String(logDirPath + "logfile2.txt");
            File oldLogFile = new File(logName);
            oldLogFile.delete();
            logFile.renameTo(oldLogFile);
            
            logName = new String(logDirPath + "logfile1.txt");
            logFile = new File(logName);
        }
        
        FileWriter writer; 
        try {
            writer = new FileWriter(logFile, true);
        } catch (Exception e) {
            return;
        }

        try {
            writer.append(logStr);
            writer.append("\r\n");
            writer.flush();
            writer.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Requires init to have created the instance. Turning logging off stops and clears the
     * collector thread; turning it on starts one only if none exists.
     */
    static public void setEnabled(boolean enable) {

        instance.enabled = enable;
        if (enable) {
            if (logcatThread == null)
                startLogcatCollector();
        } else {
            if (logcatThread != null) {
                stopLogcatCollector();
                logcatThread = null;
            }
        }
    }

    static public boolean isEnabled() {
        return instance.enabled;
    }
}
