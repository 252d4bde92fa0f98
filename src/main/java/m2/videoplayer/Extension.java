package m2.videoplayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension
{

	/**
	 * The context that the videos send their status events through.
	 */
	public static FREContext context;

	@Override
	public FREContext createContext(String contextType)
	{
		context = new ExtensionContext();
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
