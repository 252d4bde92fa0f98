package m2.videoplayer.view;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * The playing view inside a Video; each implementation is also a View.
 */
public interface IVideo
{
	void setOnErrorListener(MediaPlayer.OnErrorListener listener);

	void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

	void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

	void setVideoURI(Uri uri);

	void start();

	void pause();

	void resume();

	void stopPlayback();
}
