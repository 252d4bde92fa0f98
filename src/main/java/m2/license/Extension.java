/*
 * The extension's entry point. Each createContext call makes a new ExtensionContext whatever the
 * type string, and initialize and dispose do nothing.
 */
package m2.license;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension {

	@Override
	public FREContext createContext(String contextType) {
		return new ExtensionContext();
	}

	@Override
	public void dispose() {

	}

	@Override
	public void initialize() {

	}

}
