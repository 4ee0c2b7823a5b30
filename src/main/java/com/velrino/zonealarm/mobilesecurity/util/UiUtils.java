/*
 * Static helpers for UI work: a confirm dialog that deletes an APK file, a jump to the app's
 * system settings page, a cached tablet flag, and conversions between resources, pixels and dp for
 * sizing text. The helpers share no state except the tablet flag. That flag stays false until
 * initTabletFlag runs with a non-null context, so isTablet is only meaningful after that call.
 */
package com.velrino.zonealarm.mobilesecurity.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.cleanup.FileCleaner;

import ru.megafon.antivzlom.R;

public class UiUtils {

    /**
     * Process-wide; each initTabletFlag call overwrites it, and a null context leaves the previous
     * value.
     */
    private static boolean tablet = false;

    /**
     * Does nothing for a null activity. Yes deletes the file at apkPath through FileCleaner and
     * then runs onRemoveApkListener 300 ms later. No runs onCancelApkListener after the same
     * delay, or only closes the dialog when that listener is null.
     */
    public static void showRemoveApkDialog(Activity activity, final String apkPath, final Runnable onRemoveApkListener, final Runnable onCancelApkListener) {
        if(activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.remove_apk_dialog_title);
            builder.setMessage(R.string.are_you_sure_apk_file_remove);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileCleaner.deleteFile(apkPath,true);
                    if(onRemoveApkListener!=null) {
                        // new Handler() binds to the looper of the thread running onClick, which
                        // is the main thread for dialog clicks, so the listener runs there after
                        // the dialog has closed.
                        new Handler().postDelayed(onRemoveApkListener, 300L);
                    }
                }
            });

            if(onCancelApkListener == null) {
                builder.setNegativeButton(R.string.no, null);
            }else {
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Handler().postDelayed(onCancelApkListener, 300L);
                    }
                });
            }
            builder.show();
        }
    }

    public static void openAppSettings(Activity activity){
        // The intent opens this package's details page in system settings; any exception from
        // building or starting it is logged, not thrown.
        if(activity != null) {

            try {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

            } catch (Exception e) {
                AppLogger.error("Activity has destroyed while been in used", e);
            }
        }
    }

	public static boolean isTablet() {
		return tablet;
	}

	public static void initTabletFlag(Context context){
		if(context != null){
			tablet = context.getResources().getBoolean(R.bool.isTablet);
		}else{
			AppLogger.error("Context is null! - can't check if device is tablet or hand set");
		}
	}

	/**
	 * resolveRefs true follows resource references to the final value, and getFloat reads that
	 * value as a float, so the resource must be stored as a float type.
	 */
	public static float getFloatResource(Context context, int resourceId) {
		TypedValue outValue = new TypedValue();
		context.getResources().getValue(resourceId, outValue, true);
		return outValue.getFloat();
	}

	/**
	 * getDimension already returns pixels scaled by density, so dividing by density gives dp back;
	 * for example 48 px at density 3.0 returns 16.
	 */
	public static float getDimensionDp(final Context context, int resourceId) {
		return pxToDp(context, context.getResources().getDimension(resourceId));
	}

	public static float pxToDp(final Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static void setLineSpacingDp(final Context context, TextView textView, float dp) {
		// The dp value is converted to pixels and added as extra line spacing with multiplier 1;
		// for example 4 dp at density 2.0 adds 8 px per line.
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		textView.setLineSpacing(pixels, 1);
	}

	/**
	 * Estimates the needed height as (text bounds height + line spacing extra) × (line count +
	 * 0.5), plus the two padding dimensions, and returns true when the view's current height is at
	 * most that. Example: bounds 20, extra 4 and 3 lines give 24 × 3.5 = 84, plus 8 + 8 padding =
	 * 100; a height of 100 returns true and 101 returns false. Before layout the height is 0, so
	 * the result is true.
	 */
	public static boolean isTextFitting(final TextView textView, final Context context, final int paddingTopId, final int paddingBottomId) {

		int height = textView.getHeight();

		Rect bounds = new Rect();
		// Bounds are measured over the whole text as one run, so their height is the glyph extent
		// of a single line, not of all lines.
		textView.getPaint().getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), bounds);
		float lineSpacingExtra = textView.getLineSpacingExtra();
		float lineAdditionalVerticalPadding = 0.5f;

		// height of all lines plus half a line of slack
		int totalDesiredHeight =
				(int) ((bounds.height() + lineSpacingExtra)
						*
						(textView.getLineCount() + lineAdditionalVerticalPadding));

		Resources resources = context.getResources();
		totalDesiredHeight = totalDesiredHeight +
				resources.getDimensionPixelSize(paddingTopId) + resources.getDimensionPixelSize(paddingBottomId)
				;

		return height <= totalDesiredHeight;
	}
}
