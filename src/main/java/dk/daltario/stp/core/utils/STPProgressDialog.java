/*
 * Shows one app-wide, non-cancelable "Loading" dialog held in a static field. show replaces any
 * dialog already open, and hide dismisses it.
 */
package dk.daltario.stp.core.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class STPProgressDialog {
	private static ProgressDialog progressBar = null;
	private static boolean isProgressDialogShown = false;

	public static void show(Context context){
		if (progressBar != null){
			progressBar.dismiss();
			progressBar = null;
		}
		progressBar = new ProgressDialog(context);
		progressBar.setCancelable(false);
        progressBar.setMessage("Loading");
        progressBar.show();
        isProgressDialogShown = true;
	}
	
	/**
	 * The context argument is unused, and calling hide with no dialog open does nothing.
	 */
	public static void hide(Context context){
		if (progressBar != null){
			progressBar.dismiss();
			progressBar = null;
	        isProgressDialogShown = false;
		}
	}

	public static boolean isIsProgressDialogShown() {
		return isProgressDialogShown;
	}
}
