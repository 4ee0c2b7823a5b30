package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.Fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.CategoryAdapter;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.holder.CategoryRowViewHolder;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.Category;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.RowBuilder;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager;
import com.velrino.zonealarm.mobilesecurity.Model.SecurityStatusManager.SecurityStatus;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.FragmentCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

import java.util.ArrayList;

/**
 * A category screen (device, apps or network) in the main screen's sliding panel: a list of rows
 * that expand on a tap, each with a mute control where its status has a mute key. The hosting
 * MainScreenFragment is the callback.
 */
public abstract class CategoryBaseFragment extends Fragment implements CategoryAdapter.OnRowClickListener {
    View dragView;
    RecyclerView recyclerView;
    TextView categoryHeaderTextView;

    protected MainActivity activity;
    protected Tracker tracker;
    protected AppUtils linkHelper;
    protected FragmentCallback callback;
    protected SecurityStatusManager securityModel;
    /** Analytics id of the category: 6 device, 7 network, 8 apps. */
    protected int categoryId;
    /** Row style handed to CategoryAdapter: 0 rows with their own icons (apps). */
    protected int displayMode;
    /** One entry per row built, in row order: the row's name and whether it is safe. */
    protected ArrayList<String> stateNames = new ArrayList<>();
    protected ArrayList<Boolean> safeStates = new ArrayList<>();

    private CategoryAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
        tracker = ZaApplication.getTracker();
        linkHelper = AppUtils.getInstance();
        if (getParentFragment() instanceof FragmentCallback) {
            callback = (FragmentCallback) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        securityModel = SecurityStatusManager.getInstance();
        stateNames = new ArrayList<>();
        safeStates = new ArrayList<>();
        return null;
    }

    /** Rebuilds the rows; animate lets the first threat row open by itself. */
    protected abstract void refresh(boolean animate);

    protected abstract String getFragmentTag();

    /** Levels 1 (high risk) and 2 (low risk) are threats; every other level is neutral. */
    protected boolean isNeutralLevel(int level) {
        return level != 1 && level != 2;
    }

    /**
     * Gives the row its mute and unmute controls when the status can be muted. Muting stores the
     * status's key in the mute preferences, so the threat no longer counts on the main screen.
     */
    protected void applyStatus(final RowBuilder row, final SecurityStatus status) {
        if (status.getPreferenceKey() == null || isNeutralLevel(status.getLevel())) {
            return;
        }
        row.setSecondaryClickListener(v -> setMuted(row, status, true));
        row.setTertiaryClickListener(v -> setMuted(row, status, false));
    }

    private void setMuted(RowBuilder row, SecurityStatus status, boolean muted) {
        SharedPreferences prefs = activity.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(status.getPreferenceKey(), muted).commit();
        Category category = row.getCategory();
        category.setCount(muted ? 3 : 4);
        int position = adapter.getRows().indexOf(category);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof CategoryRowViewHolder) {
            if (muted) {
                ((CategoryRowViewHolder) holder).updateRow(category);
            } else {
                ((CategoryRowViewHolder) holder).refreshStatus(category);
            }
        }
        AppLogger.info(getFragmentTag() + " - " + category.getName() + (muted ? " muted" : " unmuted"));
        if (callback != null) {
            callback.onThreatsChanged();
        }
    }

    /**
     * Shows the rows. With animate, the first row that is not safe opens by itself.
     */
    protected void showItems(ArrayList<Category> rows, boolean animate) {
        adapter = new CategoryAdapter(rows, this, displayMode, activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        if (animate) {
            for (int i = 0; i < rows.size() && i < safeStates.size(); i++) {
                if (!safeStates.get(i)) {
                    adapter.setItemChecked(i, true, true);
                    break;
                }
            }
        }
    }

    @Override
    public void onRowClick(int pos, CategoryRowViewHolder holder, boolean wasExpanded) {
        Category category = adapter.getRows().get(pos);
        if (wasExpanded) {
            holder.setRowExpanded(true);
            adapter.setItemChecked(pos, false, false);
        } else {
            category.setPosition(holder.animateRowHeight(true, null, category));
            adapter.setItemChecked(pos, true, false);
        }
        if (pos < stateNames.size()) {
            AppLogger.info(getFragmentTag() + " - row '" + stateNames.get(pos) + "' " + (wasExpanded ? "closed" : "opened") + ", safe: " + safeStates.get(pos));
        }
    }
}
