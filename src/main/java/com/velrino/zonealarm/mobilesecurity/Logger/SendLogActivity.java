/*
 * Screen that packs the app's log files into a password-encrypted zip and hands it to an email app
 * as an attachment, along with issue text and the user's notes. openReportBug either shows a
 * dialog that collects notes first or starts the activity directly with default notes; either way
 * the notes travel in the EXTRA_TEXT_KEY extra. onCreate names the output file and starts
 * CollectLogsTask. That task shows a progress dialog, zips AppLogger's files in the background
 * (plus the URL filtering logs when supported) and then calls sendLogEmail. The activity finishes
 * when the chooser returns, on cancel, after an error dialog is acknowledged, or when no email app
 * is found.
 */
package com.velrino.zonealarm.mobilesecurity.Logger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.megafon.antivzlom.R;

public class SendLogActivity extends Activity {
	private ProgressDialog progressDialog;
	private CollectLogsTask collectTask;
	private File logFile;
	private final int requestCode = 1000;
	private String reportNotes;
    /**
     * Static so that the static appendFileToZip can read it. It is set from a string resource in
     * onCreate, which therefore must run before any zipping.
     */
    private static char[] logPassword;


    /**
     * A boolean resource decides between asking for notes in a dialog and launching straight away
     * with default notes.
     */
    public static void openReportBug(final Activity activity) {
        if (activity.getResources().getBoolean(R.bool.should_display_report_a_bug_dialog)) {
            showReportBugDialog(activity);
        }
        else {
            Intent intent = new Intent(activity, SendLogActivity.class);
            intent.putExtra("EXTRA_TEXT_KEY", activity.getResources().getString(R.string.email_issue_notes_default_text));
            activity.startActivity(intent);
        }
	}

