/*
 * Binds one expandable category row to its card layout, estimates its height and slides its inner
 * views. The constructor looks up the child views and shifts the animated ones up by a fixed
 * offset. bind fills text, buttons, the mute control and the filter switch from a RowBuilder, and
 * records a top padding that measureHeight later adds to its estimate, so bind should run before
 * measureHeight for the same row. animateIn and animateOut move the same view list between that
 * offset and zero. When the row carries sub-rows, setSubRows installs a nested list whose adapter
 * is chosen from the first sub-row's type.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.holder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.IconRow;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.RowBuilder;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.SubRow;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.TextSubRow;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.widgets.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

import ru.megafon.antivzlom.R;

public class CategoryViewHolder {

    /**
     * Extra height chosen by bind from the mute state and the filter switch; measureHeight adds
     * it, so it reflects whichever row was bound last.
     */
    private int topPadding;
    public View itemView;
    private TextView apkName;
    private Button actionButton;
    private TextView muteText;
    private ImageView muteIcon;
    private TextView stepsMessage;
    private TextView stepsTitle;
    private TextView analysisMessage;
    private TextView analysisTitle;
    private ImageView unmuteIcon;
    private View muteTouchArea;
    private RecyclerView subRowList;
    private RelativeLayout urlFilterLayout;
    private Switch urlFilterSwitch;
    private TextView urlFilterText;

    /**
     * Views moved together by animateIn and animateOut; filled once in the constructor.
     */
    private ArrayList<View> animatedViews;

    /**
     * Pixel offset for the collapsed position, minus 25dp, so hidden views sit above their
     * laid-out place.
     */
    private int hiddenOffset;

    public CategoryViewHolder(View itemView) {
        this.itemView = itemView;

        stepsMessage = itemView.findViewById(R.id.recommendedStepsMessage);
        stepsTitle = itemView.findViewById(R.id.recommendedStepsTitle);
        actionButton = itemView.findViewById(R.id.button);
        muteText = itemView.findViewById(R.id.muteTextView);
        muteIcon = itemView.findViewById(R.id.muteImageView);
        muteTouchArea = itemView.findViewById(R.id.muteOnClick);
        apkName = itemView.findViewById(R.id.apkName);
        analysisMessage = itemView.findViewById(R.id.securityAnalysisMessage);
        unmuteIcon = itemView.findViewById(R.id.unmuteImageView);
        analysisTitle = itemView.findViewById(R.id.securityAnalysisTitle);
        subRowList = itemView.findViewById(R.id.subRowRV);
        urlFilterLayout = itemView.findViewById(R.id.urlFilteringLayout);
        urlFilterSwitch = itemView.findViewById(R.id.urlFilteringSwitch);
        urlFilterText = itemView.findViewById(R.id.urlFilteringSwitchText);

        // Must follow the lookups above, because the list it builds captures the field values at
        // this moment.
        prepareSlideAnimation();
    }

    // Views that slide in and out when the row is expanded or collapsed
    private void prepareSlideAnimation() {
        // Double-brace initialisation: an anonymous ArrayList subclass whose instance block adds
        // the views in this order.
        animatedViews = new ArrayList<View>() {{
            add(apkName);
            add(subRowList);
            add(analysisTitle);
            add(analysisMessage);
            add(stepsTitle);
            add(stepsMessage);
            add(actionButton);
            add(muteTouchArea);
            add(urlFilterLayout);
        }};

        hiddenOffset = -AppUtils.getInstance().dpToPx(25);

        // Every animated view starts at the hidden offset, so the first animateIn has a collapsed
        // state to move from.
        for (View animatedView : animatedViews) {
            animatedView.setTranslationY(hiddenOffset);
        }
    }

    /**
     * Pixel estimate of the expanded height: the visible children, plus one fixed slot per
     * sub-row, plus 25dp, plus the padding bind chose. For example, with a sub-row height of 60px,
     * three sub-rows add 180px.
     */
    public int measureHeight(RowBuilder category) {
        int height = measureChildrenHeight((ViewGroup) itemView);

        if (category.getSubRows() != null) {
            height += measureSubRows(category);
        }

        height += AppUtils.getInstance().dpToPx(25) + topPadding;

        return height;
    }

    /**
     * Uses the single height shared by all sub-rows, which stays 0 until SubRow.loadDimensions has
     * run.
     */
    private int measureSubRows(RowBuilder category) {
        return category.getSubRows().size() * TextSubRow.getHeight();
    }

    // Estimates the height of the visible children including their margins
    private int measureChildrenHeight(ViewGroup parent) {
        int height = 0;

        // A hidden group contributes nothing, and this applies again to each nested group; the
        // caller still adds that nested group's margins.
        if (parent.getVisibility() != View.VISIBLE) {
            return height;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof ViewGroup) {
                // Every child is assumed to use MarginLayoutParams; any other params type fails
                // this cast with ClassCastException.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                height += measureChildrenHeight((ViewGroup) child);
                height += params.bottomMargin + params.topMargin;
            } else {
                if (child.getVisibility() == View.VISIBLE) {
                    if (child instanceof ImageView) {
                        // Images count as a fixed 50dp with no margins, whatever their real size.
                        height += AppUtils.getInstance().dpToPx(50);
                    } else {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                        if (child instanceof TextView) {
                            TextView textView = (TextView) child;

                            // Text height is line height times line count; getLineCount is 0
                            // before the view has been laid out, so such a view adds only its
                            // margins.
                            height += textView.getLineHeight() * textView.getLineCount();
                            height += params.bottomMargin + params.topMargin;
                        } else {
                            // Other views are measured on the spot, and their measured height is
                            // used with their margins.
                            child.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                        }
                    }
                }
            }
        }

        return height;
    }

    /**
     * A non-null sub-row list replaces the title message and the action button. Otherwise the
     * title goes into the message, and the button shows only when there is both a non-empty hint
     * and a click listener. hasAction records that outcome for the padding chosen further down.
     */
    public void bind(RowBuilder category, boolean animate) {
        boolean hasAction;

        if (category.getSubRows() != null) {
            setSubRows(itemView.getContext(), category.getSubRows());
            analysisMessage.setVisibility(View.GONE);
            subRowList.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);

            hasAction = false;
        } else {
            subRowList.setVisibility(View.GONE);
            analysisMessage.setVisibility(View.VISIBLE);
            analysisMessage.setText(category.getTitle());

            String text = category.getHint();
            View.OnClickListener listener = category.getClickListener();

            if (text != null && !text.isEmpty() && listener != null) {
                hasAction = true;
                actionButton.setVisibility(View.VISIBLE);

                if (animate) {
                    // When animate is true, the button text gains a space and a trailing symbol.
                    text = text + " " + "\u279E";
                }

                actionButton.setText(text);
                actionButton.setOnClickListener(listener);

                // A disabled row keeps its button visible but unclickable, at 35% opacity; the
                // else branch restores both, since a recycled view may still hold the earlier
                // state.
                if (!category.isEnabled()) {
                    actionButton.setEnabled(false);
                    actionButton.setAlpha(0.35f);
                } else {
                    actionButton.setEnabled(true);
                    actionButton.setAlpha(1f);
                }
            } else {
                actionButton.setVisibility(View.GONE);
                // Clearing the listener keeps a hidden button from holding the previous row's
                // handler.
                actionButton.setOnClickListener(null);

                hasAction = false;
            }
        }

        // The subtitle drives the recommended-steps pair, and both views show or hide together; an
        // empty string still shows them, unlike the footer check below.
        String recommendedSteps = category.getSubtitle();

        if (recommendedSteps != null) {
            stepsTitle.setVisibility(View.VISIBLE);
            stepsMessage.setVisibility(View.VISIBLE);
            stepsMessage.setText(recommendedSteps);
        } else {
            stepsTitle.setVisibility(View.GONE);
            stepsMessage.setVisibility(View.GONE);
        }

        String footer = category.getFooter();

        if (footer != null && !footer.isEmpty()) {
            apkName.setText(footer);
            apkName.setVisibility(View.VISIBLE);
        } else {
            apkName.setVisibility(View.GONE);
        }

        View.OnClickListener secondaryOnClick = category.getSecondaryClickListener();
        View.OnClickListener tertiaryOnClick = category.getTertiaryClickListener();

        // 3: muted, 4: unmuted, 5: no mute control
        switch (category.getCategory().getCount()) {
            // The count comes from the owning Category, not from the row. Any value other than 3,
            // 4 or 5 leaves the mute views and topPadding as an earlier bind set them.
            case 3:
                muteText.setText(R.string.unmute);
                unmuteIcon.setVisibility(View.VISIBLE);
                muteIcon.setVisibility(View.GONE);
                // The tertiary listener handles unmuting and case 4 wires the secondary one for
                // muting, the same pairing showUnmute and showMute use.
                muteTouchArea.setOnClickListener(tertiaryOnClick);
                muteTouchArea.setVisibility(View.VISIBLE);

                topPadding = 0;
                break;
            case 4:
                muteText.setText(R.string.mute);
                unmuteIcon.setVisibility(View.GONE);
                muteIcon.setVisibility(View.VISIBLE);
                muteTouchArea.setVisibility(View.VISIBLE);

                muteTouchArea.setOnClickListener(secondaryOnClick);

                topPadding = 0;
                break;
            case 5:
                muteIcon.setVisibility(View.GONE);
                unmuteIcon.setVisibility(View.GONE);
                muteTouchArea.setOnClickListener(null);
                muteTouchArea.setVisibility(View.GONE);

                // With no mute control, a visible action button adds 20dp to the measured height.
                topPadding = hasAction ? AppUtils.getInstance().dpToPx(20) : 0;
                break;
        }

        if (category.getFlag() != null) {
            urlFilterLayout.setVisibility(View.VISIBLE);

            // Detaching before setChecked stops the restored state from firing a listener,
            // including one left over from a previously bound row.
            urlFilterSwitch.setOnCheckedChangeListener(null);
            urlFilterSwitch.setChecked(category.getFlag());
            urlFilterSwitch.setOnCheckedChangeListener(category.getCheckListener());

            urlFilterText.setText(category.getNote());

            // The filter switch replaces any padding the mute branch chose with a fixed 40dp.
            topPadding = AppUtils.getInstance().dpToPx(40);
        } else {
            urlFilterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Switches only the mute control to its unmute form, without a full bind; topPadding and the
     * measured height are left alone.
     */
    public void showUnmute(RowBuilder category) {
        muteText.setText(R.string.unmute);
        muteTouchArea.setVisibility(View.VISIBLE);
        unmuteIcon.setVisibility(View.VISIBLE);
        muteIcon.setVisibility(View.GONE);
        muteTouchArea.setOnClickListener(category.getTertiaryClickListener());
    }

    /**
     * Counterpart of showUnmute that wires the secondary listener to the touch area.
     */
    public void showMute(RowBuilder category) {
        muteText.setText(R.string.mute);
        unmuteIcon.setVisibility(View.GONE);
        muteIcon.setVisibility(View.VISIBLE);
        muteTouchArea.setVisibility(View.VISIBLE);
        muteTouchArea.setOnClickListener(category.getSecondaryClickListener());
    }

    /**
     * Slides the views from the hidden offset to their laid-out place over 450ms, or snaps them
     * there when animate is false.
     */
    public void animateIn(boolean animate) {
        if (animatedViews == null) {
            return;
        }

        if (animate) {
            ViewAnimator.animateTranslationY(animatedViews, hiddenOffset, 0, 450);
        } else {
            for (View animatedView : animatedViews) {
                animatedView.setTranslationY(0);
            }
        }
    }

    /**
     * Reverse of animateIn at half the duration, 225ms; without animation the views jump straight
     * to the hidden offset.
     */
    public void animateOut(boolean animate) {
        if (animatedViews == null) {
            return;
        }

        if (animate) {
            ViewAnimator.animateTranslationY(animatedViews, 0, hiddenOffset, 225);
        } else {
            for (View animatedView : animatedViews) {
                animatedView.setTranslationY(hiddenOffset);
            }
        }
    }

    /**
     * Builds a fresh adapter and LinearLayoutManager on each call. The first sub-row's type picks
     * the adapter, and the whole list is then cast to that row class, so the list is expected to
     * hold only that one class.
     */
    public void setSubRows(final Context context, final List<? extends SubRow> subRows) {
        RecyclerView.Adapter adapter;

        String type = getSubRowType(subRows);

        // IconRow lists use the app-row layout and holder; any other type falls through to the
        // text sub-row layout.
        if (IconRow.TYPE.equals(type)) {
            adapter = new RecyclerView.Adapter<AppRowViewHolder>() {
                @Override
                public void onBindViewHolder(AppRowViewHolder holder, int position) {
                    bindAppHolder(holder, position);
                }

                @Override
                public AppRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createAppHolder(parent, viewType);
                }

                public AppRowViewHolder createAppHolder(ViewGroup parent, int viewType) {
                    View adapter = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_app_row_layout, parent, false);
                    return new AppRowViewHolder(adapter);
                }

                public void bindAppHolder(AppRowViewHolder holder, int position) {
                    // Unchecked cast that relies on the type test above; the holder receives the
                    // whole list plus the position.
                    holder.bind((List<IconRow>) subRows, position);
                }

                @Override
                public int getItemCount() {
                    return subRows.size();
                }
            };
        } else {
            adapter = new RecyclerView.Adapter<SubRowViewHolder>() {
                @Override
                public void onBindViewHolder(SubRowViewHolder holder, int position) {
                    bindIconHolder(holder, position);
                }

                @Override
                public SubRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return createIconHolder(parent, viewType);
                }

                public SubRowViewHolder createIconHolder(ViewGroup parent, int viewType) {
                    View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_row_layout, parent, false);
                    return new SubRowViewHolder(row);
                }

                public void bindIconHolder(SubRowViewHolder holder, int position) {
                    // The same unchecked cast for text sub-rows; this holder also receives the
                    // context captured by setSubRows.
                    holder.bind((List<TextSubRow>) subRows, position, context);
                }

                @Override
                public int getItemCount() {
                    return subRows.size();
                }
            };
        }

        subRowList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        subRowList.setLayoutManager(layoutManager);
    }

    /**
     * A null or empty list counts as text sub-rows, so setSubRows still installs an adapter, one
     * with zero items.
     */
    private String getSubRowType(List<? extends SubRow> subRows) {
        if (subRows == null || subRows.isEmpty()) {
            return TextSubRow.TYPE;
        }

        return subRows.get(0).getType();
    }

}
