/*
 * A variant of the search form for phonetic input. It replaces the input tooltip and overrides
 * makePattern so that IPA group symbols in the input become \p{...} class expressions and the
 * resulting pattern is wrapped in an IPA object before it goes into EintragPattern. Category,
 * flag, variant and media options come through the inherited getters, so they behave as in
 * SuchOrthoAbfrage.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaShared;
import at.iem.adaba.database.EintragPattern;
import at.iem.tools.StringX;
import at.iem.tools.linguistic.IPA;

import javax.swing.JOptionPane;

public class SuchPhonetAbfrage extends SuchOrthoAbfrage
{
    private static final long serialVersionUID = 1L;

    public SuchPhonetAbfrage (SuchAbfrage p_Eltern, String title) {
        super(p_Eltern, title);
        // Runs after the superclass constructor has set the ordinary tooltip, so this phonetic one
        // replaces it.
        setPatternToolTip (AdabaShared.getLabel ("ToolTipSearchInputIPA"));
    }

    public SuchPhonetAbfrage (SuchAbfrage p_Eltern) {
        this (p_Eltern, AdabaShared.getLabel ("SearchPhoneticTitle"));
    }

    /** Replace IPA group symbols by \p{group} expressions; groups without a symbol are skipped. */
    private String replaceIPAgroups (String pattern)
    {
        // Each row has a group name in column 0 and its symbol in column 1. The first loop counts
        // the rows that have a symbol so that repl2 gets exactly that size, and a row {name, sym}
        // then becomes {sym, "\p{name}"} for StringX.replace.
        String[][] repl = AdabaShared.getIPAgroupReplacement ();
        int repl_length = 0;
        for (int i=0; i<repl.length; i++)
            if (!"".equals(repl[i][1])) repl_length++;
        String[][] repl2 = new String[repl_length][2];
        int offset = 0;
        for (int i=0; i<repl.length; i++) {
            if (!"".equals(repl[i][1])) {
                repl2[offset][0] = repl[i][1]; 
                repl2[offset][1] = "\\p{"+repl[i][0]+"}";
                offset++;
            }
        }
        return StringX.replace (pattern, repl2);
    }

    @Override
    protected EintragPattern makePattern ()
    {
        // Group symbols are replaced before the empty check, and the confirmation and match-all
        // handling then follow the superclass.
        String pattern = replaceIPAgroups (getPattern ());
        if ("".equals (pattern)) {
            if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(this, AdabaShared.getLabel("WarningSearchAll"), AdabaShared.getLabel("TitleSearchAll"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE))
                return null;
            pattern = ".*";
        }
        
        // Unlike the superclass, the position-adjusted pattern is wrapped in an IPA object before
        // it becomes the EintragPattern.
        EintragPattern suchpattern = new EintragPattern (new IPA(SuchAbfrage.lautumgebungPattern (pattern,
                                                                                                  getLautumgebungAn (),
                                                                                                  getLautumgebungIn (),
                                                                                                  getLautumgebungAus ())));
        suchpattern.setGType (getGType ());
        suchpattern.setEType (getEType ());
        short flag = getNeedFlag ();
        if (flag>=0)
            suchpattern.setFlags (flag, true);
        suchpattern.setVariant (getNeedVariant ());
        suchpattern.setFiles (getNeedMedia ());
        return suchpattern;
    }
}
