/*
 * ButterKnife view binding for NetworkFragment. The constructor finds required views by id,
 * assigns them to the fragment's fields, and wires the close button to closeFragment. unbind
 * clears those fields and the click listener before calling the base unbind.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class NetworkFragment_ViewBinding extends CategoryBaseFragment_ViewBinding {
  private NetworkFragment target;

  private View closeCategoryFragmentView;

  @UiThread
  public NetworkFragment_ViewBinding(final NetworkFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.myNetwork = Utils.findRequiredViewAsType(source, R.id.myNetworkTv, "field 'myNetwork'", TextView.class);
    target.certifiedNetworkTextView = Utils.findRequiredViewAsType(source, R.id.certifiedNetworkTextView, "field 'certifiedNetworkTextView'", TextView.class);
    target.starRatingBar = Utils.findRequiredViewAsType(source, R.id.rating_bar, "field 'starRatingBar'", RatingBar.class);
    view = Utils.findRequiredView(source, R.id.closeCategoryFragment, "method 'closeFragment'");
    closeCategoryFragmentView = view;
    // The debouncing listener makes sure rapid repeated taps on close reach closeFragment only
    // once at a time.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeFragment();
      }
    });
  }

  @Override
  public void unbind() {
    NetworkFragment target = this.target;
    // A second unbind throws, because target has already been set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myNetwork = null;
    target.certifiedNetworkTextView = null;
    target.starRatingBar = null;

    closeCategoryFragmentView.setOnClickListener(null);
    closeCategoryFragmentView = null;

    super.unbind();
  }
}
