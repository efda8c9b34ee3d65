/*
 * Checks that a FontChooser built without a parent frame offers the local graphics environment's
 * font families in its fonts box, the same count and the same first name.
 */
package at.iem.tools.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** The font chooser's list of fonts. */
class FontChooserTest {

  @Test
  void everyInstalledFamilyIsOffered() throws Exception {
    String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    // fonts is private, so it is read by reflection; renaming it breaks this test only at run
    // time.
    Field f = FontChooser.class.getDeclaredField("fonts");
    f.setAccessible(true);
    JComboBox fonts = (JComboBox) f.get(new FontChooser((JFrame) null));
    assertEquals(families.length, fonts.getItemCount());
    assertEquals(families[0], fonts.getItemAt(0));
  }
}
