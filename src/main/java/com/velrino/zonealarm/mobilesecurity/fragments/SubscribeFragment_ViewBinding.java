/*
 * Binds the subscribe layout to SubscribeFragment: the ripple background and the subtitle are
 * stored as typed fields, and the subscribe button is stored and given a debounced listener that
 * calls subscribe. unbind can run once, clearing the three fields and then the listener.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.skyfishjy.library.RippleBackground;

import ru.megafon.antivzlom.R;

public class SubscribeFragment_ViewBinding implements Unbinder {
    private SubscribeFragment target;

    private View subscribeButtonView;

    public SubscribeFragment_ViewBinding(final SubscribeFragment target, View source) {
        this.target = target;

        target.rippleBackground_notSecured = Utils.findRequiredViewAsType(source, R.id.notSecured, "field 'rippleBackground_notSecured'", RippleBackground.class);
        target.subscriptionSubTitle = Utils.findRequiredViewAsType(source, R.id.subscriptionSubTitle, "field 'subscriptionSubTitle'", TextView.class);
        // One untyped lookup feeds both the Button field and the listener, so a missing
        // subscribeButton id fails here with a message naming both the field and the method.
        View viewSub_subscribeButton = Utils.findRequiredView(source, R.id.subscribeButton, "field 'subscribeButton' and method 'subscribe'");
        target.subscribeButton = Utils.castView(viewSub_subscribeButton, R.id.subscribeButton, "field 'subscribeButton'", Button.class);
        this.subscribeButtonView = viewSub_subscribeButton;
        viewSub_subscribeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.subscribe();
            }
        });
    }

    @Override
    public void unbind() {
        SubscribeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rippleBackground_notSecured = null;
        target.subscriptionSubTitle = null;
        target.subscribeButton = null;

        // Nulling the listener removes the view's reference to the fragment captured by the
        // anonymous class.
        this.subscribeButtonView.setOnClickListener(null);
        this.subscribeButtonView = null;
    }
}
