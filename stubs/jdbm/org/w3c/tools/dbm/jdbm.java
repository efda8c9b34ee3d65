/*
 * Stand-in for W3C's jdbm (org.w3c.tools.dbm.jdbm), which no package registry serves.
 * Written from this program's callers only: a byte[] to byte[] map kept in one file.
 * The file is a log of records (op byte 1 = store key value, 0 = delete key, each byte[] as an
 * int length and its bytes); opening replays it, save() writes it anew with the live records only.
 */
package org.w3c.tools.dbm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class jdbm {
  private final File file;
  // keys as ISO-8859-1 strings, so that they compare by content
  private final Map<String, byte[]> map = new LinkedHashMap<String, byte[]>();
  private boolean writeThrough = true;

  public jdbm(String name) throws IOException {
    this(new File(name));
  }

  public jdbm(File file) throws IOException {
    this.file = file;
    if (!file.exists()) {
      new FileOutputStream(file).close();
      return;
    }
    try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      while (true) {
        int op;
        try {
          op = in.readByte();
        } catch (EOFException e) {
          break;
        }
        String key = name(read(in));
        if (op == 1)
          map.put(key, read(in));
        else
          map.remove(key);
      }
    } catch (EOFException e) {
      // a record cut short by a crash is dropped
    }
  }

  private byte[] read(DataInputStream in) throws IOException {
    int n = in.readInt();
    if (n < 0 || n > file.length())
      throw new IOException(file + " is not a database file of this format");
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  private static String name(byte[] key) {
    return new String(key, StandardCharsets.ISO_8859_1);
  }

  public synchronized byte[] lookup(byte[] key) {
    return map.get(name(key));
  }

  /** mode 1 replaces or inserts, mode 2 inserts; both overwrite an existing key. */
  public synchronized void store(byte[] key, byte[] value, int mode) {
    map.put(name(key), value.clone());
    if (writeThrough)
      append((byte) 1, key, value);
  }

  public synchronized void delete(byte[] key) {
    if (map.remove(name(key)) != null && writeThrough)
      append((byte) 0, key, null);
  }

  /** the keys as they are now; later changes do not reach the enumeration */
  public synchronized Enumeration keys() {
    List<byte[]> keys = new ArrayList<byte[]>(map.size());
    for (String k : map.keySet())
      keys.add(k.getBytes(StandardCharsets.ISO_8859_1));
    return Collections.enumeration(keys);
  }

  public synchronized void forceWriting(boolean on) {
    writeThrough = on;
  }

  public synchronized void save() {
    File tmp = new File(file.getPath() + ".tmp");
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)))) {
      for (Map.Entry<String, byte[]> e : map.entrySet())
        record(out, (byte) 1, e.getKey().getBytes(StandardCharsets.ISO_8859_1), e.getValue());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    if (!tmp.renameTo(file)) {
      file.delete();
      tmp.renameTo(file);
    }
  }

  private void append(byte op, byte[] key, byte[] value) {
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)))) {
      record(out, op, key, value);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private static void record(DataOutputStream out, byte op, byte[] key, byte[] value) throws IOException {
    out.writeByte(op);
    out.writeInt(key.length);
    out.write(key);
    if (op == 1) {
      out.writeInt(value.length);
      out.write(value);
    }
  }
}
