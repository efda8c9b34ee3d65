package at.iem.tools;

import at.iem.tools.gui.TextWindow;

/**
 * Shows the program's licence, the GNU General Public License version 2
 * (resources/licenses/GPL-2), in a window.
 */
public class GnuGPL {

  public GnuGPL(boolean modal) {
    new TextWindow(ClassLoader.getSystemResource("resources/licenses/GPL-2"),
                   "GNU General Public License, Version 2", "OK", null, modal);
  }
}
