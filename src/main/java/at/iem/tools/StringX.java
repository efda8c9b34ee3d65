package at.iem.tools;

public class StringX
{

  public StringX() {}

  /**
     replace substring in String.
     @param orig original string
     @param old old sub-string to replace
     @param replacement replacement for old string
     @return the replaced String
  */
  public static String replace(String orig, String old, String replacement) {
    // An empty orig is returned before old is looked at.
    if (orig.length() == 0) {
      return orig;
      }

    // The single-character case uses the char replace, which handles every occurrence.
    if (old.length() == 1 && replacement.length() == 1) {
      return orig.replace(old.charAt(0), replacement.charAt(0));
      }

    StringBuffer sb = new StringBuffer();
    int fragment_start = 0, i;
    // old must be non-empty: indexOf("") always matches at fragment_start, so the loop would never
    // advance.
    while ((i = orig.indexOf(old, fragment_start)) >= 0) {
      sb.append(orig.substring(fragment_start, i));
      sb.append(replacement);
      // Scanning resumes after the matched text, so a replacement containing old is not replaced
      // again: "aa", "a" to "ab" gives "abab".
      fragment_start = i + old.length();
      }
    sb.append(orig.substring(fragment_start));

    return sb.toString();
    }

  /**
     same, but take a string array.
  */
  public static String replace(String orig, String[] old_array, String replacement) {
    String s = null;
    if(orig.length() == 0) return orig;
    if(old_array==null || old_array.length<1) return orig;

    String o = new String(orig); // we don't want to alter original string for each array entry
    for(int i=0; i<old_array.length; ++i) {
      // Each entry is applied to the previous result, so later entries also see text inserted by
      // earlier ones.
      s = replace(o, old_array[i],replacement);
      o = s;
    }
    return s;
  }

  /**
replace a pair of elements.
@param[in] orig the original string, possibly to be replaced.
@param[in] pairs: array of arrays of two elements each.
for each two-element array, replace the first value given in the pair with the second.<br>
there is only one replaced string returned, however.<br>
return null if the first element of pairs array is not two elements.
  */
  public static String replace(String orig, String[][] pairs) {
    String s=null;

    if(orig==null || orig.length() == 0) return orig;
    if(pairs==null || pairs.length<1 ) return orig;
    // Only pairs[0] is checked; a shorter later pair throws when it is reached.
    if(pairs[0].length!=2) return null;

    StringBuffer o = new StringBuffer(orig); // we don't want to alter original string for each pair.

    // iterate over string, seeing if each string is starting, as we continue...
    // if one of the start strings is found, move up its length to find its end.

    StringBuffer sb = new StringBuffer(orig.length()); // probably needed length.
    boolean replaced=false;
    int i=0;
    // This is a single left-to-right pass in which the first matching pair wins. Keys must be
    // non-empty or i never advances, and {{"a","1"},{"ab","2"}} turns "ab" into "1b".
    for(i=0; i<orig.length();) {
      replaced = false;
      for(int p=0; p<pairs.length;++p) {
        if(orig.startsWith(pairs[p][0],i)) {
          sb.append(pairs[p][1]);
          i+=pairs[p][0].length();
          replaced = true;
          break;
        }
      }
      if(!replaced) {
        sb.append(o.charAt(i++));
        }
    }

    s = sb.toString();

    return s;
  }

/**
   replace each entry of old_array with the entry of new_array at the same index.
   @param[in] orig thing to replace.
   @param old_array strings to replace.
   @param new_array replacements, same length as old_array.
*/
  public static String replace(String orig, String[] old_array, String[] new_array) {
    String s=null;
    if(orig==null || orig.length() == 0) return orig;
    if(old_array==null || old_array.length<1) return orig;
    // Arrays of different lengths leave orig unchanged rather than failing.
    if(new_array==null || new_array.length != old_array.length) return orig;


    StringBuffer o = new StringBuffer(orig); // we don't want to alter original string for for each entry

    StringBuffer sb = new StringBuffer(orig.length()); // probably needed length..
    int i=0;
    boolean replaced=false;
    // The same single-pass rules apply here: earlier entries win, output is not rescanned, and
    // empty entries stall the loop.
    for(i=0; i<orig.length();) {
      replaced = false;
      for(int p=0; p<old_array.length;++p) {
        if(orig.startsWith(old_array[p],i)) {
          sb.append(new_array[p]);
          i+=old_array[p].length();
          replaced = true;
          break;
        }
      }
      if(!replaced) {
        sb.append(o.charAt(i++));
        }
    }

    s = sb.toString();
    return s;
  }



