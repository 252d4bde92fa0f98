/*
 * Finishes the activity held since construction with RESULT_OK and returns 1, or returns 0 when
 * there is no activity; a thrown error yields null.
 */
package m2.license;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Shutdown implements FREFunction {

	private FREContext context;
	
	public Shutdown(FREContext context) {
		this.context = context;
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject re = null;
		try {
			Activity act = this.context.getActivity();
			int flag = 0;
			if (act != null) {
				act.setResult(Activity.RESULT_OK);
				act.finish();
				flag = 1;
			}
			re = FREObject.newObject(flag);
		} catch (Exception e) {
			
		}
		return re;
	}

}
