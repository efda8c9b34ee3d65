/*
 * Shows a pair of ELAN transcriptions side by side and plays the matching span of their media
 * file. open() builds one ElanDatabase per .eaf file and fills the selector, and update() loads
 * the chosen entry's two transcription texts and its media into the SoundPlayer. Caret moves in a
 * text pane go through caretUpdate, which snaps the selection to whole segments, stores the time
 * range in startTime/stopTime and bolds the matching text in both panes. The play, pause and stop
 * buttons act on that range. The SoundPlayer's state events, delivered to stateUpdated, drive the
 * button enabling through setPlaying. Any code that moves a caret itself sets ignore_caret first,
 * so its own caret events are not treated as user selections.
 */
package at.iem.adaba.elan;

import at.iem.adaba.AdabaConstants;
import at.iem.adaba.AdabaShared;
import at.iem.tools.FileFilterRegex;
import at.iem.tools.FileX;
import at.iem.tools.Logger;
import at.iem.tools.gui.AntiAliasing;
import at.iem.tools.gui.Refreshable;
import at.iem.tools.sound.AbstractPlayerEvent;
import at.iem.tools.sound.AbstractPlayerStateListener;
import at.iem.tools.sound.SoundPlayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class GUI extends JPanel implements ActionListener, CaretListener, AbstractPlayerStateListener, Refreshable {

	/**
	 * style_normal is empty and is applied with replace=true, which strips the bold mark from the
	 * whole text; style_bold marks the selected span.
	 */
	private SimpleAttributeSet style_normal = new SimpleAttributeSet();
	private SimpleAttributeSet style_bold = new SimpleAttributeSet();
	{
		StyleConstants.setBold(style_bold, true);
	}
	
	private ElanSelector textSelector;

	/**
	 * Pane 0 holds transcription 0 (the "Orthopane" title) and pane 1 holds transcription 1 (the
	 * "Phonopane" title); the index doubles as the transcription index in update and the
	 * fixSelection methods.
	 */
	private JTextPane[] text = new JTextPane[2];
	private JButton playButton, stopButton, pauseButton;
	private SoundPlayer soundplayer;
	private ElanDatabase[] edb;
	private ElanDatabase edb_current;
	private boolean playing;
	private ImageIcon playicon, pauseicon, stopicon;

	/**
	 * Pane index of the most recent caret event, so that a plain click in the other pane can carry
	 * the selection across.
	 */
	private int selectedField = 0;
	
	// text positions of the current selection
	private int selectionStart, selectionStop;

	/**
	 * Time range of the current selection, in the transcription's time units; when both are equal
	 * (0 after clearSelection), startPlaying plays the whole file instead of a range.
	 */
	private int startTime = 0;
	private int stopTime  = 0;
	/**
	 * Padding subtracted from startTime and added to stopTime before playback, clamped at 0; e.g.
	 * a segment 200..1000 plays 0..1500.
	 */
	private int fadeInTime = 500;
	private int fadeOutTime = 500;
	
	/**
	 * While true, caretUpdate ignores events; each method that sets it saves the old value and
	 * restores it afterwards, so nested calls leave it as they found it.
	 */
	boolean ignore_caret = false;
	
	static final int STATE_UNKNOWN = -1;
	static final int STATE_STOPPED = 0;
	static final int STATE_PLAYING = 1;
	static final int STATE_PAUSED  = 2;
	/**
	 * The state the button logic acts on; STATE_UNKNOWN is set while waiting for the player to
	 * report its real state via stateUpdated.
	 */
	int playstate = STATE_STOPPED;

	private static final long serialVersionUID = 1L;

	public GUI(String inpath){
		this(new File(inpath));
	}

	public GUI(File xfile){
		this(xfile, 0);
	}
	
	/**
	 * tselectortype 1 picks GUITextSelector and any other value picks OrderedTextSelector. Each
	 * icon comes from the classpath "BIG" image if found, else from a relative file path. All
	 * buttons start disabled; update enables play once media loads. open runs last because update
	 * needs the panes, buttons and soundplayer to exist.
	 */
	public GUI(File xfile, int tselectortype){
		JPanel panel;

		// create textfields
		for(int i=0; i<text.length; i++){
			text[i] = new JTextPane();
			text[i].setEditable(false);
			text[i].addCaretListener(this);
			AntiAliasing.enable( text[i] );
			text[i].setBackground(AdabaConstants.AdabaGreyBackground);	
		}

		// define a new panel for displaying all components
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		panel = new JPanel();

		// heres the selector for transcriptions
		switch(tselectortype){
			case 1: textSelector = new GUITextSelector();break;
			case 0:
			default:
				textSelector = new OrderedTextSelector();
		}
		textSelector.addActionListener(this);
		

		// now lets create the buttons for playing and stopping
		URL iconURL;
		iconURL = ClassLoader.getSystemResource("resources/playbuttons/playBIG.gif");
		if(iconURL != null){
			playicon = new ImageIcon(iconURL, AdabaShared.getLabel("ButtonPlay"));
		} else {
			playicon = new ImageIcon("resources/playbuttons/play.gif",
							 AdabaShared.getLabel("ButtonPlay"));
		}
		iconURL = ClassLoader.getSystemResource("resources/playbuttons/pauseBIG.gif");
		if(iconURL != null){
			pauseicon = new ImageIcon(iconURL, AdabaShared.getLabel("ButtonPause"));
		}else {
			pauseicon = new ImageIcon("resources/playbuttons/pause.gif",
							  AdabaShared.getLabel("ButtonPause"));
		}
		iconURL = ClassLoader.getSystemResource("resources/playbuttons/stopBIG.gif");
		if(iconURL != null){

			stopicon = new ImageIcon(iconURL, AdabaShared.getLabel("ButtonStop"));
		} else {
			stopicon = new ImageIcon("resources/playbuttons/stop.gif", 
							 AdabaShared.getLabel("ButtonStop"));
		}
		
		playButton = new JButton(playicon);
		playButton.addActionListener(this);
		playButton.setEnabled(false);

		pauseButton = new JButton(pauseicon);
		pauseButton.addActionListener(this);
		pauseButton.setEnabled(false);
		
		stopButton = new JButton(stopicon);
		stopButton.addActionListener(this);
		stopButton.setEnabled(false);

		
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.add( textSelector );
		buttonPanel.add( Box.createRigidArea(playButton.getPreferredSize()));
		buttonPanel.add( playButton );
		buttonPanel.add( Box.createRigidArea(new Dimension(0,20)));
		buttonPanel.add( pauseButton );
		buttonPanel.add( Box.createRigidArea(new Dimension(0,20)));
		buttonPanel.add( stopButton );
		
		panel.add(buttonPanel);
		addScrollPane( panel, text[0], AdabaShared.getLabel("TitleTextOrthopane") );
		addScrollPane( panel, text[1], AdabaShared.getLabel("TitleTextPhonopane") );

		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		add(panel);
		soundplayer = new SoundPlayer();
		soundplayer.addAbstractPlayerStateListener(this);


		open(xfile);
	}


	/**
	 * Wraps textPane in a titled, borderless panel with a vertical scroll bar always shown and no
	 * horizontal one, and adds it to container.
	 */
	static void addScrollPane(JComponent container, JComponent textPane, String titleString){
	
		JPanel panel;
		JScrollPane scrollPane;
		
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createEmptyBorder(),
						titleString));
		
		
		scrollPane = new JScrollPane(textPane);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		panel.add(scrollPane);
		container.add( panel );
	}
	
	
	/**
	 * A plain file yields one database and a directory yields every .eaf file below it, sorted by
	 * path. It returns false for null, other paths, or an empty directory; otherwise it returns
	 * the result of update for the selector's current index. The selector is emptied first, even
	 * when loading then fails.
	 */
	public boolean open( File xfile ){

		// first we have to create a selectable list of items from the path
		if(textSelector != null){
			textSelector.removeAllItems();
		}

		if(null == xfile){
			return false;
		}

		if( xfile.isFile() ){
			edb = new ElanDatabase[1];
			edb[0] = new ElanDatabase(xfile);
		} else if( xfile.isDirectory() ){
			File[] files = FileX.listFilesRecursive(xfile, new FileFilterRegex(".*\\.eaf", false, false));
			if( null == files )
				return false;
			Arrays.sort( files );

			edb = new ElanDatabase[ files.length ];
			for(int i=0; i<edb.length; i++){
				edb[i] = new ElanDatabase( files[i] );
			}

		} else {
			return false;
		}

		if(null == edb || edb.length < 1){
			return false;
		}

		if(textSelector != null){
			textSelector.addItem(edb);
			return update( textSelector.getSelectedIndex() );
		}
		
		return true;
	}

	public boolean open(String xpath){
		return open( new File(xpath) );
	}
	
	
	
	/**
	 * Rejects out-of-range indexes. It then fills each pane from the matching transcription; a
	 * pane with null or empty text stays disabled and grey. Any selection is cleared and the media
	 * file is loaded, first as a File and then as a URL if that fails. The return value, which
	 * also sets the play button's enabled state, is whether the media loaded.
	 */
	public boolean update(int num){

		if(num < 0)
			return false;

		if( null == edb )
			return false;
		
		if(num >= edb.length)
			return false;
		
		edb_current = edb[ num ];

		// suppress all caret state changes
		boolean ic;
		ic = ignore_caret;
		ignore_caret = true;
		// clear text panes
		for( int i=0; i<text.length; i++){
			String str = null;
			ElanTranscription et = edb_current.getTranscription(i);
			if(null != et){
				str = et.getText();
			}
			// overwrite text as well as selection
			text[i].setEnabled(false);
			text[i].setBackground(AdabaConstants.AdabaGreyBackground);
			text[i].setText(str);
			text[i].setFont(AdabaShared.AdabaFONT.deriveFont(Font.PLAIN, 15f));
			if( null != str && str.length() > 0){
				text[i].setEnabled(true);
				text[i].setBackground(Color.WHITE);
			}
		}
		// select nothing
		clearSelection();
		ignore_caret = ic;
		
		boolean ok = false;
		if( null  != edb_current.mediaFile ){
			ok = soundplayer.load( edb_current.mediaFile );
			try {
				if(!ok){
					ok = soundplayer.load( edb_current.mediaFile.toURL() );
				}
			} catch (MalformedURLException eof){}
		}
		playButton.setEnabled(ok);
		return ok;
	}

	/**
	 * Negative times make markSelection unmark both panes; zero times mean the next play covers
	 * the whole file.
	 */
	private void clearSelection(){
		markSelection(-1, -1);
		startTime = 0;
		stopTime  = 0;
		selectionStart = 0;
		selectionStop = 0;
	}

	
	/**
	 * Maps the pane's selected character range to segment ids, then takes the first segment's
	 * start time and the last segment's stop time. It stores those segments' character bounds and
	 * re-marks both panes by time, so a partial drag grows to whole segments and the other
	 * transcription shows the same span.
	 */
	private void fixSelection( int field ){

		ElanTranscription et;
		et = edb_current.getTranscription(field);
		if(et == null)
			return;

		boolean ic;
		ic = ignore_caret;
		ignore_caret = true;
		
		int start, stop;
		start = text[field].getSelectionStart();
		stop = text[field].getSelectionEnd();
		int startTimeID = et.positionToId( start );
		int   stopTimeID = et.positionToId( stop );
		
		this.startTime = et.getStartTime( startTimeID );
		this.stopTime = et.getStopTime( stopTimeID );

		this.selectionStart = et.getStartPosition( startTimeID );
		this.selectionStop = et.getStopPosition( stopTimeID );

		// this will fix the selection
		this.markSelection( startTime, stopTime );
		this.ignore_caret = ic;
	}

	private void markSelection(int startTime, int stopTime){
		for(int field=0; field<text.length; field++){
			markSelection( field, startTime, stopTime);
		}
	}
	
	/**
	 * Selects the whole text to strip bold, then selects and bolds the characters of the segments
	 * covering startTime..stopTime. The caret is left selecting that span. A negative time or
	 * missing transcription leaves the pane unmarked with the caret at 0. Failures are logged, not
	 * thrown.
	 */
	private void markSelection(int field, int startTime, int stopTime){

		if(text == null)
			return;
		if(field<0 || field>=text.length)
			return;
		if(text[field] == null)
			return;

		boolean ic;
		ic = ignore_caret;
		ignore_caret = true;
		
		// clear any mark(s)
		try {
		text[field].setCaretPosition(0);
		text[field].moveCaretPosition( text[field].getText().length() );
		text[field].setCharacterAttributes(style_normal, true);
		} catch(IllegalArgumentException ae){
			Logger.println("ElanGUI: markSelection("+field+", "+startTime+", "+stopTime+"):: "+ae);
		}
		try {
		// now lets get the the first element in time selection
		ElanTranscription et = edb_current.getTranscription(field);
		if(et == null || (startTime<0) || (stopTime<0)){
			text[field].setCaretPosition(0);
			text[field].moveCaretPosition( 0 );
		} else {
			int startTimeID = et.timeToId( startTime );
			int   stopTimeID = et.timeToId( stopTime );
			int startPos = et.getStartPosition( startTimeID );
			int stopPos = et.getStopPosition( stopTimeID );
			Logger.println("marking selection ("+ startPos+", "+stopPos+") == ["+ startTimeID+ ", "+stopTimeID+"]");
			if(startPos > -1)
			text[field].setCaretPosition( startPos );
			if(stopPos > -1)
			text[field].moveCaretPosition( stopPos );
			text[field].setCharacterAttributes(style_bold, true);
		}
		} catch (Exception e){
			Logger.println("ElanGUI: markSelection2("+field+", "+startTime+", "+stopTime+"):: "+e);
		}
		ignore_caret = ic;
	}
		
	/**
	 * Used when the user clicks into the other pane; does nothing if no span is stored. The stored
	 * positions, with the start taken one character in, are turned into times in fromField. Those
	 * times are mapped to segments of toField, which is then marked; the stored times and
	 * positions are replaced by toField's values.
	 */
	private void fixSelection(int fromField, int toField){
		if(selectionStart == selectionStop)
			return;
		boolean ic;
		ic = ignore_caret;
		ignore_caret = true;
		
		int start, stop;
		ElanTranscription et;
		ElanTranscription et2;

		start = selectionStart + 1;
		stop  = selectionStop;

		et = edb_current.getTranscription(fromField);
		if(et == null){
			ignore_caret = ic;
			return;
		}

		int startTimeID = et.positionToId( start );
		int   stopTimeID = et.positionToId( stop );
		
		startTime = et.getStartTime( startTimeID );
		stopTime  = et.getStopTime( stopTimeID );
		
		et2 = edb_current.getTranscription(toField);
		if(et2 == null){
			ignore_caret = ic;
			return;
		}

		int startTimeID2 = et2.timeToId( startTime );
		int   stopTimeID2 = et2.timeToId( stopTime );
		start = et2.getStartPosition( startTimeID2 );
		stop = et2.getStopPosition( stopTimeID2 );
		
		startTime = et2.getStartTime( startTimeID2 );
		stopTime = et2.getStopTime( stopTimeID2 );
		
		try {
		text[toField].setCaretPosition(start);
		text[toField].moveCaretPosition(stop);
		text[toField].setCharacterAttributes(style_bold, true);
		} catch (IllegalArgumentException abe){
			Logger.println(abe);
		}
		ignore_caret = ic;
		selectionStart = start;
		selectionStop  = stop;
	}
	
	private void playSelection(){
		if(playing){
			setPlaying(false);
			soundplayer.stop();
			return;
		}

		int start;
		int stop;

		start = startTime - fadeInTime;
		stop = stopTime + fadeOutTime;
		
		// let's allow for a bit of room before the sound starts..
		if(start < 0)
			start = 0;
		if(stop < 0)
			stop = 0;

		soundplayer.stop();
		setPlaying(true);
		Logger.println("playSelection: "+start+" -> "+stop);
		if(startTime == stopTime){
			soundplayer.play();
		} else {
			soundplayer.play(start, stop);
		}
	}
		
	/**
	 * Sets STATE_UNKNOWN, which disables all buttons until the player reports back through
	 * stateUpdated.
	 */
	public void startPlaying(){
		int start;
		int stop;

		start = startTime - fadeInTime;
		stop = stopTime + fadeOutTime;
		
		// let's allow for a bit of room before the sound starts..
		if(start < 0)
			start = 0;
		if(stop < 0)
			stop = 0;
		soundplayer.stop();
		setPlaying(STATE_UNKNOWN);
		Logger.println("playSelection: "+start+" -> "+stop);
		if(startTime == stopTime){
			soundplayer.play();
		} else {
			soundplayer.play(start, stop);
		}
	}
		
	/**
	 * As with startPlaying, the buttons stay disabled until the player's state event arrives.
	 */
	public void stopPlaying(){
		setPlaying(STATE_UNKNOWN);
		soundplayer.stop();
	}
	
	public void pausePlaying(){
		setPlaying(STATE_UNKNOWN);
		soundplayer.pause();
	}

	public void resumePlaying(){
		setPlaying(STATE_UNKNOWN);
		soundplayer.resume();
	}

	public void stop(){
		soundplayer.stop();
	}
	
	/**
	 * The play button starts, resumes or pauses depending on playstate, and does nothing in
	 * STATE_UNKNOWN. The pause button only acts while playing or paused. Choosing another
	 * transcription stops playback first, since update loads new media.
	 */
	public void actionPerformed(ActionEvent e){
		Object o = e.getSource();
		if(o == playButton){
			switch(playstate){
				case STATE_STOPPED:
					startPlaying();
					break;
				case STATE_PAUSED:
					resumePlaying();
					break;
				case STATE_PLAYING:
					pausePlaying();
					break;
			}
		} else if (o == stopButton) {
			stopPlaying();
		} else if (o == pauseButton) {
			switch(playstate){
				case STATE_PAUSED:
					resumePlaying();
					break;
				case STATE_PLAYING:
					pausePlaying();
					break;
			}
		} else if (o == textSelector) {
			if(playing)
				stopPlaying();
			update(textSelector.getSelectedIndex());
		} else {
			Logger.println("ElanGUI:: unknown event");
		}
	}

	/**
	 * A click without a range in a different pane than last time carries the selection over via
	 * fixSelection(from, to). A click in the same pane clears it, and a dragged range snaps to
	 * segments via fixSelection(field).
	 */
	public void caretUpdate(CaretEvent e){
		if(ignore_caret)
			return;
		
		Object o = e.getSource();
		for(int i=0; i<text.length; i++){
			// all fields are a bit more complex because
			// when the event is a cursor movement then
			// instead of displaying this, we have to search
			// for the proper IDS/times
			if( o == text[i] ){
				if( e.getDot() == e.getMark() ){
					if(selectedField != i)
						fixSelection(selectedField, i);
					else
						clearSelection();
				} else {
					fixSelection(i);
				}
				selectedField = i;
			}
		}
	}

	private void setPlaying(boolean b){
		setPlaying(b ? STATE_PLAYING : STATE_STOPPED);
	}

	/**
	 * playing is true for every state except STATE_STOPPED, including paused and unknown. The
	 * default branch (STATE_UNKNOWN) disables all three buttons.
	 */
	private void setPlaying(int state ){
		playstate = state;
		playing = (state != STATE_STOPPED);
		Logger.println("new playstate: "+state);
		
		switch(state){
			case STATE_STOPPED:
				playButton.setEnabled(true);
				stopButton.setEnabled(false);
				pauseButton.setEnabled(false);
				playButton.setToolTipText(AdabaShared.getLabel("ToolTipElanPlay"));
				pauseButton.setToolTipText(AdabaShared.getLabel("ToolTipElanPause"));
				stopButton.setToolTipText(AdabaShared.getLabel("ToolTipElanStopped"));
			break;
			case STATE_PLAYING:
				playButton.setEnabled(false);
				stopButton.setEnabled(true);
				pauseButton.setEnabled(true);
				pauseButton.setToolTipText(AdabaShared.getLabel("ToolTipElanPause"));
				stopButton.setToolTipText(AdabaShared.getLabel("ToolTipElanStop"));	
			break;
			case STATE_PAUSED:
				playButton.setEnabled(true);
				stopButton.setEnabled(true);
				pauseButton.setEnabled(false);
				playButton.setToolTipText(AdabaShared.getLabel("ToolTipElanContinue"));
				stopButton.setToolTipText(AdabaShared.getLabel("ToolTipElanStop"));
			break;
			default:
				playButton.setEnabled(false);
				stopButton.setEnabled(false);
				pauseButton.setEnabled(false);
			break;	
		}
	}
		
	
	
	/**
	 * The SoundPlayer is the only AbstractPlayer that
	 * w i l l control the ElanGUI.
	 * We will need to know whenever the soundfile is
	 * done (STATE_STOPPED) so we can re-enable the 
	 * playbutton and other things.
	 */
	public void stateUpdated(Object src, AbstractPlayerEvent evt){
		Logger.println("stateupdated: "+evt.getCode());
		// Event codes 1 and 3 map to stopped and 4 to paused; any other code is treated as
		// playing.
		switch(evt.getCode()){
			case 1: setPlaying(STATE_STOPPED);break;
			case 3: setPlaying(STATE_STOPPED);break;
			case 4: setPlaying(STATE_PAUSED);break;
			default:
				setPlaying(STATE_PLAYING);
		}
	}

	/**
	 * Re-derives the pane font at 15pt plain, the same as update, so a changed
	 * AdabaShared.AdabaFONT shows without reloading.
	 */
	public void refresh(){
		for(int i=0; i<text.length; i++){
			text[i].setFont(AdabaShared.AdabaFONT.deriveFont(Font.PLAIN, 15f) );
		}
	}
	
};
