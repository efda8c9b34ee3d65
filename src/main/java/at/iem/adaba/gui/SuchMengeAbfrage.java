/*
 * Lets the user pick two earlier search results by tab number and a set operation (union,
 * intersection or difference), then hands the combined keys to the parent SuchAbfrage. Choosing
 * the start button reads both selections, fetches each result through the parent's getOtherResults
 * and merges them with SetOperator. The merged array goes to the parent's setErgebnis, which fills
 * the result list and passes the keys on.
 */
package at.iem.adaba.gui;

import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaShared;
import at.iem.tools.SetOperator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

	public class SuchMengeAbfrage extends JPanel implements ActionListener
	{
		private JButton StartSuche;
		private JComboBox MengeA,MengeB,Operator;
		/**
		 * Parent panel that both supplies the stored sub-search results and receives the combined
		 * set.
		 */
		private SuchAbfrage Elter;
		
	 
		private static final long serialVersionUID = 1;
		public SuchMengeAbfrage(SuchAbfrage elter, String title, int nPanels)
		{
			Elter = elter;
         // Entry 0 is the empty-set label and entries 1..nPanels name the search tabs, so with
         // nPanels 3 there are 4 labels and choosing entry k later asks for sub-search k-1.
         String[] comboStr = new String[nPanels+1];
         comboStr[0]=AdabaShared.getLabel("EmptySet");
			for (int c = 1;c<=nPanels;c++) {
				comboStr[c]=AdabaShared.getLabel("SearchTabTitle")+c;
			}
			// The order here fixes the operator index that actionPerformed tests: 0 union, 1
			// intersect, 2 setminus.
			String[] OpComboStr = {"\u222a","\u2229","\u2216"}; // union, intersect, setminus
			Object[] comboImg = new Object[3];
         // Icons are used only when the union image is found as a system resource; if not, the
         // operator combo shows the text symbols instead.
         URL imgURL = ClassLoader.getSystemResource("resources/setops/union.gif");
		// ohne Bild der Vereinigung: Operatoren als Text anzeigen
		if (imgURL != null)
		{
             comboImg[0] = new ImageIcon(imgURL, OpComboStr[0]);
             imgURL = ClassLoader.getSystemResource("resources/setops/intersect.gif");
				// When the class loader does not find the image, it is loaded from the relative
				// file path instead.
				if (imgURL != null)  comboImg[1] = new ImageIcon(imgURL, OpComboStr[1]);
				else comboImg[1] = new ImageIcon("resources/setops/intersect.gif",OpComboStr[1]);
		     imgURL = ClassLoader.getSystemResource("resources/setops/minus.gif");
				if (imgURL != null)  comboImg[2] = new ImageIcon(imgURL, OpComboStr[2]);
				else comboImg[2] = new ImageIcon("resources/setops/minus.gif",OpComboStr[2]);
		     if (true) {
					int w = 18, h = 18;
					ImageIcon icon;
					// Every icon is rebuilt from an 18 by 18 scaled copy of its image, so the
					// combo shows all three operators at the same size.
					for (int i=0; i< comboImg.length; i++) {
						icon = (ImageIcon)comboImg[i];
						icon = new ImageIcon(icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH));
						comboImg[i] = icon; 
					}
					
         }
		Operator = new JComboBox(comboImg);				
		 }
		 else
		 {
		Operator = new JComboBox(OpComboStr);
		 }
		
		
		Operator.setToolTipText(AdabaShared.getLabel("ToolTipSearchBoolOperator"));                           //set tooltip
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		// Both set combos share the same label array, so their indices mean the same sub-searches.
		MengeA		   = new JComboBox(comboStr);
		MengeA.setToolTipText(AdabaShared.getLabel("ToolTipSearchBoolA"));
		MengeB		   = new JComboBox(comboStr);
		MengeB.setToolTipText(AdabaShared.getLabel("ToolTipSearchBoolB"));
		// Both sets start on the empty-set entry and the operator starts on union.
		MengeA.setSelectedIndex(0);
		MengeB.setSelectedIndex(0);
		Operator.setSelectedIndex(0);
		JPanel haptObj = new JPanel();
		haptObj.setLayout(new BoxLayout(haptObj,BoxLayout.Y_AXIS));
		if(title==null)title=AdabaShared.getLabel("SearchLabelEintrag");
		haptObj.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),title,TitledBorder.LEFT,TitledBorder.TOP,new Font("",Font.BOLD,19)));
		
/* ************************************************************************************************************* */		
		
		JPanel szObj = new JPanel();
		szObj.setBackground(AdabaConstants.SearchBackground);
		szObj.add(MengeA);
		szObj.add(Operator);
		szObj.add(MengeB);
		szObj.setLayout(new FlowLayout());
		szObj.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		StartSuche = new JButton(AdabaShared.getLabel("SearchButtonMerge"));                                  //next to compination fields: a button
		StartSuche.setToolTipText(AdabaShared.getLabel("ToolTipSearchBoolDoit"));                             //give button tooltip
		StartSuche.addActionListener(this);
		StartSuche.setAlignmentX(Component.CENTER_ALIGNMENT);
		haptObj.add(Box.createVerticalGlue());
		haptObj.add(Box.createRigidArea(new Dimension(10,10)));
		haptObj.add(szObj);
		haptObj.add(Box.createRigidArea(new Dimension(10,10)));
		haptObj.add(StartSuche);
		haptObj.add(Box.createRigidArea(new Dimension(10,10)));
		haptObj.add(Box.createVerticalGlue());
		this.add(haptObj);
		
		
		
		
	
		

/* ************************************************************************************************************* */
		}
	public SuchMengeAbfrage(SuchAbfrage elter, String title)
	{
		this(elter,title, AdabaShared.numSearchPanes);
	}

public SuchMengeAbfrage(SuchAbfrage SuchAbfr)
 {
                this(SuchAbfr,AdabaShared.getLabel("SearchSetTitle"), AdabaShared.numSearchPanes);
 }



public void actionPerformed(ActionEvent e)
	{
		if( e.getSource()==StartSuche )
				{
				String[] Vals = new String[0];
				// The empty-set entry gives index -1. getOtherResults returns null when the parent
				// has no search interface.
				String[] FirstResults = Elter.getOtherResults(MengeA.getSelectedIndex()-1);//startet über dem Handle um das Kind 
																					//zu finden welches die Abfrage speichert.
																					// liest die Abfrage in einen String ein und
				String[] SecondResults = Elter.getOtherResults(MengeB.getSelectedIndex()-1); 
				int Vgl = Operator.getSelectedIndex();
				// The operator index selects the SetOperator function. For any other index, Vals
				// stays the empty array created above.
				if (Vgl == 0) Vals = SetOperator.union(FirstResults,SecondResults);							//doppelte Einträge entfernen...
				else if (Vgl == 1) Vals = SetOperator.intersect(FirstResults,SecondResults);
				else if (Vgl == 2) Vals = SetOperator.minus(FirstResults,SecondResults);
				
				// setErgebnis clears the list and the transcription views, looks up the keys in
				// the database and forwards them to the main query.
				Elter.setErgebnis(Vals);
			}

	}

}// SuchMengeAbfrage
