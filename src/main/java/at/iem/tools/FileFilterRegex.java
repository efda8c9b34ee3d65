package at.iem.tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
Java FilenameFilter: tests filenames against a regex compiled from the given string.
*/
public class FileFilterRegex implements FilenameFilter
{
  /**
   * One Matcher is reused for every name, so a single filter must not be used from several threads
   * at once.
   */
  Matcher matcher;
  boolean check_dirs;

  public FileFilterRegex(String re, boolean check_dirs, boolean ignore_case) {
    this.check_dirs = check_dirs;

    int i =0;
    if(ignore_case) i = Pattern.CASE_INSENSITIVE;

    try {
      Pattern pattern = Pattern.compile(re,i);
      matcher = pattern.matcher("");
    }
    catch(PatternSyntaxException e) {
      // A null matcher marks a regex that failed to compile, so accept then rejects every name it
      // actually tests.
      matcher = null;
    }
  }

  /**
     true if filename matches compiled regex.
     directories are always accepted unless check_dirs is set.
     @param dir directory
     @param name filename
     @return true if accepted, false otherwise (also for an invalid regex).
   */
  public boolean accept(File dir, String name){
    //check for directory test mismatch.
    if(!this.check_dirs && new File(dir,name).isDirectory()) {
      return true;
    }
    //check for probably bad regex.
    if (this.matcher == null) {
      return false;
    }
    //check for valid filename.
    matcher.reset(name);
    // matches() requires the whole name to match: "a.txt" fails ".txt" but passes ".*\.txt".
    return matcher.matches();
  }
}
