package com.velrino.zonealarm.mobilesecurity.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Notifications.TrialNotifier;
import com.velrino.zonealarm.mobilesecurity.fragments.AboutFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.ClientIsDisabledFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.CloudSecurityReporter;
import com.velrino.zonealarm.mobilesecurity.fragments.MainScreenFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.RecentEventsFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.SettingsFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.SubscribeFragment;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;

import ru.megafon.antivzlom.R;

/**
 * The app's main window. It shows the subscribe screen once the trial (licence status 2) or the
 * subscription (3) has expired, the client-disabled screen when this version is no longer
 * supported, and the home screen otherwise (the scans check the licence themselves). Settings, About and the security report open from the menu. Results of the activity
 * and permission requests that its fragments start come back here and are handed on.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private static final int MENU_SETTINGS = 1;
    private static final int MENU_ABOUT = 2;
    private static final int MENU_REPORT = 3;
    private static final int MENU_EVENTS = 4;

    private boolean navigationEnabled = true;
    private boolean subscribeScreenVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.info(TAG + " - onCreate");
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            showHomeScreen();
            if (getIntent().getBooleanExtra("notification_action_subscribe", false)) {
                startSubscription();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The home screen reads its extras from the activity's intent when it resumes.
        setIntent(intent);
        if (intent.getBooleanExtra("notification_action_subscribe", false)) {
            startSubscription();
        }
    }

    /**
     * Picks the first screen: client disabled, then expired trial (0) or subscription (1), else
     * the home screen.
     */
    private void showHomeScreen() {
        Fragment fragment;
        int licenseStatus = LicenseManager.getInstance().getLicenseStatus();
        if (AppUtils.getInstance().isClientDisabled()) {
            fragment = new ClientIsDisabledFragment();
        } else if (licenseStatus == 2 || licenseStatus == 3) {
            fragment = SubscribeFragment.newInstance(licenseStatus == 2 ? 0 : 1);
        } else {
            fragment = MainScreenFragment.newInstance();
            fragment.getArguments().putInt("deep_link_args_field", getIntent().getIntExtra("deep_link_args_field", 0));
            subscribeScreenVisible = false;
        }
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().beginTransaction().replace(R.id.mainFragmentContainer, fragment, fragment.getClass().getSimpleName()).commit();
        invalidateOptionsMenu();
    }

    private void showScreen(Fragment fragment) {
        getFragmentManager().beginTransaction()
                .replace(R.id.mainFragmentContainer, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    private <T extends Fragment> T findScreen(Class<T> type) {
        return type.cast(getFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SETTINGS, 1, "Settings");
        menu.add(Menu.NONE, MENU_ABOUT, 2, "About");
        menu.add(Menu.NONE, MENU_EVENTS, 3, "Recent events");
        if (!subscribeScreenVisible) {
            menu.add(Menu.NONE, MENU_REPORT, 4, "Security report");
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(navigationEnabled);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                showScreen(SettingsFragment.newInstance(false));
                return true;
            case MENU_ABOUT:
                showScreen(new AboutFragment());
                return true;
            case MENU_REPORT:
                showScreen(new CloudSecurityReporter());
                return true;
            case MENU_EVENTS:
                showScreen(new RecentEventsFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The menu is off while a scan runs. */
    public void setNavigationEnabled(boolean enabled) {
        navigationEnabled = enabled;
        invalidateOptionsMenu();
    }

    /**
     * Where the user came from, for analytics: 1 a notification, 2 a deep link, 0 the app itself.
     */
    public int getAnalyticsSource() {
        Intent intent = getIntent();
        if (intent.hasExtra("open_fragment_from_notification")) return 1;
        if (intent.getIntExtra("deep_link_args_field", 0) != 0) return 2;
        return 0;
    }

    /** A category asked for from outside opens above the home screen: leave any other screen. */
    public void prepareCategoryScreen() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        setNavigationEnabled(true);
    }

    public SlidingUpPanelLayout getSlidingPanel() {
        MainScreenFragment home = findScreen(MainScreenFragment.class);
        return home != null ? home.getSlider() : null;
    }

    /** The licence is paid now (settings found it so): the subscribe screen gives way. */
    public void onLicensePaid() {
        if (subscribeScreenVisible) {
            showHomeScreen();
        }
    }

    public void onActivationSucceeded() {
        runOnUiThread(this::showHomeScreen);
    }

    /** The trial is over: no more reminders of its end. */
    public void handleTrialExpired() {
        TrialNotifier.cancelTrialNotifications(this);
    }

    public void setSubscribeScreenVisible(boolean visible) {
        subscribeScreenVisible = visible;
        invalidateOptionsMenu();
    }

    /** Opens the settings screen, which offers the subscriptions once billing is connected. */
    public void startSubscription() {
        showScreen(SettingsFragment.newInstance(true));
    }

    @Override
    public void onBackPressed() {
        MainScreenFragment home = findScreen(MainScreenFragment.class);
        if (home != null && home.isVisible() && home.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 1001 is the Play purchase screen that the settings screen started; 1010 the VPN consent that
     * the network screen asked for.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            SettingsFragment settings = findScreen(SettingsFragment.class);
            if (settings != null) {
                settings.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 1010) {
            if (resultCode == RESULT_OK) {
                AppLogger.info("VPN permission allowed");
                UrlFilteringManager.getInstance().setUrlFilteringSwitchStatus(true);
                UrlFilteringManager.getInstance().startFiltering();
            } else {
                AppLogger.info("VPN permission not allowed");
            }
        }
    }

    /** Request codes: 2 location, 3 storage, and the SMS helper's own. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SettingsFragment settings = findScreen(SettingsFragment.class);
        if (requestCode == 2) {
            PermissionRequests.onLocationPermissionResult(this, permissions, grantResults);
            if (settings != null) settings.onLocationPermissionChanged();
        } else if (requestCode == 3) {
            PermissionRequests.onStoragePermissionResult(this, permissions, grantResults);
            if (PermissionRequests.hasStoragePermission(this)) {
                AppStartManager.getInstance().setDownloadDirectory();
            }
            if (settings != null) settings.onStoragePermissionChanged();
        } else if (requestCode == SmsPermissionHelper.getPermissionRequestId(this)) {
            SmsPermissionHelper.onPermissionsResult(this, permissions, grantResults);
            if (settings != null) settings.onSmsPermissionChanged();
        } else {
            AppLogger.error("Unhandled permission type = " + requestCode);
        }
    }
}
