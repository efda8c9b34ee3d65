/*
 * Stand-in for a sound card, for machines that have none (the tests, and the README's starts
 * there). It is on the test classpath only, never in the program's jar, so it can never hide a
 * real device. Its one mixer offers a SourceDataLine that takes PCM audio at the real rate of its
 * format and discards it; position, drain, flush and stop behave as on a device.
 */
package nosound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class NoSoundMixerProvider extends MixerProvider {

  static final Mixer.Info INFO = new Mixer.Info("No sound", "stand-in", "discards the audio", "1") {};
  private static final Mixer MIXER = new NullMixer();

  @Override
  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] {INFO};
  }

  @Override
  public Mixer getMixer(Mixer.Info info) {
    if (info == null || info == INFO)
      return MIXER;
    throw new IllegalArgumentException("unknown mixer " + info);
  }

  static final AudioFormat DEFAULT = new AudioFormat(44100f, 16, 2, true, false);

  static class NullMixer implements Mixer {
    private final Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, DEFAULT);

    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {lineInfo}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info info) {
      return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    public boolean isLineSupported(Line.Info info) {
      return info.getLineClass().isAssignableFrom(SourceDataLine.class);
    }
    public Line getLine(Line.Info info) {
      if (!isLineSupported(info))
        throw new IllegalArgumentException("not supported: " + info);
      AudioFormat f = DEFAULT;
      if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0)
        f = ((DataLine.Info) info).getFormats()[0];
      return new NullLine(f);
    }
    public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    /**
     * Ignores the lines; a real mixer throws IllegalArgumentException for lines it cannot
     * synchronize, and isSynchronizationSupported here says false.
     */
    public void synchronize(Line[] lines, boolean maintainSync) {}
    public void unsynchronize(Line[] lines) {}
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() {}
    public void close() {}
    /**
     * Open even before open() and after close(), which do nothing; a real mixer is closed until
     * opened.
     */
    public boolean isOpen() { return true; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type type) { return false; }
    public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
  }

  /** a line whose clock runs at the frame rate while it is started */
  static class NullLine implements SourceDataLine {
    private AudioFormat format;
    private int bufferFrames;
    private boolean open, running;
    private long written;     // frames written
    private long playedBase;  // frames played until startNanos
    private long startNanos;

    NullLine(AudioFormat format) {
      this.format = format;
      bufferFrames = rate() / 2;
    }

    private int rate() {
      return (int) (format.getFrameRate() > 0 ? format.getFrameRate() : 44100);
    }

    private int frameSize() {
      return Math.max(1, format.getFrameSize());
    }

    private synchronized long played() {
      long p = playedBase;
      if (running)
        p += (System.nanoTime() - startNanos) * rate() / 1000000000L;
      if (p >= written && running) { // ran dry: the clock waits for the next write
        playedBase = written;
        startNanos = System.nanoTime();
      }
      return Math.min(p, written);
    }

    public synchronized void open(AudioFormat format, int bufferSize) {
      this.format = format;
      bufferFrames = bufferSize > 0 ? Math.max(1, bufferSize / frameSize()) : rate() / 2;
      open = true;
      written = playedBase = 0;
    }

    public void open(AudioFormat format) { open(format, AudioSystem.NOT_SPECIFIED); }
    public void open() { open(format); }

    public int write(byte[] b, int off, int len) {
      // A partial trailing frame is dropped: 6 bytes at frame size 4 write one frame and return 4,
      // where SourceDataLine.write throws IllegalArgumentException.
      int frames = len / frameSize();
      int done = 0;
      while (done < frames) {
        synchronized (this) {
          if (!open)
            break;
          int free = (int) (bufferFrames - (written - played()));
          if (free > 0) {
            int n = Math.min(free, frames - done);
            written += n;
            done += n;
            continue;
          }
        }
        sleep();
      }
      return done * frameSize();
    }

    private static void sleep() {
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }

    public void drain() {
      while (true) {
        synchronized (this) {
          if (!open || !running || played() >= written)
            return;
        }
        sleep();
      }
    }

    public synchronized void flush() { written = playedBase = played(); startNanos = System.nanoTime(); }
    public synchronized void start() {
      if (!running) { startNanos = System.nanoTime(); running = true; }
    }
    public synchronized void stop() {
      if (running) { playedBase = played(); running = false; }
    }
    public synchronized void close() { stop(); open = false; }
    public synchronized boolean isRunning() { return running; }
    public synchronized boolean isActive() { return running && played() < written; }
    public synchronized boolean isOpen() { return open; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferFrames * frameSize(); }
    public synchronized int available() { return (int) (bufferFrames - (written - played())) * frameSize(); }
    public int getFramePosition() { return (int) played(); }
    public long getLongFramePosition() { return played(); }
    public long getMicrosecondPosition() { return played() * 1000000L / rate(); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type type) { return false; }
    public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    /**
     * Listeners are ignored, so no OPEN, START, STOP or CLOSE events are sent, unlike a real line.
     */
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
  }
}
