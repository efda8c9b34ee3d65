package at.iem.tools.gui;

/**
 * an interface for objects that want to be automatically refreshed
 */
public interface Refreshable {
  /**
   * Called with no argument; the implementation decides what to update.
   */
  public void refresh();
}
