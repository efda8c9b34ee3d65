/*
 * Shows the page at a URL in a read-only editor pane inside a dialog with a centred close button,
 * and follows activated hyperlinks. The constructor gives up without building anything when the
 * URL is null or cannot be read, leaving editorPane and dialog null. Activated links pass through
 * clicked, which calls setURL only for a link into the same file with a different full URL, such
 * as a jump to another anchor; setURL shows the page, re-shows the dialog and records the new URL.
 */
package at.iem.tools.gui;

import at.iem.tools.Logger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * displays an URL in a seperate window
 */
public class TextWindow implements HyperlinkListener {

  private URL url;
  JDialog dialog;
  JEditorPane editorPane;

  /**
   * displays an URL in a seperate window
   * @p url the url to be displayed
   * @p title the title of the window
   * @p closeButton the label of the close-button
   * @p font the font to be used to display the hypertext
   */
  public TextWindow(URL url, String title, String closeButton, Font font){
    this(url, title, closeButton, font, false);
  }

  public TextWindow(URL url, String title, String closeButton, Font font, boolean modal){
    // Never assigned, so the dialog has no owner frame.
    Frame frame=null;

    if (null==url) return;

    this.url=url;

    try {
      // Throws IOException when the URL cannot be read; the object is then left without a dialog.
      editorPane=new JEditorPane(url);
    } catch (IOException e) {
      Logger.println("Attempted to initialize TextWindow with a bad URL: "
                     + url);
      return;
    }
    editorPane.setEditable(false);
    AntiAliasing.enable(editorPane);
    editorPane.addHyperlinkListener(this);
    if (null!=font) {
      editorPane.setFont(font);
    }
    JScrollPane scrollPane = new JScrollPane(editorPane);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    scrollPane.setMinimumSize(new Dimension(10, 10));
    scrollPane.setPreferredSize(new Dimension(640, 480));

    // With modal true, setVisible below blocks until the dialog is closed.
    dialog=new JDialog(frame, title, modal);

    JButton button=new JButton(closeButton);
    button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dialog.setVisible(false);
          dialog.dispose();
        }
      });
    JPanel closeButtonPane=new JPanel();
    closeButtonPane.setLayout(new BoxLayout(closeButtonPane, BoxLayout.LINE_AXIS));
    closeButtonPane.add(Box.createHorizontalGlue());
    closeButtonPane.add(button);
    closeButtonPane.add(Box.createHorizontalGlue());
    closeButtonPane.setBorder(BorderFactory.createEmptyBorder(0,0,5,5));

    JPanel contentPane= new JPanel(new BorderLayout());
    contentPane.add(scrollPane, BorderLayout.CENTER);
    contentPane.add(closeButtonPane, BorderLayout.PAGE_END);
    contentPane.setOpaque(true);

    dialog.setContentPane(contentPane);

    // Sized to the content's preferred size, about 640x480 for the text plus the button row.
    dialog.setSize(contentPane.getPreferredSize());
    dialog.setVisible(true);
  }

  private void clicked(URL url) {
    Logger.println("clicked URL: " + url);
    Logger.println("this    URL: " + this.url);
    if(null==url || null==this.url) return;

    Logger.println("same-base: " + url.sameFile(this.url) + "\tsame-url: "
                   + url.equals(this.url));
    // Example: from page.html#a, a link to page.html#b passes (same file, different URL) and is
    // loaded; page.html#a itself, or other.html, is ignored.
    if(!url.sameFile(this.url) || url.equals(this.url)) return; /*dont reload*/

    setURL(url);
  }

  public void hyperlinkUpdate(HyperlinkEvent he) {
    HyperlinkEvent.EventType t=he.getEventType();
    if(t==HyperlinkEvent.EventType.ACTIVATED) {
      clicked(he.getURL());
    } else if(t==HyperlinkEvent.EventType.ENTERED) {
    } else if(t==HyperlinkEvent.EventType.EXITED) {
    }
  }

  /**
   * When the constructor gave up, editorPane is null, so only the stored URL changes.
   */
  public void setURL(URL url) {
    Logger.println("open URL: " + url);
    try {
      if(null != editorPane) {
        // If setPage throws, the assignment below is skipped and the old URL stays.
        editorPane.setPage(url);
        dialog.setVisible(true);
      }
      this.url=url;
    } catch(Exception e) {
      Logger.println("URI-exception: " + e);
    }
  }

}
