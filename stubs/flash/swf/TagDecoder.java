package flash.swf;

import flash.swf.tags.EnableDebugger;
import flash.swf.tags.FileAttributes;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

/**
 * Stand-in for the debugger library's SWF reader. Walks the header of an uncompressed (FWS) or
 * zlib-compressed (CWS) SWF and then every tag header, handing each tag to a TagHandler.
 */
public class TagDecoder
{
	public static final int END = 0;
	public static final int ENABLE_DEBUGGER2 = 64;
	public static final int FILE_ATTRIBUTES = 69;

	private final InputStream fIn;

	public TagDecoder(InputStream in)
	{
		fIn = in;
	}

	/**
	 * A file that ends early or does not start with FWS or CWS goes to handler.error; other read
	 * failures are thrown. Whatever the handler throws passes through.
	 */
	public void parse(TagHandler handler) throws IOException
	{
		try {
			DataInputStream in = new DataInputStream(fIn);
			byte[] header = new byte[8];
			in.readFully(header);
			String signature = new String(header, 0, 3, "ISO-8859-1");
			if (signature.equals("CWS")) {
				in = new DataInputStream(new InflaterInputStream(fIn));
			} else if (!signature.equals("FWS")) {
				handler.error("not a SWF file");
				return;
			}
			// frame rectangle: 5 bits giving the field size, then four fields of that size
			int first = in.readUnsignedByte();
			int bits = 5 + 4 * (first >> 3);
			in.readFully(new byte[(bits + 7) / 8 - 1]);
			readUI16(in); // frame rate
			readUI16(in); // frame count
			for (;;) {
				int codeAndLength = readUI16(in);
				int code = codeAndLength >> 6;
				int length = codeAndLength & 0x3f;
				if (length == 0x3f) {
					length = readUI16(in) | (readUI16(in) << 16);
				}
				if (length < 0) {
					handler.error("bad tag length");
					return;
				}
				byte[] body = new byte[length];
				in.readFully(body);
				if (code == END) {
					return;
				} else if (code == FILE_ATTRIBUTES) {
					FileAttributes tag = new FileAttributes();
					tag.actionScript3 = length > 0 && (body[0] & 0x08) != 0;
					handler.fileAttributes(tag);
				} else if (code == ENABLE_DEBUGGER2) {
					handler.enableDebugger2(new EnableDebugger(code));
				} else {
					handler.any(new Tag(code));
				}
			}
		} catch (EOFException e) {
			handler.error("the SWF file ends early");
		} catch (ZipException e) {
			handler.error("the compressed SWF data is damaged");
		}
	}

	private static int readUI16(DataInputStream in) throws IOException
	{
		int low = in.readUnsignedByte();
		return low | (in.readUnsignedByte() << 8);
	}
}
