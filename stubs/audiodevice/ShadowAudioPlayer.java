/*
 * Stand-in for the phone's media player, for Robolectric (registered in robolectric.properties).
 * Robolectric's MediaPlayer plays nothing and knows no file until told; this one tells it each
 * file's length, read from the file itself.
 */
package audiodevice;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowAudioPlayer extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo(ShadowMicrophone.lengthOf(path), 0));
		super.setDataSource(path);
	}
}
