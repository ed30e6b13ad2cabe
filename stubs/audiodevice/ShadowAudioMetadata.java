/*
 * Stand-in for the phone's media metadata reader, for Robolectric (registered in
 * robolectric.properties). It gives a file's length, read from the file itself.
 */
package audiodevice;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ShadowAudioMetadata extends ShadowMediaMetadataRetriever {

	@Implementation
	@Override
	protected void setDataSource(String path) {
		try {
			addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ShadowMicrophone.lengthOf(path)));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		super.setDataSource(path);
	}
}
