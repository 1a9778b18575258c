package tw.valnolix.freeway.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;

/**
 * Plays an MJPEG stream: a background thread reads the frames and the view draws the newest one.
 */
public class MjpegView extends View {
    public static final int SIZE_STANDARD = 1;
    public static final int SIZE_BEST_FIT = 4;
    public static final int SIZE_FULLSCREEN = 8;

    private static final long JOIN_TIMEOUT_MS = 500;
    private static final long FPS_INTERVAL_NS = 1000000000L;

    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint fpsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect destRect = new Rect();

    private volatile int displayMode = SIZE_STANDARD;
    private volatile boolean showFps;

    // Guarded by this: only the current play thread may publish a frame.
    private PlayThread playThread;
    private Bitmap frame;
    private String fpsText;

    public MjpegView(Context context) {
        super(context);
        fpsPaint.setColor(Color.WHITE);
        fpsPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    /**
     * Stops any earlier playback, keeping its last frame, and plays the new source; a null
     * source plays nothing.
     */
    public void setSource(MjpegInputStream source) {
        pausePlayback();
        if (source != null) {
            PlayThread thread = new PlayThread(source);
            synchronized (this) {
                playThread = thread;
            }
            thread.start();
        }
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        postInvalidate();
    }

    public void showFps(boolean showFps) {
        this.showFps = showFps;
        postInvalidate();
    }

    /**
     * Stops the play thread and closes its stream; the last frame stays on screen.
     */
    public void pausePlayback() {
        PlayThread thread;
        synchronized (this) {
            thread = playThread;
            playThread = null;
        }
        if (thread != null) {
            thread.halt();
        }
    }

    /**
     * Stops like pausePlayback and clears the frame.
     */
    public void stopPlayback() {
        pausePlayback();
        synchronized (this) {
            frame = null;
            fpsText = null;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;
        String text;
        synchronized (this) {
            bitmap = frame;
            text = fpsText;
        }
        if (bitmap == null) {
            return;
        }
        updateDestRect(bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, destRect, framePaint);
        if (showFps && text != null) {
            canvas.drawText(text, destRect.left + fpsPaint.getTextSize() / 2,
                    destRect.top + fpsPaint.getTextSize() * 3 / 2, fpsPaint);
        }
    }

    /**
     * Centres the frame at its own size, scales it to the largest size that fits, or stretches it
     * over the whole view, as the display mode says.
     */
    private void updateDestRect(int frameWidth, int frameHeight) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int width;
        int height;
        switch (displayMode) {
            case SIZE_FULLSCREEN:
                destRect.set(0, 0, viewWidth, viewHeight);
                return;
            case SIZE_BEST_FIT:
                float scale = Math.min((float) viewWidth / frameWidth, (float) viewHeight / frameHeight);
                width = Math.round(frameWidth * scale);
                height = Math.round(frameHeight * scale);
                break;
            default:
                width = frameWidth;
                height = frameHeight;
                break;
        }
        int left = (viewWidth - width) / 2;
        int top = (viewHeight - height) / 2;
        destRect.set(left, top, left + width, top + height);
    }

    /**
     * Publishes a frame unless the thread has been stopped meanwhile.
     */
    private synchronized boolean publish(PlayThread thread, Bitmap bitmap, String text) {
        if (playThread != thread) {
            return false;
        }
        frame = bitmap;
        if (text != null) {
            fpsText = text;
        }
        return true;
    }

    /**
     * Reads frames until the stream ends, fails or is closed by halt.
     */
    private final class PlayThread extends Thread {
        private final MjpegInputStream source;
        private volatile boolean running = true;

        PlayThread(MjpegInputStream source) {
            super("MjpegView-play");
            this.source = source;
            setDaemon(true);
        }

        @Override
        public void run() {
            long intervalStart = System.nanoTime();
            int frames = 0;
            try {
                while (running) {
                    Bitmap bitmap = source.readMjpegFrame();
                    if (bitmap == null) {
                        continue;
                    }
                    frames++;
                    String text = null;
                    long now = System.nanoTime();
                    if (now - intervalStart >= FPS_INTERVAL_NS) {
                        text = Math.round(frames * (double) FPS_INTERVAL_NS / (now - intervalStart)) + " fps";
                        frames = 0;
                        intervalStart = now;
                    }
                    if (!publish(this, bitmap, text)) {
                        break;
                    }
                    postInvalidate();
                }
            } catch (IOException e) {
                // End of stream, a network error, or the stream was closed by halt.
            } finally {
                closeSource();
            }
        }

        /**
         * Closing the stream unblocks a pending read. The close runs on its own thread, since on
         * some streams it waits for the blocked read to return, and the join is kept short, so
         * the UI thread never waits long.
         */
        void halt() {
            running = false;
            interrupt();
            Thread closer = new Thread(new Runnable() {
                @Override
                public void run() {
                    closeSource();
                }
            }, "MjpegView-close");
            closer.setDaemon(true);
            closer.start();
            try {
                join(JOIN_TIMEOUT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        private void closeSource() {
            try {
                source.close();
            } catch (IOException e) {
                // Nothing more to release.
            }
        }
    }
}
