package com.velrino.zonealarm.mobilesecurity.Activities;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.adapters.TutorialPagerAdapter;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.LocationPermissionFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.StoragePermissionFragment;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import ru.megafon.antivzlom.R;

/** The app's start: the launcher, the tutorial with its permission pages, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Intent launch(Class<? extends android.app.Activity> activity) {
        return shadowOf(Robolectric.buildActivity(activity).setup().get()).getNextStartedActivity();
    }

    private static Fragment page(ActivityTutorial tutorial, int index) {
        return ((TutorialPagerAdapter) tutorial.pager.getAdapter()).getItem(index);
    }

    @Test
    public void firstStartRunsTheTutorialAndEndsOnTheMainScreen() {
        Intent next = launch(SplashActivity.class);
        assertEquals(ActivityTutorial.class.getName(), next.getComponent().getClassName());

        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class, next).setup().get();
        // welcome, scan, risks, then one page per missing permission: storage, SMS, location
        assertEquals(6, tutorial.pager.getAdapter().getCount());
        assertTrue(page(tutorial, 5) instanceof LocationPermissionFragment);

        // skip jumps to the first permission page
        tutorial.skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, tutorial.pager.getCurrentItem());
        assertTrue(page(tutorial, 3) instanceof StoragePermissionFragment);

        // "maybe later" on the last page shows the finish content, whose button ends the tutorial
        tutorial.pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment last = page(tutorial, 5);
        last.getView().findViewById(R.id.maybeLater).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView finish = last.getView().findViewById(R.id.tapToFinish);
        finish.performClick();

        SharedPreferences prefs = tutorial.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean(PreferenceKeys.shouldShowTutorialKey, true));
        assertTrue(prefs.getBoolean(PreferenceKeys.startScanAfterTutorialKey, false));
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());

        // from now on the launcher opens the main screen
        assertEquals(MainActivity.class.getName(), launch(SplashActivity.class).getComponent().getClassName());
    }

    @Test
    public void grantedPermissionResumesTheTutorialAtTheNextPage() {
        ActivityController<ActivityTutorial> controller = Robolectric.buildActivity(ActivityTutorial.class).setup();
        ActivityTutorial tutorial = controller.get();
        tutorial.pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment storage = page(tutorial, 3);

        storage.getView().findViewById(R.id.permissionButton).performClick();
        String[] asked = shadowOf(tutorial).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(asked);
        tutorial.onRequestPermissionsResult(3, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, tutorial.pager.getCurrentItem());
        assertEquals(app.getString(R.string.granted), ((TextView) storage.getView().findViewById(R.id.permissionButton)).getText().toString());
    }

    @Test
    public void grantingTheLastPagesPermissionShowsTheFinish() {
        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        tutorial.pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment location = page(tutorial, 5);

        location.getView().findViewById(R.id.permissionButton).performClick();
        String[] asked = shadowOf(tutorial).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        tutorial.onRequestPermissionsResult(2, asked, granted);
        shadowOf(Looper.getMainLooper()).idle();

        // the page stays, with its finish content in place of "maybe later"
        assertEquals(5, tutorial.pager.getCurrentItem());
        TextView finish = location.getView().findViewById(R.id.tapToFinish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        finish.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialFromTheSettingsEndsOnTheFinishPageWithoutAScan() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(1);
        waitFor(() -> main.findViewById(R.id.tutorialTextView) != null);
        click(main.findViewById(R.id.tutorialTextView));
        Intent fromSettings = shadowOf(main).getNextStartedActivity();
        assertTrue(fromSettings.getBooleanExtra("FROM_SETTINGS", false));

        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class, fromSettings).setup().get();
        assertEquals(4, tutorial.pager.getAdapter().getCount());
        tutorial.pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        click(page(tutorial, 3).getView().findViewById(R.id.finishTutorialButton));
        assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertFalse(tutorial.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .getBoolean(PreferenceKeys.startScanAfterTutorialKey, false));
    }
}
