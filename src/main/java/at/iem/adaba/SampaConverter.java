/*
 * Panel with a SAMPA field and an IPA field that converts between the two as the user types. Each
 * key release or Enter in one field rewrites the other field through the IPA class, and the
 * AdabaShared.fixMSFonts flag selects the MS-font handling. The constructor can wrap the panel in
 * its own JFrame, which main uses to run the converter standalone.
 */
package at.iem.adaba;

import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.linguistic.IPA;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This Panel is a simple SAMPA to/from IPA converter.
 * The implementation is done in IPA.java
 */
public class SampaConverter extends JPanel implements ActionListener, KeyListener {
  private JTextField SAMPAfeld, IPAfeld;
  static final long serialVersionUID = 1L;

  public SampaConverter() {
    this(true);
  }

  /**
   * Erzeugt die Eingabefelder für SAMPA und IPA.
   *
   * @param showWindow
   * 			wenn true, dann wird ein JFrame um die Comps erzeugt und angezeigt,
   * 			wenn false, dann nicht
   */
  public SampaConverter(boolean showWindow) {
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    JPanel SAMPApane = new JPanel();
    SAMPApane.setLayout(new BorderLayout());
    SAMPApane.setBorder(
            BorderFactory.createTitledBorder(
                    BorderFactory.createEmptyBorder(),
                    AdabaShared.getLabel("TitleSAMPApane")
            )
    );
    JPanel IPApane = new JPanel();
    IPApane.setLayout(new BorderLayout());
    IPApane.setBorder(
            BorderFactory.createTitledBorder(
                    BorderFactory.createEmptyBorder(),
                    AdabaShared.getLabel("TitleIPApane")
            )
    );
    SAMPAfeld = new JTextField(15);
    IPAfeld = new JTextField(15);

    AntiAliasing.enable(SAMPAfeld);
    AntiAliasing.enable(IPAfeld);

    SAMPAfeld.setToolTipText(AdabaShared.getLabel("ToolTip_SAMPA"));
    IPAfeld.setToolTipText(AdabaShared.getLabel("ToolTip_IPA"));

    SAMPAfeld.addActionListener(this);
    IPAfeld.addActionListener(this);
    SAMPAfeld.addKeyListener(this);
    IPAfeld.addKeyListener(this);

    // The font is read once here, so a later createAdabaFont call does not change fields that
    // already exist.
    SAMPAfeld.setFont(AdabaShared.AdabaFONT);
    IPAfeld.setFont(AdabaShared.AdabaFONT);


    SAMPApane.add(SAMPAfeld);
    IPApane.add(IPAfeld);

    this.add(SAMPApane);
    this.add(IPApane);

    if (showWindow) {
      JFrame jf = new JFrame("SAMPA <-> IPA");
      jf.getContentPane().add(this);
      jf.pack();
      jf.setVisible(true);
    }
  }

  /**
   * A new IPA object is made on every call, so no state carries over between conversions. The MS
   * fix is applied to the output when going from SAMPA to IPA, and to the input before reading
   * SAMPA when going the other way.
   */
  private void doConversion(boolean sampa2Ipa) {
    boolean fixMS = AdabaShared.fixMSFonts;
    IPA ipa = new IPA();
    if (sampa2Ipa) {
      ipa.setSAMPA(SAMPAfeld.getText());
      IPAfeld.setText(ipa.toStringMS(fixMS));
    } else {
      ipa.setIPA(IPAfeld.getText());
      if (fixMS)
        ipa.fixMS2Unicode();
      SAMPAfeld.setText(ipa.getSAMPA());
    }
  }

  /**
   * Any event not coming from the SAMPA field is treated as IPA to SAMPA. setText fires no key or
   * action events, so the rewritten field does not trigger a conversion back.
   */
  public void actionPerformed(ActionEvent e) {
    doConversion(e.getSource() == SAMPAfeld);
  }

  public void keyReleased(KeyEvent e) {
    doConversion(e.getSource() == SAMPAfeld);
  }

  public void keyPressed(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
  }

  public static void main(String[] args) throws Exception {
    // this could(?) fail,
    // but we can't help it anyway
    new SampaConverter(true);
  }
}
