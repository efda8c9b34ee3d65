/*
 * Builds a Swing search form and turns its settings into an EintragPattern that is run by a
 * ThreadedSearch. The form has a text field, grammatical, etymological and flag combo boxes, three
 * position checkboxes, a variant checkbox and a choice between the full and the audio dictionary.
 * Pressing Enter or the start button calls doSearch, which asks makePattern for the pattern, locks
 * the SuchAbfrage parent and registers it as the result listener. The protected getters each read
 * one widget, so a subclass can override makePattern and still reuse them. The grammatical and
 * etymological boxes are enabled only while the audio dictionary is chosen, and their previous
 * picks are kept in old_gtype and old_etype.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.EintragPattern;
import at.iem.adaba.database.ThreadedSearch;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SuchOrthoAbfrage extends JPanel implements ActionListener
{
    private JButton         StartSuche;
    private JTextField      EingabeFeld;
    private JComboBox       GrammTyp, EtymTyp, FlagTyp;
    private JCheckBox       AnLautend, InLautend, AusLautend, AudioOnly, fuzzy, nurVariant;
    private JRadioButton    masterdict, audiodict;
    protected SuchAbfrage   Elter;

    /**
     * Indices saved when the grammatical and etymological boxes are disabled and restored when
     * they are enabled again; both start at 0.
     */
    int 			old_gtype	= 0;
    int 			old_etype	= 0;
    /**
     * Search started most recently by doSearch; null until the first search, and lock cancels
     * whatever is stored here.
     */
    ThreadedSearch 		searcher;
    private static final long serialVersionUID = 1L;
    
    /**
     * A null title is replaced by the SearchLabelEintrag label. The defaults are the full
     * dictionary, only AnLautend checked and every combo at index 0.
     */
    public SuchOrthoAbfrage (SuchAbfrage p_Eltern, String title) {
        super ();
        Elter = p_Eltern;

        GrammTyp = new JComboBox (AdabaShared.G_TYPEN);
        GrammTyp.setToolTipText (AdabaShared.getLabel ("ToolTipSearchGrammTyp"));
        EtymTyp = new JComboBox (AdabaShared.E_TYPEN);
        EtymTyp.setToolTipText (AdabaShared.getLabel ("ToolTipSearchEtymTyp"));
        // The array is one longer than EntryFlag: index 0 holds the "unknown" label and index i+1
        // holds EntryFlag[i], an offset that getNeedFlag removes by subtracting 1.
        String[] flag_types = new String [AdabaShared.EntryFlag.length+1];
        flag_types[0] = new String (AdabaShared.getLabel ("SearchLabelFlagUnknown"));
        for (int i=0; i<AdabaShared.EntryFlag.length; i++)
            flag_types[i+1] = AdabaShared.EntryFlag[i];
        FlagTyp = new JComboBox (flag_types);
        FlagTyp.setToolTipText (AdabaShared.getLabel ("ToolTipSearchFlagTyp"));

        AnLautend = new JCheckBox (AdabaShared.getLabel ("SearchButtonAnlaut"));
        AnLautend.setToolTipText (AdabaShared.getLabel ("ToolTipSearchAnlaut"));
        InLautend = new JCheckBox (AdabaShared.getLabel ("SearchButtonInlaut"));
        InLautend.setToolTipText (AdabaShared.getLabel ("ToolTipSearchInlaut"));
        AusLautend = new JCheckBox (AdabaShared.getLabel ("SearchButtonAuslaut"));
        AusLautend.setToolTipText (AdabaShared.getLabel ("ToolTipSearchAuslaut"));
        fuzzy = new JCheckBox (AdabaShared.getLabel ("SearchButtonFuzzy"));
        fuzzy.setToolTipText (AdabaShared.getLabel ("ToolTipSearchFuzzy"));
        nurVariant = new JCheckBox (AdabaShared.getLabel ("SearchButtonVariant"));
        nurVariant.setToolTipText (AdabaShared.getLabel ("ToolTipSearchVariant"));

        // The group makes the two dictionary buttons exclusive, and both report to actionPerformed
        // so that switching dictionaries toggles the category boxes.
        ButtonGroup group = new ButtonGroup ();
        masterdict = new JRadioButton (AdabaShared.getLabel ("SearchButtonMasterdict"));
        masterdict.setSelected (true);
        masterdict.setToolTipText (AdabaShared.getLabel ("ToolTipSearchDBSelectionFull"));
        group.add (masterdict);
        audiodict = new JRadioButton (AdabaShared.getLabel ("SearchButtonAudiodict"));
        audiodict.setSelected (false);
        audiodict.setToolTipText (AdabaShared.getLabel ("ToolTipSearchDBSelectionAudio"));
        group.add (audiodict);
        masterdict.addActionListener (this);
        audiodict.addActionListener (this);

        GrammTyp.setSelectedIndex (0);
        EtymTyp.setSelectedIndex (0);
        FlagTyp.setSelectedIndex (0);
        AnLautend.setSelected (true);
        InLautend.setSelected (false);
        AusLautend.setSelected (false);
        fuzzy.setSelected (false);
        nurVariant.setSelected (false);
        // Runs after the defaults are set, so it stores index 0 in both saved indices and starts
        // both boxes disabled.
        enableEtymGram (false);

        JPanel search_panel = new JPanel ();
        JPanel option_panel = new JPanel ();
        search_panel.setBackground (AdabaConstants.SearchBackground);
        if (title==null) title = AdabaShared.getLabel("SearchLabelEintrag");
        search_panel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLoweredBevelBorder (),
                                                                  title, TitledBorder.LEFT, TitledBorder.TOP,
                                                                  new Font ("", Font.BOLD, 19)));
        EingabeFeld = new JTextField (15);
        setPatternToolTip (AdabaShared.getLabel ("ToolTipSearchInput"));
        // Enter in the text field fires an action event that actionPerformed treats like a press
        // of the start button.
        EingabeFeld.addActionListener (this);
        search_panel.add (EingabeFeld);
        StartSuche = new JButton (AdabaShared.getLabel ("SearchButtonStart"));
        StartSuche.setToolTipText (AdabaShared.getLabel ("ToolTipSearchDoit"));
        StartSuche.addActionListener (this);
        search_panel.add (StartSuche);

        JPanel sinistroPanel = new JPanel ();
        JPanel line_panel = new JPanel ();
        JPanel descr_panel = new JPanel ();
        JPanel whole_panel = new JPanel ();
        
        option_panel.setBorder (BorderFactory.createTitledBorder (AdabaShared.getLabel ("SearchLabelOptions")));
        option_panel.setBorder (BorderFactory.createTitledBorder (BorderFactory.createLineBorder (Color.gray),
                                                                  AdabaShared.getLabel ("SearchLabelOptions"),
                                                                  TitledBorder.LEFT, TitledBorder.TOP,
                                                                  new Font("", Font.BOLD, 15)));
        // GridLayout(1,0) gives one row with a column per added child, so the category panel and
        // chesto sit side by side.
        option_panel.setLayout (new GridLayout (1,0));
        sinistroPanel.setBorder (BorderFactory.createTitledBorder (AdabaShared.getLabel ("SearchLabelCategory")));
        sinistroPanel.setLayout (new BoxLayout (sinistroPanel, BoxLayout.Y_AXIS));
        sinistroPanel.add (new JLabel (AdabaShared.getLabel ("SearchLabelGrammatic"))); 
        sinistroPanel.add (GrammTyp);
        sinistroPanel.add (new JLabel (AdabaShared.getLabel ("SearchLabelEtymologic"))); 
        sinistroPanel.add (EtymTyp);
        sinistroPanel.add (new JLabel (AdabaShared.getLabel ("SearchLabelFlags"))); 
        sinistroPanel.add (FlagTyp);
        descr_panel.setBorder (BorderFactory.createTitledBorder (AdabaShared.getLabel ("SearchLabelEnvironment")));
        descr_panel.setLayout (new GridLayout (0,1));
        descr_panel.add (AnLautend);
        descr_panel.add (InLautend);
        descr_panel.add (AusLautend);
        line_panel.setBorder (BorderFactory.createTitledBorder (AdabaShared.getLabel ("SearchLabelDatabaseSelection")));
        line_panel.setLayout (new GridLayout (0,1));
        line_panel.add (masterdict);
        line_panel.add (audiodict);
        JPanel chesto = new JPanel ();
        chesto.setLayout (new BoxLayout (chesto, BoxLayout.Y_AXIS));
        chesto.add (descr_panel);
        chesto.add (line_panel);
        
        option_panel.add (sinistroPanel);
        option_panel.add (chesto);
        
        setLayout (new BoxLayout (this, BoxLayout.Y_AXIS));
        add (search_panel);
        add (option_panel);
    }
    public SuchOrthoAbfrage (SuchAbfrage p_Eltern) {
        this (p_Eltern, AdabaShared.getLabel ("SearchOrthoTitle"));
    }

    public void actionPerformed (ActionEvent evt) {
        Object src = evt.getSource ();

        if ((src == StartSuche)||(src == EingabeFeld))
            doSearch ();
        else if ((src == masterdict)||(src == audiodict))
            enableEtymGram (audiodict.isSelected ());
    }

    /**
     * Example: with the audio dictionary chosen, the user picks index 4 in GrammTyp; switching to
     * the full dictionary stores 4, shows index 0 and disables the box; switching back restores 4.
     * So while the full dictionary is chosen, getGType and getEType see index 0.
     */
    private void enableEtymGram (boolean en) {
        GrammTyp.setEnabled (en);
        EtymTyp.setEnabled (en);
        if (en) {
            GrammTyp.setSelectedIndex (old_gtype);
            EtymTyp.setSelectedIndex (old_etype);
        } else {
            old_gtype = GrammTyp.getSelectedIndex ();
            old_etype = EtymTyp.getSelectedIndex ();
            GrammTyp.setSelectedIndex (0);
            EtymTyp.setSelectedIndex (0);
        }
    }
    
    /** Assemble the database-pattern that should be searched for.
     * Override this in derived classes to handle non-standard search functions
     * like phonetic (IPA) search.
     *
     * @return an EintragPattern object
     */
    protected EintragPattern makePattern ()
    {
        // With an empty pattern, only OK goes on, and searches for every entry.
        String pattern = getPattern ();
        if ("".equals (pattern)) {
            if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, AdabaShared.getLabel("WarningSearchAll"), AdabaShared.getLabel("TitleSearchAll"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE))
                return null;
            // The match-all expression stands in for the empty input once the user has confirmed.
            pattern = ".*";
        }
        
        // The three position checkbox states are passed with the text to
        // SuchAbfrage.lautumgebungPattern, and its result becomes the pattern.
        EintragPattern suchpattern = new EintragPattern (SuchAbfrage.lautumgebungPattern (pattern,
                                                                                          getLautumgebungAn (),
                                                                                          getLautumgebungIn (),
                                                                                          getLautumgebungAus ()));
        suchpattern.setGType (getGType ());
        suchpattern.setEType (getEType ());
        short flag = getNeedFlag ();
        // A negative value means the "unknown" entry at index 0 is selected, so no flag is
        // required.
        if (flag>=0)
            suchpattern.setFlags (flag, true);
        suchpattern.setVariant (getNeedVariant ());
        // Media files are required exactly when the audio dictionary is chosen.
        suchpattern.setFiles (getNeedMedia ());
        return suchpattern;
    }

    /**
     * When makePattern returns null because the user cancelled, nothing is locked and no search
     * starts. Otherwise the parent is locked before the new search replaces the searcher field,
     * and results go to the parent through addResultListener.
     */
    void doSearch () {
        EintragPattern suchpattern = makePattern ();
        if (suchpattern!=null) {
            Elter.lock (true);
            searcher = new ThreadedSearch (Elter.getDB ());
            searcher.setPriority (Thread.MAX_PRIORITY);
            searcher.addResultListener (Elter, true);
            searcher.search (suchpattern);
        }
    }
    
    /**
     * Any stored search is cancelled whether lk is true or false; the start button stays disabled
     * for as long as the form is locked.
     */
    void lock (boolean lk) {
        if (searcher!=null)
            searcher.cancel ();
        StartSuche.setEnabled (!lk);
    }

    /** Set the ToolTip-text for the text input field */
    protected  void setPatternToolTip (String tp) {
        // The null check lets the method be called before the text field has been created.
        if (EingabeFeld != null)
            EingabeFeld.setToolTipText (tp);
    }
    
    protected String getPattern () {
        return EingabeFeld.getText ();
    }

    /** "Fremdwort" is searched as "Lehnwort". */
    protected byte getEType () {
        // If the selected entry is "Fremdwort", the index becomes that of the last "Lehnwort"
        // entry in E_TYPEN, and it is left unchanged if there is none. The range check skips this
        // when nothing is selected (index -1).
        int etype = EtymTyp.getSelectedIndex ();
        if ((etype >= 0)&&(etype < AdabaShared.E_TYPEN.length)) {
            if ("Fremdwort".equals (AdabaShared.E_TYPEN[etype])) {
                for (int i=0; i<AdabaShared.E_TYPEN.length; i++) {
                    if ("Lehnwort".equals (AdabaShared.E_TYPEN[i]))
                        etype = i;
                }
            }
        }
        return (byte)etype;
    }

    protected byte getGType () {
        // The raw combo index is returned, which is 0 while the box is disabled.
        return (byte)GrammTyp.getSelectedIndex ();
    }

    /** @return the selected flag, or -1 if none is required */
    protected short getNeedFlag () {
        // Example: index 0 ("unknown") gives -1, and index 3 gives 2, which is EntryFlag[2].
        return (short) (FlagTyp.getSelectedIndex ()-1);
    }

    protected boolean getNeedVariant () {
        return nurVariant.isSelected ();
    }

    protected boolean getNeedMedia () {
        return audiodict.isSelected ();
    }

    protected boolean getLautumgebungAn () {
        return AnLautend.isSelected ();
    }

    protected boolean getLautumgebungAus () {
        return AusLautend.isSelected ();
    }

    protected boolean getLautumgebungIn () {
        return InLautend.isSelected ();
    }
}
