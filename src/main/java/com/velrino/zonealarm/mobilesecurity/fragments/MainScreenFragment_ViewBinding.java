package com.velrino.zonealarm.mobilesecurity.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.skyfishjy.library.RippleBackground;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ru.megafon.antivzlom.R;

/**
 * Binds the home screen's views and the cancel-scan click.
 */
public class MainScreenFragment_ViewBinding implements Unbinder {
    private MainScreenFragment target;

    private View cancelScanView;

    public MainScreenFragment_ViewBinding(final MainScreenFragment target, View source) {
        this.target = target;

        target.mSlider = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'mSlider'", SlidingUpPanelLayout.class);
        target.safeRipple = Utils.findRequiredViewAsType(source, R.id.safeRipple, "field 'safeRipple'", RippleBackground.class);
        target.highRiskRipple = Utils.findRequiredViewAsType(source, R.id.highRiskRipple, "field 'highRiskRipple'", RippleBackground.class);
        target.lowRiskRipple = Utils.findRequiredViewAsType(source, R.id.lowRiskRipple, "field 'lowRiskRipple'", RippleBackground.class);
        target.scanRipple = Utils.findRequiredViewAsType(source, R.id.scanRipple, "field 'scanRipple'", RippleBackground.class);
        target.statusCircle = Utils.findRequiredViewAsType(source, R.id.statusCircle, "field 'statusCircle'", ImageView.class);
        target.statusCircleText = Utils.findRequiredViewAsType(source, R.id.statusCircleText, "field 'statusCircleText'", TextView.class);
        target.statusView = Utils.findRequiredViewAsType(source, R.id.statusView, "field 'statusView'", RelativeLayout.class);
        target.statusViewParentLayout = Utils.findRequiredViewAsType(source, R.id.statusViewParentLayout, "field 'statusViewParentLayout'", RelativeLayout.class);
        target.deviceCategory = Utils.findRequiredView(source, R.id.deviceCircle, "field 'deviceCategory'");
        target.appsCategory = Utils.findRequiredView(source, R.id.appsCircle, "field 'appsCategory'");
        target.networkCategory = Utils.findRequiredView(source, R.id.networkCircle, "field 'networkCategory'");
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", CircleProgressView.class);
        target.progressbarView = Utils.findRequiredViewAsType(source, R.id.progressbarView, "field 'progressbarView'", FrameLayout.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
        target.lastTime = Utils.findRequiredViewAsType(source, R.id.lastTime, "field 'lastTime'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.cancelScan, "field 'cancelScanTV' and method 'onCancelClicked'");
        target.cancelScanTV = Utils.castView(view, R.id.cancelScan, "field 'cancelScanTV'", Button.class);
        cancelScanView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });
        target.bottomLinearLayout = Utils.findRequiredViewAsType(source, R.id.bottomLinearLayout, "field 'bottomLinearLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        MainScreenFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSlider = null;
        target.safeRipple = null;
        target.highRiskRipple = null;
        target.lowRiskRipple = null;
        target.scanRipple = null;
        target.statusCircle = null;
        target.statusCircleText = null;
        target.statusView = null;
        target.statusViewParentLayout = null;
        target.deviceCategory = null;
        target.appsCategory = null;
        target.networkCategory = null;
        target.progressBar = null;
        target.progressbarView = null;
        target.message = null;
        target.lastTime = null;
        target.cancelScanTV = null;
        target.bottomLinearLayout = null;

        cancelScanView.setOnClickListener(null);
        cancelScanView = null;
    }
}
