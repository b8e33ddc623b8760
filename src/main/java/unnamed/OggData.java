/*
 * Carries what OggDecoder.decode returns: channel count, sample rate and decoded bytes.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class OggData
{
	public int channels;
	public int sampleRate;
	public ByteBuffer data;
}
