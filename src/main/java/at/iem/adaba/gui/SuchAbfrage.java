package at.iem.adaba.gui;

import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaMessages;
import at.iem.adaba.AdabaResultInterface;
import at.iem.adaba.AdabaSearchInterface;
import at.iem.adaba.AdabaShared;
import at.iem.adaba.AdabaShowResultInterface;
import at.iem.adaba.database.TranscriptionDataBase;
import at.iem.adaba.database.TranscriptionEintrag;
import at.iem.tools.Logger;
import at.iem.tools.StringX;
import at.iem.tools.gui.ProgressBar;
import at.iem.tools.gui.VTextIcon;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Funktions: Panel für die (orthographische) Abfrage des Wörterbuchs)
 * 
 */

public class SuchAbfrage extends JPanel implements 
				    ActionListener,
				    ListSelectionListener,
				    ChangeListener,
				    AdabaResultInterface,
				    AdabaShowResultInterface
{
    private DefaultListModel	Ergebnis; 		   /* Hauptfenster: Eintragnamen 
							      der übereinstimmenden phonetischen */	
    private JList		ErgebnisListe; 		   /* Auswahlbox / Anzeige für Ergebnizmenge*/
    private JButton		Details;		   /* OK Knopf für Auswahlfenster */
    private TranscriptionDataBase  	dataBase;	   /* das gesamte Wörterbuch als Massenspeicher */
    private AdabaShowResultInterface             hauptAbfrage;	   /* ääh ja, das ist nun die Abfrage
						       des Gesamtwörterbuchs (hier wird 
						       dann rückgemeldet was sonst in den Listen stand...)*/
    private AdabaSearchInterface        	 suchAbfrage;      /* in diesem Fenster gibt es :
						       suchPhonetAbfrage und suchAbfrage --
						       (nämlich dem Wörterbuch angepasste Search-Panels)
						       also ist hauptAbfrage, 1 level übergeordnet zu suchAbfrage*/
    private String[] ergebnis;
    private int selectedResult;
    private DisplayTranscription[] Transkription;

    SuchOrthoAbfrage soa;
    SuchPhonetAbfrage spa;

    JLabel		resultCount;
    ProgressBar	pb;			/// Fortschrittsanzeige der zuletzt gestarteten Suche
    
    private static final long serialVersionUID = 1;
    
    public SuchAbfrage(TranscriptionDataBase pl,
                       AdabaShowResultInterface h,
                       AdabaSearchInterface f,
                       String title
                       )  
    {
		
	super();
	setLayout(new BoxLayout(this,BoxLayout.X_AXIS));
	setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
 
	// WÖRTERBUCH
	dataBase = pl; 
	// CALLBACK WENN SUCHE ÜBER GESAMT
	hauptAbfrage = h; 
		// CALLBACK s.o...
	suchAbfrage = f; 
	
	/************************************** ABFRAGEFENSTER ************************************/

	soa = new SuchOrthoAbfrage(this);
	spa = new SuchPhonetAbfrage(this);
	SuchMengeAbfrage sma = new SuchMengeAbfrage(this);

	JPanel sucheFonster = new JPanel();
	
	JTabbedPane sT = new JTabbedPane(JTabbedPane.LEFT);
	sucheFonster.setLayout(new BorderLayout());
	
	sT.addTab(null, new VTextIcon(sT,AdabaShared.getLabel("SearchTabOrthoTitle"),2), soa);
	sT.addTab(null, new VTextIcon(sT,AdabaShared.getLabel("SearchTabPhoneticTitle"), 2), spa);
	sT.addTab(null, new VTextIcon(sT,AdabaShared.getLabel("SearchTabSetTitle"), 2), sma);

	String TooltipSOA = AdabaShared.getLabel("ToolTipSearchTabOrtho");
	String TooltipSPA = AdabaShared.getLabel("ToolTipSearchTabPhono");
	String TooltipSMA = AdabaShared.getLabel("ToolTipSearchTabBoole");
	sT.setToolTipTextAt(0,TooltipSOA);
	sT.setToolTipTextAt(1,TooltipSPA);
	sT.setToolTipTextAt(2,TooltipSMA);

	sT.setForegroundAt(0,AdabaConstants.AdabaSelectionForeground);

	sT.addChangeListener(this);
	
	sucheFonster.add(sT);
	
	add(sucheFonster,BorderLayout.WEST);
	
	/********************************** index/Listen auswahl **********************************/
		
	Ergebnis = new DefaultListModel();
	ErgebnisListe = new JList(Ergebnis);
	ErgebnisListe.setToolTipText(AdabaShared.getLabel("ToolTipShowResults"));
	Details   = new JButton(AdabaShared.getLabel("SearchButtonDetail"));
	Details.setToolTipText(AdabaShared.getLabel("ToolTipShowDetails"));	
	ErgebnisListe.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

	MouseAdapter doubles = new MouseAdapter()
	    {
		public void mouseClicked(MouseEvent e)
		{
		    if(e.getClickCount() == 2)
			showDetails();
		}
	    };
	ErgebnisListe.addMouseListener(doubles);

	JPanel resultFrame = new JPanel();
	JScrollPane ss =new JScrollPane(ErgebnisListe);
	ss.setPreferredSize(new Dimension(150,5));	
	resultFrame.setBorder(BorderFactory.createTitledBorder(AdabaShared.getLabel("SearchLabelResult")));
	resultFrame.setLayout(new BorderLayout());
	resultCount = new JLabel(AdabaShared.getLabel("SearchLabelResultCount")+": 0");
	resultFrame.add(resultCount,BorderLayout.NORTH);
	resultFrame.add(ss,BorderLayout.CENTER);
	resultFrame.add(Details,BorderLayout.SOUTH);
	Details.addActionListener(this);
	ErgebnisListe.addListSelectionListener(this);
	add(resultFrame,BorderLayout.CENTER);

	Logger.println("WARNING: SuchAbfrage only displaying the 1st 3 regions!!");
	Transkription = new DisplayTranscription[3];
	for (int i = Transkription.length; i-- >0;) {
		Transkription[i] = new DisplayTranscription (AdabaShared.region[i][1], i, 0, false, false); // do not edit here
    }
	JPanel nebenListe = new JPanel();
	nebenListe.setLayout(new BoxLayout(nebenListe,BoxLayout.Y_AXIS));
	int i=0;
	while (i++<Transkription.length)
	    {
		nebenListe.add(Transkription[i-1]);
	    }
	add(nebenListe, BorderLayout.EAST);
    }
    
  public SuchAbfrage(TranscriptionDataBase pl, AdabaShowResultInterface h, AdabaSearchInterface f, int n) {
	this(pl, h, f,
          AdabaShared.getLabel("SearchTitle") +" "+n);
}

    public SuchAbfrage(TranscriptionDataBase pl, AdabaShowResultInterface h, AdabaSearchInterface f)
    {
		this(pl, h, f,
				 AdabaShared.getLabel("SearchTitle"));    
    }
    
    
    void showDetails()
    {
	if(ErgebnisListe.isSelectionEmpty()) return;
	int selectedResults[] = ErgebnisListe.getSelectedIndices();
	if (selectedResults == null || selectedResults.length == 0) return;
	String selectedStrings[] = new String[selectedResults.length];
	for(int i = 0; i < selectedStrings.length; ++i)
	    {
		int ix = selectedResults[i];
	    if(ix < ergebnis.length && ix > -1)
			selectedStrings[i] = ergebnis[ix];
	    }
	hauptAbfrage.show(selectedStrings, -1);
    }
    
    public void actionPerformed(ActionEvent e)
    {	
	Object source = e.getSource();
	if(source == Details)
	    showDetails();
	else if (source == pb)
		lock(false);
    }
    
    String[] getSelected(boolean forceAll)
    {
		if(ErgebnisListe.isSelectionEmpty())
		if (forceAll) return ergebnis;
		else return null;
		int[] selectedResults = ErgebnisListe.getSelectedIndices();
		if (selectedResults == null || selectedResults.length == 0) return null;
		String selectedStrings[] = new String[selectedResults.length];
		for(int i = 0; i < selectedStrings.length; ++i)
		{	
			int ix = selectedResults[i];
			if(ix < ergebnis.length && ix > -1)
				selectedStrings[i] = ergebnis[ix];
		}
		return selectedStrings;
    }
    
    String[] getSelected()
    {
    	return getSelected(false);
    }
    
    String[] getOtherResults(int num) {
    	if (suchAbfrage==null) return null;
    	return suchAbfrage.getResultFromSubSearch(num, true);
    }
    public void setErgebnis(String[] el)
    {
		for (int i = Transkription.length; i-- > 0;)
			Transkription[i].set(null);
		if (ErgebnisListe != null)
			ErgebnisListe.clearSelection();
		resultCount.setText(AdabaShared.getLabel("SearchLabelResultCount")+": 0");
		if(Ergebnis == null)
			return;
		Ergebnis.clear();
		ergebnis = el;
		if(el == null)
			return; 
		TranscriptionEintrag[] a_O = dataBase.lookup(el);
		if(a_O != null)
		{
		    resultCount.setText(AdabaShared.getLabel("SearchLabelResultCount")+": "+a_O.length);
		    for(int i = 0; i < a_O.length; ++i)
		    {	
		    	// an entry that can't be read is listed under its key, so list and keys stay aligned
		    	Ergebnis.addElement(a_O[i] != null ? a_O[i].getName() : el[i]);
		    }
		}
		hauptAbfrage.show(el,-1);
    }
    
    TranscriptionDataBase getDB() {
    	return dataBase;
    }
    
    // baut aus x ein Suchmuster je nach gewünschter Lautumgebung
	static String lautumgebungPattern(String x, boolean nebenkontext, boolean aufolgend, boolean vorhergehend)
	{
		switch (	  (nebenkontext?1:0)
		  			+(aufolgend?2:0)
		  			+(vorhergehend?4:0))
			{
			case 0:
				break;
				
			case 1: // vorne, 
				x = x + ".*";
				break;
				
			case 2: // aufeinander folgend
			x = ".+"+x+".+"; 
				break;
	
			case 3: // hinten (un exakt), aufeinander folgend
			x = ".*"+x+".+";
				break;
	
			case 4: // hinten, 
	            x = ".*"+x;
	            break;
	
			case 5: // vorne, oder hinten
	            x ="(.*"+ x +")"+"|"+"("+x+".*)";
	            break;
	            
			case 6: // hinten un exakt aufeinander folgend
	            x = ".+"+x+".*";
	            break;
	           
			case 7: // an beliebiger position
	            x = ".*"+x+".*";
	            break;
			}	        
		return x;
	}
	
    public void show(String a) 
    {
	    String [] results = new String[1];
	    results[0]=a;
		setErgebnis(results);
    }
    
    public void show(String[] keys, int i) 
    {
		setErgebnis(keys);
    }

    public void setResult(String[] resultSets) 
    {
	if (resultSets != null) {
	    Logger.println("SuchAbfrage.setResult("+resultSets.length+"):");
	    for (int i=0;i<resultSets.length;i++) 
		Logger.println("\tkey["+i+"]: "+resultSets[i]);
	}
	else
	    Logger.println("SuchAbfrage.setResult: "+resultSets);
	    
		setErgebnis(resultSets);
		lock(false);
    }
	
	
	public void valueChanged(ListSelectionEvent lse)
	{ 
		if (lse.getValueIsAdjusting()) return;
		if(ErgebnisListe == null|| ergebnis == null) return;
		selectedResult = ErgebnisListe.getSelectedIndex();
		if(selectedResult<0 || selectedResult >= ergebnis.length) return;
		for (int i = Transkription.length; i-- > 0;) {
			TranscriptionEintrag[] a_O = dataBase.lookup(ergebnis[selectedResult]);
			if (null != a_O)
				Transkription[i].set( a_O[0] );
		}
 	}
	
	
    public void stateChanged(ChangeEvent evt) {
    	
    	JTabbedPane jtp = new JTabbedPane();
    	if (evt.getSource().getClass()==jtp.getClass())
    	{
    		JTabbedPane source = (JTabbedPane)evt.getSource();
    		for (int c = 0; c<source.getTabCount();c++)
    			source.setForegroundAt(c,null);
    		source.setForegroundAt(source.getSelectedIndex(),AdabaConstants.AdabaSelectionForeground);
    	}
    }
	    
    public void lock(boolean lock)
    {
    	soa.lock(lock);
    	spa.lock(lock);
    	if (lock) {
    		pb = new ProgressBar(AdabaShared.getLabel("Searching"), AdabaShared.getLabel("StopSearching"));
    		pb.addActionListener(this);
    		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    		resultCount.setText(AdabaShared.getLabel("SearchLabelResultCount")+": ???");
    	}
    	else {
    		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		if (null != pb) pb.done();
    	}
    }

      public void searchErrorCallback(Throwable t) 
      {
		  lock(false);
          Logger.println("SuchAbfrage.searchErrorCallback:: "+t);
          AdabaMessages.showMessage(StringX.replace(AdabaShared.getLabel("ErrorRegexPattern"), "%s", t.getCause().getMessage() ));
      }


}
