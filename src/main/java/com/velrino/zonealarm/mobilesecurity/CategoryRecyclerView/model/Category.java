/*
 * Group model with a name, a count that the row holder reads to choose the mute control, and the
 * rows added to it. It also tracks expanded state and a list position, and offers a comparator by
 * display name.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Category {
    private int kind = 0;
    /**
     * Read by CategoryViewHolder to choose the mute control; the default of 5 is always
     * overwritten by the constructor.
     */
    private int count = 5;
    private String name;
    private String subtitle;

    protected List<RowBuilder> rows = new ArrayList<>();

    private boolean expanded = Boolean.FALSE;
    private int position;

    public Category(String name, int kind, int count, String subtitle) {
        this.kind = kind;
        this.count = count;
        this.name = name;
        this.subtitle = subtitle;
        this.position = 1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }
    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void addRow(RowBuilder row) {
        rows.add(row);
    }

    /**
     * Throws IndexOutOfBoundsException while no row has been added.
     */
    public RowBuilder getFirstRow() {
        return rows.get(0);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static class NameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((Category) o1, (Category) o2);
        }

        /**
         * Compares getName results, so an AppRow sorts by its shortened display text once it has
         * one; a null first name throws NullPointerException.
         */
        public int compareNames(Category c1, Category c2) {
            String name1 = c1.getName();
            String name2 = c2.getName();
            return name1.compareTo(name2);
        }
    }
}
