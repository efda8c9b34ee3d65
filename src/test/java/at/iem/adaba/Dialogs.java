package at.iem.adaba;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's option panes while a test runs: the option at index answer (or that
 * value, for panes without options), and input for input panes. Also finds components in a tree
 * and reads their private fields.
 */
public final class Dialogs {
  public static volatile int answer = JOptionPane.OK_OPTION;
  public static volatile String input = null;
  /** the message of the pane answered last */
  public static volatile Object message = null;
  private static final Set<JOptionPane> SEEN = Collections.newSetFromMap(new WeakHashMap<JOptionPane, Boolean>());
  private static Thread thread;

  private Dialogs() {
  }

  public static synchronized void start() {
    if (thread != null)
      return;
    thread = new Thread(() -> {
      while (true) {
        try {
          Thread.sleep(50);
          SwingUtilities.invokeAndWait(Dialogs::answerAll);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  private static void answerAll() {
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing()) {
        JOptionPane pane = find(w, JOptionPane.class, 0);
        // a pane is answered when seen the second time: once shown, JOptionPane resets its value
        // on an event of its own, which must not come after the answer
        if (pane == null || SEEN.add(pane))
          continue;
        message = pane.getMessage();
        if (pane.getWantsInput()) {
          pane.setInputValue(input);
          pane.setValue(JOptionPane.OK_OPTION);
        } else if (pane.getOptions() != null && answer >= 0 && answer < pane.getOptions().length)
          pane.setValue(pane.getOptions()[answer]);
        else
          pane.setValue(answer);
      }
  }

  /** the file chooser that a window shows, waited for up to five seconds */
  public static JFileChooser shownChooser() throws InterruptedException {
    JFileChooser chooser = null;
    for (int i = 0; i < 100 && chooser == null; i++) {
      Thread.sleep(50);
      for (Window w : Window.getWindows())
        if (w.isShowing() && chooser == null)
          chooser = find(w, JFileChooser.class, 0);
    }
    return chooser;
  }

  /** approves the file in the file chooser that a window shows */
  public static void choose(File file) throws Exception {
    JFileChooser chooser = shownChooser();
    SwingUtilities.invokeAndWait(() -> {
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
  }

  /** the message of the pane answered last, once it is the expected one or five seconds passed */
  public static Object awaitMessage(Object expected) throws InterruptedException {
    for (int i = 0; i < 100 && !expected.equals(message); i++)
      Thread.sleep(50);
    return message;
  }

  /** the n-th component of the type in the tree below c, depth first */
  public static <T> T find(Component c, Class<T> type, int n) {
    List<Component> all = new ArrayList<Component>();
    collect(c, all);
    for (Component x : all)
      if (type.isInstance(x) && n-- == 0)
        return type.cast(x);
    return null;
  }

  /** the value of a private field declared by the object's own class */
  public static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static void collect(Component c, List<Component> all) {
    all.add(c);
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents())
        collect(child, all);
  }
}
