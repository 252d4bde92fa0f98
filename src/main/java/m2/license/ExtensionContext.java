/*
 * Registers the native functions callable from ActionScript under their string names. A new set of
 * function objects is built on each getFunctions call, and Restart and Shutdown receive this
 * context so they can reach the activity later.
 */
package m2.license;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ExtensionContext extends FREContext {

	@Override
	public void dispose() {

	}

	// Map functions to the names used in the ActionScript code.
	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("Verify", new VerifyLicense());
		functionMap.put("GetHardwareID", new GetHardwareID());
		functionMap.put("CacheIO", new CacheIO());
		functionMap.put("Setup", new Setup());
		functionMap.put("Restart", new Restart(this));
		functionMap.put("UnderSystemUI", new UnderSystemUI());
		functionMap.put("SetSoftInputMode", new SetSoftInputMode());
		functionMap.put("Shutdown", new Shutdown(this));

		return functionMap;
	}
}
