/*
 * Draws text in a plain View and wraps it itself. onMeasure takes the width from the spec, and
 * buildTextLayout cuts the text into Line objects holding measured Element runs. onDraw then
 * paints those runs left to right, one line per mTextHeight. The shared lines list is refilled on
 * every measure, so drawing shows whatever the last measure built. The measured height is the line
 * count times mTextHeight plus 5.
 */
package com.lanravio.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.lanravio.R;
import com.lanravio.view.textview.TextUtil.CharType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public  class CTextView extends View{
	private CharSequence mText = "";
	private int mTextColor = Color.WHITE;
	private float mTextSize = 13;
	private int mMaxLines = -1;
	private ArrayList<Line> lines = new ArrayList<Line>();
	
	private int width;
	private Paint mPaint;
	
	/**
	 * Line pitch in pixels, set by init from the paint's font metrics.
	 */
	private int mTextHeight;
	
	
	public CTextView(Context context) {
		super(context);
		init();
	}
	
	public CTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		
        
		// Attributes are read before init is called, because init copies mTextColor and mTextSize
		// into the paint.
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.TextView);
		int N = typeArray.getIndexCount();
		for (int i = 0; i < N; ++i) 
		{
			int attr = typeArray.getIndex(i);
			switch (attr) 
			{
				case R.styleable.TextView_Text:{
					int resouceId = typeArray.getResourceId(R.styleable.TextView_Text, 0);
					// A resource reference is resolved to its text; otherwise the raw string value
					// is used.
					mText = (resouceId>0)?typeArray.getResources().getText(resouceId):typeArray.getString(R.styleable.TextView_Text);
					break;
				}
				case R.styleable.TextView_textColor:{
					mTextColor = typeArray.getColor(R.styleable.TextView_textColor, Color.WHITE);
					break;
				}
				case R.styleable.TextView_textSize:{
					mTextSize = typeArray.getDimension(R.styleable.TextView_textSize, 13);
					break;
				}
				case R.styleable.TextView_maxLines:{
					mMaxLines = typeArray.getInt(R.styleable.TextView_maxLines, -1);
					break;
				}
			}
		}
		typeArray.recycle();
		
		init();
		
		
	}
	
	private void init()
	{
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Style.FILL);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		
		FontMetrics fm = mPaint.getFontMetrics();
		// Spans from the top of the tallest glyph to the lowest descent, rounded up, plus 2 for
		// spacing: a top of -12.5 and a descent of 3.2 give ceil(15.7)+2 = 18.
		mTextHeight = (int)Math.ceil(fm.descent - fm.top)+2;
	}
	
	public void setText(CharSequence seq)
	{
		if(mText!=seq)
		{
			mText = seq;
			requestLayout();
		}
	}

	
	
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		width = measureWidth(widthMeasureSpec);
		// The layout is rebuilt here because it depends on the width just measured; onDraw only
		// reads it.
		buildTextLayout();
		
		setMeasuredDimension(width, lines.size()*mTextHeight+5);
	}
	
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		
		// Every mode returns the spec size. Under UNSPECIFIED that size can be 0, which leaves no
		// lines and a height of 5.
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			return specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			return specSize;
		}else{
			return specSize;
		}
	}
	
	// Splits the text into lines of elements; consecutive letters are joined into one element (a word)
	private void buildTextLayout()
	{
		// Clears first, so empty text leaves no previous lines behind.
		lines.clear();
		if(mText.length()==0||width==0)
		{
			return;
		}
		
		// String.split drops trailing empty strings, so trailing newlines add no lines, while
		// blank paragraphs between others still add an empty line.
		String[] strs = mText.toString().split("\n");
		for(int m=0;m<strs.length;m++)
		{
			// Each paragraph starts on a line of its own.
			lines.add(new Line(width));
			String paragraph = strs[m];
			int count = paragraph.length();
			for (int i=0; i<count; i++) 
			{
				Line line = null;
				if(lines.size()==0)
				{
					line = new Line(width);
					lines.add(line);
				}else if(lines.size()>0)
				{
					// Taking the last line on each pass picks up any line that buildElement
					// appended when it wrapped.
					line = lines.get(lines.size()-1);
					if(!line.isCanAdd())
					{
						line = new Line(width);
						lines.add(line);
					}
				}
				
				ArrayList<Element> elements = line.getElements();
				
				
				char c = paragraph.charAt(i);
				CharType type = TextUtil.checkType(c);
				if(type == CharType.CHINESE||type==CharType.DELIMITER||type==CharType.NUM)
				{
					buildElement(line,i,c,mPaint,width,lines);
					
				}else if(type == CharType.LETTER)
				{
					if(i==0)
					{
						buildElement(line,i,c,mPaint,width,lines);
					}else if(i>0)
					{
						char mChar = paragraph.charAt(i-1);
						CharType pre = TextUtil.checkType(mChar);
						mChar = paragraph.charAt(i);
						CharType curr = TextUtil.checkType(mChar);
						
						// A letter after a letter extends the last element of the current line, so
						// a whole word stays in one element and moves to a new line as a unit.
						if(pre==CharType.LETTER&&curr==CharType.LETTER)
						{
							int size = elements.size();
							if(size>0)
							{
								Element emlemet = elements.get(size-1);
								emlemet.setText(emlemet.getText()+mChar);
								emlemet.setEndPos(i);
								
								line.setWidth(line.getWidth()+emlemet.measureChar(mChar));
							}else if(size==0)
							{
								buildElement(line,i,c,mPaint,width,lines);
							}
							
						}else if(pre!=CharType.LETTER&&curr==CharType.LETTER)
						{
							buildElement(line,i,c,mPaint,width,lines);
						}
					}
					
				}
			}
		}
	}
	
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// y is the text baseline, so the first line is drawn one line pitch below the top.
		float y = mTextHeight;
		for(int i=0;i<lines.size();i++)
		{
			// With mMaxLines above 0, at most mMaxLines lines are drawn (3 draws lines 0 to 2); 0 or
			// less draws all.
			if(mMaxLines<=0||i<mMaxLines)
			{
				Line line = lines.get(i);
				ArrayList<Element> elements = line.getElements();
				float x = 0;
				for(int j=0;j<elements.size();j++)
				{
					Element emelent = elements.get(j);
					String text = emelent.getText();
					canvas.drawText(text,0,text.length(),x,y,mPaint);
					// Elements sit side by side with no gap; spaces are elements of their own,
					// since checkType calls them delimiters.
					x+=emelent.getWidth();
				}
				y+=mTextHeight;
				
			}else
			{
				break;
			}
		}
	}

	
	/**
	 * Wraps before placing a character. With a max width of 100, a line at 95 and a character 8
	 * wide, 103 exceeds 100, so the line is marked full and the character starts a new line of
	 * width 8. The caller reaches that new line only through the lines list.
	 */
	private void buildElement(Line line,int i,char c,Paint paint,float maxWidth,ArrayList lines)
	{
		Element e = new Element(paint);
		e.setText(String.valueOf(c));
		e.setStartPos(i);
		e.setEndPos(i);
		
		float width = line.getWidth();
		if(e.getWidth()+width>line.getMaxWidth())
		{
			line.setCanAdd(false);
			line = new Line(maxWidth);
			width = line.getWidth();
			lines.add(line);
		}
		ArrayList<Element> elements = line.getElements();
		elements.add(e);
		line.setWidth(width+e.getWidth());
		
	}
	
	
	
	/**
	 * Accepts ASCII letters only; fullwidth and Latin-1 letters that checkType calls LETTER give
	 * false here.
	 */
	public  static boolean judge(char ch) 
	{  
		for(char i = 'a';i<='z';i++)
		{
			if(ch==i) return true;   
		}
		for(char i = 'A';i<='Z';i++)
		{
			if(ch==i) return true;   
		}
		
	    return false;  
	}
	
	public String getFromAssets(String fileName)
	{ 
	    try 
	    { 
	    	// Sizes the buffer from available() and fills it with one read, then decodes it with
	    	// the platform default charset; an IOException is printed and gives null.
	    	InputStream in = getResources().getAssets().open(fileName);
		    int len = in.available();
		    byte[] buffer = new byte[len];
		    in.read(buffer);
		    in.close();
		    return new String(buffer);
	    } catch (IOException e) 
	    { 
	        e.printStackTrace(); 
	    }
	    return null;
	 }
}
