/*
 * Drives one expandable category row. The constructor records which optional views the inflated
 * layout shows, and bind sets the label, the spacer and the left artwork. The expand and collapse
 * methods resize mainLayout between collapsedHeight and a height measured from the nested
 * CategoryViewHolder. That nested holder is built over secondView and receives the row builder,
 * the show and hide calls and the mute state, so each public method here updates both the outer
 * row and that holder. Heights are in pixels, and the bottom divider slides with the height only
 * when the layout shows it.
 */
package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.AppRow;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.Category;
import com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView.model.RowBuilder;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.widgets.ViewAnimator;

import ru.megafon.antivzlom.R;

public class CategoryRowViewHolder extends RecyclerView.ViewHolder{

	private TextView headerLabel;
	private View mainLayout;
	private ImageView leftImageView;
	private View leftLineView;
	private ImageView muteIndicator;
	private View spaceView;
	private View secondView;
	/**
	 * Wraps secondView; it is built once in the constructor and exposed through
	 * getSecondViewAnimator.
	 */
	private CategoryViewHolder secondViewAnimator;
	private boolean imageVisible = false;
	private boolean leftLineVisible = false;
	private boolean useCustomIcon = false; // icon per item
	/**
	 * Stays null when the layout hides the bottom divider, and every divider move checks it so
	 * such layouts skip the slide.
	 */
	private Integer slideOffset = null;
	private View rowBottomDivider;
	/**
	 * Pixels subtracted from the measured expanded height; zero unless the bottom divider is
	 * shown.
	 */
	private int rowPadding = 0;
	private View rowTitleSpaceView;
	private int collapsedHeight;
	private ImageView clickableIconImageView;
	
	public CategoryRowViewHolder(View v,int myCatKind,int collapsedHeight) {    
		super(v);
        leftLineView = v.findViewById(R.id.leftLineView);
		leftImageView = v.findViewById(R.id.leftImageView);
		headerLabel = v.findViewById(R.id.lblListHeader);
		spaceView = v.findViewById(R.id.spaceView);
		secondView = v.findViewById(R.id.secondView);
		secondViewAnimator = new CategoryViewHolder(secondView);
		muteIndicator = v.findViewById(R.id.muteIndicator);
		mainLayout = v.findViewById(R.id.mainLayout);
		this.collapsedHeight = collapsedHeight;
		rowTitleSpaceView = v.findViewById(R.id.rowTitleSpaceView);
		rowBottomDivider = v.findViewById(R.id.rowBottomDivider);
		clickableIconImageView = v.findViewById(R.id.clickableIconImageView);
		
		// A myCatKind of 0 forces the left image on and makes the status methods take the icon
		// from the category, so categories bound then must be AppRow instances or the casts throw
		// ClassCastException.
		useCustomIcon = myCatKind == 0;
        // Without custom icons, the layout's own visibility of leftImageView decides: hidden means
        // the title spacer takes its place, shown means imageVisible is set below.
        if( !useCustomIcon && leftImageView.getVisibility() != View.VISIBLE ){
            rowTitleSpaceView.setVisibility(View.VISIBLE);
        }
        else
        {
            // we need to show the image view
            leftImageView.setVisibility(View.VISIBLE);
            imageVisible = true;
            rowTitleSpaceView.setVisibility(View.GONE);
        }

        if( leftLineView.getVisibility() == View.VISIBLE){
            leftLineVisible = true;
        }

        // calculate the bottom divider offset
        if( rowBottomDivider.getVisibility() == View.VISIBLE ) {
            // The divider starts 25dp above its resting place so it can slide down by that amount
            // as the row opens; if dpToPx(25) returns 50, slideOffset is -50.
            slideOffset = -AppUtils.getInstance().dpToPx(25);
            rowBottomDivider.setTranslationY(slideOffset);
            rowPadding = AppUtils.getInstance().dpToPx(10);
        }
	}
	
	public void bind(Category category,boolean showSpace,RowBuilder rowBuilder, boolean shouldExpand, boolean animateClouds) {
		
		// Counts 3, 4 and 5 pick the artwork; any other count leaves the left image and line as a
		// reused holder last set them.
		switch( category.getCount() ){
		
			case 3:{
				applyMuteIcon(category);
				break;
			}
			
			case 4:
			case 5:{
				applyStatusImage(category);
				break;
			}
		}
		
		headerLabel.setText(category.getName());
		if(showSpace)
			spaceView.setVisibility(View.VISIBLE);
		else
			spaceView.setVisibility(View.GONE);

		secondViewAnimator.bind(rowBuilder, animateClouds);
    }

    public int animateRowHeight(boolean showAnimation,Runnable callBack,Category category) {
        // keep this holder from being recycled while its height changes
        setIsRecyclable(false);
        // Example: if the first row measures 200px, collapsedHeight is 60 and rowPadding is 20px,
        // the row grows to 240px, which is also the returned value.
        int rowHeight = secondViewAnimator.measureHeight(category.getFirstRow()) + collapsedHeight - rowPadding;
        if( showAnimation){
            // The animation starts from collapsedHeight rather than the current height and runs
            // callBack when done; the divider and the clickable icon use the same 450 ms so they
            // move together.
            ViewAnimator.ViewSizeAnimation animation = ViewAnimator.ViewSizeAnimation.create(mainLayout, mainLayout.getWidth(), collapsedHeight, mainLayout.getWidth(),rowHeight, callBack);
            animation.setDuration(450);
            mainLayout.startAnimation(animation);

            if(slideOffset != null )
                ViewAnimator.animateTranslationY(rowBottomDivider, slideOffset, 0, 450);
            ViewAnimator.fadeIn(clickableIconImageView,450);
        }else{
            // just switch to the new height
            ViewAnimator.fadeIn(clickableIconImageView,0);
            setRowHeight(rowHeight);
        }
        secondViewAnimator.animateIn(showAnimation);
        return rowHeight;
    }

