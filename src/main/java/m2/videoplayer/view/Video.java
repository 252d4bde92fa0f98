/*
 * Hosts one player view, a TextureVideo for FIT_NONE and FIT_STRECH or a SurfaceVideo for the
 * other modes, forwards playback calls to it and lays it out inside its own bounds by the chosen
 * fit mode. Player callbacks send status events keyed "v" plus the id; the prepared callback also
 * records the video's pixel size and asks for a new layout so the fit can use it. After dispose
 * the view is gone and every control method does nothing.
 */
package m2.videoplayer.view;

import android.content.Context;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import m2.videoplayer.Extension;

public class Video extends ViewGroup implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{

	/**
	 * Fit modes: NONE draws at native size from the top-left, STRECH covers the area and crops,
	 * FIT letterboxes, CENTER keeps native size centred, FILL stretches to the bounds.
	 */
	public static final int FIT_NONE = 0;
	public static final int FIT_STRECH = 1;
	public static final int FIT_FIT = 2;
	public static final int FIT_CENTER = 3;
	public static final int FIT_FILL = 4;

	private IVideo video;
	private int videoID;
	private int vWidth;
	private int vHeight;
	private float volume;
	private int fitType;

	//------------------------------------------------------------------------
	//
	//   CONSTRUCTOR
	//
	//------------------------------------------------------------------------

	public Video(int id, int scaleType, float volume, Context ctx)
	{
		super(ctx);

		videoID = id;
		this.volume = volume;

		// setSize edits these params in place, so the constructor must give the view some params
		// first.
		setLayoutParams(new ViewGroup.LayoutParams(100, 100));

		switch (scaleType)
		{
			case FIT_NONE:
			case FIT_STRECH:
				video = new TextureVideo(ctx);
				break;
			default:
				video = new SurfaceVideo(ctx);
		}

		video.setOnErrorListener(this);
		video.setOnPreparedListener(this);
		video.setOnCompletionListener(this);

		setClipChildren(true);

		addView((View) video);

		// Zero means the size is not known yet, which makes onLayout use FIT_FILL.
		vWidth = 0;
		vHeight = 0;

		fitType = scaleType;
	}

	//------------------------------------------------------------------------
	//
	//   PLAYBACK CONTROL
	//
	//------------------------------------------------------------------------

	public void setPosition(int x, int y)
	{
		setX(x);
		setY(y);
	}

	public void setSize(int width, int height)
	{
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}

	public void setVideoURI(String uri)
	{
		if (video != null)
			video.setVideoURI(toUri(getContext(), uri));
	}

	public void start()
	{
		if (video != null)
			video.start();
	}

	public void pause()
	{
		if (video != null)
			video.pause();
	}

	public void resume()
	{
		if (video != null)
			video.resume();
	}

	public void dispose()
	{
		if (video == null) return;

		video.setOnErrorListener(null);
		video.setOnPreparedListener(null);
		video.setOnCompletionListener(null);
		video.stopPlayback();

		ViewGroup parent = (ViewGroup) getParent();
		parent.removeView(this);

		removeView((View) video);
		video = null;
	}

	//------------------------------------------------------------------------
	//
	//   IMPLEMENTATION AND CHANGE OF ViewGroup
	//
	//------------------------------------------------------------------------

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{

		int width = r - l;
		int height = b - t;
		// With a zero size, uniform and uniformFill would divide by zero, so the view fills the
		// area until onPrepared runs.
		int fit = vWidth > 0 && vHeight > 0 ? fitType : FIT_FILL;

		View view = (View) video;
		RectF fr;

		switch (fit)
		{
			case FIT_NONE:
				view.layout(0, 0, vWidth, vHeight);
				break;
			case FIT_STRECH:
				// Example: a 400x300 area and 1920x1080 video give a=1.78; 1.33 is not above a, so
				// w=533, h=300 and x=-67, and the overflow is clipped.
				fr = uniformFill(width, height, vWidth, vHeight);
				view.layout((int) fr.left, (int) fr.top, (int) fr.right, (int) fr.bottom);
				break;
			case FIT_FIT:
				// Same example: 1.33 is below a, so h=400/1.78=225 and y=37.5, giving
				// (0,37,400,262).
				fr = uniform(width, height, vWidth, vHeight);
				view.layout((int) fr.left, (int) fr.top, (int) fr.right, (int) fr.bottom);
				break;
			case FIT_CENTER:
				// Offsets turn negative when the video is larger than the area, and clipping then
				// crops both sides equally.
				int px = (width - vWidth) / 2;
				int py = (height - vHeight) / 2;
				view.layout(px, py, vWidth + px, vHeight + py);
				break;
			case FIT_FILL:
			default:
				view.layout(0, 0, width, height);
		}
	}

