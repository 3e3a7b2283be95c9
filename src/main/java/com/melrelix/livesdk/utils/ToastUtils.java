/*
 * Shows short toasts, cancelling the previous one when the same text, compared ignoring case,
 * comes again, so repeats replace each other instead of queuing.
 */
package com.melrelix.livesdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	
	private static String lastToastText="";
	private static Toast lastToast=null;
	public static void showToast(Context ctx, String text) {
		if(lastToastText.equalsIgnoreCase(text)){
			if(lastToast!=null){
				lastToast.cancel();
			}
		}
		
		lastToastText=text;
		lastToast=Toast.makeText(ctx, ResourceUtils.getString(ctx,text), Toast.LENGTH_SHORT);
		lastToast.show();
	}

}