    /**
     * Posts to the UI thread so it can be called from any thread. The send button stays grey until
     * text is entered, and pressing it with an empty field shows a toast instead of launching.
     */
    static void showReportBugDialog(final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Dialog reportMagentoBugDialog = new Dialog(activity);
                reportMagentoBugDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                reportMagentoBugDialog.setContentView(R.layout.report_bug_dialog);
                reportMagentoBugDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                final EditText editText = reportMagentoBugDialog.findViewById(R.id.sendLogsEditText);
                final Button sendLogsActionButton = reportMagentoBugDialog.findViewById(R.id.sendLogsButton);
                TextView sendLogsDialogTitleTextView = reportMagentoBugDialog.findViewById(R.id.sendLogsDialogTitleTextView);
                TextView sendLogsDialogMsgTextView = reportMagentoBugDialog.findViewById(R.id.SendLogsDialogMsgTextView);

                sendLogsActionButton.setBackgroundResource(R.color.grey);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence.length() > 0) {
                            sendLogsActionButton.setBackgroundColor(activity.getResources().getColor(R.color.scan));
                        } else {
                            sendLogsActionButton.setBackgroundResource(R.color.grey);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                sendLogsActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed notes go into the same extra that onCreate reads. The dialog
                        // is dismissed only after the launch.
                        if (editText.getText() != null && editText.getText().toString().length() > 0) {
                            Intent intent = new Intent(activity, SendLogActivity.class);
                            intent.putExtra("EXTRA_TEXT_KEY", editText.getText().toString());
                            activity.startActivity(intent);
                            AppUtils.getInstance().dismissDialog(reportMagentoBugDialog);
                        } else {
                            Toast.makeText(activity, R.string.please_tell_us_problem, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                AppUtils.getInstance().showDialog(activity, reportMagentoBugDialog);

            }
        });
    }

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("NEMO", "Version: " + getAppVersion(this));
        // Loaded before collection starts, because appendFileToZip reads this static field for
        // each entry's encryption parameters.
        logPassword = (getResources().getString(R.string.log_pass)).toCharArray();

        final SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy HH-mm");
        // Spaces in the formatted time become underscores, so the output file name contains none.
        final String timeStamp = format.format(new Date(System.currentTimeMillis())).replace(' ', '_');
		String appFilesDir = getFilesDir() != null ? getFilesDir().toString() : null;

        reportNotes = "";
        if(getIntent()!= null && getIntent().getExtras()!=null && getIntent().getExtras().getString("EXTRA_TEXT_KEY")!=null){
            reportNotes =  getIntent().getExtras().getString("EXTRA_TEXT_KEY");
		}

		// Without a files directory nothing can be written, so the user is told and the activity
		// finishes when they press OK.
		if (appFilesDir != null) {
            logFile = new File(getFilesDir().toString(), "logfile_" + timeStamp + ".log");
            // The task reference is kept so that onPause, or cancelling the progress dialog, can
            // stop it.
            collectTask = (CollectLogsTask) new CollectLogsTask().execute();

        } else {
			// alert user there's no way we can create logs and finish
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.report_bug));
			builder.setMessage(getResources().getString(R.string.collecting_log_error));
			builder.setNeutralButton(getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
	}

    /**
     * Writes one encrypted entry, copied in 4096-byte chunks, and returns true. A file of length
     * 0, which includes a missing file, is skipped and returns false. Exceptions propagate, and
     * any of them fails the whole collection.
     */
    private static boolean appendFileToZip(File f, ZipOutputStream zipFile) throws ZipException, IOException {
        if (f.length() > 0) {
            zipFile.putNextEntry(f, AppUtils.getInstance().createEncryptionParams(logPassword));
            InputStream inputStream = new FileInputStream(f);

            byte buffer[] = new byte[4096];
            for (;;) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead < 0)
                    break;
                zipFile.write(buffer, 0, bytesRead);
            }

            zipFile.flush();
            zipFile.closeEntry();
            inputStream.close();
            return true;
        } else
            return false;
    }

	private void sendLogEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		String appName = getResources().getString(R.string.short_app_name) + " - Android";
		intent.setType("vnd.android.cursor.dir/email");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		// The recipient address depends on the license check, and both addresses come from string
		// resources.
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { LicenseManager.getInstance().isPremiumCarrier() ?
                getResources().getString(R.string.email_address_report_a_bug_for_singtel) :
                getResources().getString(R.string.email_address_report_a_bug) });
		if (logFile != null) {
            // The zip is shared through the FileProvider authority named in resources. The read
            // grant lets the receiving app open a file that lives in private storage.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SendLogActivity.this, getResources().getString(R.string.file_provider_name), logFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		String allText = AppUtils.getInstance().getIssueReportText();
        if (allText != null) {
            // The notes are appended after the issue report text. If that text is null, no body is
            // set at all.
            intent.putExtra(Intent.EXTRA_TEXT, reportNotes != null ? allText + reportNotes : allText);
        }
		// Started for result with code 1000 so that onActivityResult can close this screen when
		// the user returns.
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.send_email_dialog_title)), requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.info("onActivityResult");

		switch (requestCode) {
		// Matches the requestCode field used by sendLogEmail. The activity finishes whether or not
		// the mail was actually sent.
		case 1000:
			finish();
			break;

		default:
			break;
		}
	}

	void showErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.short_app_name))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	void showProgress(String message) {

		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		// Cancelling the dialog, for example with back, cancels the task and closes the screen.
		progressDialog.setCancelable(true);

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelCollection();
				finish();
			}
		});

		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	void cancelCollection() {
		// Only a running task is cancelled. A cancelled AsyncTask skips onPostExecute, so no email
		// is launched afterwards.
		if (collectTask != null && collectTask.getStatus() == AsyncTask.Status.RUNNING) {
			collectTask.cancel(true);
			collectTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen cancels a running collection and dismisses the progress dialog.
		cancelCollection();
		dismissProgress();
	}

	private class CollectLogsTask extends AsyncTask<String, Integer, Boolean> {
		boolean mediaUnavailable;

		@Override
		protected void onPreExecute() {
			mediaUnavailable = false;
			showProgress(getString(R.string.log_collecting));
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean loggerEnabled = false;
			ZipOutputStream zipFile = null;
			try {
				// The output is recreated empty on each run, and deleteOnExit asks for it to be
				// removed when the VM exits.
				logFile.delete();
				logFile.createNewFile();
				logFile.deleteOnExit();
				loggerEnabled = AppLogger.isEnabled();
				// File logging is paused while its files are read, so appendToLogFile cannot
				// rotate or grow them mid-copy. The previous state is restored in finally on both
				// success and failure.
				AppLogger.setEnabled(false);

				zipFile = new ZipOutputStream(new FileOutputStream(logFile));

				// Both rotated files are added, logfile1.txt first, and either one is skipped when
				// empty.
				final String[] logs = { "logfile1.txt", "logfile2.txt" };
				String logDirectoryPath = getFilesDir().toString() + "/AppLog/";
				for (String logName : logs) {
					File f = new File(logDirectoryPath, logName);
					appendFileToZip(f, zipFile);
				}

                // URL filtering logs are added only when the feature is supported, the OS supports
                // it and the SDK reports a non-empty log directory.
                if (UrlFilteringManager.getInstance().isOnpFeatureSupported()) {

                    if (UrlFilteringManager.getInstance().isOsSupportFeature()) {
                        String urlfLogDir = UrlFilteringManager.getInstance().getUrlfLogDir();

                        if (!org.apache.commons.lang3.StringUtils.isEmpty(urlfLogDir)) {

                            // The SDK's file logger is turned off while its files are copied and
                            // turned back on afterwards.
                            UrlReputationSdk.setFileLoggerEnable(false);

                            File dir = new File(urlfLogDir);
                            if (dir.isDirectory()) {

                                // Only regular files directly inside the directory are added;
                                // subdirectories are not walked.
                                for (File f : dir.listFiles()) {
                                    if (f.isFile() && f.exists()) {
                                        appendFileToZip(f, zipFile);
                                    }
                                }
                            } else {
                                Log.e("NEMO", "Unable to collect urlf logs");
                            }

                            UrlReputationSdk.setFileLoggerEnable(true);
                        }
                    } else {
                        AppLogger.info("Device os doesn't support onp (too low, Android < 5.0)");
                    }
                }
				// Writes the zip's central directory; without it the attachment can't be opened.
				zipFile.finish();

			} catch (Exception e) {
			    Log.d("NEMO", "exception", e);
				// A failure on any single file fails the whole collection, which leads to the
				// error dialog.
				return false;
			} finally {
				AppLogger.setEnabled(loggerEnabled);

				try {
					if (zipFile != null)
						zipFile.close();
				} catch (IOException e) {
					AppLogger.error("Failed to flush file", e);
				}
			}
			// Reached only when the try block completed; the finally block has already restored
			// logging and closed the zip.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean logCollected) {
			onLogsCollected(logCollected);
		}

		/**
		 * A missing email app is reported in a toast, and the screen closes.
		 */
		protected void onLogsCollected(Boolean logCollected) {
			dismissProgress();

			if (!logCollected) {
				// mediaUnavailable picks which of two error messages to show, and pressing OK on
				// the dialog finishes the activity.
				showErrorDialog(getString(mediaUnavailable ? R.string.log_media_not_mounted : R.string.log_failed_to_prepare));
				return;
			}
			try {
				sendLogEmail();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(SendLogActivity.this, "Failed to send logs: " + e.toString(), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Returns "?" when the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		String crashVersion = "?";
		try {
			crashVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return crashVersion;
	}
}
