/*
 * Fills one text sub row with a title and subtitle, sets the image when the row's count is 1, and
 * makes the whole layout fire the row's listener. The constructor looks up the views once, and
 * bind runs for each position shown.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.TextSubRow;

import java.util.List;

import ru.megafon.antivzlom.R;

public class SubRowViewHolder extends RecyclerView.ViewHolder{
	
	private TextView firstMessageText;
	private TextView secondMessageText;
	private ImageView subRowImage;
	private RelativeLayout subRowLayout;

	public SubRowViewHolder(View view) {
		super(view);
		firstMessageText= view.findViewById(R.id.firstMessageSubRow);
		secondMessageText= view.findViewById(R.id.secondMessageSubRow);
		subRowImage = view.findViewById(R.id.imageSubRow);
		subRowLayout = view.findViewById(R.id.subRowLayout);
	}

	public void bind(List<TextSubRow> rows, int position, Context context) {
		TextSubRow row = rows.get(position);
		firstMessageText.setText(row.getText());
		secondMessageText.setText(row.getSubtitle());
		
		// Other counts leave the image unchanged, so it keeps whatever the layout or an earlier
		// bind set.
		if(row.getCount() == 1){
			subRowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.sms_removal_icon));
		}
		// Set on every bind, so a reused holder always takes the listener of its current row.
		subRowLayout.setOnClickListener(row.getListener());
	}

}
