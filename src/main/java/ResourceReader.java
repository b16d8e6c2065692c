/*
 * Reads a bundled resource whole, 1 KB at a time, into a byte buffer and decodes it once at the
 * end. A multi-byte UTF-8 character that spans two reads therefore stays whole. A read failure
 * also gives "".
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader {

    // A resource as UTF-8 text, line breaks kept; a missing one gives "".
    public String readText(String path) {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
