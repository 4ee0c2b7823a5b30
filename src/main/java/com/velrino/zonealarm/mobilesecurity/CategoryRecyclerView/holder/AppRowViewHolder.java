/*
 * Fills one app row view with an IconRow's label and icon, and shows the action button only for
 * rows that are not enabled. The constructor looks up the views once, and bind then runs each time
 * RecyclerView reuses the holder for another position.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.IconRow;

import java.util.List;

import ru.megafon.antivzlom.R;

public class AppRowViewHolder extends RecyclerView.ViewHolder {

	private ImageView appIcon;
	private TextView appName;
	private Button actionButton;
	
	public AppRowViewHolder(View view) {
		super(view);
		appIcon= view.findViewById(R.id.appIcon);
		appName= view.findViewById(R.id.appName);
		actionButton = view.findViewById(R.id.button);
	}

	public void bind(List<IconRow> rows, int position) {
		IconRow row = rows.get(position);
		appName.setText(row.getLabel());
		appIcon.setImageDrawable(row.getIcon());
		// Enabled rows also drop the click listener, so a reused holder never fires the listener
		// of a row it showed before.
		if( row.isEnabled() ){
			actionButton.setOnClickListener(null);
			actionButton.setVisibility(View.GONE);
		}
		else{
			actionButton.setOnClickListener(row.getListener());
			actionButton.setVisibility(View.VISIBLE);
		}
	}

}
