/*
 * Runs one database search on its own thread and hands the result or error to registered
 * listeners. search stores the pattern and starts the thread. run calls db.search, reports any
 * exception through showError, then passes the result to showResults unless cancel has cleared
 * wantResult. Each listener has a matching awt_lock flag that decides delivery: on the Swing event
 * thread via invokeAndWait, or directly on the search thread.
 */
package at.iem.adaba.database;

import at.iem.adaba.AdabaResultInterface;
import at.iem.tools.Logger;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

/**
 * Threaded search....
 *
 * Usage:
 * <ol>
 * <li> register listeners with addResultListener( AdabaResultInterface ari, boolean awt_lock )
 * <li> call public void search( EintragPattern pattern )
 * <li> the result (or an error) is passed to the listeners when the search is done
 * </ol> 
 */

public class ThreadedSearch extends Thread implements Thread.UncaughtExceptionHandler
{
  TranscriptionDataBase db;
  EintragPattern pattern;
  boolean done;
  String result[];
  AdabaResultInterface display;
  boolean awt_lock;
  /**
   * Volatile because cancel writes it from another thread while run reads it.
   */
  volatile boolean wantResult;
  /**
   * Parallel lists: entry i of m_awtlock holds the delivery mode for listener i. Both are created
   * together on the first addResultListener.
   */
  private ArrayList<AdabaResultInterface> m_listeners = null;
  private ArrayList<Boolean> m_awtlock = null;

  public ThreadedSearch( TranscriptionDataBase db )
  { 
    this.db = db;
    done = false;

    setUncaughtExceptionHandler(this);
  }

  public void search( EintragPattern pattern )
  { 
    this.pattern = pattern;
    this.awt_lock = true;
    wantResult = true;
    Logger.println("ThreadedSearch for '"+pattern+"' started");
    // A Thread can be started only once, so a second search on the same instance throws
    // IllegalThreadStateException.
    this.start();
  }

  public void run()
  { 
    result = null;
    done = false;
    try { result = db.search(pattern); }
    catch( Exception e )
    { 
      result = null;
      Logger.println("ThreadedSearch::running into exception: "+e);
      showError(e);
    }

    if( result != null )
      Logger.println("ThreadedSearch found "+result.length+" results: "+result);

    // When db.search throws, listeners first get the error and then also setResult(null). After
    // cancel, no result is delivered.
    if( wantResult )
      showResults(result);

    done = true;
  }

  public void cancel()
  {
    // After stopSearch, run skips delivery because wantResult is now false.
    if( db != null )
      db.stopSearch();

    wantResult = false;
  }

  public void addResultListener( AdabaResultInterface ari, boolean awt_lock )
  { 
    if( m_listeners == null )
    {
      m_listeners = new ArrayList<AdabaResultInterface>();
      m_awtlock = new ArrayList<Boolean>();
    }
    m_listeners.add( ari );
    m_awtlock.add( awt_lock );
  }

  protected void showResults( String[] result )
  { 
    if( m_listeners == null )
      return;

    for( int i=0; i < m_listeners.size(); ++i )
    {
      AdabaResultInterface ari = m_listeners.get(i);
      boolean awt_lock = m_awtlock.get(i).booleanValue();

      if( null != ari )
      {
        if( awt_lock )
        {
          AWTSearchResult r = new AWTSearchResult( ari, this.result );
          // Blocks the search thread until the listener has handled the result on the event
          // thread.
          try{ SwingUtilities.invokeAndWait(r); }
          catch( Exception e )
          { 
            System.out.println("ThreadedSearch::showResults: "+e);
            // If invokeAndWait fails, the listener is called directly on the search thread
            // instead.
            ari.setResult(this.result);
          }
        }
        else
          ari.setResult(result);
      }
    }
  }

  protected void showError( Throwable ex )
  { 
    if( m_listeners == null )
      return;

    for( int i=0; i < m_listeners.size(); ++i )
    {
      AdabaResultInterface ari = m_listeners.get(i);
      boolean awt_lock = m_awtlock.get(i).booleanValue();

      if( null != ari )
      {
        if( awt_lock )
        {
          AWTShowError r = new AWTShowError( ari, ex );
          try{ SwingUtilities.invokeAndWait(r); }
          catch( Exception e )
          { 
            System.out.println("ThreadedSearch::showResults: "+e);
            ari.searchErrorCallback(ex);
          }
        }
        else
          ari.searchErrorCallback(ex);
      }
    }
  }

  /**
   * Handles throwables that escape run, such as one thrown by a listener. It stops the search and
   * reports the error to every listener.
   */
  public void uncaughtException( Thread t, Throwable ex )
  {
    System.out.println("ThreadedSearch: caught exception in thread "+t+": "+ex.getMessage());
    ex.printStackTrace();
    System.out.println("ThreadedSearch: the cause is: "+ex.getCause());
    cancel();
    showError(ex);
  }

  /**
   * Passed only to invokeAndWait, which calls run on the event thread. Although it extends Thread,
   * it is never started.
   */
  private class AWTShowError extends Thread
  {
    AdabaResultInterface display = null;
    Throwable ex = null;

    AWTShowError( AdabaResultInterface display, Throwable ex  )
    {
      this.display = display;
      this.ex = ex;
    }

    public void run()
    {
      if( display != null )
        display.searchErrorCallback(ex);
    }
  }

  private class AWTSearchResult extends Thread
  {
    AdabaResultInterface display = null;
    String result[] = null;

    AWTSearchResult( AdabaResultInterface display, String result[] )
    {
      this.display = display;
      this.result = result;
    }

    public void run()
    {
      if( display != null )
        display.setResult( result );
    }
  }
}
