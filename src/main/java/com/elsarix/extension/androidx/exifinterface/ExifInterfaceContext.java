/*
 * An AIR extension context with no functions: getFunctions returns a new, empty map on each call,
 * and dispose does nothing.
 */
package com.elsarix.extension.androidx.exifinterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class ExifInterfaceContext
			extends FREContext
{
	
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		return new HashMap<String, FREFunction>();
	}
	
	
	@Override
	public void dispose()
	{
	}
	
}
