/*
 * Lets the app's content draw beneath the status and navigation bars by making both translucent
 * and setting layout-stable, full-screen system UI flags.
 */
package m2.license;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class UnderSystemUI implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject re = null;
		try {
			Window window = context.getActivity().getWindow();
			
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | 
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			);
			
			// Returns true on success; if there is no activity or any call throws, the result
			// stays null.
			re = FREObject.newObject(true);
		} catch (Exception e) {
			
		}
		return re;
	}

}
