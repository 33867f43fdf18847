/*
 * Draws the radio button's check drawable itself instead of in the platform button slot, centred
 * across the view's width. The constructor reads the drawable from the styled attributes and makes
 * the standard button transparent; onDraw then applies the current drawable state and fresh bounds
 * on every pass, after the normal drawing.
 */
package com.bravavo.mercury.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.bravavo.mercury.ResourceIds;

public class CenterAlignedRadioButton extends RadioButton {

	Drawable checkDrawable;

	public CenterAlignedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs); 

		TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.CenterAlignedRadioButton, 0, 0);
		checkDrawable = array.getDrawable(1);
		array.recycle();

		setButtonDrawable(android.R.color.transparent);
	}  

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (checkDrawable != null) {
			checkDrawable.setState(getDrawableState()); 			  
			int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
			int height = checkDrawable.getIntrinsicHeight();  
			int y = 0;

			// Vertical gravities other than centre and bottom keep y at 0. Example: view height
			// 100 and drawable height 40 give y 30 when centred and 60 at the bottom.
			switch (verticalGravity) {     
			case Gravity.CENTER_VERTICAL:
				y = (getHeight() - height) / 2;
				break; 
			case Gravity.BOTTOM:  
				y = getHeight() - height;			  
			}  
			int width = checkDrawable.getIntrinsicWidth();	
			int x = (getWidth() - width)/2;
			checkDrawable.setBounds(x, y, x+width, y+height);
			checkDrawable.draw(canvas);
		}
	} 
}
