/*
 * Reads a four-byte big-endian integer at byte offset 60 of a file while holding a shared lock on
 * those four bytes, and closes the channel on every path.
 */
package app.filelock;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class DbHeaderReader {

    public static int readUserVersion(File dbPath) throws IOException {
        ByteBuffer headerData = ByteBuffer.allocate(4);
        FileChannel fileChannel = null;

        int version;
        try {
            fileChannel = (new FileInputStream(dbPath)).getChannel();
            // The result of tryLock is not kept, and closing the channel in the finally block
            // releases any lock it took.
            fileChannel.tryLock(60L, 4L, true);
            fileChannel.position(60L);
            int readCount = fileChannel.read(headerData);
            // A short read, as from a file under 64 bytes long, fails here instead of returning a
            // partial value.
            if (readCount != 4) {
                throw new IOException("Bad database header, unable to read 4 bytes at offset 60");
            }
            ((Buffer) headerData).rewind();
            // The rewind puts the position back to 0, so getInt decodes the four bytes just read
            // in ByteBuffer's default big-endian order.
            version = headerData.getInt();
        } finally {
            if (fileChannel != null) {
                fileChannel.close();
            }

        }

        return version;
    }
}
