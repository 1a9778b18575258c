package tw.valnolix.freeway.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the JPEG frames of a multipart/x-mixed-replace camera stream one by one.
 */
public class MjpegInputStream extends DataInputStream {
    private static final int TIMEOUT_MS = 10000;
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int MAX_HEADER_LENGTH = 64 * 1024;
    private static final int MAX_FRAME_LENGTH = 8 * 1024 * 1024;
    private static final String CONTENT_LENGTH = "content-length:";

    public MjpegInputStream(InputStream in) {
        super(new BufferedInputStream(in, BUFFER_SIZE));
    }

    /**
     * Opens the stream with HttpURLConnection, so the JVM's proxy settings apply. Returns null
     * when the connection fails or the status is not 200.
     */
    public static MjpegInputStream read(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            return new MjpegInputStream(connection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }
    }

    /**
     * Skips the part headers up to the JPEG start marker FF D8, then reads the frame by the
     * part's Content-Length, or up to the end marker FF D9 when there is none. Returns null when
     * the bytes do not decode; throws EOFException at the end of the stream.
     */
    public Bitmap readMjpegFrame() throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int previous = -1;
        while (true) {
            int b = readUnsignedByte();
            if (previous == 0xFF && b == 0xD8) {
                break;
            }
            if (previous != -1) {
                header.write(previous);
            }
            if (header.size() > MAX_HEADER_LENGTH) {
                throw new IOException("No JPEG start marker found");
            }
            previous = b;
        }

        byte[] frame;
        int length = parseContentLength(header.toString("ISO-8859-1"));
        if (length >= 2 && length <= MAX_FRAME_LENGTH) {
            frame = new byte[length];
            readFully(frame, 2, length - 2);
        } else {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(0);
            data.write(0);
            previous = -1;
            while (true) {
                int b = readUnsignedByte();
                data.write(b);
                if (previous == 0xFF && b == 0xD9) {
                    break;
                }
                if (data.size() > MAX_FRAME_LENGTH) {
                    throw new IOException("No JPEG end marker found");
                }
                previous = b;
            }
            frame = data.toByteArray();
        }
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xD8;
        return BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    /**
     * Returns the value of the last Content-Length line in the part headers, or -1.
     */
    private static int parseContentLength(String header) {
        int length = -1;
        for (String line : header.split("\r?\n")) {
            String trimmed = line.trim();
            if (trimmed.regionMatches(true, 0, CONTENT_LENGTH, 0, CONTENT_LENGTH.length())) {
                try {
                    length = Integer.parseInt(trimmed.substring(CONTENT_LENGTH.length()).trim());
                } catch (NumberFormatException e) {
                    length = -1;
                }
            }
        }
        return length;
    }
}
