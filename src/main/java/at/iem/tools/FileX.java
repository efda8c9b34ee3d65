package at.iem.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
* static class of utilities, mainly filesystem operations.
*/

public class FileX
{
  /**
     utility to return a file extension.
     @param f File
     @return file extension (portion after final "." in name)  or null if no extension found.
   */
  public static String getExtension(File f) {
    String ext = null;
    String s = f.getName();
    int i = s.lastIndexOf('.');

    // i > 0 leaves dot-files such as ".profile" without an extension, and the upper bound rejects
    // a trailing dot; "a.tar.gz" gives "gz".
    if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1);
    }
    return ext;
  }

  public static String makePosixName(String s) {
    // The sharp s is replaced before upper-casing because toUpperCase() would turn it into "SS";
    // "Café Müller" becomes "CAFE_MUELLER".
    return
      StringX.replace(
        StringX.replace(
          StringX.replace(
            StringX.replace(
              StringX.replace(
                StringX.replace(
                  StringX.replace(
                    s.trim(), "\u00DF", "sz" ).toUpperCase().trim()
                  .replace('\u00C9', 'E')
                  .replace('\u00C8', 'E')
                  .replace('\u00CA', 'E')
                  .replace('\u00C1', 'A')
                  .replace('\u00C0', 'A')
                  .replace('\u00C2', 'A')
                  .replace('\u00D3', 'O')
                  .replace('\u00D2', 'O')
                  .replace('\u00D4', 'O'),
                "\u00C4", "AE"),
              "\u00D6", "OE"),
            "\u0152", "OE"),
          "\u00DC", "UE"),
        "|", ""),
      "'", "")
      .replace(' ', '_').trim();
  }

  /**
     copy one file to another.
     @param src source file
     @param dst destination file
     @return true for success
  */

  public static boolean copy(File src, File dst) {
    // dst is not touched when src is missing or is a directory.
    if (!src.exists() || !src.isFile())
      return false;

    FileInputStream f_in = null;
    FileOutputStream f_out = null;
    try {
      f_in = new FileInputStream(src);
      f_out = new FileOutputStream(dst);
      int c = 0;
      // Copies one byte per read call with no buffer.
      while ((c = f_in.read()) != -1)
        f_out.write(c);
      f_in.close();
      f_out.close();
      return true;
    } catch (Exception e) {
      try { if (f_in != null) f_in.close(); if (f_out != null) f_out.close(); } catch (Exception e2) {}
      return false;
    }
  }


  private static void listFilesRecursive_append
     (ArrayList hits, File dir, FilenameFilter filter)
  {
    // The filter is applied to directory names too, so a filter that rejects a directory skips its
    // whole subtree.
    String files[] = dir.list(filter);
    File file;
    // a directory that can't be read adds nothing
    if (files == null)
      return;

    for (int i = 0; i < files.length; i++) {
      file = new File(dir, files[i]);
      // Directories are only descended into and never added to the result.
      if (file.isDirectory())
        listFilesRecursive_append(hits, file, filter);
      else
        hits.add(file);
    }
  }

  public static File[] listFilesRecursive (File dir, FilenameFilter filter)
  {
    ArrayList tmp = new ArrayList();
    listFilesRecursive_append(tmp, dir, filter);

    File hits[] = new File[tmp.size()];
    for (int i = 0; i < hits.length; i++)
      hits[i] = (File) tmp.get(i);

    return hits;
  }

  public static File getSystemResourceTempFile (String name){
    // open file designated by name in jar/classpath

    // get the jar resource by name
    URL res = ClassLoader.getSystemResource("resources/"+name);
    if(null == res) {
      System.err.println("'"+name+"' not found in system resources");
      return null;     // caller, check return, make sure not null.
    }

    // get an input stream
    InputStream in = null;
    try {
      in = res.openStream();
    } catch (java.io.IOException e) {
      System.err.println("failed opening input stream: " + e);
      return null;
    }

    // open a temp file
    File n = null;
    FileOutputStream out = null;
    try {
      // A name without an extension gives null here, so the temp suffix becomes ".null".
      String ext = getExtension(new File(name));
      n = File.createTempFile("iem","."+ext);
      // The copy is removed when the JVM exits, so callers must not keep it beyond that.
      n.deleteOnExit();
      System.out.println("created temp file: " +n);

      out = new FileOutputStream(n);
    } catch (java.io.IOException e) {
      System.err.println("failed opening output stream: " + e);
      try { in.close(); } catch (java.io.IOException e2) {}
      return null;
    }

    // copy in to out
    int size = 0;
    try {
    byte[] buf = new byte[1024];
    int len;

    // read() returns -1 at end of stream, which ends the loop.
    while ((len = in.read(buf)) > 0) {
      out.write(buf, 0, len);
      size += len;
    }
       } catch(Exception e) {
      System.err.println("failed to copy file at byte "+size);
      System.err.println("error was: " + e);
      try { in.close(); out.close(); } catch (java.io.IOException e2) {}
      return null;
       }

    try {
     in.close();
     out.close();
    } catch(java.io.IOException e) {
      System.err.println("error closing stream: " + e);
      return null;
    }
    return n;
  }

  /**
   * Returns file unchanged when it is null, when it exists, or when no matching resource is found.
   */
  public static File fallbackToTempSystemResource (File file){
    // if file exists, return it,
    if (file==null || file.exists()) {
      return file;
    } else {
      // else make temp copy from system resources
      System.out.println("really fallBackToSystemResource: " +file);
      // The whole path string is used as the resource name, so "img/x.png" is looked up as
      // "resources/img/x.png".
      File tmp = getSystemResourceTempFile(file.toString());
      if (tmp!=null) return tmp;
      else return file;
    }
  }
}
