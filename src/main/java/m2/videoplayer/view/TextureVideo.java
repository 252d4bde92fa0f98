/*
 * Implements IVideo on a TextureView with a MediaPlayer that it creates and releases itself. Two
 * flows meet here: setVideoURI makes a player and prepares it asynchronously, while the texture
 * callbacks make and drop the Surface. Whichever of the two comes second attaches the surface to
 * the player. The prepared and startWhenPrepared flags hold back start and pause until onPrepared.
 * The three MediaPlayer callbacks are passed on to the listeners set from outside.
 */
package m2.videoplayer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays on a TextureView (fit types NONE and STRECH) through its own MediaPlayer, which draws on
 * the texture once it is available. A start asked for while preparing waits for onPrepared.
 */
public class TextureVideo extends TextureView implements IVideo, TextureView.SurfaceTextureListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{

	private MediaPlayer player;
	private Surface surface;
	private boolean prepared;
	private boolean startWhenPrepared;

	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public TextureVideo(Context ctx)
	{
		super(ctx);
		// The view listens to its own texture so it learns when a Surface can be made.
		setSurfaceTextureListener(this);
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
	{
		onErrorListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
	{
		onPreparedListener = listener;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
	{
		onCompletionListener = listener;
	}

	public void setVideoURI(Uri uri)
	{
		// Releases any earlier player and clears both flags, so a new URI never inherits a pending
		// start.
		stopPlayback();

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// If the texture is not ready yet, onSurfaceTextureAvailable attaches the surface later.
		if (surface != null)
			player.setSurface(surface);

		try
		{
			player.setDataSource(getContext(), uri);
			player.prepareAsync();
		}
		catch (Exception e)
		{
			// A bad source is reported through the same onError path as player errors, with
			// MEDIA_ERROR_IO as extra, so the outside listener sees both the same way.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		}
	}

	public void start()
	{
		// prepared is true only between onPrepared and the next stopPlayback, and stopPlayback
		// clears it before nulling player. So player is non-null whenever start is called on it
		// here.
		if (prepared)
			player.start();
		else
			startWhenPrepared = true;
	}

	public void pause()
	{
		// Cancels a start that is still waiting for onPrepared.
		startWhenPrepared = false;
		if (prepared && player.isPlaying())
			player.pause();
	}

	public void resume()
	{
		// Calling start on a paused MediaPlayer continues from where it stopped.
		start();
	}

	public void stopPlayback()
	{
		// The flags are cleared first, even when there is no player to release.
		prepared = false;
		startWhenPrepared = false;
		if (player == null) return;

		player.release();
		player = null;
	}

	//------------------------------------------------------------------------
	//
	//   IMPLEMENTATION OF MediaPlayer LISTENERS
	//
	//------------------------------------------------------------------------

	public void onPrepared(MediaPlayer mp)
	{
		prepared = true;
		// The outside listener runs before the deferred start, so it sees the player prepared but
		// not yet playing.
		if (onPreparedListener != null)
			onPreparedListener.onPrepared(mp);
		if (startWhenPrepared)
			mp.start();
	}

	public void onCompletion(MediaPlayer mp)
	{
		if (onCompletionListener != null)
			onCompletionListener.onCompletion(mp);
	}

	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// With no listener this returns false, and MediaPlayer treats the error as unhandled and
		// goes on to call onCompletion.
		return onErrorListener != null && onErrorListener.onError(mp, what, extra);
	}

	//------------------------------------------------------------------------
	//
	//   IMPLEMENTATION OF SurfaceTextureListener
	//
	//------------------------------------------------------------------------

	public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height)
	{
		// Each new texture gets its own Surface. A player made before this point is given the
		// surface now.
		surface = new Surface(texture);
		if (player != null)
			player.setSurface(surface);
	}

	public boolean onSurfaceTextureDestroyed(SurfaceTexture texture)
	{
		// The player is detached before the surface is released, so it stops drawing into a freed
		// surface.
		if (player != null)
			player.setSurface(null);
		surface.release();
		surface = null;
		// Returning true lets the view release the SurfaceTexture itself.
		return true;
	}

	public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height)
	{
	}

	public void onSurfaceTextureUpdated(SurfaceTexture texture)
	{
	}
}
