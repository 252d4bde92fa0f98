package m2.videoplayer.view;

import android.content.Context;
import android.widget.VideoView;

/**
 * Plays on a SurfaceView (fit types FIT, CENTER and FILL); VideoView already has all of IVideo.
 */
public class SurfaceVideo extends VideoView implements IVideo
{
	public SurfaceVideo(Context ctx)
	{
		super(ctx);
	}
}
