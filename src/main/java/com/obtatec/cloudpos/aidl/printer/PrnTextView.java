/*
 * A TextView that, unless built with includepad set to true, tightens its layout for a few fixed
 * text sizes. It does this after the normal measure pass by shrinking both the line spacing and
 * the measured height.
 */
package com.obtatec.cloudpos.aidl.printer;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public class PrnTextView extends TextView{
	
	private boolean includePad = false;

    public PrnTextView(Context context) {
		super(context);
		includePad = false;
	}

    public PrnTextView(Context context, boolean includepad) {
		super(context);
		includePad = includepad;
	}

    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		super.onDraw(canvas);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    if (!includePad) {
		    float textSize = getTextSize();
		    int fontType = 0;
		    // Text size is in pixels and picks the trim: 24 gives 2, so line spacing drops by 2 px
		    // and height by 2 px, while sizes not listed give 0 and leave the layout unchanged.
		    if (textSize == 16) {
		    	fontType = 1;
		    }else if (textSize == 24) {
		    	fontType = 2;
		    }else if (textSize == 32) {
		    	fontType = 3;
		    }else if (textSize == 48) {
		    	fontType = 4;
		    }
	    	setLineSpacing(-fontType, 1.0f);
	    	setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() - fontType);
		}

	}
}