  /**
     escape xml special chars.
     @param s string to escape.
     @return string with xml special chars replaced by entities.
  */
  public static String toXML(String s){
    String ret = s;
    // "&" must go first, or the ampersands of the entities added below would be escaped again.
    ret = replace(ret, "&", "&amp;");
    ret = replace(ret, "<", "&lt;");
    ret = replace(ret, ">", "&gt;");
    ret = replace(ret, "'", "&apos;");
    ret = replace(ret, "\"", "&quot;");
    return ret;
  }

  /**
     return string from xml compliant.
     @param s string to check for escaping (Unescape html chars).
     @return unescaped string of html entities.
  */
  public static String fromXML(String s){
    String ret = s;
    ret = replace(ret, "&lt;", "<");
    ret = replace(ret, "&gt;", ">");
    ret = replace(ret, "&apos;", "'");
    ret = replace(ret, "&quot;", "\"");
    // "&amp;" last, so that escaped entities are not unescaped twice
    ret = replace(ret, "&amp;", "&");
    return ret;
  }


  /**
     return byte[] array representation of string in UTF8.
     Even if UTF8 is not supported, will return a byte[] larray in the
     current default encoding.
     @param s string to represent as bytes.
     @return <code>byte[]</code> of UTF8 encoding if possible.
  */
  public static byte[] getBytesUTF8(String s){
    if (s == null) {
      return null;
    }
    else {
      byte bs[] = null;
      try {
        bs = s.getBytes("UTF-8");
      } catch (Exception e) {
        // Java platforms must support UTF-8, so this fallback is not expected to run.
        bs = s.getBytes(); // doh.. just do it in default encoding.
      }
      return bs;
    }
  }
  /**
     return string from byte[] array representation of string in UTF8.
     Even if UTF8 is not supported, will eturn a <code>String</code> made from a byte[] larray in the
     current default encoding.
     @return <code>String</code> of string if possible.
     @param bs byte array rep of string to convert to a string.
  */
  public static String fromBytesUTF8(byte[] bs){
    if (bs == null)return null;
    String s;
    try {
      s = new String(bs,"UTF-8");
    } catch (Exception e) {
      s = new String(bs); // doh.. just do it in default encoding.
      }
    return s;
  }

  /**
     contains check for string array.
     @param array  list of strings to see if str is in.
     @return  true if string is contianed in array.
  */
  public static boolean contains(String[] array, String str) {
    if (array == null || array.length < 1)
      return false;
    for (String s : array)
      if (str.equals(s))
        return true;
    return false;
  }

  /** make string by merging given array of strings
      with the given separator.
      @return concatenated string of array with sep between entries.
      @param sep is where the magic happens.
      @param array the thing that gets concatenated.
  */
  public static String merge(String[] array, String sep){
    if (array == null || array.length <1)
      return null;

    // A single entry is returned without a separator; {"a","b","c"} with "," gives "a,b,c".
    StringBuffer s = new StringBuffer(array[0]);
    for (int i=1;i<array.length;i++)
      s.append(sep + array[i]);
    return s.toString();
  }

  /** make string by merging given array of strings
      without separator.
      @param array the thing that gets concatenated.
  */
  public static String merge(String[] array){
    return merge(array,"");
    }

    /**
     * Flattens rows in order: {{"a"},{"b","c"}} gives {"a","b","c"}. Rows must not be null.
     */
    public static String[] concatenate (String f[][]){
      int z = 0;
      for (int j=0;j<f.length;j++) z+= f[j].length;

      String g[] = new String[z];

      int counter = 0;
      for (int j=0;j<f.length;j++) {
        for (int k=0;k<f[j].length;k++) {
          g[counter] = new String(f[j][k]);
          counter++;
        }
      }
      return g;
  }
  /**
     utility to trim string of leading and trailing blanks or tabs.
  */
  public static String trimBlanks(String s){
    // Unlike trim(), this strips only spaces and tabs: " \ta b\t" gives "a b".
    String ret =
      s.replaceAll("^[ \t]*","") // start of line followed by 0 or more blank or tab.
      .replaceAll("[ \t]*$","");   // 0 or more blanks followed by end of line.

    return ret;
  }
}
