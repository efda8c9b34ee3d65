/*
 * Provides a Swing editor for transcription entries stored in a TranscriptionDataBase, showing one
 * entry at a time from a list of search results. The search combo box and currentKeys hold the
 * same result list in the same order, and currentIndex points into both. show(...) fills that
 * list, showEntry looks up one key, and showCurrentEntry copies the entry into the widgets;
 * saveEntry copies the widgets back and stores the entry again. Edits set the shared
 * AdabaShared.dirty flag, which actionPerformed mirrors in an icon after each event. The
 * disableActions flag makes the event handlers ignore events fired while the code itself is
 * changing widgets.
 */
package at.iem.adaba.transcriber;

import at.iem.adaba.AdabaMessages;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.AdabaShowResultInterface;
import at.iem.adaba.AdabaVersion;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.adaba.gui.SuchAbfrage;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.gui.CustomFileFilter;
import at.iem.tools.linguistic.IPA;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as the action listener for every button, combo box and text field it registers, and as
 * the list listener for the flag list. The separate SuchAbfrage search panel receives this object
 * and sends its results back through it.
 */
public class TransGUI extends JPanel implements ActionListener, ListSelectionListener, AdabaShowResultInterface {

    private final boolean sync = false;
    /**
     * Every lookup, add, delete, rename and export in this panel goes through this database.
     */
    TranscriptionDataBase dataBase = null;
    TransMenu menue = null;

    /**
     * Only the two-argument constructor sets this. While it is null, setTitle does nothing and
     * setIPAFont does not repack a window.
     */
    private JFrame parent_frame = null;

    private JButton doneButton = null;
    private JButton fertigButton = null;
    private JButton angleichenButton = null;
    private JCheckBox varianz = null;
    private JCheckBox bearbeitet = null;

    /**
     * Editable combo box whose items match currentKeys index for index, so a selected index is
     * also a slot in currentKeys.
     */
    private JComboBox SuchWort = null;
    private JTextField Wort = null;

    /**
     * One panel per region row; saveEntry pairs trans[i] with AdabaShared.region[i].
     */
    private TransPanel[] trans = null;

    private JComboBox gTyp = null;
    private JComboBox eTyp = null;

    private JComboBox FlagMenu = null;
    private DefaultListModel Flags = null;
    private JList FlagListe = null;
    private JButton FlagDelete;
    /**
     * Text of the selected row in the flag list, or "" while nothing is selected or the selection
     * is still changing. FlagDelete turns it back into a flag index by comparing labels.
     */
    private String selectedFlag = null;

    private JTextField SAMPAfield = null;
    private JTextField IPAfield = null;

    private JTextField Comment = null;
    private JLabel dirty = null;

    private ImageIcon dirtyIcon = null;
    private ImageIcon cleanIcon = null;

    /**
     * Null whenever no entry is shown; showCurrentEntry then clears and disables the editing
     * widgets.
     */
    private TranscriptionEintrag currentEintrag = null;
    /**
     * Database keys of the current result list, in the same order as the SuchWort items; null when
     * the list is empty.
     */
    private String[] currentKeys = null;
    /**
     * Slot in currentKeys of the entry shown, or -1 after showEntry was given an index outside the
     * list.
     */
    private int currentIndex = 0;

    /**
     * True while a handler or showCurrentEntry is changing widgets, so that events those changes
     * fire, such as from setSelectedIndex, are dropped instead of setting the dirty flag or
     * nesting handlers.
     */
    private boolean disableActions = false;

    private SuchAbfrage suche = null;
    private JFrame search_frame = null;
    private static final long serialVersionUID = 1L;

    /**
     * Runs the full build first, so parent_frame is still null during it; the setIPAFont call
     * inside the build therefore does not pack the frame.
     */
    public TransGUI(JFrame frame, TranscriptionDataBase tabelle)
            throws Exception {
        this(tabelle);
        parent_frame = frame;
    }

