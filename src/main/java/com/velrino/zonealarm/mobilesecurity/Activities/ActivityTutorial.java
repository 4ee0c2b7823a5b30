/*
 * Runs the first-run tutorial as a ViewPager of fragments. It starts with three fixed intro pages,
 * then the permission and finishing pages that the shared TutorialFragmentManager appends
 * according to which permissions are missing. Page selection drives the indicator dots, the skip
 * label's colour and visibility, the scan and risks animations, and analytics events. Swiping off
 * the first page shrinks the header icon from iconScale to 1 and slides it from iconTargetY to 0,
 * using values prepared in computeIconLayout. Permission and VPN results return through
 * onRequestPermissionsResult and onActivityResult. resumeAfterPermission then either refreshes the
 * matching page or moves past it.
 */
package com.velrino.zonealarm.mobilesecurity.Activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.adapters.TutorialPagerAdapter;
import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsRegistry;
import com.velrino.zonealarm.mobilesecurity.callbacks.PermissionStateListener;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.FinishTutorialFragment;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.RisksTutorial;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.ScanTutorial;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.TutorialFragmentManager;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.TutorialStepListener;
import com.velrino.zonealarm.mobilesecurity.fragments.Tutorial.WelcomeFragment;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.util.AppStartManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.util.UiUtils;

import java.util.ArrayList;

import ru.megafon.antivzlom.R;

public class ActivityTutorial extends AppCompatActivity
{

    private static final String logTag = ActivityTutorial.class.getSimpleName();

    /**
     * Scale applied to the header icon by the latest scroll update. It starts at 4 and is
     * recomputed from iconScale and scaleStep while the first page is being scrolled.
     */
    private float currentIconScale = 4f;
    /**
     * Scale lost per pixel of horizontal scroll, set to (iconScale - 1) / screenWidth, so the icon
     * reaches scale 1 after one screen width. For iconScale 3.4 on a 1080 px screen that is 2.4 /
     * 1080, about 0.0022.
     */
    private float scaleStep;
    private ArrayList<View> pageIndicators;
    private TutorialFragmentManager tutorialFlow;
    /**
     * True from a restored onCreate until onResume. While it is set, onPageSelected only records
     * the position and analytics, and leaves the dots, skip label and animations untouched.
     */
    private boolean restoring = false;
    private int screenWidth;
    private boolean fromSettings = false;
    /**
     * Set by skipTutorial, so the jump it causes is not reported as a next or previous page.
     * trackPageChange clears it on the next selection.
     */
    private boolean skipRequested;
    /**
     * Page index read from saved state. The scroll listener used from M onward adds this many
     * screen widths to scrollX, so after a restore onto a later page the icon is not animated as
     * if it were on page 0.
     */
    private int restoredPosition;
    /**
     * Default that computeIconLayout overwrites from the tutorial_icon_scale dimension resource.
     * Being static, the value carries over to later instances.
     */
    private static float iconScale = 3.4f;
    /**
     * Vertical offset of the icon while page 0 is shown. It stays -1 until computeIconLayout sets
     * it.
     */
    public static float iconTargetY = -1f;
    @BindView(R.id.image)
    ImageView iv_header;
    @BindView(R.id.skip)
    TextView skip;
    @BindView(R.id.pager)
    ViewPager pager;
    private int currentPosition = 0;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TutorialPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppLogger.info(logTag + " - onCreate");

        // Read before the saved state, so a restored FROM_SETTINGS value overrides the intent
        // extra.
        readIntentExtras();

        if (savedInstanceState != null)
        {
            restoring = true;
            restoredPosition = currentPosition = savedInstanceState.getInt("CURRENT_POSITION", 0);
            fromSettings = savedInstanceState.getBoolean("FROM_SETTINGS", false);
        }

        setContentView(R.layout.activity_tutorial);

        // The flow manager must be initialised and fetched before populateFragments, which asks it
        // to append the permission and finishing pages.
        TutorialFragmentManager.init();
        tutorialFlow = TutorialFragmentManager.getInstance();

        populateFragments();

