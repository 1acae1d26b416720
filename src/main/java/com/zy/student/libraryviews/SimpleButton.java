/*
 * Wraps whatever background the button is given in a one-layer LayerDrawable that darkens itself
 * while the button is pressed, so any plain drawable gets a pressed look without a state list.
 */
package com.zy.student.libraryviews;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class SimpleButton extends Button {
	
	//构造函数
	public SimpleButton(Context context) {
		super(context);
	}
	public SimpleButton(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public SimpleButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	//设置背景
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable drawable) {
	    Drawable[] layers = new Drawable[1];
	    layers[0] = drawable;
	    SimpleButtonBackgroundDrawable backgroundDrawable = new SimpleButtonBackgroundDrawable(layers);
	    super.setBackgroundDrawable(backgroundDrawable); 
	};
	
	//设置背景事件
	public class SimpleButtonBackgroundDrawable extends LayerDrawable
	{
		protected int fullAlpha, diabledAlpha;
		protected ColorFilter pressedFilter;
	    public SimpleButtonBackgroundDrawable(Drawable[] layers){
	        super(layers);
	        // Each colour channel is scaled by 0xCC/0xFF and blue gets 1 added, so a white pixel
	        // (255, 255, 255) draws as (204, 204, 205).
	        pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0x000001);
	        diabledAlpha = 100;
	        fullAlpha = 255;
	    }
	    
	    @Override
	    public boolean isStateful(){
	        return true;
	    }
	    
	    
	    @Override
	    protected boolean onStateChange(final int[] states){
	        // The filter is set on the first pressed entry and the scan stops; every non-pressed
	        // entry before it clears the filter, and an empty array leaves the filter as it was.
	        for (int i = 0; i < states.length; i++)
	        {
	            if (states[i] == android.R.attr.state_pressed)
	            {
	                setColorFilter(pressedFilter);
	                break;
	            }else{
	                setColorFilter(null);
	            }
	            }
	        setAlpha(fullAlpha);
	        return super.onStateChange(states);
	        }
	    }

}
