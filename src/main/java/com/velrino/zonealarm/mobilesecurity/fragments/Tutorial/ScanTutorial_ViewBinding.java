/*
 * Connects a ScanTutorial to its inflated layout: the constructor finds nine views by id and
 * writes them into the target's fields, and unbind clears those fields and drops the target, so a
 * second unbind throws. titleLiner is looked up as a plain View with no type check, while every
 * other field is cast to its declared class.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.skyfishjy.library.RippleBackground;

import ru.megafon.antivzlom.R;

public class ScanTutorial_ViewBinding implements Unbinder {
  private ScanTutorial target;

  /**
   * Lookups run in field order and stop at the first missing or wrongly typed view with an
   * exception naming that field, leaving the later fields unset.
   */
  public ScanTutorial_ViewBinding(ScanTutorial target, View source) {
    this.target = target;

    target.statusCircle = Utils.findRequiredViewAsType(source, R.id.statusCircle, "field 'statusCircle'", ImageView.class);
    target.statusIcon = Utils.findRequiredViewAsType(source, R.id.statusIcon, "field 'statusIcon'", ImageView.class);
    target.rippleBackground_scan = Utils.findRequiredViewAsType(source, R.id.scan_content, "field 'rippleBackground_scan'", RippleBackground.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", CircleProgressView.class);
    target.progressbarView = Utils.findRequiredViewAsType(source, R.id.progressbarView, "field 'progressbarView'", FrameLayout.class);
    target.rippleBackground_Secured = Utils.findRequiredViewAsType(source, R.id.secured, "field 'rippleBackground_Secured'", RippleBackground.class);
    target.titleLiner = Utils.findRequiredView(source, R.id.tutorialScanLiner, "field 'titleLiner'");
    target.titleText = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleText'", TextView.class);
    target.subtitleText = Utils.findRequiredViewAsType(source, R.id.subtitleTextView, "field 'subtitleText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScanTutorial target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusCircle = null;
    target.statusIcon = null;
    target.rippleBackground_scan = null;
    target.progressBar = null;
    target.progressbarView = null;
    target.rippleBackground_Secured = null;
    target.titleLiner = null;
    target.titleText = null;
    target.subtitleText = null;
  }
}
