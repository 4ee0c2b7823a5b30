/*
 * Gathers diagnostic files into one log directory, zips them, and then either uploads each zip or
 * hands a content URI for it to an observer. executeJob fixes the order: it writes logcat, process
 * list and properties files, copies the urlf logs, and clears old zips and backups. Only then does
 * it zip. Outside SDK library builds, uploadLogs sends every zip in the directory through
 * uploadWithRetries, which makes two attempts per file. All steps share logsDir and find their
 * files only through the filename filters in the companion object.
 */
package com.gallarix.core.components.logsupload

import android.content.Context
import android.net.Uri
import okhttp3.Response
import com.vpn.utils.VpnUtils
import javax.inject.Provider
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.ZipArchiver
import com.gallarix.core.common.http.MtpHttpClient
import com.gallarix.core.common.files.LogZipFileFilter
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogCatCollector
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.PropertiesUtils
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.components.fileprovider.SDKFileProvider
import com.gallarix.core.configuration.VPNSettingsProvider
import com.gallarix.core.server.LocalServerService
import org.apache.commons.io.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.FilenameFilter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.security.InvalidParameterException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call to uploadWithRetries gets the MtpHttpClient from the Provider once, and that client
 * serves every attempt for that file.
 */
class LogsUploaderJob(private val mContext: Context,
                      private val mMtpHttpClientProvider: Provider<MtpHttpClient>,
                      private val mLogCatCollector: LogCatCollector,
                      private val mVPNSettingsProvider: VPNSettingsProvider,
                      private val mUtils: Utils,
                      private val mLocalServerService: LocalServerService,
                      private val mPersistenceManager: DeviceSettings,
                      private val mPropertiesUtils: PropertiesUtils,
                      private val mLogZipFileCallback: UriObserver,
                      private val mVpnUtils: VpnUtils) : IJobHandler {


    companion object {
        /**
         * The match is on ".log" anywhere in the name, so a name such as "x.log.1" is included
         * too. The zip this job writes ends in ".zip" and is normally not matched.
         */
        private val logFileFilter = FilenameFilter { _, name -> name.contains(".log") || name.contains("db-dump.arc") }
        private val zipFileFilter = LogZipFileFilter()
        private val backupLogFilter = BackupLogFilter()
        /**
         * Forwards to the same LogZipFileFilter instance, so trimLogDirectory judges the same set
         * of files that uploadZipFiles and deleteZipFiles use.
         */
        private val zipFilesFilter: FilenameFilter = ZipFilesFilterDelegate
    }

    private object ZipFilesFilterDelegate : FilenameFilter {
        override fun accept(dir: File?, name: String?): Boolean = zipFileFilter.accept(dir, name)
    }

    /**
     * Resolved once at construction; every collector, zipper and cleaner below reads and writes
     * this one directory.
     */
    private var logsDir: File = LogFacade.getLogDirectory(mContext)

    override fun executeJob(inputData: Map<String, Any>,context: Context): IJobHandler.JobHandlerResult {
        LogFacade.logInfo("Starting the LogsUploaderJob")
        // Defaults to false. When true, a timestamp is stored in DeviceSettings after the upload
        // step.
        val isAnotherAttempt = MapCompat.getOrDefaultCompat(inputData, "fast_analysis_exception", false as Any) as Boolean
        try {
            LogFacade.logInfo("Trying to upload logs. ${if (isAnotherAttempt) "Fast Analysis time exception" else ""}")
            // no file logger of this build makes the log directory; the collected files go there
            logsDir.mkdirs()
            collectLogcat()
            collectProcessList()
            collectProperties()
            collectUrlfLogs()
            // Zips left by earlier runs are removed before zipping, including any kept by
            // trimLogDirectory. The upload below therefore sends only this run's archive.
            deleteZipFiles()
            deleteOldBackupLogs()
            // May be null; zipLogFiles then leaves the part of the zip name after the dash empty.
            val userId = inputData["com.lacoon.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD"] as String?
            val isWithGui = MapCompat.getOrDefaultCompat(inputData,"com.lacoon.common.logging.ACTION_ZIP_ONLY", false as Any) as Boolean
            
            // In the GUI path shareLogsZip has already made the zip, so uploadLogs must not zip
            // again or two archives would be sent. For example, isWithGui true gives one zip from
            // shareLogsZip, shouldZip stays false, and uploadZipFiles uploads that single file.
            var shouldZip = false
            if (isWithGui) {
                shareLogsZip(userId)
            } else {
                shouldZip = true
            }
            
            // SDK library builds stop after collecting or sharing; nothing is uploaded and no
            // timestamp is stored.
            if(!Utils.isSDKLibrary()) {
                val deviceId = mUtils.getHashedDeviceId()
                try {
                    val logsUploadingUrl = mVPNSettingsProvider.getSettings().getLogsUploadingUrl(deviceId)
                    uploadLogs(logsUploadingUrl, userId, shouldZip)
                } catch (e: Exception) {
                    logUploadFailure(e)
                }
                if (isAnotherAttempt) {
                    LogFacade.logInfo("Logs with Fast Analysis exception results where uploaded")
                    mPersistenceManager.lastFastAnalysisLogSent = System.currentTimeMillis()
                } else {
                    LogFacade.logInfo("Logs where uploaded")
                }
            }
        } catch (e: Exception) {
            logUploadFailure(e)
            return IJobHandler.JobHandlerResult.FAILURE
        }
        return IJobHandler.JobHandlerResult.SUCCESS
    }

    private fun deleteOldBackupLogs() {
        try {
            // Mode 0 is MODE_PRIVATE. getDir creates the directory when it is missing, so this
            // branch normally deletes it on every run.
            val oldLogsDir = mContext.getDir("lacoon_logs", 0)
            if (oldLogsDir?.exists() == true) {
                FileUtils.deleteDirectory(oldLogsDir)
            }

            val backupFiles = logsDir.listFiles(backupLogFilter)
            if (backupFiles == null || backupFiles.isEmpty()) {
                LogFacade.logInfo("no bck files to delete - skipping")
            } else {
                // The result of delete is ignored; a file that cannot be removed just stays.
                backupFiles.forEach {
                    it.delete()
                }
            }
        } catch (e: Exception) {
            LogFacade.logError("Failed to deleteOldBackupLogs", e)
        }
    }

    /**
     * The observer gets exactly one call: the URI on success, or null when no log files match or
     * anything throws.
     */
    fun shareLogsZip(userId: String?) {
        try {
            val zipFileInTemp = zipLogFiles(logsDir, userId)
            if (zipFileInTemp != null) {
                // zipLogFiles returns a file URI; its path is turned back into a File so
                // SDKFileProvider can build a shareable URI under the package-based authority.
                val zipFile = File(zipFileInTemp.path)
                val authority = "${mContext.applicationInfo.packageName}.fileprovider"
                LogFacade.logVerbose("authority:", authority)
                val uri = SDKFileProvider.getUriForFile(mContext, authority, zipFile)
                mLogZipFileCallback.onUriChanged(uri)
            } else {
                LogFacade.logDebug("zip is empty")
                mLogZipFileCallback.onUriChanged(null)
            }
        } catch (e: Exception) {
            LogFacade.logError("error in zip", e)
            mLogZipFileCallback.onUriChanged(null)
        }
    }

    fun collectLogcat() {
        LogFacade.logInfo("Collecting logcat")
        try {
            val logcatWarnings = mLogCatCollector.logCatWarnings
            val logcatwarningsFile = File(logsDir, "logcat.log")
            // FileOutputStream without append truncates, so each run replaces logcat.log. The
            // ".log" name is what lets logFileFilter pick the file up.
            val osw = OutputStreamWriter(FileOutputStream(logcatwarningsFile), "UTF-8")
            osw.write(logcatWarnings)
            osw.flush()
            osw.close()
        } catch (e: Exception) {
            // A failed collector only logs a warning; the job goes on with the remaining files.
            LogFacade.logWarningWithThrowable("Unable to collect logcat", e)
        }
    }

    fun collectProcessList() {
        LogFacade.logInfo("Collecting Active process list")
        try {
            val processList = mLogCatCollector.processList
            val processListFile = File(logsDir, "processList.log")
            // Truncates processList.log on each run, just like the logcat file.
            val osw = OutputStreamWriter(FileOutputStream(processListFile), "UTF-8")
            osw.write(processList)
            osw.flush()
            osw.close()
        } catch (e: Exception) {
            LogFacade.logWarningWithThrowable("Unable to collect process list", e)
        }
    }

    fun collectProperties() {
        LogFacade.logInfo("Collecting properties")

        try {
            val propsStr = mPropertiesUtils.dumpProperties()
            val propertiesFile = File(logsDir, "properties.log")
            // properties.log is overwritten each run. Its ".log" suffix puts it into the zip.
            val osw = OutputStreamWriter(FileOutputStream(propertiesFile), "UTF-8")
            osw.write(propsStr)
            osw.flush()
            osw.close()
        } catch (e: Exception) {
            LogFacade.logWarningWithThrowable("Unable to collect props list", e)
        }
    }
    
    private fun collectUrlfLogs() {
        // Skipped unless the VPN is active and reports a non-empty log path.
        if (!mVpnUtils.isActive()) {
            return
        }
        LogFacade.logInfo("Collecting urlfLogs")
        val urlfLogPath = mVpnUtils.getLogFileRaw()
        if (urlfLogPath.isNullOrEmpty()) {
            return
        }
        // File logging is paused for the copy and turned back on after it. Because the copy's
        // exceptions are caught, the re-enable on the last line still runs when copying fails.
        mVpnUtils.writeFileLog(false)
        try {
            val urlfLogs = File(urlfLogPath).listFiles()
            urlfLogs.forEach {
                val urlfLogsFile = File(logsDir, it.name)
                mUtils.copyFile(it, urlfLogsFile)
                // Each copy keeps the source file's modification time.
                urlfLogsFile.setLastModified(it.lastModified())
            }
        } catch (e: Exception) {
            LogFacade.logWarningWithThrowable("Unable to collect urlf logs", e)
        }
        mVpnUtils.writeFileLog(true)
    }

    private fun logUploadFailure(e: Exception) {
        LogFacade.logError("failed to upload logs", e)
    }

    private fun uploadLogs(vpnSettingsLogsUploadingUrl: String, userId: String?, shouldZip: Boolean) {
        // The thrown exception reaches the inner catch in executeJob and is logged there.
        if (!logsDir.exists()) {
            throw InvalidParameterException(String.format("failed to upload logs -  %s is not a directory", logsDir.path))
        }
        try {
            val libVersion = mUtils.getLibraryVersion()
            LogFacade.logInfo("Library version $libVersion")
            LogFacade.logInfo("Running on ${android.os.Build.MODEL} ${android.os.Build.BOARD} ${android.os.Build.BRAND}, " + "Android API ${android.os.Build.VERSION.SDK_INT}")

            if (shouldZip) {
                zipLogFiles(logsDir, userId)
            }
            uploadZipFiles(logsDir, vpnSettingsLogsUploadingUrl)
            LogFacade.logInfo("Logs uploaded successfully")
        } catch (e: Exception) {
            // On any failure oversized zips are removed before rethrowing, so repeated failures do
            // not let archives pile up.
            trimLogDirectory(logsDir)
            throw e
        }
    }

    private fun zipLogFiles(logsDir: File, userId: String?): Uri? {
        LogFacade.logVerbose("prepareFiles started")

        // Only files matched by logFileFilter go into the archive; db-dump.arc is included
        // alongside the .log files.
        val logFiles = logsDir.listFiles(logFileFilter)
        if (logFiles == null || logFiles.isEmpty()) {
            LogFacade.logInfo("no rolling logs to upload - skipping")
            return null
        }

        // The name is a yyyy_MM_dd_HH_mm_ss timestamp, then "-", then the user id. A null id gives
        // a name ending in "-.zip".
        val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault())
        val zipUserId = userId ?: ""
        val zipFileName = File(logsDir, "${simpleDateFormat.format(Date())}-$zipUserId.zip")

        val archiver = ZipArchiver(logFiles, zipFileName)
        archiver.zip()
        LogFacade.logVerbose("prepareFiles finished")
        // The zip is written inside logsDir, which is where uploadZipFiles and deleteZipFiles look
        // for it.
        return Uri.fromFile(archiver.getZipFile())
    }
    
    private fun trimLogDirectory(logsDir: File) {
        // Sizes are summed in bytes. All zips are deleted only when the total exceeds 1048576. For
        // example, zips of 600000 and 500000 total 1100000, so both go; a lone 900000 zip stays.
        val zipFiles = logsDir.listFiles(zipFilesFilter)!!
        var totalSize = 0
        zipFiles.forEach { totalSize += it.length().toInt() }
        if (totalSize > 1048576) {
            LogFacade.logWarning(String.format(Locale.US, "log directory exceeded max size %d and is now %d - deleting files", 1048576, totalSize))
            zipFiles.forEach { it.delete() }
        }
    }

    private fun uploadZipFiles(logsDir: File, vpnSettingsLogsUploadingUrl: String) {
        val zipFiles = logsDir.listFiles(zipFileFilter)
        if (zipFiles == null || zipFiles.isEmpty()) {
            LogFacade.logInfo("no zip files to upload - skipping")
        } else {
            // Files are uploaded in turn. The first file that still fails after its retries throws
            // and stops the rest.
            zipFiles.forEach {
                uploadZipFile(it, vpnSettingsLogsUploadingUrl)
            }
            LogFacade.logVerbose("All logs were uploaded")
        }
    }

    private fun deleteZipFiles() {
        LogFacade.logVerbose("deleteZipFiles started")
        val zipFiles = logsDir.listFiles(zipFileFilter)
        if (zipFiles == null || zipFiles.isEmpty()) {
            LogFacade.logInfo("no zip files to delete - skipping")
        } else {
            zipFiles.forEach { it.delete() }
            LogFacade.logVerbose("All zip files were deleted")
        }
    }

    fun uploadZipFile(zipFile: File, url: String) {
        uploadWithRetries(zipFile, url)
    }

    /**
     * Read once per failed attempt as the sleep time.
     */
    val retryDelay: Int
        get() = 10000 // ms

    /**
     * Allows at most two attempts. The 10-second sleep also follows the final failure, so a file
     * that fails both times costs at least 20 seconds plus request time.
     */
    protected fun uploadWithRetries(zipFile: File, url: String) {
        var retries = 2
        var success = false
        var exception: Exception? = null
        val httpClient = mMtpHttpClientProvider.get()
        httpClient.setTimeoutSec(60)
        LogFacade.logInfo("Starting upload [NC]")

        while (retries > 0 && !success) {
            var response: Response? = null
            try {
                LogFacade.logVerbose("uploading", zipFile.name, " to url", url)
                response = httpClient.uploadFile(url, zipFile, zipFile.name, null)

                if (response == null) {
                    throw Exception("Unable to upload, response is null")
                }

                val statusCode = response.code()
                // Any status other than 200, including other 2xx codes, counts as a failure. A 410
                // also calls onDeviceRemoved before the attempt fails and is retried.
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    if (statusCode == HttpURLConnection.HTTP_GONE) {
                        mLocalServerService.onDeviceRemoved()
                    }
                    // The response body is read only to put it in the error message.
                    val body = mUtils.fromIoStream(response.body()!!.byteStream())
                    throw Exception("Unable to upload, bad http status code: " + statusCode + ", the payload is " + body)
                }
                LogFacade.logVerbose("log", zipFile.name, " uploaded successfully, response:", statusCode)
                success = true
                // Cleared on success so that an exception from an earlier failed attempt is not
                // rethrown below.
                exception = null

            } catch (e: Exception) {
                retries--
                exception = e
                Thread.sleep(retryDelay.toLong())
            } finally {
                // The response is closed after every attempt. An error from closing it is ignored
                // so it does not replace the upload result.
                try {
                    if (response != null) {
                        response.close()
                    }
                } catch (closeException: Exception) {
                }
            }
        }
        // Rethrows the last attempt's exception once both attempts have failed.
        if (exception != null) {
            throw exception
        }
    }

    /**
     * The identifier under which this handler is registered and dispatched.
     */
    override fun getJobHandlerType(): String {
        return "LOGS_UPLOADER_JOB"
    }
}
