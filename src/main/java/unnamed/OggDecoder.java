package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.newdawn.slick.openal.OggInputStream;

public final class OggDecoder
{
	 /**
	  * Reads the whole stream into memory before filling the buffer, so long files cost memory in
	  * proportion to their length.
	  */
	 public static OggData decode(InputStream input)
	 {
		 try {
			 if (input == null) {
				 throw new IOException("Failed to read OGG, source does not exist?");
			 }
			 ByteArrayOutputStream output = new ByteArrayOutputStream();
			 // OggInputStream takes a read of 0 bytes for the end of the input: the -1 of an
			 // InputStream would be counted as a byte taken back, which spoils files under 4 KiB.
			 OggInputStream oggStream = new OggInputStream(new FilterInputStream(input) {
				 @Override
				 public int read(byte[] b, int off, int len) throws IOException
				 {
					 return Math.max(0, super.read(b, off, len));
				 }
			 });
			 while (!oggStream.atEnd()) {
				 // Reads one byte at a time until atEnd reports the end of the stream.
				 output.write(oggStream.read());
			 }
			 OggData oggData = new OggData();
			 oggData.channels = oggStream.getChannels();
			 oggData.sampleRate = oggStream.getRate();
			 byte[] bytes = output.toByteArray();
			 // A direct buffer is used, and rewind puts its position back to 0 so readers start at
			 // the first sample.
			 oggData.data = ByteBuffer.allocateDirect(bytes.length);
			 oggData.data.put(bytes);
			 oggData.data.rewind();
			 return oggData;
		 } catch (Throwable thrown) {
			 // Any failure, including a null input, comes back out of this method unchecked,
			 // without being wrapped.
			 throw sneakyThrow(thrown);
		 }
	 }

	 // Rethrows any throwable, checked or not, without declaring it.
	 @SuppressWarnings("unchecked")
	 private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	 {
		 throw (T) thrown;
	 }
}
