/*
 * Connects a SmsPermissionFragment to its inflated layout: six view fields are filled and clicks
 * on three of them go to askForSmsPermissions, maybeLaterClicked and startScan. unbind clears the
 * fields, detaches the listeners and may run only once.
 */
package com.velrino.zonealarm.mobilesecurity.fragments.Tutorial;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class SmsPermissionFragment_ViewBinding implements Unbinder {
  private SmsPermissionFragment target;

  /**
   * Kept separately from the target's fields because unbind nulls those first and still needs
   * these views to detach the listeners.
   */
  private View smsPermissionButtonView;
  private View maybeLaterView;
  private View finishView;

  public SmsPermissionFragment_ViewBinding(final SmsPermissionFragment target, View source) {
    this.target = target;

    View view;
    // Each clickable view is found once, cast to the field's type and wired to its method; a
    // missing or wrongly typed view throws with a message naming both the field and the method.
    view = Utils.findRequiredView(source, R.id.smsPermissionButton, "field 'smsPermissionButton' and method 'askForSmsPermissions'");
    target.smsPermissionButton = Utils.castView(view, R.id.smsPermissionButton, "field 'smsPermissionButton'", Button.class);
    smsPermissionButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive right after an accepted one until
    // clicks are re-enabled on the main thread, so one quick double tap prompts only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.askForSmsPermissions();
      }
    });
    view = Utils.findRequiredView(source, R.id.maybeLater, "field 'maybeLater' and method 'maybeLaterClicked'");
    target.maybeLater = Utils.castView(view, R.id.maybeLater, "field 'maybeLater'", TextView.class);
    maybeLaterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.maybeLaterClicked();
      }
    });
    target.layout = Utils.findRequiredViewAsType(source, R.id.layout, "field 'layout'", LinearLayout.class);
    target.tapToFinishView = Utils.findRequiredViewAsType(source, R.id.tapToFinishView, "field 'tapToFinishView'", LinearLayout.class);
    target.allSet = Utils.findRequiredViewAsType(source, R.id.allSetTV, "field 'allSet'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tapToFinish, "field 'finish' and method 'startScan'");
    target.finish = Utils.castView(view, R.id.tapToFinish, "field 'finish'", Button.class);
    finishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScan();
      }
    });
  }

  @Override
  public void unbind() {
    SmsPermissionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.smsPermissionButton = null;
    target.maybeLater = null;
    target.layout = null;
    target.tapToFinishView = null;
    target.allSet = null;
    target.finish = null;

    // Removing the listeners stops later clicks from calling into a fragment whose view fields are
    // now null.
    smsPermissionButtonView.setOnClickListener(null);
    smsPermissionButtonView = null;
    maybeLaterView.setOnClickListener(null);
    maybeLaterView = null;
    finishView.setOnClickListener(null);
    finishView = null;
  }
}
