package at.iem.tools;

/** simple interface for things that can quit.
 */

public interface Quittable {

  /**
   * No result is returned, so callers cannot tell whether quitting succeeded.
   */
  public void quit();
}
