package com.velrino.zonealarm.mobilesecurity.fragments;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Logger.SendLogActivity;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ru.megafon.antivzlom.R;

/** The About page, and the bug report hidden behind eight taps on its logo. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void eightTapsOnTheLogoMailTheZippedLogs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(2);
        waitFor(() -> activity.findViewById(R.id.webView) != null);
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        for (int i = 0; i < 8; i++) {
            click(activity.findViewById(R.id.zone_alarm_image));
        }
        Dialog report = ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.sendLogsEditText)).setText("The scan never ends");
        click(report.findViewById(R.id.sendLogsButton));
        Intent sendLogs = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendLogActivity.class.getName(), sendLogs.getComponent().getClassName());

        SendLogActivity sender = Robolectric.buildActivity(SendLogActivity.class, sendLogs).setup().get();
        Intent[] chooser = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(sender).getNextStartedActivity();
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) chooser[0] = next;
            return chooser[0] != null;
        });
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("The scan never ends"));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(sender.getString(R.string.file_provider_name), attachment.getAuthority());

        // the attachment is a zip of the log files, encrypted with the report password
        ZipFile zipFile = new ZipFile(new File(sender.getFilesDir(), attachment.getLastPathSegment()));
        assertTrue(zipFile.isValidZipFile());
        assertFalse(zipFile.getFileHeaders().isEmpty());
        for (Object header : zipFile.getFileHeaders()) {
            assertTrue(((FileHeader) header).isEncrypted());
        }

        // back from the e-mail chooser, the report is done
        shadowOf(sender).receiveResult(chooser[0], android.app.Activity.RESULT_OK, null);
        assertTrue(sender.isFinishing());
    }
}
