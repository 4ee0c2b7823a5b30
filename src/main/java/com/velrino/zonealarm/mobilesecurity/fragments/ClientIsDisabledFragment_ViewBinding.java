/*
 * Wires the update_now view to ClientIsDisabledFragment.update through a debouncing click
 * listener, and removes it again in unbind.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class ClientIsDisabledFragment_ViewBinding implements Unbinder
{
    private ClientIsDisabledFragment target;

    /**
     * Held only so unbind can remove the listener.
     */
    private View updateNowView;

    public ClientIsDisabledFragment_ViewBinding(final ClientIsDisabledFragment target, View source)
    {
        this.target = target;

        View view;
        // Required view: a layout without update_now throws here rather than binding silently.
        view = Utils.findRequiredView(source, R.id.update_now, "method 'update'");
        updateNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.update();
            }
        });
    }

    @Override
    public void unbind()
    {
        ClientIsDisabledFragment target = this.target;
        // Calling unbind twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        updateNowView.setOnClickListener(null);
        updateNowView = null;
    }
}
