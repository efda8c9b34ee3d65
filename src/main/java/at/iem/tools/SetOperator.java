/*
 * Array-based set operations on Object and String arrays: union, intersection and difference. Each
 * copies the first array into an ArrayList and tests the second array's entries with contains,
 * which compares by equals. The String overloads repeat the Object logic and copy the result into
 * a typed String array. Null or empty inputs short-circuit and may return an input array itself,
 * or null, instead of a new array.
 */
package at.iem.tools;

import java.util.ArrayList;

public class SetOperator {

  // union (joins two arrays into one containing all objects)
  public static Object[] union(Object[] a1, Object[] a2) {
    // An empty or null second array returns a1 itself, not a copy; entries of a1 keep their order
    // and any duplicates.
    if(a2==null || a2.length==0) return a1;
    if(a1==null || a1.length==0) return a2;

    ArrayList v = new ArrayList(a1.length + a2.length);

    for(int i=0; i<a1.length; ++i) v.add(a1[i]);

    // Only a2 entries not already present are appended, so [a,b] and [b,c] give [a,b,c].
    for(int i=0; i<a2.length; ++i)
      if(!v.contains(a2[i])) v.add(a2[i]);

    return v.toArray();
  }
  public static String[] union(String[] a1, String[] a2) {
    if(a2==null || a2.length==0) return a1;
    if(a1==null || a1.length==0) return a2;

    ArrayList v = new ArrayList(a1.length + a2.length);

    for(int i=0; i<a1.length; ++i) v.add(a1[i]);

    for(int i=0; i<a2.length; ++i)
      if(!v.contains(a2[i])) v.add(a2[i]);

    String[] a = new String[v.size()];
    for(int i=0; i<a.length; ++i)
      a[i] = (String) v.get(i);

    return a;
  }

  // intersection (all objects contained in both arrays go to one array)
  public static Object[] intersect(Object[] a1, Object[] a2) {
    // Either side null or empty gives null rather than an empty array.
    if(a2==null || a2.length==0) return null;
    if(a1==null || a1.length==0) return null;

    ArrayList v = new ArrayList(a1.length);
    for(int i=0; i<a1.length; ++i) v.add(a1[i]);

    ArrayList sol = new ArrayList(a1.length < a2.length ? a1.length:a2.length);

    // The result follows a2's order, and a repeated a2 entry is added once per occurrence, so
    // a1=[x] and a2=[x,x] give [x,x].
    for(int i=0; i<a2.length; ++i)
      if(v.contains(a2[i])) sol.add(a2[i]);

    return sol.toArray();
  }
  public static String[] intersect(String[] a1, String[] a2) {
    if(a2==null || a2.length==0) return null;
    if(a1==null || a1.length==0) return null;

    ArrayList v = new ArrayList(a1.length);
    for(int i=0; i<a1.length; ++i) v.add(a1[i]);

    ArrayList sol = new ArrayList(a1.length < a2.length ? a1.length:a2.length);

    for(int i=0; i<a2.length; ++i)
      if(v.contains(a2[i])) sol.add(a2[i]);

    String[] a = new String[sol.size()];
    for(int i=0; i<a.length; ++i)
      a[i] = (String) sol.get(i);

    return a;
  }

  // minus (returns all elements from the first set except
  // for everything which is present in the second set)
  public static Object[] minus(Object[] a1, Object[] a2) {
    if(a2==null || a2.length==0) return a1;
    // Checked after a2, so an empty a1 with an empty a2 returns a1 itself, otherwise null.
    if(a1==null || a1.length==0) return null;
    ArrayList v = new ArrayList(a1.length);
    for(int i=0; i<a1.length; ++i) v.add(a1[i]);

    // Each a2 entry removes only the first matching element, so [x,x,y] minus [x] gives [x,y].
    for(int i=0; i<a2.length; ++i)
      if(v.contains(a2[i])) v.remove(v.indexOf(a2[i]));

    return v.toArray();
  }
  public static String[] minus(String[] a1, String[] a2) {
    if(a2==null || a2.length==0) return a1;
    if(a1==null || a1.length==0) return null;
    ArrayList v = new ArrayList(a1.length);
    for(int i=0; i<a1.length; ++i) v.add(a1[i]);

    for(int i=0; i<a2.length; ++i)
      if(v.contains(a2[i])) v.remove(v.indexOf(a2[i]));

    String[] a = new String[v.size()];
    for(int i=0; i<a.length; ++i)
      a[i] = (String) v.get(i);

    return a;
  }

}
