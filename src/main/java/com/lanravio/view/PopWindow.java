/*
 * Shows a full-screen popup with a title and message as soon as it is constructed, anchored to the
 * given view's window. The back button only closes the popup. The second button opens the star
 * selection screen and then closes it. Both buttons reach the window through the popupTypeWindow
 * field, which is set before the window can be clicked.
 */
package com.lanravio.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravio.R;
import com.lanravio.activity.SelectLigtenStarActivity;

/**
 * 偷星成功或失败时弹出的提示广告
 */
public class PopWindow {
	// 偷星成功
	public final static int TYPE_STEAL_SUCCESS = 100;
	// 偷星失败
	public final static int TYPE_STEAL_FAIL = 101;
	
	private Context context;
	private View view;
	private int type;					// 弹出窗口类型
	private String title="";			// 标题
	private String text="";				// 内容
	
	private PopupWindow popupTypeWindow;

	/**
	 * The view must already be attached to a window, because the constructor shows the popup
	 * straight away.
	 */
	public PopWindow(Context context, View view, int type,String title,String text) {
		this.context = context;
		this.view = view;
		this.type = type;
		this.title = title;
		this.text = text;
		openPopupWindow();
	}

	// 弹出窗口
	public void openPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout popupWindowView = (LinearLayout) inflater.
				inflate(R.layout.popupwindow_layout, null, true);
		TextView titleView = (TextView) popupWindowView.
				findViewById(R.id.play_title_tv);
		TextView descView = (TextView) popupWindowView.
				findViewById(R.id.play_desc_tv);
		//设置窗口的标题与描述
		titleView.setText(title);
		descView.setText(text);
		// 返回按钮
		Button back = (Button) popupWindowView.findViewById(R.id.back_btn);
		// 去点亮我的明星按钮
		Button button = (Button) popupWindowView.findViewById(R.id.go_lighten_btn);
		
		back.setOnClickListener(new View.OnClickListener() { // 取消点击事件
					public void onClick(View v) {
						popupTypeWindow.dismiss();
					}
				});
		
		button.setOnClickListener(new View.OnClickListener() { // 点击事件
					public void onClick(View v) {
						// 点击确定则跳转到选择明星列表activity
						Intent intent = new Intent(context, 
								SelectLigtenStarActivity.class);
						context.startActivity(intent);
						popupTypeWindow.dismiss();
					}
				});

		// The final true makes the popup focusable, so it takes key and touch input ahead of the
		// screen below.
		popupTypeWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupTypeWindow.setFocusable(true);
		// A transparent background spans the full-screen popup, and touches outside it do not
		// dismiss it.
		ColorDrawable dw = new ColorDrawable(0);
		popupTypeWindow.setBackgroundDrawable(dw);
		popupTypeWindow.setOutsideTouchable(false);
		popupTypeWindow.update();
		popupTypeWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		popupTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
			}
		});
	}
}