        ButterKnife.bind(this);

        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);

        // One dot per page, counted only after the fragment list is complete.
        setupPageIndicators(fragments.size());

        computeIconLayout();

        // Attached last, after computeIconLayout has set screenWidth, iconTargetY and scaleStep,
        // which the icon animation reads.
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        if (intent != null)
            fromSettings = intent.getBooleanExtra("FROM_SETTINGS", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        AppLogger.info("onSaveInstanceState");
        // Stops the scan loop and the risks animation on pages 1 and 2 before state is saved. The
        // position and FROM_SETTINGS flag are read back in onCreate.
        if (fragments.size() > 1)
        {
            ScanTutorial scanTutorial = (ScanTutorial) fragments.get(1);
            RisksTutorial risks = (RisksTutorial) fragments.get(2);
            scanTutorial.stopScanLoop();
            risks.stopRisksAnimation();
        }

        outState.putInt("CURRENT_POSITION", currentPosition);
        outState.putBoolean("FROM_SETTINGS", fromSettings);
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            // Tracking runs before currentPosition is updated, so trackPageChange can compare the
            // previous page with the new one.
            trackPageChange(position);

            ActivityTutorial.this.currentPosition = position;
            if (!restoring)
            {
                highlightPageIndicator(position);

                // Indices 1 and 2 hold ScanTutorial and RisksTutorial because populateFragments
                // adds them first in that order. Both animations are stopped on every selection,
                // and only the new page's animation is restarted.
                ScanTutorial scanTutorial = (ScanTutorial) fragments.get(1);
                RisksTutorial risks = (RisksTutorial) fragments.get(2);
                scanTutorial.stopScanLoop();
                risks.stopRisksAnimation();
                try
                {
                    // Page 0 uses the welcome skip colour and every other page the regular one.
                    // Any exception thrown here is swallowed, so the visibility update below still
                    // runs.
                    switch (position)
                    {
                        case 0:
                            skip.setTextColor(ActivityTutorial.this.getResources().getColor(R.color.tutorial_welcome_skip_text_color));
                            break;
                        case 1:
                            scanTutorial.startScanLoop();
                            skip.setTextColor(ActivityTutorial.this.getResources().getColor(R.color.tutorial_skip_text_color));
                            break;
                        case 2:
                            risks.startRisksAnimation();
                            skip.setTextColor(ActivityTutorial.this.getResources().getColor(R.color.tutorial_skip_text_color));
                            skip.setTextColor(ActivityTutorial.this.getResources().getColor(R.color.tutorial_skip_text_color));
                            break;
                        default:
                            skip.setTextColor(ActivityTutorial.this.getResources().getColor(R.color.tutorial_skip_text_color));
                            break;
                    }
                }
                catch (Exception ignored)
                {

                }

                // Permission pages hide the skip label with INVISIBLE, so it keeps its space in
                // the layout.
                if (tutorialFlow.isPermissionStep(position))
                    skip.setVisibility(View.INVISIBLE);
                else
                    skip.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        // Only moves of exactly one page count. Going from 2 to 3 is reported as next page from 2,
        // and going from 3 to 2 as previous page from 3. A backward move off the last page also
        // reports whether that page finishes the tutorial. The first selection after a skip only
        // clears skipRequested, and the screen id is sent in every case.
        private void trackPageChange(int position)
        {
            if (!skipRequested)
            {
                if (currentPosition + 1 == position)
                {
                    // Forward
                    AnalyticsRegistry.getInstance().trackNextPage(currentPosition);
                }
                else if (currentPosition - 1 == position)
                {
                    // Back
                    if (currentPosition == fragments.size() - 1 && shouldFinishOnLastPage(fragments.get(currentPosition)))
                        AnalyticsRegistry.getInstance().trackPreviousPage(currentPosition, true);
                    else
                        AnalyticsRegistry.getInstance().trackPreviousPage(currentPosition, false);
                }
            }
            else {
                skipRequested = false;
            }
            AnalyticsRegistry.getInstance().trackScreen(getPageTrackingId(position));
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };
    /**
     * Icon animation for versions before M, driven by the scroll offset of page 0. Offsets of 0 or
     * of a full screen width or more are ignored; the interpolation matches the worked example in
     * the M listener.
     */
    private ViewPager.OnPageChangeListener pageScrollListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

            if (position == 0)
            {
                if (positionOffsetPixels < screenWidth && positionOffsetPixels != 0)
                {
                    iv_header.setTranslationY(iconTargetY - (iconTargetY / screenWidth) * positionOffsetPixels);
                    currentIconScale = iconScale - scaleStep * positionOffsetPixels;
                    iv_header.setScaleY(currentIconScale);
                    iv_header.setScaleX(currentIconScale);
                }
            }
        }
    };

    /**
     * Permission pages map by step number, with steps 1 to 5 giving 13 to 17. Other pages map by
     * index, with 0 to 2 giving 10 to 12. Any other step or index yields -1.
     */
    private int getPageTrackingId(int position)
    {
        if (tutorialFlow.isPermissionStep(position))
        {
            switch (tutorialFlow.getStepForIndex(position))
            {
                case 1:
                    return 13;
                case 2:
                    return 14;
                case 3:
                    return 15;
                case 4:
                    return 16;
                case 5:
                    return 17;
            }
        }
        else
        {
            switch (position)
            {
                case 0:
                    return 10;
                case 1:
                    return 11;
                case 2:
                    return 12;
            }
        }
        return -1;
    }

    /**
     * A page ends the tutorial if it is the finish fragment, or a permission page that reports
     * itself as the finish step.
     */
    private boolean shouldFinishOnLastPage(Fragment fragment)
    {
        if (fragment instanceof FinishTutorialFragment)
            return true;
        if (fragment instanceof PermissionStateListener)
            return ((PermissionStateListener) fragment).isFinishStep();
        return false;
    }

    /**
     * Uses integer division on the display height before storing the result as a float. With a
     * height of 1920, the tablet branch gives 960 - 160 = 800 and the large-icon branch 960 - 192
     * = 768. The last branch divides by the tutorial_icon_y_axis_up integer resource. Without
     * moveTutorialIconUp the offset is half the height.
     */
    private void computeIconLayout()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        int screenHeight = size.y;

        iconScale = UiUtils.getFloatResource(this, R.dimen.tutorial_icon_scale);
        if (getResources().getBoolean(R.bool.moveTutorialIconUp))
        {
            if (getResources().getBoolean(R.bool.locateTutorialIconInTablet))
            {
                iconTargetY = (screenHeight / 2) - (screenHeight / 12);
            }
            else
            {
                if (getResources().getBoolean(R.bool.largeTutorialIcon))
                {
                    iconTargetY = (screenHeight / 2) - (screenHeight / 10);
                }
                else
                {
                    iconTargetY = (screenHeight / 2) - (screenHeight / getResources().getInteger(R.integer.tutorial_icon_y_axis_up));
                }
            }
        }
        else
        {
            iconTargetY = (screenHeight / 2);
        }

        // On page 0 the icon starts enlarged and offset. On any later page, as after a restore, it
        // is shown at scale 1 with no offset.
        if (currentPosition == 0)
            resetIconState();

        if (currentPosition != 0)
        {
            iv_header.setTranslationY(0);
            iv_header.setScaleY(1f);
            iv_header.setScaleX(1f);
        }
        // Must follow the read of iconScale above, since the step is derived from it.
        scaleStep = ((iconScale - 1) / screenWidth);
        // From M on, the pager's own scroll position drives the animation. Earlier versions use
        // pageScrollListener instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            pager.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    // With restoredPosition 2 and a 1080 px width, 2160 is added, so scrollX stays
                    // above the width and neither branch below changes the icon.
                    if (restoredPosition > 0)
                        scrollX = scrollX + (screenWidth * restoredPosition);

                    if (scrollX > 0)
                    {
                        if (scrollX < screenWidth)
                        {
                            // With iconTargetY 800, width 1080 and iconScale 3.4, scrollX 540
                            // gives a translation of 800 - (800 / 1080) * 540 = 400 and a scale of
                            // 3.4 - 0.0022 * 540 ≈ 2.2, halfway to the resting state.
                            iv_header.setTranslationY(iconTargetY - (iconTargetY / screenWidth) * scrollX);
                            currentIconScale = iconScale - scaleStep * scrollX;
                            iv_header.setScaleY(currentIconScale);
                            iv_header.setScaleX(currentIconScale);
                        }
                        else
                            if (scrollX == screenWidth)
                            {
                                iv_header.setTranslationY(0);
                                iv_header.setScaleY(1f);
                                iv_header.setScaleX(1f);
                            }
                    }
                }
            });
        }
        else
        {
            pager.setOnPageChangeListener(pageScrollListener);
        }
    }

    @Override
    protected void onStop()
    {
        AppLogger.debug(logTag + "- onStop");
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppUtils.getInstance().showPromo(this);
        ServiceState.setForceForeground(true);
        Window window = getWindow();
        // The status bar is made opaque and coloured primary_dark on the versions that support
        // each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
        // Restoring ends here, so later page selections update the UI again. The current page's
        // screen is tracked on every resume.
        restoring = false;
        AnalyticsRegistry.getInstance().trackScreen(getPageTrackingId(currentPosition));
    }

    private void populateFragments()
    {
        fragments.add(WelcomeFragment.newInstance());
        fragments.add(ScanTutorial.newInstance());
        fragments.add(RisksTutorial.newInstance());

        // Each flag is passed with a step number: 1 storage, 2 SMS, 3 VPN, 4 location. These step
        // numbers are what getFragmentIndex and getPageTrackingId receive later.
        boolean storagePermissionMissing = !PermissionRequests.hasStoragePermission(this);
        tutorialFlow.addPermissionFragment(storagePermissionMissing, 1, fragments);
        
        // SMS counts as missing only when the device supports SMS and the receive permission is
        // not granted.
        boolean smsPermissionMissing = SmsPermissionHelper.isSmsSupported(this) && !SmsPermissionHelper.hasReceiveSmsPermission(this);
        tutorialFlow.addPermissionFragment(smsPermissionMissing, 2, fragments);
        
        // The VPN step is requested only if the feature is supported, the device is compatible and
        // the VPN status state is not 0.
        boolean vpnServicePermissionMissing = UrlFilteringManager.getInstance().isOnpFeatureSupported()
                                              && UrlFilteringManager.getInstance().doesDeviceCompatible()
                                              && SecurityStatusManager.getInstance().getVpnStatus().getState() != 0;
        tutorialFlow.addPermissionFragment(vpnServicePermissionMissing, 3, fragments);

        boolean locationPermissionMissing = getResources().getBoolean(R.bool.locationPermissionSupported)
                                            && !PermissionRequests.hasLocationPermission(this);
        tutorialFlow.addPermissionFragment(locationPermissionMissing, 4, fragments);

        // The finishing page is requested only when the manager reports no fragment added, and
        // fromSettings is passed along with that flag.
        boolean finishTutorialFragmentMissing = !tutorialFlow.isFragmentAdded();
        tutorialFlow.addFinishFragment(finishTutorialFragmentMissing, fragments, fromSettings);
    }

    private void resetIconState()
    {
        iv_header.setTranslationY(iconTargetY);
        iv_header.setScaleY(iconScale);
        iv_header.setScaleX(iconScale);
    }


    /**
     * Rebuilds the dots from scratch: the layout and list are cleared first. For two or more pages
     * it adds one 8 dp square per page, with 15 px side margins, and highlights the first. With
     * zero or one page, both the layout and the list stay empty.
     */
    private void setupPageIndicators(int pages)
    {
        int pxDimen = AppUtils.getInstance().dpToPx(8);
        pageIndicators = new ArrayList<>();

        LinearLayout pageIndicatorLayout;
        pageIndicatorLayout = findViewById(R.id.pageIndicatorLayout);
        pageIndicatorLayout.removeAllViews();

        if (pages <= 1)
            return;
        for (int i = 0; i < pages; i++)
        {
            LinearLayout.LayoutParams pageIndicatorRootLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            pageIndicatorRootLayoutParams.setMargins(15, 0, 15, 0);
            pageIndicatorRootLayoutParams.height = pxDimen;
            pageIndicatorRootLayoutParams.width = pxDimen;

            View pageIconView = new View(this);
            pageIconView.setBackgroundResource(R.drawable.non_selected_item);

            pageIndicators.add(pageIconView);

            pageIndicatorLayout.addView(pageIconView, pageIndicatorRootLayoutParams);
        }

        highlightPageIndicator(0);
    }

    private void highlightPageIndicator(int page)
    {
        int pageNumber = page;

        // Negative pages are clamped to 0, and a page past the last dot changes nothing.
        if (page < 0)
            pageNumber = 0;

        int selectedResourceDrawable = R.drawable.selected_item;
        int notSelectedResourceDrawable = R.drawable.non_selected_item;

        // When the page equals the tutorialScreenDifferentColor integer resource, every dot
        // switches to the alternate drawable pair, not only the selected one.
        if (pageNumber == getResources().getInteger(R.integer.tutorialScreenDifferentColor))
        {
            selectedResourceDrawable = R.drawable.selected_item_diff_color;
            notSelectedResourceDrawable = R.drawable.non_selected_item_diff_color;
        }

        if (pageIndicators != null && pageIndicators.size() > 0 && pageNumber <= pageIndicators.size() - 1)
        {
            int counter = 0;
            for (View pageIconView : pageIndicators)
            {
                if (counter++ == pageNumber)
                    pageIconView.setBackgroundResource(selectedResourceDrawable);
                else
                    pageIconView.setBackgroundResource(notSelectedResourceDrawable);
            }
        }
    }

    @OnClick(R.id.skip)
    public void skipTutorial()
    {
        // Records the page the user skipped from, before the jump changes currentPosition.
        AnalyticsRegistry.getInstance().trackSkip(currentPosition);
        skipRequested = true;
        goToResumePage();
    }

    public void goToNextPage(final int index)
    {
        // Called with the index of the page just finished. From the last page it returns to page 0
        // instead of moving past the end. Both paths reset the icon to scale 1 with no offset and
        // animate the pager on the UI thread.
        if (index + 1 == fragments.size())
        {
            AppLogger.error("Trying to open fragment. Index is out of bound of fragment array");
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    iv_header.setTranslationY(0);
                    iv_header.setScaleY(1f);
                    iv_header.setScaleX(1f);
                    pager.setCurrentItem(0, true);
                }
            });
            return;
        }
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                iv_header.setTranslationY(0);
                iv_header.setScaleY(1f);
                iv_header.setScaleX(1f);

                pager.setCurrentItem(index + 1, true);
            }
        });
    }

    public void goToResumePage()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                iv_header.setTranslationY(0);
                iv_header.setScaleY(1f);
                iv_header.setScaleX(1f);
                // Jumps without animation to the index given by getPermissionCount, after putting
                // the icon in its resting state.
                pager.setCurrentItem(tutorialFlow.getPermissionCount(), false);
            }
        });
    }

    public void openMainActivity()
    {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP together with finish leaves MainActivity as the screen the user continues
        // from.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Request code 3 belongs to the storage step and 2 to the location step. Other codes are
        // compared with the SMS helper's request id. Each recognised result goes to its helper,
        // and the page index for its step number goes to resumeAfterPermission. Unrecognised codes
        // are logged and nothing resumes.
        int actualFragment = 0;
        switch (requestCode)
        {
            case 3:
                PermissionRequests.onStoragePermissionResult(this, permissions, grantResults);
                actualFragment = tutorialFlow.getFragmentIndex(1);
                // The download directory is set only once storage permission is actually held
                // after the result.
                if (PermissionRequests.hasStoragePermission(this)) // Storage is available now, so the download directory can be set
                    AppStartManager.getInstance().setDownloadDirectory();
                break;
            case 2:
                PermissionRequests.onLocationPermissionResult(this, permissions, grantResults);
                actualFragment = tutorialFlow.getFragmentIndex(4);
                break;
            default:
                if (requestCode == SmsPermissionHelper.getPermissionRequestId(this))
                {
                    SmsPermissionHelper.onPermissionsResult(this, permissions, grantResults);
                    actualFragment = tutorialFlow.getFragmentIndex(2);
                }
                else
                {
                    AppLogger.error("Unhandled permission type = " + requestCode);
                    return;
                }
                break;
        }
        resumeAfterPermission(actualFragment);
    }

    public void resumeAfterPermission(int actualFragment)
    {
        // The page must implement PermissionStateListener, and also TutorialStepListener when it
        // is not the current step; otherwise the casts throw. The current step just refreshes
        // itself. Any other step is marked finished and the pager moves to the page after it.
        PermissionStateListener permissionFragment = (PermissionStateListener) fragments.get(actualFragment);
        if (tutorialFlow.isCurrentStep(actualFragment))
            permissionFragment.onPermissionStateChanged();
        else
        {
            ((TutorialStepListener) permissionFragment).onFinished();
            goToNextPage(actualFragment);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the tutorial instead of paging backwards.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1010 is the result whose log lines describe the VPN permission. On
        // RESULT_OK, URL filtering is switched on and started. Either way the step 3 page resumes,
        // so a refusal still refreshes that page or moves past it.
        if (requestCode == 1010)
        {
            if (resultCode == RESULT_OK)
            {
                AppLogger.info("VPN permission allowed (tutorial)");
                UrlFilteringManager.getInstance().setUrlFilteringSwitchStatus(true);
                UrlFilteringManager.getInstance().startFiltering();
            }
            else
            {
                AppLogger.info("VPN permission not allowed (tutorial)");
            }
            resumeAfterPermission(tutorialFlow.getFragmentIndex(3));
        }
    }
}
