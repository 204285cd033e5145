/*
 * Drop-down popup menu inflated from layout_setting_dropdow_menu; both of its items just dismiss
 * it.
 */
package com.torratia.fleethxt.activity.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torratia.fleethxt.R;

@SuppressLint("NewApi")
public class SettingMenuWindow extends PopupWindow implements View.OnClickListener{
	public SettingMenuWindow(Context context) {
		  super(context, null);
		  View view =LayoutInflater.from(context).inflate(R.layout.layout_setting_dropdow_menu, null);
		  view.findViewById(R.id.menu_city).setOnClickListener(this);
          view.findViewById(R.id.menu_notify).setOnClickListener(this);
		  setContentView(view);
		  setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		  setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		  // Together with the non-null transparent background, this lets a tap outside close the
		  // popup. Focusable lets it take key input such as Back.
		  setOutsideTouchable(true);
	      setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		  setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		// Both cases only call dismiss; selecting an item has no other effect.
		switch (v.getId()) {
		case R.id.menu_city:
            dismiss();
            break;
        case R.id.menu_notify:
        	dismiss();
            break;
		}
	}
	
}