	//------------------------------------------------------------------------
	//
	//   IMPLEMENTATION OF MediaPlayer LISTENERS
	//
	//------------------------------------------------------------------------

	public void onCompletion(MediaPlayer mp)
	{
		Extension.context.dispatchStatusEventAsync("v" + videoID, "completed");
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Extension.context.dispatchStatusEventAsync("v" + videoID, "err:" + what + ":" + extra);
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion for it.
		return true;
	}

	public void onPrepared(MediaPlayer mp)
	{
		mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);

		vWidth = mp.getVideoWidth();
		vHeight = mp.getVideoHeight();

		mp.setVolume(volume, volume);

		// The payload is "ready:width:height:duration", with the duration in milliseconds.
		Extension.context.dispatchStatusEventAsync("v" + videoID, "ready:" + mp.getVideoWidth() + ":" + mp.getVideoHeight()+":" + mp.getDuration());

		// Runs onLayout again now that vWidth and vHeight are set.
		requestLayout();
	}

	//------------------------------------------------------------------------
	//
	//   IMPLEMENTATION
	//
	//------------------------------------------------------------------------

	private static RectF uniform(float areaW, float areaH, float imageW, float imageH)
	{
		RectF r = new RectF();
		float a = imageW / imageH;
		float w = areaW;
		float h = areaH;

		if (areaW / areaH < a)
			h = areaW / a;
		else
			w = areaH * a;

		float x = (areaW - w) / 2.0f;
		float y = (areaH - h) / 2.0f;
		r.set(x, y, x + w, y + h);

		return r;
	}

	private static RectF uniformFill(float areaW, float areaH, float imageW, float imageH)
	{
		RectF r = new RectF();
		float a = imageW / imageH;
		float w = areaW;
		float h = areaH;

		if (areaW / areaH > a)
			h = areaW / a;
		else
			w = areaH * a;

		float x = (areaW - w) / 2.0f;
		float y = (areaH - h) / 2.0f;
		r.set(x, y, x + w, y + h);

		return r;
	}

	// Relative paths are treated as assets and copied into the cache directory
	// so the player can open them as plain files.
	private static Uri toUri(Context context, String url)
	{
		// A null or empty path yields a null Uri, which is passed straight to the player.
		if (url == null || url.equals("")) return null;

		// Absolute paths and file: URIs go to the player as given; anything else is treated as an
		// asset name.
		if (url.startsWith("/") || url.startsWith("file:"))
			return Uri.parse(url);

		File f = new File(context.getCacheDir(), url);

		try
		{
			InputStream is = context.getAssets().open(url);

			try
			{
				// A cached copy whose length equals the stream's available() count is reused
				// without copying.
				if (f.exists() && f.length() == is.available()) return Uri.parse(f.toString());

				// An asset in a subfolder keeps that folder in the cache.
				f.getParentFile().mkdirs();
				FileOutputStream os = new FileOutputStream(f);
				byte[] buffer = new byte[1024];
				int read;

				try
				{
					while ((read = is.read(buffer)) > 0)
						os.write(buffer, 0, read);
				}
				finally
				{
					os.close();
				}
			}
			finally
			{
				is.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a missing asset, still returns the cache path, which may be
			// absent or only partly written.
			return Uri.parse(f.toString());
		}

		return Uri.parse(f.toString());
	}
}
