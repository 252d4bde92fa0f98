/*
 * Sets the window's soft input mode from the first argument and, when a second argument is true,
 * also hides the navigation bar.
 */
package m2.license;

import android.view.View;
import android.view.Window;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class SetSoftInputMode implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject re = null;
		try {
			if (args.length > 0) {
				Window window = context.getActivity().getWindow();
				int flags = args[0].getAsInt();
				window.setSoftInputMode(flags);
				
				if (args.length > 1 && args[1].getAsBool()) {
					int uiFlag = window.getDecorView().getSystemUiVisibility();
					uiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
					window.getDecorView().setSystemUiVisibility(uiFlag);
					// Marks the returned value so the caller can tell navigation was hidden: flags
					// 16 comes back as 0xFF0010.
					flags |= 0xff0000;
				}
				
				re = FREObject.newObject(flags);
			}
		} catch (Exception e) {
			
		}
		return re;
	}

}