    /**
     * Builds the widget tree from top to bottom: menu, search and word row, a row with
     * transcription, types/flags and finish controls, then the region panels and the comment
     * field.
     */
    public TransGUI(TranscriptionDataBase tabelle) throws Exception {

        Logger.println("WARNING: TransGUI: db-sync disabled!!");
        dataBase = tabelle;

        JPanel top1 = new JPanel();
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        top1.setLayout(new BoxLayout(top1, BoxLayout.Y_AXIS));


        menue = new TransMenu(this);
        top1.add(menue);

        JPanel zeile1 = new JPanel(new GridLayout(1, 0));
        zeile1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel sc1 = new JPanel(new BorderLayout());
        sc1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdabaShared.getLabel("LabelSearchWordPane")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // With an editable box, the action listener fires both when a listed item is picked and
        // when text is typed and confirmed; actionPerformed tells these apart by the selected
        // index.
        SuchWort = new JComboBox();
        SuchWort.setEditable(true);
        SuchWort.setToolTipText(AdabaShared.getLabel("ToolTip_Search"));
        SuchWort.addActionListener(this);
        sc1.add(SuchWort);
        zeile1.add(sc1);

        JPanel ew = new JPanel(new BorderLayout());
        ew.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdabaShared.getLabel("LabelCurrentWordPane")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Read-only until an entry is shown; saveEntry compares its text with the entry's full
        // name to decide whether the word was renamed.
        Wort = new JTextField(15);
        Wort.setEditable(false);
        Wort.setAlignmentX(Component.CENTER_ALIGNMENT);
        Wort.setToolTipText(AdabaShared.getLabel("ToolTip_EditableWord"));
        ew.add(Wort);
        zeile1.add(ew);
        top1.add(zeile1);

        top1.add(Box.createRigidArea(new Dimension(0, 10)));

        JPanel zeile2 = new JPanel();
        zeile2.setLayout(new BoxLayout(zeile2, BoxLayout.X_AXIS));
        zeile2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel stuff = new JPanel();
        stuff.setLayout(new BoxLayout(stuff, BoxLayout.X_AXIS));
        stuff.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdabaShared.getLabel("LabelTypFlagPane")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        JPanel logging = new JPanel(new GridLayout(0, 1));
        // The selected index of each type box is what the entry stores as its type number.
        eTyp = new JComboBox(AdabaShared.E_TYPEN);
        gTyp = new JComboBox(AdabaShared.G_TYPEN);
        eTyp.setToolTipText(AdabaShared.getLabel("ToolTip_etymologic"));
        gTyp.setToolTipText(AdabaShared.getLabel("ToolTip_grammatic"));
        gTyp.addActionListener(this);
        eTyp.addActionListener(this);
        logging.add(Box.createVerticalGlue());
        logging.add(eTyp);
        logging.add(Box.createVerticalGlue());
        logging.add(gTyp);
        logging.add(Box.createVerticalGlue());

        stuff.add(Box.createHorizontalGlue());
        stuff.add(logging);
        stuff.add(Box.createRigidArea(new Dimension(5, 0)));

        JPanel flags = new JPanel(new BorderLayout());
        // Holds the labels of the flags set on the shown entry; showFlags rebuilds it.
        Flags = new DefaultListModel();
        FlagListe = new JList(Flags);
        FlagListe.addListSelectionListener(this);
        FlagListe.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane flagscroll = new JScrollPane(FlagListe);
        FlagListe.setToolTipText(AdabaShared.getLabel("ToolTip_Flags"));

        // Items follow AdabaShared.EntryFlag, so the selected index is the flag number set on the
        // entry.
        FlagMenu = new JComboBox(AdabaShared.EntryFlag);
        FlagMenu.addActionListener(this);
        FlagMenu.setToolTipText(AdabaShared.getLabel("ToolTip_FlagAdd"));

        FlagDelete = new JButton(AdabaShared.getLabel("ButtonDelete"));
        FlagDelete.addActionListener(this);
        // Stays disabled until valueChanged sees a non-empty row selected.
        FlagDelete.setEnabled(false);
        FlagDelete.setToolTipText(AdabaShared.getLabel("ToolTip_FlagDelete"));
        flags.add(flagscroll, BorderLayout.PAGE_START);
        flags.add(FlagMenu, BorderLayout.LINE_START);
        stuff.add(Box.createHorizontalGlue(), BorderLayout.CENTER);
        flags.add(FlagDelete, BorderLayout.LINE_END);
        stuff.add(flags);

        JPanel Transkription = new JPanel();
        Transkription.setLayout(new BoxLayout(Transkription, BoxLayout.Y_AXIS));
        Transkription.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdabaShared.getLabel("LabelMainTransPane")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // Pressing Enter here fires an action that parses the SAMPA text into IPA.
        SAMPAfield = new JTextField();
        SAMPAfield.setEditable(false);
        SAMPAfield.addActionListener(this);
        AntiAliasing.enable(SAMPAfield);

        // Read-only; shows the IPA form of the SAMPA text and is what the apply button copies into
        // the entry.
        IPAfield = new JTextField();
        IPAfield.setEditable(false);
        AntiAliasing.enable(IPAfield);

        SAMPAfield.setToolTipText(AdabaShared.getLabel("ToolTip_SAMPA"));
        IPAfield.setToolTipText(AdabaShared.getLabel("ToolTip_IPA"));

        Transkription.add(Box.createVerticalGlue());
        JPanel tansor = new JPanel(new BorderLayout());
        tansor.add(SAMPAfield);
        Transkription.add(tansor);
        Transkription.add(Box.createVerticalGlue());
        JPanel tansiv = new JPanel(new BorderLayout());
        tansiv.add(Box.createVerticalGlue());
        tansiv.add(IPAfield);
        Transkription.add(tansiv);
        Transkription.add(Box.createVerticalGlue());

        Transkription.add(Box.createRigidArea(new Dimension(0, 5)));

        JPanel reiheeins = new JPanel(new GridLayout(1, 0));
        // Editing controls start disabled and are enabled only by showCurrentEntry when an entry
        // is present.
        varianz = new JCheckBox(AdabaShared.getLabel("ButtonIsVariant"));
        varianz.setSelected(false);
        varianz.setEnabled(false);
        varianz.setAlignmentX(Component.CENTER_ALIGNMENT);
        varianz.setToolTipText(AdabaShared.getLabel("ToolTip_isVariant"));
        varianz.addActionListener(this);

        reiheeins.add(varianz);

        angleichenButton = new JButton(AdabaShared.getLabel("ButtonApplyTranscription"));
        angleichenButton.setToolTipText(AdabaShared.getLabel("ToolTip_applyTranscription"));
        angleichenButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        angleichenButton.addActionListener(this);
        angleichenButton.setEnabled(false);
        reiheeins.add(angleichenButton);

        Transkription.add(Box.createVerticalGlue());
        Transkription.add(reiheeins);
        Transkription.add(Box.createVerticalGlue());

        JPanel entry_fin = new JPanel(new GridLayout(1, 0));
        entry_fin.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(AdabaShared.getLabel("LabelWortOKPane")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        JPanel veilgrouping = new JPanel();
        veilgrouping.setLayout(new BoxLayout(veilgrouping, BoxLayout.Y_AXIS));
        JPanel entry_failfin = new JPanel();
        entry_failfin.setLayout(new GridLayout(2, 1));
        entry_failfin.setBorder(BorderFactory.createTitledBorder(""));

        // Saves the entry with the finished state forced on; doneButton instead saves with the
        // state taken from the bearbeitet check box.
        fertigButton = new JButton(AdabaShared.getLabel("ButtonFinished"));
        fertigButton.setToolTipText(AdabaShared.getLabel("ToolTip_editDone"));
        fertigButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        fertigButton.addActionListener(this);
        fertigButton.setEnabled(false);
        veilgrouping.add(Box.createVerticalGlue());
        veilgrouping.add(fertigButton);
        veilgrouping.add(Box.createVerticalGlue());

        bearbeitet = new JCheckBox(AdabaShared.getLabel("ButtonEdited"));
        bearbeitet.setSelected(false);
        bearbeitet.setEnabled(false);
        bearbeitet.setToolTipText(AdabaShared.getLabel("ToolTip_edited"));
        entry_failfin.add(bearbeitet);

        doneButton = new JButton(AdabaShared.getLabel("ButtonDone"));
        doneButton.setToolTipText(AdabaShared.getLabel("ToolTip_editOK"));
        doneButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        doneButton.addActionListener(this);
        doneButton.setEnabled(false);
        entry_failfin.add(doneButton);

        veilgrouping.add(entry_failfin);
        veilgrouping.add(Box.createVerticalGlue());

        entry_fin.add(veilgrouping);

        URL resourceStreamURL = null;
        // Tries the classpath first and falls back to a file path relative to the working
        // directory.
        resourceStreamURL = ClassLoader.getSystemResource("resources/editstates/clean.gif");
        if (null != resourceStreamURL) {
            cleanIcon = new ImageIcon(resourceStreamURL);
        } else {
            cleanIcon = new ImageIcon("resources/editstates/clean.gif");
        }

        resourceStreamURL = ClassLoader.getSystemResource("resources/editstates/dirty.gif");
        if (null != resourceStreamURL) {
            dirtyIcon = new ImageIcon(resourceStreamURL);
        } else {
            dirtyIcon = new ImageIcon("resources/editstates/dirty.gif");
        }

        dirty = new JLabel(cleanIcon);
        dirty.setToolTipText(AdabaShared.getLabel("ToolTip_dirty"));
        entry_fin.add(dirty);


        zeile2.add(Transkription);
        zeile2.add(Box.createHorizontalGlue());
        zeile2.add(stuff);
        zeile2.add(Box.createHorizontalGlue());
        zeile2.add(entry_fin);

        top1.add(zeile2);

        top1.add(Box.createRigidArea(new Dimension(0, 10)));


        JPanel uberlappen = new JPanel(new GridLayout(0, 1));
        uberlappen.setSize(0, 800);
        Logger.println("TransGUI: only displaying 3 transcriptions!!!");
        // Fixed at three panels; saveEntry reads AdabaShared.region[i] for each of them, so region
        // needs at least three rows.
        trans = new TransPanel[ 3];
        for (int i = 0; i < trans.length; i++) {
            trans[i] = new TransPanel(this, i);
            uberlappen.add(trans[i]);
        }
        top1.add(new JScrollPane(uberlappen));

        top1.add(Box.createRigidArea(new Dimension(0, 10)));

        Comment = new JTextField();
        Comment.setEditable(false);
        Comment.setAlignmentX(Component.CENTER_ALIGNMENT);
        Comment.setToolTipText(AdabaShared.getLabel("ToolTip_Comment"));
        Comment.addActionListener(this);
        // Must run after Wort, Comment, trans, SAMPAfield and IPAfield exist, since setIPAFont
        // sets the font on all of them.
        setIPAFont(AdabaShared.AdabaFONT);
        top1.add(Comment);


        AdabaMessages.setParent(this);

        // A new editor starts with no unsaved changes.
        AdabaShared.dirty = false;
        disableActions = false;

        // The search window gets this panel as the receiver of its results; its visibility follows
        // AdabaShared.TranscriberSearch here and again in refresh.
        search_frame = new JFrame();
        suche = new SuchAbfrage(dataBase, this, null, "");
        search_frame.getContentPane().add(suche);
        search_frame.pack();
        search_frame.setTitle(AdabaShared.getLabel("TranscriberSearchTitle"));
        search_frame.setVisible(AdabaShared.TranscriberSearch);
        // The window icon is set only when the resource is on the classpath; there is no file
        // fallback.
        resourceStreamURL = ClassLoader.getSystemResource("resources/icons/search.gif");
        if (null != resourceStreamURL) {
            Image image = Toolkit.getDefaultToolkit().createImage(resourceStreamURL);
            if (image != null) {
                search_frame.setIconImage(image);
            }
        }

        this.add(top1);

    }

    /**
     * Copies the widget values into currentEintrag and stores it under slot currentIndex. It
     * returns the new dirty state, which is true only when the store left that slot with a null
     * key. It needs currentEintrag and currentKeys to be set.
     */
    private boolean saveEntry(boolean done) {
        Logger.println("saving entry: " + done);

        String fullname = Wort.getText();

        boolean saved;
        boolean needreplace;
        boolean doreplace = false;
        int key = 0;

        saved = AdabaShared.dirty;

        // The finished button (done = true) always marks the entry finished; otherwise the check
        // box decides.
        if (done) {
            currentEintrag.setFertig(true);
        } else {
            currentEintrag.setFertig(bearbeitet.isSelected());
        }

        // Stores each region panel's first value under the region code AdabaShared.region[i][0],
        // wrapped in "[[" and "]]". For example, trans[1] is saved under region[1][0].
        for (int i = 0; i < trans.length; i++) {
            currentEintrag.setSampa(AdabaShared.region[i][0], trans[i].get()[0], "[[", "]]");
        }

        currentEintrag.setVarianz(varianz.isSelected());
        currentEintrag.setEtyp(eTyp.getSelectedIndex());
        currentEintrag.setGtyp(gTyp.getSelectedIndex());
        currentEintrag.setKommentar(Comment.getText());
        currentEintrag.setSampa(SAMPAfield.getText());

        // the slot of the entry being edited; the combo may already point at another word
        key = currentIndex;
        // True when the word text was edited, so the entry must be stored under a new name.
        needreplace = !fullname.equals(currentEintrag.getFullName());

        if (needreplace) {
            Object[] options = {AdabaShared.getLabel("ButtonReplace"), AdabaShared.getLabel("ButtonInsert")};

            int n = JOptionPane.showOptionDialog(this,
                    StringX.replace(StringX.replace(AdabaShared.getLabel("MessageEntryReplace"), "%s0", currentEintrag.getName()), "%s1", fullname),
                    "",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[0]);


            // n is 0 only for the first option, Replace; Insert, or closing the dialog (-1), keeps
            // the old record.
            doreplace = 0 == n;

            // currentIndex is -1 when no entry is shown, so the rename then goes to slot 0.
            if (key == -1) {
                key = 0;
            }

            // Replaces the combo item at this slot with the new name, so the list matches
            // currentKeys again.
            if (SuchWort.getItemCount() > 0) {
                SuchWort.removeItemAt(key);
            }
            SuchWort.insertItemAt(fullname, key);

            if (doreplace) {
                Logger.println("replacing old entry");
                dataBase.delete(currentKeys[key]);
            } else {
                Logger.println("inserting new entry");
            }

            // The copy gets the new name and a variant of -1. Its new key overwrites the slot, so
            // after Insert the old record stays in the database but leaves the result list.
            TranscriptionEintrag tempie = new TranscriptionEintrag(fullname, currentEintrag);
            tempie.setName(fullname);
            tempie.setVariant((byte) (-1));
            currentKeys[key] = dataBase.add(tempie);
        } else {
            Logger.println("storing entry in db");
            // Stores by delete and re-add. The new id is then renamed back to the old key, so the
            // slot keeps pointing at this entry; the stored key is whatever rename returns.
            dataBase.delete(currentKeys[key]);
            String id = dataBase.add(currentEintrag);
            if (id == null) {
                Logger.println("adding returned null-key! (" + currentKeys[key] + ")");
            } else {
                String renamed = dataBase.rename(id, currentKeys[key]);
                Logger.println("renamed '" + currentKeys[key] + "' to '" + renamed + "' (" + id + ")");
                currentKeys[key] = renamed;
            }
        }

        // Reloads the stored entry, so the widgets shown next reflect what the database holds and
        // not the edited object.
        saved = (null == currentKeys[key]);
        currentEintrag = dataBase.lookup(currentKeys[key])[0];

        Logger.println("dirty=" + saved);
        AdabaShared.dirty = saved;
        return saved;
    }

    /**
     * Handles each event by its source inside the disableActions guard. Every early return clears
     * the guard again, and the normal end refreshes the dirty icon from AdabaShared.dirty.
     */
    public void actionPerformed(ActionEvent e) {
        if (disableActions) {
            return;
        }
        disableActions = true;
        // Snapshot of the shared flag. The search branch writes it back at the end, changed only
        // by the save-or-discard answer.
        boolean dirty = AdabaShared.dirty;

        int key = 0;
        Object src = e.getSource();

        // Both finish buttons save and then showEntry reloads slot currentIndex from the database.
        if (src == doneButton) {
            Logger.println("done button!");
            saveEntry(false);
            showEntry();
        }
        else if (src == fertigButton) {
            Logger.println("fertig button!");
            saveEntry(true);
            showEntry();
        }
        else if (src == SuchWort) {

            // With unsaved edits: Yes saves first, No discards them (the next entry shown
            // overwrites the widgets), and Cancel or closing the dialog aborts the search and
            // leaves everything unchanged.
            if (AdabaShared.dirty) {
                int answer = JOptionPane.showConfirmDialog(this,
                        AdabaShared.getLabel("MessageEntryModified"),
                        "",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                switch (answer) {
                    case JOptionPane.YES_OPTION:
                        dirty = saveEntry(false);
                        break;
                    case JOptionPane.NO_OPTION:
                        dirty = false;
                        break;
                    case JOptionPane.CANCEL_OPTION:
                    case JOptionPane.CLOSED_OPTION:
                    default:
                        disableActions = false;
                        return;
                }
            }
            AdabaShared.dirty = dirty;

            // An index of 0 or more means a listed item was picked; -1 means new text was typed
            // and starts a new search.
            key = SuchWort.getSelectedIndex();
            if (key < 0)
            {
                String fullname = Objects.toString(SuchWort.getSelectedItem(), null);
                if (null == fullname) {
                    disableActions = false;
                    return;
                }

                String[] found = null;

                // very short input is matched exactly, longer input as prefix
                switch (fullname.length()) {
                    // Empty text searches nothing, so found stays null and the handler returns. For
                    // example, "ab" finds only that exact word, while "abc" finds every word
                    // starting with "abc".
                    case 0:
                        break;
                    case 1:
                    case 2:
                        found = dataBase.isExactly(fullname);
                        break;
                    default:
                        found = dataBase.startsWith(fullname);
                }

                if (null == found) {
                    disableActions = false;
                    return;
                } else {
                    // Replaces the result list with the matches and shows the first one.
                    show(found);
                }

            } else {
                showEntry(key);
            }

        }
        else if (src == angleichenButton) {


            // Stores the IPA text as the standard transcription (null region) and also takes the
            // types and comment. showCurrentEntry then redraws from the edited object without
            // reloading, so these unsaved edits stay visible.
            String ipa = IPAfield.getText();
            currentEintrag.setIPA(null, "[[" + ipa + "]]");
            currentEintrag.setIPAfrom(null);
            currentEintrag.setEtyp(eTyp.getSelectedIndex());
            currentEintrag.setGtyp(gTyp.getSelectedIndex());
            currentEintrag.setKommentar(Comment.getText());
            AdabaShared.dirty = true;

            showCurrentEntry();
        }
        else if (src == varianz || src == gTyp || src == eTyp || src == Comment) {
            // Marks the entry dirty only when a value really differs. Comments are compared after
            // trimming, so adding only spaces is not a change.
            if (currentEintrag.isVariant() != varianz.isSelected()
                    || currentEintrag.getEtyp() != eTyp.getSelectedIndex()
                    || currentEintrag.getGtyp() != gTyp.getSelectedIndex()
                    || !currentEintrag.getKommentar().trim().equals(Comment.getText().trim())) {

                AdabaShared.dirty = true;
            }
        }
        else if (src == FlagMenu) {
            if (currentEintrag == null || FlagMenu == null) {
                disableActions = false;
                return;
            }

            // Adds the flag whose index is selected in the menu; refresh turns on the guard while
            // it rebuilds the menu, so the rebuild adds no flag.
            currentEintrag.setFlag(FlagMenu.getSelectedIndex(), true);
            AdabaShared.dirty = true;
            showFlags();
        }
        else if (src == FlagDelete) {
            if (FlagListe.isSelectionEmpty()
                    || selectedFlag == null
                    || "".equals(selectedFlag)) {
                disableActions = false;
                return;
            }

            // Turns the label back into an index by taking the first equal label in EntryFlag.
            int sel = -1;
            for (int i = 0; i < AdabaShared.EntryFlag.length; i++) {
                if (selectedFlag.equals(AdabaShared.EntryFlag[i])) {
                    sel = i;
                    break;
                }
            }
            if (sel != -1) {
                currentEintrag.setFlag(sel, false);
                AdabaShared.dirty = true;
            }

            showFlags();
        }
        else if (src == SAMPAfield) {
            // Parses the SAMPA text and compares it with the stored standard IPA. Only on a
            // difference is it stored and both fields refilled from the stored form, so the SAMPA
            // field shows the entry's own SAMPA rendering.
            IPA enteredIpa = new IPA();
            enteredIpa.setSAMPA(SAMPAfield.getText());
            if (!(enteredIpa.equals(currentEintrag.getIPA(null)))) {
                currentEintrag.setIPA(enteredIpa);
                IPA storedIpa = currentEintrag.getIPA(null);
                if (storedIpa != null) {
                    String ipa = storedIpa.toString();
                    IPAfield.setText(ipa);
                    SAMPAfield.setText(currentEintrag.getSampa(null));
                    AdabaShared.dirty = true;
                } else {
                    Logger.println("TransGUI:: ipa became 'null' all of a sudden!");
                }
            }
        } else {
            Logger.println("TransGUI:: unknown event");
        }

        setDirty(AdabaShared.dirty);
        disableActions = false;
    }
    /**
     * Disables the delete button and clears selectedFlag first, so it stays off while the
     * selection is still changing or no row is selected.
     */
    public void valueChanged(ListSelectionEvent ev) {
        FlagDelete.setEnabled(false);
        selectedFlag = "";

        if (ev.getValueIsAdjusting()) {
            return;
        }

        selectedFlag = (String) FlagListe.getSelectedValue();

        if (null == selectedFlag || "".equals(selectedFlag)) {
            return;
        }

        FlagDelete.setEnabled(true);
    }

    public void showEntry() {
        showEntry(currentIndex);
    }

    /**
     * An index outside currentKeys, such as -1 or 3 for a three-key list, becomes -1 and shows the
     * empty state. A valid index loads the first entry the lookup returns for that key.
     */
    public void showEntry(int which) {
        if (which >= 0 && which < currentKeys.length) {
            currentEintrag = dataBase.lookup(currentKeys[which])[0];
        } else {
            which = -1;
            currentEintrag = null;
        }
        currentIndex = which;
        showCurrentEntry();
    }

    /** Fills the widgets from currentEintrag as it is, without reading it anew. */
    private void showCurrentEntry() {
        // Empty state: blanks every field and disables editing, under the guard so that resetting
        // the type boxes fires no dirty change.
        if (null == currentEintrag)
        {
            disableActions = true;
            bearbeitet.setSelected(false);
            Wort.setText("");
            Wort.setEditable(false);
            angleichenButton.setEnabled(false);
            varianz.setEnabled(false);
            doneButton.setEnabled(false);
            fertigButton.setEnabled(false);
            bearbeitet.setEnabled(false);
            SAMPAfield.setText("");
            SAMPAfield.setEditable(false);
            IPAfield.setText("");
            Flags.clear();
            for (int i = 0; i < trans.length; i++) {
                trans[i].set(null);
            }
            varianz.setSelected(false);
            eTyp.setSelectedIndex(0);
            gTyp.setSelectedIndex(0);
            Comment.setText(null);
            Comment.setEditable(false);
            disableActions = false;
            return;
        }


        disableActions = true;
        String word = currentEintrag.getFullName();
        bearbeitet.setSelected(currentEintrag.isEdited());
        Wort.setText(word);
        Wort.setEditable(true);
        angleichenButton.setEnabled(true);
        varianz.setEnabled(true);
        doneButton.setEnabled(true);
        fertigButton.setEnabled(true);
        bearbeitet.setEnabled(true);
        SAMPAfield.setEditable(true);

        // Both fields come from the stored phonetic string, with the SAMPA text converted from it.
        // A null phonetic value leaves both fields empty.
        String ippa = currentEintrag.getPhonetic();
        String sampa = null;
        if (ippa != null) {
            sampa = IPA.ipa2sampa(ippa);
        }
        SAMPAfield.setText(sampa);
        IPAfield.setText(ippa);

        showFlags();
        for (int i = 0; i < trans.length; i++) {
            trans[i].set(currentEintrag);
        }

        varianz.setSelected(currentEintrag.isVariant());
        // A stored type outside the box's range is shown as index 0. For example, 7 with five
        // items becomes 0, and saveEntry would then store 0.
        int tmp = currentEintrag.getEtyp();
        if (tmp < 0) {
            tmp = 0;
        }
        if (tmp >= eTyp.getItemCount()) {
            tmp = 0;
        }
        eTyp.setSelectedIndex(tmp);
        tmp = currentEintrag.getGtyp();
        if (tmp < 0) {
            tmp = 0;
        }
        if (tmp >= gTyp.getItemCount()) {
            tmp = 0;
        }
        gTyp.setSelectedIndex(tmp);
        Comment.setText(currentEintrag.getKommentar());
        Comment.setEditable(true);
        disableActions = false;
    }

    /**
     * Changes only the icon; callers keep AdabaShared.dirty themselves.
     */
    public void setDirty(boolean dirt) {
        if (dirt) {
            dirty.setIcon(dirtyIcon);
        } else {
            dirty.setIcon(cleanIcon);
        }

    }

    /**
     * With no entry or a null flag array the list is left as it was. Flag numbers outside
     * EntryFlag are skipped, so {2, 99} with ten labels lists only label 2.
     */
    private void showFlags() {
        if (null == currentEintrag) {
            return;
        }
        short[] tmp = currentEintrag.getFlag();
        if (null == tmp) {
            return;
        }
        Flags.clear();
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i] >= 0 && tmp[i] < AdabaShared.EntryFlag.length) {
                Flags.addElement(AdabaShared.EntryFlag[tmp[i]]);
            }
        }
    }

    /**
     * Shows a one-key result list holding just this key.
     */
    public void show(String name) {
        String[] names = new String[1];
        names[0] = new String(name);
        show(names, 0);
    }

    public void show(String[] names) {
        show(names, 0);
    }

    /**
     * Replaces the whole result list with these keys and shows the one at key, clamped to 0 when
     * out of range. Null or empty input clears the list and shows nothing.
     */
    public void show(String[] names, int key) {
        Logger.println("showing key#" + key + " of " + (names == null ? 0 : names.length));
        if (SuchWort == null) {
            return;
        }

        if (SuchWort.getItemCount() > 0) {
            SuchWort.removeAllItems();
        }

        if (names == null || names.length < 1) {
            currentKeys = null;
            showEntry(-1);
            return;
        }

        // Copies the keys, so later changes to the caller's array do not affect currentKeys.
        currentKeys = new String[names.length];
        for (int i = 0; i < currentKeys.length; i++) {
            currentKeys[i] = names[i];
        }

        if (names.length == 0) {
            showEntry(-1);
            return;
        }

        TranscriptionEintrag[] entries = dataBase.lookup(currentKeys);

        if (entries == null || entries.length < 1) {
            showEntry(-1);
            return;
        }

        for (int i = 0; i < entries.length; i++) {
            if (entries[i] != null) {
                Logger.println("showing:  " + entries[i].getFullName());
                // Each item is wrapped in a fresh proxy object, and the combo box compares items
                // only by identity. Two entries with the same full name therefore stay separate
                // items, and getSelectedIndex finds the right slot. Typed text comes back as a
                // plain String, or as the item the box last showed when it has that item's text;
                // unless that item is still listed, it matches none, so typing gives index -1.
                SuchWort.addItem(proxyString(entries[i].getFullName()));
            } else {
                // A key with no entry still gets an item whose text is null, so combo positions
                // stay aligned with currentKeys.
                SuchWort.addItem(proxyString(null));
            }
        }
        Logger.println("current keys done__");
        if (key < 0 || key >= names.length) {
            key = 0;
        }
        showEntry(key);

    }

    /**
     * Returns an object whose toString gives the value, which may be null for a missing entry.
     */
    private Object proxyString(final String value) {
        return new Object() {

            public String toString() {
                return value;
            }
        };
    }

    /**
     * An empty or null mod shows only the title and version; otherwise mod is appended after a
     * tab, a dash and a tab.
     */
    void setTitle(String mod) {
        if (parent_frame == null) {
            return;
        }
        if (null == mod || mod.length() <= 0) {
            parent_frame.setTitle(AdabaShared.getLabel("TranscriberTitle") + " " + AdabaVersion.getTranscriberVersion());

        } else {
            parent_frame.setTitle(AdabaShared.getLabel("TranscriberTitle") + " " + AdabaVersion.getTranscriberVersion() + "\t-\t" + mod);
        }
    }

    /**
     * Stores the font globally in AdabaShared.AdabaFONT before applying it, so other panels
     * reading that field get it too; a null font changes nothing.
     */
    void setIPAFont(Font font) {
        if (null == font) {
            return;
        }
        AdabaShared.AdabaFONT = font;
        Wort.setFont(AdabaShared.AdabaFONT);
        Comment.setFont(AdabaShared.AdabaFONT);
        for (int i = 0; i < trans.length; i++) {
            trans[i].refreshFont();
        }
        SAMPAfield.setFont(AdabaShared.AdabaFONT);
        IPAfield.setFont(AdabaShared.AdabaFONT);

        if (parent_frame != null) {
            parent_frame.pack();
        }
    }

    /**
     * Rebuilding FlagMenu fires action events, which are ignored meanwhile so that no flag is set
     * on the entry shown. The dirty state is captured before and restored after, so the rebuild
     * leaves it as it was.
     */
    void refresh() {
        boolean dirt = AdabaShared.dirty;
        setIPAFont(AdabaShared.AdabaFONT);
        boolean disabled = disableActions;
        disableActions = true;
        FlagMenu.removeAllItems();
        for (int i = 0; i < AdabaShared.EntryFlag.length; i++) {
            FlagMenu.addItem(AdabaShared.EntryFlag[i]);
        }
        disableActions = disabled;
        AdabaShared.dirty = dirt;
        setDirty(dirt);
        search_frame.setVisible(AdabaShared.TranscriberSearch);
    }

    /**
     * A null name leaves the combo empty but does not touch currentKeys or the entry shown.
     */
    public void clearSet(String name) {
        if (SuchWort.getItemCount() > 0) {
            SuchWort.removeAllItems();
        }
        if (null == name) {
            return;
        }
        show(name);
    }

    /**
     * Passes the list to the search panel and shows it. A valid cur then replaces the list with
     * that single key; for example, {a, b, c} with cur 1 ends with only b listed.
     */
    public void clearSet(String[] names, int cur) {
        if (null != suche) {
            suche.setErgebnis(names);
        }

        show(names);

        if (null == names || cur < 0 || cur >= names.length) {
            return;
        }

        show(names[cur]);
    }

    /**
     * Needs an entry to be shown. After the delete it shows whatever item the combo selects once
     * the removed item is gone.
     */
    public void singleDelete() {
        String name = currentEintrag.getFullName();
        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                StringX.replace(AdabaShared.getLabel("MessageEntryDelete"), "%s", name),
                AdabaShared.getLabel("TitleEntryDelete"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE)) {
            dataBase.delete(currentKeys[currentIndex]);
            // the key leaves currentKeys with its combo item, so both stay aligned
            String[] keys = new String[currentKeys.length - 1];
            // Removes slot currentIndex by two copies; for example, keys {k0, k1, k2} at index 1
            // become {k0, k2}.
            System.arraycopy(currentKeys, 0, keys, 0, currentIndex);
            System.arraycopy(currentKeys, currentIndex + 1, keys, currentIndex, keys.length - currentIndex);
            currentKeys = keys;
            SuchWort.removeItemAt(currentIndex);
            showEntry(SuchWort.getSelectedIndex());
        }
    }

    /**
     * Lists the names of all current results in the confirmation, then deletes every key of the
     * current list, not just the one shown.
     */
    public void selectedDelete() {
        String message = AdabaShared.getLabel("MessageEntrysDelete");
        String lister = "";
        if (null == currentKeys || currentKeys.length < 1) {
            return;
        }

        TranscriptionEintrag[] tmps = dataBase.lookup(currentKeys);
        for (int i = 0; i < tmps.length; i++) {
            if (null != tmps[i]) lister += tmps[i].getFullName() + "\n";
        }

        if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,
                StringX.replace(message, "%s", lister.trim()),
                AdabaShared.getLabel("TitleEntryDelete"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE)) {
            dataBase.delete(getSelectedEntries());
            SuchWort.removeAllItems();
            currentKeys = null;
            showEntry(-1);
        }
    }

    public void selectedExport() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileATD"), ".atd"));
        int returnVal = chooser.showSaveDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File target = chooser.getSelectedFile();
        // Appends the extension when it is missing, so "words" becomes "words.atd" in the same
        // folder.
        if (!target.getName().toLowerCase().endsWith(".atd")) {
            String append = target.getName() + ".atd";
            target = new File(target.getParent(), append);
        }

        String message = target.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteDB"), "%s", target.getName()) : StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", target.getName());
        // Any answer other than Yes (0) cancels. The message differs only by whether the target
        // already exists.
        if (0 != JOptionPane.showConfirmDialog(this, message, AdabaShared.getLabel("TitleSaveAs"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
            return;
        }

        dataBase.exportATD(target, getSelectedEntries());
    }

    public void selectedExportSAMPA() {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setFileFilter(new CustomFileFilter(AdabaShared.getLabel("FileSAMPA"), ".txt"));
        int returnVal = chooser.showSaveDialog(this);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File target = chooser.getSelectedFile();
        if (!target.getName().toLowerCase().endsWith(".txt")) {
            String append = target.getName() + ".txt";
            target = new File(target.getParent(), append);
        }

        String message = target.exists() ? StringX.replace(AdabaShared.getLabel("WarningOverwriteFile"), "%s", target.getName()) : StringX.replace(AdabaShared.getLabel("WarningSaveDB"), "%s", target.getName());
        if (0 != JOptionPane.showConfirmDialog(this, message, AdabaShared.getLabel("TitleSaveAs"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) {
            return;
        }

        // Choice 0 is the standard transcription label, followed by the display names from column
        // 1 of AdabaShared.region.
        Object[] selected = new Object[AdabaShared.region.length + 1];
        selected[0] = AdabaShared.getLabel("LabelStandardTranscription");
        for (int i = 1; i < selected.length; i++) {
            selected[i] = AdabaShared.region[i - 1][1];
        }
        String selectedRegion = (String) JOptionPane.showInputDialog(this,
                AdabaShared.getLabel("MessageExportSampaRegion"),
                AdabaShared.getLabel("MessageSampaRegionTitle"),
                JOptionPane.PLAIN_MESSAGE,
                null,
                selected,
                AdabaShared.getLabel("LabelStandardTranscription"));

        if (null == selectedRegion || "".equals(selectedRegion)) {
            selectedRegion = "";
        }

        // Maps the chosen display name back to its region code in column 0. The standard label, or
        // a closed dialog, matches no row and leaves region null.
        String region = null;
        for (int i = 0; i < AdabaShared.region.length; i++) {
            if (selectedRegion.equals(AdabaShared.region[i][1])) {
                region = AdabaShared.region[i][0];
                break;
            }
        }

        dataBase.exportSAMPA(target, getSelectedEntries(), region);
    }

    /**
     * Returns the currentKeys array object itself, or null when the list is empty.
     */
    String[] getSelectedEntries() {
        if (null == SuchWort || null == currentKeys || currentKeys.length < 1) {
            return null;

        } else {
            return currentKeys;
        }
    }
}
