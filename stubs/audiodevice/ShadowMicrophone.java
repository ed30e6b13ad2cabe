/*
 * Stand-in for the phone's microphone, for Robolectric (registered in robolectric.properties).
 * Robolectric's MediaRecorder writes nothing; this one, like a phone, opens the output file in
 * prepare and writes the take to it when it stops: an AMR-NB file ("#!AMR\n" then one 20 ms frame
 * of silence per 20 ms recorded on the host's clock). A stop before any audio came in fails and
 * leaves the file empty. lengthOf reads a file's length back from those frames.
 */
package audiodevice;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

	private static final byte[] MAGIC = "#!AMR\n".getBytes();
	// Bytes after the header byte, by frame type (12.2 kbit/s is type 7).
	private static final int[] FRAME_SIZES = {12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0};
	private long startedAt;

	@Implementation
	@Override
	protected void prepare() {
		try {
			new RandomAccessFile(getOutputPath(), "rw").close();
		} catch (IOException e) {
			throw ShadowMicrophone.<RuntimeException>unchecked(e);
		}
		super.prepare();
	}

	@Implementation
	@Override
	protected void start() {
		super.start();
		startedAt = SystemClock.elapsedRealtime();
	}

	@Implementation
	@Override
	protected void stop() {
		boolean recording = getState() == STATE_RECORDING;
		super.stop();
		if (!recording) {
			return;
		}
		long frames = (SystemClock.elapsedRealtime() - startedAt) / 20;
		try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
			if (frames == 0) {
				throw new RuntimeException("stop failed.");
			}
			out.write(MAGIC);
			byte[] frame = new byte[1 + FRAME_SIZES[7]];
			frame[0] = 7 << 3 | 4;
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The length in ms of an AMR-NB file, 20 ms a frame. */
	public static int lengthOf(String path) throws IOException {
		byte[] data = Files.readAllBytes(Paths.get(path));
		for (int i = 0; i < MAGIC.length; i++) {
			if (data.length <= i || data[i] != MAGIC[i]) {
				throw new IOException("Not an AMR file: " + path);
			}
		}
		int frames = 0;
		for (int i = MAGIC.length; i < data.length; i += 1 + FRAME_SIZES[data[i] >> 3 & 15]) {
			frames++;
		}
		return frames * 20;
	}

	/** Throws a checked exception (as a phone's prepare does) from a shadow that can't declare it. */
	@SuppressWarnings("unchecked")
	static <E extends Exception> E unchecked(Exception e) throws E {
		throw (E) e;
	}
}
