package com.renbevia.tuya;

import android.app.Activity;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

public class TestActivity extends Activity{

	/**
	 * Reaches PopupWindow's declared setTouchModal method by reflection and makes it accessible
	 * before the call; any failure only prints a stack trace.
	 */
	public static void setPopupWindowTouchModal(PopupWindow popupWindow, boolean touchModal) {
        Method method;
		try {
			method = PopupWindow.class.getDeclaredMethod("setTouchModal", boolean.class);
	        method.setAccessible(true);
	        method.invoke(popupWindow, touchModal);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

}
