/*
 * An EditText that, after a paste from the long-press menu, rewrites its whole text with smiley
 * image spans from SmileyParser and puts the cursor back where the paste left it. Every other menu
 * item is handled by the superclass alone.
 */
package com.lanravio.view;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanravio.utils.SmileyParser;

/**
 * 自定义editView，粘贴后将文本中的表情符号转换为表情图片
 */
public class SmileyEditView extends EditText {
	private static final int ID_PASTE = android.R.id.paste;
	private Context context;

	public SmileyEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
	}

	public SmileyEditView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context=context;
	}

	public SmileyEditView(Context context) {
		super(context);
		this.context=context;
	}


	/**下面就是对长按菜单的一些设置，这里设置了点击某一项后会有什么反应*/
	/**点击长按菜单时会有回应，根据用户点击了不同的项，做出不同的反应*/
    @Override
	public boolean onTextContextMenuItem(int id) {
		// The superclass performs the paste first, so the text read below already holds the pasted
		// content.
		boolean consumed = super.onTextContextMenuItem(id);
		//长按粘贴功能
		switch (id) {
		case ID_PASTE:
			ClipboardManager clip = (ClipboardManager) getContext()
					.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪切版
			clip.getText();
			int selStart = getSelectionStart(); // 记录当前光标位置
			CharSequence mCharSequencePre =  getText();
			// The parser is initialised with the context before the shared instance is fetched,
			// and this runs on every paste.
			SmileyParser.init(context);
			SmileyParser parser = SmileyParser.getInstance();
			CharSequence  mCharSequence= parser.addSmileySpans(mCharSequencePre.toString());
			setText(mCharSequence);
			setSelection(selStart);
			break;
		}

		return consumed;
	}

}
