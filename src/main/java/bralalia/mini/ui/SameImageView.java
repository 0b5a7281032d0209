/*
 * A bare View that draws one Bitmap at its top-left corner, unscaled, from dispatchDraw. The
 * bitmap comes from a constructor, from setImageDrawable (which accepts only a BitmapDrawable) or
 * from setBitmapImage. Of these, only setBitmapImage requests a redraw.
 */
package bralalia.mini.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class SameImageView extends View{
	 private Bitmap bmp;
	
	public SameImageView(Context context) {
		super(context);
		
	}

	public SameImageView(Context context, Drawable drawable) {
		super(context);
		this.setImageDrawable(drawable);
	}
	
	public SameImageView(Context context, Bitmap bitmap) {
		super(context);
		bmp = bitmap;
	}
	
	public SameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	@Override
    protected void dispatchDraw(Canvas canvas) {
        // Without a bitmap nothing is drawn; padding and scaling are ignored, and anything past
        // the view's bounds is clipped.
        if(bmp != null){
          Paint paint = new Paint();
          paint.setDither(false);
          canvas.drawBitmap(bmp, 0, 0, paint);
        } 
    }
	
	public void setImageDrawable(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable; without
		// invalidate, the new image appears only on the next redraw.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		bmp = bd.getBitmap();
	}
	
	public void setBitmapImage(Bitmap bitmap) {
        bmp = bitmap;
        // Schedules a redraw so the new bitmap shows up.
        invalidate();
    }

}
