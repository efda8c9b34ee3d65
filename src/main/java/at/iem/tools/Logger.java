package at.iem.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

/**
a really simple, rudimentary Logger.
provides setLogfile(File) to log to a file; without a logfile nothing is logged.
call the Logger for each line to write to the log.
*/
public class Logger
{
  private static OutputStreamWriter logstream = null;
  private static String lineEnd = "\n";
  private static DateFormat date;
  private static PrintStream printstream;
  private static int vlevel = 0;


  /**
     set logfile; also redirects stdout and stderr to it.
     set to null to disable logging.
     @param file logfile.
  */
  public static void setLogfile(File file) {
    // Passing null stops file logging, but stdout and stderr stay pointed at the previous logfile.
    if (null == file) {
      logstream = null;
      return;
    }
    try {
      FileOutputStream os = new FileOutputStream(file);
      // the file logged to before is closed once the new one is open
      if (null != logstream) logstream.close();
      logstream = new OutputStreamWriter(os,"UTF-8");
      // The PrintStream shares the FileOutputStream with logstream, so redirected console output
      // and log lines go into the same file.
      printstream = new PrintStream(os);
      System.setOut(printstream);
      System.setErr(printstream);
    } catch (Exception e) {
      // On failure, logstream keeps its previous value, while date and lineEnd below are still
      // reset.
      System.err.println("log: couldn't open logfile '"+file+"' for writing");
    }
    date = DateFormat.getDateTimeInstance
      (DateFormat.SHORT,DateFormat.LONG);
    lineEnd = System.getProperty("line.separator");
  }

  /**
     print to log.
  */
  public static void println(Object s){
    if (logstream != null) {
      try {
        logstream.write(date.format(new Date()) + ": " + s.toString());
        logstream.write(lineEnd);
        // The writer buffers, so each line is flushed to reach the file immediately.
        logstream.flush();
      } catch (Exception e) {
        System.err.println("log: couldn't write to logfile");
      }
    }
  }

  /**
     print to log.
  */
  public static void println(String s){
    if (logstream != null) {
      try {
        logstream.write(date.format(new Date()) + ": " + s);
        logstream.write(lineEnd);
        logstream.flush();
      } catch (Exception e) {
        System.err.println("log: couldn't write to logfile");
      }
    }
  }


  /**
     print with a verbose level.<br>
     if the current verbose level (0) is not lower than the
     verbose level for this call, ignore it (prevents too much log spew).
     @param level  integer verbose level
     @param s      string to write to log.
  */
  public static void println(int level, String s){
      // Logs only when level exceeds vlevel, which is 0: level 1 is written, level 0 or below is
      // dropped.
      if (vlevel < level) println(s);
    }
}
