/*
 * Shows an unread count as a coloured circle over another view. The two-argument constructor wraps
 * the target in a new FrameLayout placed where the target was, and adds this view on top, hidden,
 * with 3dp margins and an 8dp radius. setNum then shows or hides the badge and asks for a redraw.
 * onDraw works out the horizontal place from the target's current bounds and chosen position, then
 * paints.
 */
package com.lanravio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * 徽章控件，在目标控件上显示未读数量
 */
public class BadgeView extends View {

	/** 徽章的默认对齐方式 */
	private static final int DEFAULT_POSITION = BadgeView.POSITION_TOP_RIGHT;
	
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;
	
	private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
	private static final float DEFAULT_LR_PADDING_DIP = 0;
	private static final float DEFAULT_MARGIN_DIP = 0;
	private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");
	
	private Context context;
	private View target;
	/**
	 * 徽章上显示的数字
	 */
	private int num;

	/**
	 * Left edge of the badge in the container's pixels, recomputed on every draw by
	 * applyLayoutParams.
	 */
	private float x;
	
	private float y;
	
	
	private int badgePosition = DEFAULT_POSITION;

	private float badgeMarginH = DEFAULT_MARGIN_DIP;

	private float badgeMarginV = DEFAULT_MARGIN_DIP;
	
	private int badgeColor = DEFAULT_BADGE_COLOR;
	
	private float radius;
	

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView(Context context, View target) {
		this(context);
		init(context, target);
	}

	private void init(Context context, View target) {
		this.context = context;
		this.target = target;
		badgePosition = DEFAULT_POSITION;
		badgeMarginH = dipToPx(3);
		badgeMarginV = badgeMarginH;
		badgeColor = DEFAULT_BADGE_COLOR;
		radius = dipToPx(8);
		applyTo(target);
	}

	/**
	 * 设置显示位置
	 * @param position
	 */
	public void setPosition(int position) {
		this.badgePosition = position;
	}

	
	/**
	 * The value is taken as pixels, while the default set in init is converted from 8dp.
	 */
	public void setRadius(int radius){
		this.radius = radius;
	}

	public void setNum(int num) {
		// Zero or negative counts hide the badge with GONE, so it takes no space.
		setVisibility(num<=0?View.GONE:View.VISIBLE);
	    this.num = num;
	    invalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		applyLayoutParams();
		Paint backgroud = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroud.setColor(badgeColor);
		// The centre is one radius right of x and one radius below the vertical margin. Example at
		// density 2 with target right edge 200: radius 16px, margin 6px, x = 200-32-6 = 162,
		// centre (178, 22).
		canvas.drawCircle(radius+x, badgeMarginV+radius, radius, backgroud);
		Typeface face = Typeface.create("Verdana",Typeface.BOLD);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(face);
		paint.setTextSize(num > 9?dipToPx(9):dipToPx(12));
		paint.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
		String text = String.valueOf(num>99?99:num);
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		// Text is centred on the circle using its measured bounds; single digits shift left by
		// half a dp.
		canvas.drawText(text, x+radius-bounds.width()/2-(num > 9?0:dipToPx(0.5f)),
				radius+bounds.height()/2+dipToPx(3), paint);
		
	}

	/**
	 * Displays badge view above the target passed in the constructor.
	 */
	private void applyTo(View target) {

		// The target must already sit in a ViewGroup parent. The container takes its index and
		// layout params, so siblings keep their order and the target fills the container.
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		ViewParent parent = target.getParent();
		FrameLayout container = new FrameLayout(context);

		// Replace the target with our container and add the badge
		// to it
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(target);
		group.removeView(target);
		group.addView(container, index, lp);
		container.addView(target);
		this.setVisibility(View.GONE);
		container.addView(this);
		group.invalidate();
	}

	
    private void applyLayoutParams() {
    	
        // A position outside the five constants leaves x and y unchanged from the previous draw.
        switch (badgePosition ) {
	        case POSITION_TOP_LEFT:
	            x = target.getLeft()+badgeMarginV;
	            y = target.getTop()+badgeMarginH;
	            break;
	        case POSITION_TOP_RIGHT:
	        	x = target.getRight()-radius*2-badgeMarginV;
	            y = target.getTop()+badgeMarginH;
	            break;
	        case POSITION_BOTTOM_LEFT:
	        	x = target.getLeft()+badgeMarginV;
	            y = target.getBottom()+badgeMarginH;
	            break;
	        case POSITION_BOTTOM_RIGHT:
	        	x = target.getRight()-radius*2-badgeMarginV;
	            y = target.getBottom()+badgeMarginH;
	            break;
	        case POSITION_CENTER:
	        	x = target.getRight()-target.getWidth()/2-radius;
	        	y = target.getTop()+target.getWidth()/2+radius;
	        	break;
        }
        
    }


    private float dipToPx(float dp) 
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
        									context.getResources().getDisplayMetrics());
    }
}
