package at.iem.tools.gui;

import com.sun.java.swing.SwingUtilities2;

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
        jcomp.putClientProperty(SwingUtilities2.AA_TEXT_PROPERTY_KEY,
                                Boolean.TRUE);
      }
    }
  }
}