    /**
     * Unlike animateRowHeight, this measures nothing and shows the nested content at once at the
     * height it is given.
     */
    public void collapseToHeight(int newHeight)
    {
        // set the row to the given height without animation
        setIsRecyclable(false);
        setRowHeight(newHeight);
        ViewAnimator.fadeIn(clickableIconImageView,0);
        secondViewAnimator.animateIn(false);
    }

    /**
     * Also snaps the divider to its resting offset, since no animation will move it there.
     */
    private void setRowHeight(int newHeight) {
        //set the layout params according to the height
        ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
        layoutParams.height = newHeight;
        mainLayout.setLayoutParams(layoutParams);
        if( slideOffset!= null)
            rowBottomDivider.setTranslationY(0);
    }

    /**
     * True animates from the current height down to collapsedHeight in 225 ms; false sets a 1px
     * height at once and puts the divider back at -25dp. Both fade out the clickable icon and pass
     * the flag on to the nested holder's animateOut.
     */
    public void setRowExpanded(boolean rowExpanded) {
		if(rowExpanded){
		    // animate back to the collapsed height
            ViewAnimator.ViewSizeAnimation animation = ViewAnimator.ViewSizeAnimation.create(mainLayout, mainLayout.getWidth(), mainLayout.getHeight(), mainLayout.getWidth(),collapsedHeight, null);
			animation.setDuration(225);
			mainLayout.startAnimation(animation);
            if(slideOffset != null )
                ViewAnimator.animateTranslationY(rowBottomDivider, 0, slideOffset, 225);
            ViewAnimator.fadeOut(clickableIconImageView, 225);
		}
		else{
		    // shrink the row at once
            ViewGroup.LayoutParams layoutParams = mainLayout.getLayoutParams();
            layoutParams.height = 1;
            mainLayout.setLayoutParams(layoutParams);
            if( slideOffset!= null)
                rowBottomDivider.setTranslationY(-AppUtils.getInstance().dpToPx(25));
			ViewAnimator.fadeOut(clickableIconImageView, 0);
        }
		secondViewAnimator.animateOut(rowExpanded);	
	}
	
	/**
	 * Shows the muted artwork on the outer row and calls showUnmute on the nested holder for the
	 * first row.
	 */
	public void updateRow(Category category) {
		applyMuteIcon(category);
		secondViewAnimator.showUnmute(category.getFirstRow());
	}

	/**
	 * Restores the kind-based status artwork and calls showMute on the nested holder for the first
	 * row.
	 */
	public void refreshStatus(Category category) {
		applyStatusImage(category);
		secondViewAnimator.showMute(category.getFirstRow());
	}
	
	private void applyStatusImage(Category category) {

		// Kinds 0, 1 and 2 set the safe, threat and risk colors on the left line; other kinds
		// change nothing. Kind 0 uses the v drawable even when custom icons are on.
		switch( category.getKind() ){
			case 0:{
				if(imageVisible){
					leftImageView.setImageResource(R.drawable.v);
				}
				if(leftLineVisible){
					leftLineView.setBackgroundResource(R.color.safe);
				}
				break;
			}
			
			case 1:{
				if(imageVisible){
					if(useCustomIcon){
						leftImageView.setImageDrawable(((AppRow)category).getIcon());
					}else{
						leftImageView.setImageResource(R.drawable.x);
					}
				}
				if(leftLineVisible) {
					leftLineView.setBackgroundResource(R.color.threat);
				}
				break;
			}
			
			case 2:{
				if(imageVisible){
					if(useCustomIcon){
						leftImageView.setImageDrawable(((AppRow)category).getIcon());
					}else{
						leftImageView.setImageResource(R.drawable.warning_icon);
					}
				}

				if(leftLineVisible){
					leftLineView.setBackgroundResource(R.color.risk);
				}
				break;
			}
			
		}
	}

	/**
	 * Custom icons stay as they are; otherwise kinds 1 and 2 get their mute drawables and other
	 * kinds keep their current image, while the left line turns mute_color for every kind.
	 */
	private void applyMuteIcon(Category category) {
		if(imageVisible){
			if(useCustomIcon){
				leftImageView.setImageDrawable(((AppRow)category).getIcon());
			}else{
				switch( category.getKind() ){
					case 1:{
						leftImageView.setImageResource(R.drawable.x_mute);
						break;
					}
					case 2:{
						leftImageView.setImageResource(R.drawable.warning_icon_mute);
						break;
					}
				}
			}
		}

		if(leftLineVisible){
			leftLineView.setBackgroundResource(R.color.mute_color);
		}
	}

	public CategoryViewHolder getSecondViewAnimator() {
		return secondViewAnimator;
	}

}
