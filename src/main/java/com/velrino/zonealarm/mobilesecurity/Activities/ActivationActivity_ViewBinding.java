/*
 * Connects ActivationActivity's text view, progress bar and button to their layout views. Taps on
 * the button go through a debouncing listener to onDoneClick. The constructor fills the activity's
 * fields, and unbind clears them and the listener.
 */
package com.velrino.zonealarm.mobilesecurity.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.megafon.antivzlom.R;

public class ActivationActivity_ViewBinding implements Unbinder
{
    private ActivationActivity target;

    private View doneButtonView;

    public ActivationActivity_ViewBinding(final ActivationActivity target, View source)
    {
        this.target = target;

        target.activationTextView = Utils.findRequiredViewAsType(source, R.id.activationTextView, "field 'activationTextView'", TextView.class);
        target.activationProgressBar = Utils.findRequiredViewAsType(source, R.id.activationProgressBar, "field 'activationProgressBar'", ProgressBar.class);
        // The button view is kept in doneButtonView so that unbind can later remove the click
        // listener set here.
        View view = Utils.findRequiredView(source, R.id.activationButton, "field 'activationButton' and method 'onDoneClick'");
        target.activationButton = Utils.castView(view, R.id.activationButton, "field 'activationButton'", Button.class);
        doneButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View src)
            {
                target.onDoneClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        ActivationActivity target = this.target;
        // A second unbind finds target already null and throws, so clearing the bindings can
        // happen only once per binding object.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activationTextView = null;
        target.activationProgressBar = null;
        target.activationButton = null;

        doneButtonView.setOnClickListener(null);
        doneButtonView = null;
    }
}
