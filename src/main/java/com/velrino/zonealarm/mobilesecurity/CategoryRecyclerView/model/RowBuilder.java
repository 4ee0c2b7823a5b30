/*
 * Display model for one category row, read by CategoryViewHolder.bind. Static factories pick which
 * fields start set: a plain title, a title with a hinted action, a full set with three click
 * listeners, or a sub-row list. Everything else stays null until a setter runs, and null is a
 * state of its own: the holder shows a sub-row list only when subRows is non-null, and the filter
 * switch only when flag is non-null.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model;

import android.view.View;
import android.widget.CompoundButton;

import java.util.List;

public class RowBuilder {
    private String title = null;
    private String subtitle = null;
    private String hint = null;
    private String footer = null;
    private String note = null;

    private List<? extends SubRow> subRows = null;

    /**
     * Starts true; when false, bind shows the action button disabled and faded.
     */
    private boolean enabled = true;

    /**
     * Main action; bind uses it only together with a non-empty hint.
     */
    private View.OnClickListener clickListener = null;
    /**
     * Wired to the mute control when the category count is 4, or by showMute.
     */
    private View.OnClickListener secondaryClickListener = null;
    /**
     * Wired to the mute control when the category count is 3, or by showUnmute.
     */
    private View.OnClickListener tertiaryClickListener = null;

    private CompoundButton.OnCheckedChangeListener checkListener = null;

    /**
     * Owning group; its count, not a field here, picks the holder's mute control.
     */
    private Category category;

    /**
     * Three states: null hides the filter switch, and true or false show it checked or unchecked.
     */
    private Boolean flag = null;

    private RowBuilder(Category category) {
        this.category = category;
    }

    public static RowBuilder create(Category category, String title) {
        return new RowBuilder(category, title);
    }

    public static RowBuilder createWithClick(Category category, String title, String hint, View.OnClickListener clickListener) {
        return new RowBuilder(category, title, hint, clickListener);
    }

    /**
     * Each richer constructor chains to a smaller one, so the category is assigned before any
     * other field.
     */
    private RowBuilder(Category category, String title) {
        this(category);
        this.title = title;
    }

    private RowBuilder(Category category, String title, String hint, View.OnClickListener clickListener) {
        this(category, title);

        this.hint = hint;
        this.clickListener = clickListener;
    }

    public static RowBuilder createFull(Category category, String title, String subtitle, String hint, View.OnClickListener clickListener,
                                        View.OnClickListener secondaryClickListener, View.OnClickListener tertiaryClickListener) {
        return new RowBuilder(category, title, subtitle, hint, clickListener, secondaryClickListener, tertiaryClickListener);
    }

    public static RowBuilder createSubRows(Category category, List<? extends SubRow> subRows, String subtitle, View.OnClickListener secondaryClickListener,
                                           View.OnClickListener tertiaryClickListener) {
        return new RowBuilder(category, subRows, subtitle, secondaryClickListener, tertiaryClickListener);
    }

    private RowBuilder(Category category, String title, String subtitle, String hint, View.OnClickListener clickListener,
                       View.OnClickListener secondaryClickListener, View.OnClickListener tertiaryClickListener ) {
        this(category);
        this.title = title;
        this.subtitle = subtitle;
        this.hint = hint;

        this.clickListener = clickListener;
        this.secondaryClickListener = secondaryClickListener;
        this.tertiaryClickListener = tertiaryClickListener;
    }

    /**
     * Sub-row entries get no title, hint or main listener, so bind never shows the action button
     * for them.
     */
    private RowBuilder(Category category, List<? extends SubRow> subRows, String subtitle, View.OnClickListener secondaryClickListener, View.OnClickListener tertiaryClickListener) {
        this(category);
        this.subRows = subRows;
        this.subtitle = subtitle;

        this.secondaryClickListener = secondaryClickListener;
        this.tertiaryClickListener = tertiaryClickListener;
    }


    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHint() {
        return hint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public View.OnClickListener getSecondaryClickListener() {
        return secondaryClickListener;
    }

    public void setSecondaryClickListener(View.OnClickListener secondaryClickListener) {
        this.secondaryClickListener = secondaryClickListener;
    }

    public View.OnClickListener getTertiaryClickListener() {
        return tertiaryClickListener;
    }

    public void setTertiaryClickListener(View.OnClickListener tertiaryClickListener) {
        this.tertiaryClickListener = tertiaryClickListener;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Package-private, so AppRow sets it when it adds this row; the holder shows it only when
     * non-empty.
     */
    void setFooter(String footer) {
        this.footer = footer;
    }

    public Category getCategory() {
        return category;
    }

    public List<? extends SubRow> getSubRows() {
        return subRows;
    }

    /**
     * Boxes the value, and flag never returns to null afterwards, since no setter here assigns
     * null.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Boolean getFlag() {
        return flag;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    /**
     * bind attaches this to the filter switch only after the checked state has been restored.
     */
    public void setCheckListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkListener = listener;
    }

    public CompoundButton.OnCheckedChangeListener getCheckListener() {
        return checkListener;
    }
}
