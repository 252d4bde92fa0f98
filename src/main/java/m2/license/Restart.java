/*
 * Restarts the app by scheduling its launch intent with AlarmManager and then ending the process.
 */
package m2.license;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class Restart implements FREFunction {

	private FREContext context;
	
	public Restart(FREContext context) {
		this.context = context;
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject re = null;
		try {
			
			// Uses the context given at construction, not the call argument; with no activity
			// nothing happens and null is returned.
			Activity act = this.context.getActivity();
			if (act != null) {
				
				Intent mStartActivity = act.getBaseContext().getPackageManager().getLaunchIntentForPackage(act.getBaseContext().getPackageName());
				int mPendingIntentId = 0;
				PendingIntent mPendingIntent = PendingIntent.getActivity(act.getApplicationContext(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_ONE_SHOT);
				AlarmManager mgr = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
				// The one-shot alarm fires 500 ms later on the wall clock, after System.exit below
				// has ended the current process, so the relaunch starts fresh.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
				System.exit(0);
				
				re = FREObject.newObject(true);
			}
			
		} catch (Exception e) {
			
		}
		return re;
	}

}
