package at.iem.adaba;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the program's option panes while a test runs: the option at index answer (or that
 * value, for panes without options), and input for input panes. Records the last message.
 */
public final class Dialogs {
  public static volatile int answer = JOptionPane.OK_OPTION;
  public static volatile String input = null;
  public static volatile String lastMessage = null;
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
        JOptionPane pane = find(w);
        if (pane == null)
          continue;
        lastMessage = String.valueOf(pane.getMessage());
        if (pane.getWantsInput()) {
          pane.setInputValue(input);
          pane.setValue(JOptionPane.OK_OPTION);
        } else if (pane.getOptions() != null && answer >= 0 && answer < pane.getOptions().length)
          pane.setValue(pane.getOptions()[answer]);
        else
          pane.setValue(answer);
      }
  }

  private static JOptionPane find(Component c) {
    if (c instanceof JOptionPane)
      return (JOptionPane) c;
    if (c instanceof Container)
      for (Component child : ((Container) c).getComponents()) {
        JOptionPane p = find(child);
        if (p != null)
          return p;
      }
    return null;
  }
}
