package at.iem.tools;

/**
an interface for things holding a selection that can be read and set.
*/


public interface Selectable {

  public void setSelectedIndex(int i);
  public void setSelected(String s);
  public int getSelectedIndex();
  /**
   * The selection is set by index or string, but read back as an index or an object array.
   */
  public Object[] getSelection();
}
