/*
 * Gives AIR named functions that work on Video views, which are kept in a map by integer id.
 * Create builds a Video, lays it over the activity's content and stores it, so later calls with
 * that id can find it. Each other function goes through VideoFunction, which looks the video up
 * and then runs that function's own step. Any failure is printed and the call returns null.
 */
package m2.videoplayer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.Map;

import m2.videoplayer.view.Video;

/**
 * Every function takes the video's id first; the videos are kept by id until disposed.
 */
public class ExtensionContext extends FREContext
{

	/**
	 * Every function this context returns shares this map. A second Create with the same id
	 * replaces the map entry.
	 */
	private final Map<Integer, Video> videos = new HashMap<Integer, Video>();

	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// The map is new on each call, but its anonymous classes all reach the same videos field
		// of this context.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put("Create", new Create());
		functionMap.put("SetPosition", new VideoFunction()
		{
			void call(Video video, FREObject[] args) throws Exception
			{
				video.setPosition(args[1].getAsInt(), args[2].getAsInt());
			}
		});
		functionMap.put("SetSize", new VideoFunction()
		{
			void call(Video video, FREObject[] args) throws Exception
			{
				video.setSize(args[1].getAsInt(), args[2].getAsInt());
			}
		});
		functionMap.put("SetVideoURI", new VideoFunction()
		{
			void call(Video video, FREObject[] args) throws Exception
			{
				video.setVideoURI(args[1].getAsString());
			}
		});
		functionMap.put("Start", new VideoFunction()
		{
			void call(Video video, FREObject[] args)
			{
				video.start();
			}
		});
		functionMap.put("Pause", new VideoFunction()
		{
			void call(Video video, FREObject[] args)
			{
				video.pause();
			}
		});
		functionMap.put("Resume", new VideoFunction()
		{
			void call(Video video, FREObject[] args)
			{
				video.resume();
			}
		});
		functionMap.put("Dispose", new VideoFunction()
		{
			void call(Video video, FREObject[] args)
			{
				// The entry is taken out before dispose, so a later call with this id finds
				// nothing and does nothing instead of reaching a disposed view.
				videos.values().remove(video);
				video.dispose();
			}
		});

		return functionMap;
	}

	/**
	 * Create(id, fitType, volume): the video is laid over AIR's view, the activity's content.
	 */
	private class Create implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			try
			{
				int id = args[0].getAsInt();
				// The arguments are id, fit type as an int, and volume as a double narrowed to
				// float.
				Video video = new Video(id, args[1].getAsInt(), (float) args[2].getAsDouble(), getActivity());
				// addContentView adds the view on top of the activity's current content, using the
				// video's own layout params, instead of replacing that content.
				getActivity().addContentView(video, video.getLayoutParams());
				// The video is stored only after both earlier steps succeed, so an exception in
				// either leaves nothing in the map.
				videos.put(id, video);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Finds the video by the id in args[0]; an unknown id does nothing.
	 */
	private abstract class VideoFunction implements FREFunction
	{
		@Override
		public FREObject call(FREContext context, FREObject[] args)
		{
			try
			{
				// A non-int id throws and is printed below. An id with no video gets null from the
				// map and is skipped.
				Video video = videos.get(args[0].getAsInt());
				if (video != null)
					call(video, args);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * This is each function's own step. It may throw, because the wrapper above catches it.
		 */
		abstract void call(Video video, FREObject[] args) throws Exception;
	}
}
