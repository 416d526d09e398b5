/*
 * Draws a red shape in a 4-pixel stroke, built by initPel around a random horizontal centre. init
 * clears the paint and path, so onDraw draws nothing until initPel runs again.
 */
package com.alverio.torvodex.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PelView extends View{
	
	private Path path;
	private Paint paint;

	public PelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public PelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PelView(Context context) {
		super(context);
	}

	public void initPel(Object value){
		if (paint==null) {
			paint=new Paint();
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		// An existing path is reused, so a second initPel call adds another shape to it unless
		// init runs first.
		if (path==null) {
			path=new Path();
		}
		// Math.random() * 500 truncates to a centre from 0 to 499.
		int X0=(int)(Math.random()*500);
		
		path.moveTo(X0-20, 0);
		int Xi=X0-20;
		List<Float> num=new ArrayList<Float>();
		// Covers 41 x values, X0-20 to X0+20. Example: Xi = X0+10 gives sqrt(|400 - 100|) ≈ 17.3.
		while(Xi<=X0+20){
			// Yi is the half of a radius-20 circle about (X0, 0); abs keeps sqrt defined, though
			// the range already keeps its argument at 0 or above.
			float Yi=(float)Math.sqrt(Math.abs(400-(Xi-X0)*(Xi-X0)));
			num.add(-Yi);
			path.lineTo(Xi, Yi);

			Xi++;
		}
		// walk back using the mirrored y values
		Xi=X0+20;
		while(Xi>X0-20){
			// Popping from the end pairs each x with the negated y pushed for that same x,
			// starting at X0+20 (y 0) and taking 40 steps down to X0-19.
			path.lineTo(Xi, num.get(num.size()-1));
			num.remove(num.size()-1);
			Xi--;
		}

		invalidate();
	}
	public void init(){
		this.paint=null;
		this.path=null;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before initPel, or after init, there is nothing to draw.
		if(paint==null|| path==null){
			return ;
		}
		int transY=60;
		canvas.drawColor(Color.TRANSPARENT);
		paint.setColor(Color.RED);
		canvas.drawPath(path, paint);
		canvas.translate(0, transY);
		invalidate();
	}

}
