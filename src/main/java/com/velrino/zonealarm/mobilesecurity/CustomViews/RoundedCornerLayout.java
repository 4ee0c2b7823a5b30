/*
 * Clips its children to a rectangle whose corners can each be rounded or square. Each draw renders
 * the children into an offscreen bitmap, erases that bitmap through an alpha mask built from the
 * four corner flags, and copies the result to the real canvas. The setters change the flags and
 * drop the cached mask so the next draw rebuilds it, and the XML attribute read in initAttributes
 * picks the starting shape.
 */
package com.velrino.zonealarm.mobilesecurity.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.velrino.zonealarm.mobilesecurity.R;

public class RoundedCornerLayout extends FrameLayout
{

	// ====================================================================
	// Private members

	private boolean cornerTopLeft = false;
	/**
	 * A true flag means that corner is drawn square; all false gives four rounded corners.
	 */
	private boolean cornerTopRight = false;
	private boolean cornerBottomLeft = false;
	private boolean cornerBottomRight = false;
	/**
	 * Radius in dp; initAttributes converts it to pixels, so 2dp becomes 6px at density 3.
	 */
	private final float cornerScale = 2.0f;
	private float cornerRadius;

	private Paint clearPaint;
	private Paint layerPaint;

	/**
	 * The layout's mask.
	 */
	private Bitmap cachedMask = null;


	// ====================================================================
	// Constructors

	public RoundedCornerLayout(Context context)
	{
		super(context);
		initAttributes(context, null, 0);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}


	// ====================================================================
	// Initializations

	private void initAttributes(Context context, AttributeSet attrs, int defStyle)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// With the CLEAR transfer mode, drawing the mask through this paint erases layer pixels
		// where the mask is opaque.
		clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// FrameLayout skips its own drawing by default, so without this the draw override would
		// not run and the mask would never be applied.
		setWillNotDraw(false);

		int type = 0;
		// Load attributes
		if( attrs != null ){
            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedCornerLayout, 0, 0);
            // corner type attribute
            type = a.getInt(1, 0);
            a.recycle();
        }
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerScale, metrics);
		
		// Setters get false because the view has not been drawn yet; type 0 returns early since
		// all flags start false, and unknown types keep full rounding.
		switch (type) {
		case 0://full rounded
			setFullRounded(false);
			break;
		case 1://rounded top
			setTopRounded(false);
			break;
		case 2://rounded bottom
			setBottomRounded(false);
			break;
		case 3://Rectangle
			setFullRectangle(false);
			break;
		default:
			break;
		}
	}


	// ====================================================================
	// Overrides

	@Override
	public void draw(Canvas canvas)
	{
		// Bitmap.createBitmap rejects zero or negative sizes, so a zero-size canvas draws nothing.
		if( canvas.getWidth() <= 0 || canvas.getHeight() <= 0 )
			return;
		Bitmap layerBuffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas layerCanvas = new Canvas(layerBuffer);

		// Children and background go into the layer first so the mask can erase their corners
		// before anything reaches the real canvas.
		super.draw(layerCanvas);

		// The mask keeps the size of the draw that built it. It is rebuilt when a corner setter
		// drops it or the size changes.
		if (cachedMask == null || cachedMask.getWidth() != canvas.getWidth()
				|| cachedMask.getHeight() != canvas.getHeight())
		{
			cachedMask = createMask(canvas.getWidth(), canvas.getHeight());
		}
		layerCanvas.drawBitmap(cachedMask, 0f, 0f, clearPaint);
		canvas.drawBitmap(layerBuffer, 0, 0, layerPaint);
	}


	// ====================================================================
	// Other

	/**
	 * Create bitmap mask for the layout.
	 */
	private Bitmap createMask(int width, int height)
	{
		// The mask starts fully opaque, then the rounded rectangle is cleared, which leaves opaque
		// only the slivers outside each arc. Each flagged corner then clears its whole quadrant,
		// removing that sliver so the corner stays square. Example: at 100x40 with top-left
		// flagged, the rect from 0,0 to 50,20 is cleared.
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

		if (cornerTopLeft) {
			canvas.drawRect(0, 0, width / 2, height / 2, paint);
		}
		if (cornerTopRight) {
			canvas.drawRect(width / 2, 0, width, height / 2, paint);
		}
		if (cornerBottomLeft) {
			canvas.drawRect(0, height / 2, width / 2, height, paint);
		}
		if (cornerBottomRight) {
			canvas.drawRect(width / 2,height / 2,width, height, paint);
		}
		return mask;
	}
	
	// ====================================================================
	// API
	
	public void setFullRounded(boolean redraw)
	{
		// Each setter returns early when the flags already match, which keeps the cached mask and
		// skips invalidate even if redraw is true.
		if (!cornerTopLeft && !cornerTopRight && !cornerBottomLeft && !cornerBottomRight) {
			//already full rounded
			return;
		}
		
		cornerTopLeft = false;
		cornerTopRight = false;
		cornerBottomLeft = false;
		cornerBottomRight = false;
		
		// Dropping the mask makes the next draw rebuild it from the new flags.
		cachedMask = null;

		if (redraw) {
			invalidate();
		}
	}
	
	/**
	 * Change layout's corners type
	 * @param redraw whether to invalidate the view
	 */
	public void setFullRectangle(boolean redraw)
	{
		if (cornerTopLeft && cornerTopRight && cornerBottomLeft && cornerBottomRight) {
			//already full rectangle
			return;
		}
		cornerTopLeft = true;
		cornerTopRight = true;
		cornerBottomLeft = true;
		cornerBottomRight = true;
		
		cachedMask = null;

		if (redraw) {
			invalidate();
		}
	}
	
	public void setTopRounded(boolean redraw)
	{
		// Top rounded means both bottom corners are flagged square.
		if (!cornerTopLeft && !cornerTopRight && cornerBottomLeft && cornerBottomRight) {
			//already top rounded only
			return;
		}
		cornerTopLeft = false;
		cornerTopRight = false;
		cornerBottomLeft = true;
		cornerBottomRight = true;
		
		cachedMask = null;

		if (redraw) {
			invalidate();
		}
	}
	
	public void setBottomRounded(boolean redraw)
	{
		// Bottom rounded means both top corners are flagged square.
		if (cornerTopLeft && cornerTopRight && !cornerBottomLeft && !cornerBottomRight) {
			//already bottom rounded only
			return;
		}
		cornerTopLeft = true;
		cornerTopRight = true;
		cornerBottomLeft = false;
		cornerBottomRight = false;
		
		cachedMask = null;

		if (redraw) {
			invalidate();
		}
	}
}
