package at.iem.tools.gui;

import javax.swing.JComponent;

/**
 * This class toggles _java.swing_-w anti-aliasing ON, if properly supported.
 *
 * It only works for JavaVM 1.5.x
 * Otherwise it does nothing
 *
 */
public abstract class AntiAliasing {

  private  AntiAliasing() {
  }

  /**
   * @brief enables anti-aliasing (hopefully) on a given component
   *
   * @param comp
   */
  public static void enable(JComponent comp) {
    // Only 1.5 runtimes get the text anti-aliasing property; on any other version, and for a null
    // component, this call does nothing.
    if (System.getProperty("java.version").startsWith("1.5")) {
      if (null != comp) {
        JComponent jcomp = comp;
        // SwingUtilities2 exists on 1.5 only, so it is looked up by name
        try {
          Object key = Class.forName("com.sun.java.swing.SwingUtilities2")
              .getField("AA_TEXT_PROPERTY_KEY").get(null);
          jcomp.putClientProperty(key, Boolean.TRUE);
        } catch (Exception e) {
        }
      }
    }
  }
}
