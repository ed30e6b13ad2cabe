/*
 * Stand-in for the phone's media player, for Robolectric (registered in robolectric.properties).
 * Robolectric's MediaPlayer plays nothing and knows no file until told; this one tells it each
 * file's length, read from the file itself. Like a phone's player it is strict about states, opens
 * any file that exists, and fails in prepare, in the error state, on one that isn't audio.
 */
package audiodevice;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;

@Implements(MediaPlayer.class)
public class ShadowAudioPlayer extends ShadowMediaPlayer {

	private IOException notAudio;

	@Implementation
	@Override
	protected void __constructor__() {
		super.__constructor__();
		setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
	}

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		new FileInputStream(path).close();
		int length = 0;
		notAudio = null;
		try {
			length = ShadowMicrophone.lengthOf(path);
		} catch (IOException e) {
			notAudio = e;
		}
		addMediaInfo(DataSource.toDataSource(path), new MediaInfo(length, 0));
		super.setDataSource(path);
	}

	@Implementation
	@Override
	protected void prepare() {
		if (notAudio != null) {
			setState(State.ERROR);
			throw ShadowMicrophone.<RuntimeException>unchecked(notAudio);
		}
		super.prepare();
	}
}
