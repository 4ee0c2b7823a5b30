/*
 * Connects a RisksTutorial instance to the views of an inflated layout: the constructor looks up
 * nine views by id and stores each in the matching field of the target, and unbind nulls them all
 * and forgets the target. The constructor must come first and unbind may run at most once, because
 * a second unbind finds no target and throws.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class RisksTutorial_ViewBinding implements Unbinder {
  private RisksTutorial target;

  /**
   * Each lookup uses ButterKnife's required-view helper, so a missing id or a view of another type
   * stops construction with an exception that names the field.
   */
  public RisksTutorial_ViewBinding(RisksTutorial target, View source) {
    this.target = target;

    target.myDevice = Utils.findRequiredViewAsType(source, R.id.myDevice, "field 'myDevice'", LinearLayout.class);
    target.myDeviceBtn = Utils.findRequiredViewAsType(source, R.id.myDeviceBtn, "field 'myDeviceBtn'", CircleButton.class);
    target.phoneTest = Utils.findRequiredViewAsType(source, R.id.phoneTest, "field 'phoneTest'", TextView.class);
    target.myNetworkBT = Utils.findRequiredViewAsType(source, R.id.myNetworkBT, "field 'myNetworkBT'", LinearLayout.class);
    target.myNetworkBtn = Utils.findRequiredViewAsType(source, R.id.myNetworkBtn, "field 'myNetworkBtn'", CircleButton.class);
    target.networkText = Utils.findRequiredViewAsType(source, R.id.networkText, "field 'networkText'", TextView.class);
    target.myAppBT = Utils.findRequiredViewAsType(source, R.id.myAppBT, "field 'myAppBT'", LinearLayout.class);
    target.myAppBtn = Utils.findRequiredViewAsType(source, R.id.myAppBtn, "field 'myAppBtn'", CircleButton.class);
    target.myAppText = Utils.findRequiredViewAsType(source, R.id.myAppText, "field 'myAppText'", TextView.class);
  }

  @Override
  public void unbind() {
    RisksTutorial target = this.target;
    // The target reference doubles as the bound flag: null means the bindings were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myDevice = null;
    target.myDeviceBtn = null;
    target.phoneTest = null;
    target.myNetworkBT = null;
    target.myNetworkBtn = null;
    target.networkText = null;
    target.myAppBT = null;
    target.myAppBtn = null;
    target.myAppText = null;
  }
}
