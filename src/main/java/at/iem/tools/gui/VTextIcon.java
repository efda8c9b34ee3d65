package at.iem.tools.gui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * An icon that draws a label turned by 90 degrees, e.g. as the title of a tab on the left of a
 * JTabbedPane; sized from the component's font. Rotation 2 reads from bottom to top, any other
 * from top to bottom.
 */
public class VTextIcon implements Icon {

  private final Component component;
  private final String label;
  private final int rotation;

  public VTextIcon(Component component, String label, int rotation) {
    this.component = component;
    this.label = label;
    this.rotation = rotation;
  }

  private FontMetrics metrics() {
    return component.getFontMetrics(component.getFont());
  }

  public int getIconWidth() {
    return metrics().getHeight();
  }

  public int getIconHeight() {
    return metrics().stringWidth(label) + 4;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    Graphics2D g2 = (Graphics2D) g.create();
    FontMetrics fm = metrics();
    g2.setFont(component.getFont());
    g2.setColor(c.getForeground());
    if (rotation == 2) {
      g2.translate(x + fm.getAscent(), y + getIconHeight() - 2);
      g2.rotate(-Math.PI / 2);
    } else {
      g2.translate(x + fm.getDescent(), y + 2);
      g2.rotate(Math.PI / 2);
    }
    g2.drawString(label, 0, 0);
    g2.dispose();
  }
}
