/*
 * Entry point for an AIR native extension: every createContext call builds a new
 * ExifInterfaceContext and stores it in the static field, and dispose clears that field.
 */
package com.elsarix.extension.androidx.exifinterface;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class exifinterfaceExtension
			implements FREExtension
{
	
	public static String ID = "androidx.exifinterface";
	public static ExifInterfaceContext context;
	
	
	
	public FREContext createContext( final String contextType )
	{
		context = new ExifInterfaceContext();
		return context;
	}
	
	
	@Override
	public void dispose()
	{
		context = null;
	}
	
	
	@Override
	public void initialize()
	{
	}
	
}
