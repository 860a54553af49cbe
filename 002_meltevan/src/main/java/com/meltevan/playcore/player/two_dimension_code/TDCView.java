/*
 * Wraps one ImageView that fills this layout inside an 8-pixel padding and lets the caller swap
 * the shown bitmap through setImageView.
 */
package com.meltevan.playcore.player.two_dimension_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TDCView extends LinearLayout{

	private int backgroundColor = Color.WHITE;
    private ImageView imageView;
 
    public TDCView(Context context,Bitmap qrBitmap) {
        super(context);
        setBackgroundColor(backgroundColor); 
        // Overrides the white set just above, so the final background is transparent.
        setBackgroundColor(Color.TRANSPARENT); 
        // The same params object sizes both this layout and the child image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setPadding(8, 8, 8, 8);
        setLayoutParams(params);
        imageView = new ImageView(context);
        setImageView(qrBitmap);
        addView(imageView, params);
    }
    
    public void setImageView(Bitmap bm){
    	this.imageView.setImageBitmap(bm);
    	
    	imageView.setBackgroundColor(Color.TRANSPARENT); 
    }
}
