/*
 * Adapts a list of Category rows to a RecyclerView. Every row is inflated from the same layout and
 * wrapped in a CategoryRowViewHolder, using a style from the constructor and a height read from
 * resources. Each holder is then filled from the Category at its position. A tap passes the
 * position, the holder and the row's current expanded flag to the OnRowClickListener.
 * setItemChecked changes that flag and, when asked to animate, asks for a rebind 50 ms later.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.holder.CategoryRowViewHolder;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.Category;

import java.util.List;

import ru.megafon.antivzlom.R;

public class CategoryAdapter extends RecyclerView.Adapter {

    private OnRowClickListener listener;
    private List<Category> rows;
    private int rowStyle;

    private boolean showArrow = false;
    private int rowHeight = -1;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on every holder coming from createRow, which only ever builds
        // CategoryRowViewHolder.
        bindRow((CategoryRowViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    public interface OnRowClickListener {
        void onRowClick(int pos, CategoryRowViewHolder categoryRowViewHolder, boolean wasExpanded);
    }

    public CategoryAdapter(List<Category> rows, OnRowClickListener listener, int rowType, Context context) {
        this.rows = rows;
        this.listener = listener;
        this.rowStyle = rowType;

        rowHeight = (int) context.getResources().getDimension(R.dimen.row_height);
        showArrow = context.getResources().getBoolean(R.bool.addArrowToButton);
    }

    public CategoryRowViewHolder createRow(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout, parent, false);

        return new CategoryRowViewHolder(view, rowStyle, rowHeight);
    }

    public void bindRow(final CategoryRowViewHolder holder, final int position) {
        final Category category = rows.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The expanded flag is read when the tap happens, not when the row was bound, so a
                // change made later by setItemChecked is reported.
                listener.onRowClick(position, holder, rows.get(position).isExpanded());
            }
        });
        // The second argument is false only for the row at position 0.
        holder.bind(category, position != 0, category.getFirstRow(), category.isExpanded(), showArrow);

        if (category.isExpanded())
            holder.collapseToHeight(category.getPosition());

    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * A position at or past the end is ignored, and any exception, such as the one a negative
     * position causes, is swallowed. Without animate the flag changes but no rebind is requested,
     * so the row shows the new state only the next time it is bound.
     */
    public void setItemChecked(final int position, boolean expanded, boolean animate) {

        try {
            if (rows != null && rows.size() > 0 && rows.size() > position) {
                rows.get(position).setExpanded(expanded);
                if (animate) {
                    // new Handler() attaches to the calling thread's Looper, so this method must
                    // be called from a thread that has one, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            notifyItemChanged(position);
                        }
                    }, 50);
                }
            }
        } catch (Exception e) {
        }
    }

    public List<Category> getRows() {
        return rows;
    }


}
