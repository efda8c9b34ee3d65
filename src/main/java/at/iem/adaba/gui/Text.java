/*
 * Shows a document loaded from a resource name or URL in a read-only JEditorPane inside a scroll
 * pane and reacts to clicked links. open records the URL now shown, and clicked compares each
 * activated link against it. Only links into that same file, other than the exact current URL, are
 * handled. A reference starting with "#tab#" or "#help#" selects a named item on the parent or
 * help Selectable, and any other link is loaded into the pane.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaShared;
import at.iem.tools.Logger;
import at.iem.tools.Selectable;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.sound.SoundPlayer;

import java.awt.Dimension;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Text
    extends JPanel
    implements HyperlinkListener
{
    JEditorPane editorPane;
    private boolean playing;
    private ImageIcon playicon;
    private ImageIcon pauseicon;
    private URL url;
    /**
     * Targets for "#tab#" and "#help#" links, given through setParent and setHelp; while one is
     * null, links of its kind do nothing.
     */
    Selectable parent = null;
    Selectable help = null;
    private static final long serialVersionUID = 1L;

    /**
     * The resource is first looked up through the system class loader and then parsed as a URL. A
     * malformed name leaves the URL null, yet open still creates the pane that the following lines
     * configure.
     */
    public Text (String resource)
    {
        super();
        setLayout (new BoxLayout (this, BoxLayout.X_AXIS));
        URL url=ClassLoader.getSystemResource (resource);
        try {
            if ((null==url))
                url=new URL (resource);
        } catch (MalformedURLException e) {
            Logger.println ("bad URLname:"+resource);
            url=null;
        }

        open (url);

        editorPane.setEditable (false);
        AntiAliasing.enable (editorPane);
        editorPane.addHyperlinkListener (this);
        JScrollPane scrollPane=new JScrollPane (editorPane);
        scrollPane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setMinimumSize (new Dimension (10, 10));
        add (scrollPane);
    }

    public boolean open (URL url)
    {
        // The current URL is cleared first, so a failed load leaves none, and clicked then ignores
        // every link until open next succeeds.
        this.url=null;
        // The pane is created only on the first call and reused afterwards.
        if (editorPane==null)
            editorPane = new JEditorPane ();
        editorPane.setFont (AdabaShared.AdabaFONT);
        if (null==url) {
            Logger.println ("no URL given for elan.Text");
            return false;
        } else Logger.println ("reading URL: "+url);
        try {
            editorPane.setPage (url);
        }
        catch (IOException e)
        {
            Logger.println ("Attempted to read a bad URL: "+url);
            return false;
        }
        this.url=url;
        return true;
    }
    
    private void playSound (URL url)
    {
        SoundPlayer sp=new SoundPlayer ();
        sp.load (url);
        sp.play ();
    }

    private void clicked (URL url)
    {
        Logger.println ("open URL: " + url);
        if ((null==url) || (null==this.url)) return;
        // Example: with a.html shown, a link to a.html#x is the same file but not equal, so it is
        // handled; a link to a.html itself or to b.html does nothing.
        if (url.sameFile (this.url)&&! url.equals (this.url)) {
            String anchor = url.getRef () == null ? "" : url.getRef ();
            Logger.println ("open anchor: " + anchor);
            // Example: a reference of "#tab#Search" selects "Search" on the parent after the five
            // prefix characters are cut off; a "#help#" reference has six characters cut off.
            if (anchor.startsWith ("#tab#")) {
                if (parent != null)
                    parent.setSelected (anchor.substring (5));
            } else if (anchor.startsWith ("#help#")) {
                if (help != null)
                    help.setSelected (anchor.substring (6));
            } else {
                // Any other anchor, or none, is loaded into the pane.
                try {
                    // A failure to load the link is only logged, and the pane keeps its page.
                    editorPane.setPage (url);
                } catch (Exception exc) {
                    Logger.println ("URI-exception: " + exc);
                }
            }
        }
    }
    
    public void hyperlinkUpdate (HyperlinkEvent evt)
    {
        HyperlinkEvent.EventType event=evt.getEventType ();
        // Only activation is handled; entering or leaving a link changes nothing.
        if (event==HyperlinkEvent.EventType.ACTIVATED)
            clicked (evt.getURL ());
        else if (event==HyperlinkEvent.EventType.ENTERED || event==HyperlinkEvent.EventType.EXITED) {
        }
    }

    public void setParent (Selectable parent) {
        this.parent = parent;
    }

    public void setHelp (Selectable help) {
        this.help = help;
    }
}
