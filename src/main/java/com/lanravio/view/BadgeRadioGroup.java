/*
 * Draws a red numbered circle near the top right of chosen child buttons in a RadioGroup. Counts
 * are kept per child index in a map. setBadgeAtIndex stores a count and forces that child to
 * redraw, and drawChild paints the badge after each child draws. Counts of zero or less show
 * nothing.
 */
package com.lanravio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;

import java.util.HashMap;

public class BadgeRadioGroup extends RadioGroup
{
	/**
	 * Keys are child positions, so a count stays with an index, not with a view, if children are
	 * reordered.
	 */
	HashMap<Integer,Badge> map= new HashMap<Integer, Badge>();
	private class Badge{
		int num = 0;
		public void setNum(int num)
		{
			this.num = num;
		}
		public int getNum()
		{
			return num;
		}

	}

	public BadgeRadioGroup(Context context)
	{
		super(context);

	}
	public BadgeRadioGroup(Context c, AttributeSet set) 
	{
		super(c, set);
	}
	public int getBadgeNumAtIndex(int index)
	{
		Badge b = map.get(index);
		return b == null?0:b.getNum();
	}
	public void setBadgeAtIndex(int num,int index)
	{
		Badge b = map.get(index);
		if(b == null)
		{
			b = new Badge();
			map.put(index, b);
		}
		b.setNum(num);
		// Toggling visibility makes the framework redraw the child, which runs drawChild and
		// paints the new count; index must name an existing child.
		getChildAt(index).setVisibility(View.INVISIBLE);
		getChildAt(index).setVisibility(View.VISIBLE);
	}

	
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		boolean b = super.drawChild(canvas, child, drawingTime);
		int index = 0;
		for(int i=0;i<getChildCount();i++)
			if(getChildAt(i) == child)
			{
				index = i;
				break;
			}
		
		int num = getBadgeNumAtIndex(index);
		if(num >0)
		{
			float radius = dipToPx(8);
			// With an 8dp radius, the circle's right edge sits 3dp inside the child's right edge:
			// x = right - 16dp - 3dp, the centre is x + 8dp, and it sits 11dp below the group's
			// top.
			int x = child.getRight()-(int)radius*2-(int)dipToPx(3);

			Paint backgroud = new Paint(Paint.ANTI_ALIAS_FLAG);
			backgroud.setColor(Color.RED);
			canvas.drawCircle(x+(int)dipToPx(8), (int)dipToPx(11), (int)radius, backgroud);

			Typeface face = Typeface.create("Verdana",Typeface.BOLD);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(face);
			paint.setTextSize(num > 9?(int)dipToPx(9):(int)dipToPx(12));
			paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			// Counts above 99 show as 99; two-digit text uses 9dp instead of 12dp so it fits
			// inside the 16dp circle.
			String text = String.valueOf(num>99?99:num);
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			canvas.drawText(text, x+(int)radius-bounds.width()/2-(num > 9?0:(int)dipToPx(0.5f)),
							(int)radius+bounds.height()/2+(int)dipToPx(3), paint);
		}
		return b;
		
	}
	

    private float dipToPx(float dp) 
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
        									getResources().getDisplayMetrics());
    }

}
