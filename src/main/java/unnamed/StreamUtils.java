/*
 * Reads a whole InputStream into a String using the given charset.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class StreamUtils {

    /**
     * 使用 InputStream 获取 String
     */
    public static String readToString(InputStream in, String charset) throws IOException{
        // A null stream returns an empty string instead of throwing.
        if (null == in) return "";

        Reader reader = null;
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            reader = new BufferedReader(new InputStreamReader(in, charset));
            int n;
            // read returns -1 at end of stream, which ends the loop. Each chunk holds up to 1024
            // chars.
            while ((n = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } finally {
            // The caller's stream is closed here whether reading succeeds or fails, so it cannot
            // be read again afterwards.
            in.close();
            if(null != reader){
                reader.close();
            }
            writer.close();
        }
    }
}
