/*
 * Uploads native crash dump files found in the app-private crash_dump directory, and deletes each
 * one once its upload reports success. sendPendingCrashes lists the directory through
 * dumpFileFilter, sends each match through ServerLogger and deletes the file in the send callback.
 * SendCrashTask wraps that same call as a Runnable so it can be handed to a thread or executor.
 */
package com.velrino.vpnsdk.utils;

import android.content.Context;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.utils.ServerLogger;

import java.io.File;
import java.io.FilenameFilter;

public class CrashDumpSender {


    public static class SendCrashTask implements Runnable{

        private final Context context;

        public SendCrashTask(Context context){
            this.context = context;
        }

        @Override
        public void run() {
            sendPendingCrashes(context);
        }
    }

    public static void sendPendingCrashes(final Context context) {

        File crashDir = context.getDir("crash_dump", Context.MODE_PRIVATE);

        String[] pendingCrashes = crashDir.list(dumpFileFilter);

        // list returns null when the directory cannot be read; that case and an empty match list
        // both end the call without sending anything.
        if (pendingCrashes == null || pendingCrashes.length == 0) {
            return;
        }

        for (String c : pendingCrashes) {
            final String path = String.format("%s%s%s", crashDir.getAbsoluteFile(), File.separator, c);
            UrlReputationSdk.LogD("CrashHandleUtils", "sendCrashIfExist(): found crash at " + path);

            ServerLogger.send(context, "NativeCrash", "Crash", -1L, null, path, new ServerLogger.SendCallback() {
                @Override
                public void onResult(ServerLogger.SendResult logResult) {
                    // Only a SUCCESS result deletes the file, so a failed upload leaves the dump
                    // to be found and sent again by the next call.
                    if ( logResult == ServerLogger.SendResult.SUCCESS ){
                        if ( !new File(path).delete() ){
                            UrlReputationSdk.LogE("CrashHandleUtils", "sendCrashIfExist(): failed to delete crash dump");
                        }
                    }
                }
            });
        }
    }

    private static final FilenameFilter dumpFileFilter = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Accepts names with exactly one dot, the extension 'dmp' and a base made only of
            // lowercase hex digits and hyphens: '3fa0-12.dmp' passes, while 'a.b.dmp' (three
            // parts) and 'A1.dmp' (uppercase) fail.
            String parts[] = filename.split("\\.");
            if ( parts.length != 2 ){
                return false;
            }

            if ( !parts[1].equals("dmp") ){
                return false;
            }

            if ( !parts[0].matches("[0-9a-f-]*") ){
                return false;
            }

            return true;
        }
    };


}
