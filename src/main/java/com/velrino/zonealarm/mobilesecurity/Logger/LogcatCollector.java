/*
 * Runs the logcat tool as a child process with a fixed tag and priority filter, then copies each
 * line it prints into the app log file until the output ends or reading fails. run blocks, so it
 * is meant for its own thread. stopProcess destroys the child, which ends the read loop, and run
 * calls it itself on the way out.
 */
package com.velrino.zonealarm.mobilesecurity.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogcatCollector implements Runnable {

	private int lineCount = 0;
	protected Process logcatProcess = null;

	@Override
	public void run() {
		try {
			// Define logcat arguments
			logcatProcess = Runtime.getRuntime().exec("logcat -v time ZA:V AndroidRuntime:E dalvikvm:E DhcpStateMachine:E WifiStateMachine:E " +
					"VpnJni:D Vpn:I *:W *:S");
		} catch (Exception e) {
			logError("Can't start logcat", e);
			return;
		}

		AppLogger.debug("Log collector started");

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()), 1024  /* buffer size */);
			
			String line;
			// readLine blocks until logcat prints a line. It returns null only once the process
			// output is closed.
			while ((line = reader.readLine()) != null) {
				logLine(line);
				lineCount++;
			}
			
		} catch (Exception e) {
			AppLogger.error("Error reading from process logcat", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
				// ignore
			}
			stopProcess();
		}
		AppLogger.debug("Log collector stopped");
	}


	public void stopProcess() {
		if (logcatProcess == null) {
			return;
		}
		logcatProcess.destroy();
		logcatProcess = null;
	}


	public void logError(String error, Throwable e) {
		AppLogger.appendToLogFile(error);
	}

	public void logLine(String line) {
		AppLogger.appendToLogFile(line);
	}

}
