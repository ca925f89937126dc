/*
 * Reads and writes whole UTF-8 text files by name in the app's private files directory, and each
 * call opens and closes its own stream. Both methods use the context passed to them, not the
 * stored field. A missing file makes readFile throw FileNotFoundException, which is an
 * IOException.
 */
package storage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Text files in the app's private files directory. */
public final class FileStore {
    public final Context context;

    public FileStore(Context context) {
        this.context = context;
    }

    public String readFile(Context context, String name) throws IOException {
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public void writeFile(Context context, String name, String text) throws IOException {
        // MODE_PRIVATE replaces any earlier content of the file instead of appending to it.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
