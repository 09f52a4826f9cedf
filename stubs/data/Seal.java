/*
 * Puts the 128-byte header in front of a base of stubs/data (format in README.md), as the
 * download check (core/loadbase/CRCManager) reads it: run `java stubs/data/Seal.java FILE...`
 * after editing the text of a base. A file that has a header already keeps its text and gets
 * a new header with the text length and the CRC-32.
 */
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.CRC32;

public class Seal {
	public static void main(String[] args) throws Exception {
		for (String arg : args) {
			Path path = Paths.get(arg);
			byte[] file = Files.readAllBytes(path);
			boolean sealed = file.length >= 128 && new String(file, 0, 4, StandardCharsets.US_ASCII).equals("SDCT");
			int start = sealed ? 128 : 0;
			byte[] out = new byte[128 + file.length - start];
			System.arraycopy(file, start, out, 128, file.length - start);
			ByteBuffer header = ByteBuffer.wrap(out, 0, 128).order(ByteOrder.LITTLE_ENDIAN);
			header.put("SDCT".getBytes(StandardCharsets.US_ASCII));
			header.putInt(4, 1);
			header.putInt(8, 128);
			header.putInt(24, out.length - 128);
			header.putInt(28, 1);
			String name = path.getFileName().toString().replaceFirst("\\.[^.]*$", "");
			byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(nameBytes, 0, out, 32, Math.min(nameBytes.length, 32));
			CRC32 crc = new CRC32();
			crc.update(out);
			header.putInt(12, (int) crc.getValue());
			Files.write(path, out);
		}
	}
}
