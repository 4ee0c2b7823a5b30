/*
 * Screen with a single update action. The layout is inflated, ButterKnife wires the update_now
 * button to update, and update opens the store page through utils with the hosting activity. Each
 * resume is logged with TAG.
 */
package com.velrino.zonealarm.mobilesecurity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.fragments.Abstract.MainActivityFragment;

import ru.megafon.antivzlom.R;

public class ClientIsDisabledFragment extends MainActivityFragment
{
    //region Member Variables

    public static String TAG = "ClientIsDisabledFragment";

    //endregion

    //region Fragment Methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_client_is_disabled, container, false);
        // Binding connects the update_now click to update(); without it the button does nothing.
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    protected String getScreenName()
    {
        return "Client Disabled Screen";
    }

    //endregion

    //region Base Fragment Methods

    @Override
    public void onResume()
    {
        super.onResume();

        AppLogger.info(TAG + " - onResume");
    }

    //endregion

    //region Onclick Methods

    @OnClick(R.id.update_now)
    public void update()
    {
        // utils and activity are not declared here and come from MainActivityFragment.
        utils.openPlayStore(activity);
    }

    //endregion
}
