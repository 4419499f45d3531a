/*
 * A Swing Application Framework program lists the .anl3 files it finds in a sortable table and
 * archives the rows the user selects. initialize() loads the settings from the XML file
 * eva.settings, or creates defaults, adds EEP resource folders read from the registry, and gets an
 * EvaService through Guice. startup() builds the window and adds a listener so that each time the
 * window is activated, scan() clears the shared anlagen list and the service refills it in chunks.
 * The archive action hands the selected rows to an ArchiveTask and shows its "message" updates in
 * the status label. A note collected during initialize() is shown in ready(), once the frame is
 * up.
 */
package ch.tkl.eep.eva;

import ch.tkl.bsaf.Processor;
import ch.tkl.eep.eva.config.EepVersion;
import ch.tkl.eep.eva.config.Settings;
import ch.tkl.eep.eva.registry.ReadRegistry;
import ch.tkl.eep.eva.task.ArchiveTask;

import com.google.inject.Guice;
import com.jgoodies.common.collect.ArrayListModel;
import com.jgoodies.common.collect.ObservableList;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.border.BevelBorder;

import org.jdesktop.application.Action;
import org.jdesktop.application.ApplicationActionMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

public class EvaFrame extends SingleFrameApplication {
	/**
	 * List that backs tm, so changes to it show up in the table; scan() clears it and refills it.
	 */
	private ObservableList<AnlageInfo> anlagen;
	private JLabel jLabel1;
	private JPanel jPanel4;
	private JLabel lStatus;
	private JPanel jPanel2;
	private AnlageTableModel tm;
	private JPanel topPanel;

	private JPanel jPanel1;

	private JScrollPane jScrollPane1;

	private JButton jButton1;

	private JButton jButton3;

	private JButton jButton2;

	private JPanel jPanel3;

	private JTable jTable1;
	/**
	 * Stops a second scan from starting while one runs, since every activation of the window calls
	 * scan(); it is reset only in the processor's done().
	 */
	private boolean scanning = false;

	/**
	 * Set in initialize() when defaults were created or EEP folders were added; when non-null, it
	 * causes a save and is shown in a dialog by ready().
	 */
	private String message;
	private Settings settings;
	private EvaService evaService;

	/**
	 * The list and the table model exist before startup() runs, so the table can be bound to tm as
	 * soon as it is created.
	 */
	public EvaFrame() {
		anlagen = new ArrayListModel<>();
		tm = new AnlageTableModel(anlagen);
	}

    /**
     * At startup create and show the main frame of the application.
     */
    @Override 
    protected void startup() {
    	topPanel = new JPanel();
    	{
    		BorderLayout topPanelLayout = new BorderLayout();
    		topPanel.setLayout(topPanelLayout);
    		topPanel.setPreferredSize(new java.awt.Dimension(500, 400));
    	}
    	{
    		jPanel4 = new JPanel();
    		BorderLayout jPanel4Layout = new BorderLayout();
    		jPanel4.setLayout(jPanel4Layout);
    		topPanel.add(jPanel4, BorderLayout.CENTER);
    		jPanel4.setPreferredSize(new java.awt.Dimension(500, 357));
    		{
    			jPanel1 = new JPanel();
    			jPanel4.add(jPanel1, BorderLayout.CENTER);
    			BorderLayout jPanel1Layout = new BorderLayout();
    			jPanel1.setLayout(jPanel1Layout);
    			jPanel1.setBorder(BorderFactory.createTitledBorder("Anlagen"));
    			jPanel1.setPreferredSize(new java.awt.Dimension(500, 300));
    			{
    				jScrollPane1 = new JScrollPane();
    				jPanel1.add(jScrollPane1, BorderLayout.CENTER);
    				jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    				jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

    				jTable1 = new JTable();
    				jScrollPane1.setViewportView(jTable1);
    				jTable1.setModel(tm);
    				jTable1.setFillsViewportHeight(true);
    				jTable1.setDefaultRenderer(Date.class, new MyDateRenderer());
    				jTable1.setAutoCreateRowSorter(true);
    				// Initial sort is on model column index 3, descending; the sorter must be
    				// created by setAutoCreateRowSorter first, or getRowSorter() returns null.
    				jTable1.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(3, SortOrder.DESCENDING)));
    				Utils.initColumnSizes(jTable1, tm);

    			}
    		}{
    		
    		jPanel3 = new JPanel();
            jPanel4.add(jPanel3, BorderLayout.SOUTH);
            FlowLayout jPanel3Layout = new FlowLayout();
            jPanel3Layout.setHgap(10);
            jPanel3.setLayout(jPanel3Layout);
            {
                jButton2 = new JButton();
                jPanel3.add(jButton2);
                jButton2.setName("jButton2");
                // Actions are looked up by the name of the @Action method in this class, so
                // renaming a method without changing this string leaves the button without an
                // action.
                jButton2.setAction(getAppActionMap().get("settings"));
            }
            {
                jButton3 = new JButton();
                jPanel3.add(jButton3);
                jButton3.setName("jButton3");
                jButton3.setAction(getAppActionMap().get("quit"));
            }
            {
                jButton1 = new JButton();
                jPanel3.add(jButton1);
                jButton1.setName("jButton1");
                jButton1.setAction(getAppActionMap().get("archive"));
                
            }
    		}
    		{
    			// Three columns: jLabel1 takes the growing first column, then a zero-width gap,
    			// then the status label at its preferred 200 pixel width.
    			DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 0, pref","fill:pref"));
    			jPanel2 = builder.getPanel();
    			topPanel.add(jPanel2, BorderLayout.SOUTH);
    			{
    				jLabel1 = new JLabel();
    				builder.append(jLabel1);
    				jLabel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    			}
    			{
    				lStatus = new JLabel();
    				builder.append(lStatus);
    				lStatus.setText("Status");
    				lStatus.setPreferredSize(new java.awt.Dimension(200, 17));
    				lStatus.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    			}
    			topPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("alt I"), "info");
    			topPanel.getActionMap().put("info", getAppActionMap().get("info"));
    		}
    	}
    	show(topPanel);

		getMainFrame().addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e) {
				scan();
			}
		});
    }
    
    /**
     * True as soon as at least one row is selected.
     */
    public boolean isArchiveAllowed() {
		if (jTable1.getSelectedRowCount() > 0)
			return true;
		return false;

	}

	@Action
	public void quit() {
		exit();
	}

	@Action
	public void info() {
		String text = getContext().getResourceMap().getString("info.text");
		JOptionPane.showMessageDialog(getMainFrame(), text , "Info", JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * The dialog is modal, so the result is read only after it closes; the settings are written to
	 * disk only when it returns OK_OPTION.
	 */
	@Action
	public void settings() {
		SettingsDialog sd = new SettingsDialog(getMainFrame());
		sd.setSettings(settings);
		sd.setLocationRelativeTo(getMainFrame());
		sd.setModal(true);
		sd.setVisible(true);
		if (sd.getResult() == JOptionPane.OK_OPTION) {
			saveSettings();
		}

	}

	/**
	 * Writes the whole Settings object as XML to eva.settings in the working directory, the same
	 * file initialize() reads; a missing path only prints a stack trace.
	 */
	private void saveSettings() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream("eva.settings");
			XMLEncoder enc = new XMLEncoder(fos);
			enc.writeObject(settings);
			enc.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			Utils.safeClose(fos);
		}

	}

	/**
	 * The framework runs the returned Task and blocks input to the whole application until it
	 * ends.
	 */
	@Action(block = Task.BlockingScope.APPLICATION)
	public Task<Void, Void> archive(ActionEvent ae) {
		int[] rows = jTable1.getSelectedRows();

		List<AnlageInfo> anlagen = new ArrayList<>();
		for (int row : rows) {
			// Selected indices are view indices, and the table is sorted, so each is converted;
			// after sorting, view row 0 can be model row 5.
			AnlageInfo ai = tm.getRow(jTable1.convertRowIndexToModel(row));
			anlagen.add(ai);
		}
		
		lStatus.setText("Archivieren");
		ArchiveTask at = new ArchiveTask(getInstance(), 
				settings, anlagen);
		at.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the task's "message" property is shown; progress and other property events
				// are ignored.
				if (evt.getPropertyName().equals("message")) {
					lStatus.setText((String) evt.getNewValue());
				}
			}
		});
		return at;
	}

	void scan() {
		if (scanning)
			return;
		scanning = true;
		lStatus.setText("Scanne Anlageverzeichnisse");
		// The list is emptied before the asynchronous scan starts, so chunks from this run are not
		// added to old entries.
		anlagen.clear();

		evaService.scan(settings, new Processor<AnlageInfo>() {

			@Override
			public void process(List<AnlageInfo> chunks) {
				anlagen.addAll(chunks);
				// Column widths are recomputed after each chunk so that they fit the longer values
				// that have just arrived.
				Utils.initColumnSizes(jTable1, tm);
			}

			@Override
			public void done() {
				 // Selects the first row after the scan; scanning is reset last, and only here, so
				 // a new scan can start only after this one has finished.
				 jTable1.getSelectionModel().setSelectionInterval(0, 0);
				 lStatus.setText("");
				 scanning = false;
			}
		});

	}

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(EvaFrame.class, args);
    }
    
    private ApplicationActionMap getAppActionMap() {
        return this.getContext().getActionMap(this);
    }

    @Override
    protected void initialize(String[] args) {
    	super.initialize(args);
    	// EvaModule supplies this application, its context and its TaskService; EvaService itself
    	// resolves to EvaServiceImpl through its @ImplementedBy annotation.
    	evaService = Guice.createInjector(new EvaModule(this)).getInstance(EvaService.class);
    	message = null;
    	FileInputStream fis = null;
    	try {
    		fis = new FileInputStream("eva.settings");
    		XMLDecoder dec = new XMLDecoder(fis);
			// A missing file leaves settings null, which the check below turns into defaults.
			settings = (Settings) dec.readObject();
		} catch (FileNotFoundException e) {
			// no settings yet, defaults are created below
		} finally {
			Utils.safeClose(fis);
		}
    	if (settings == null) {
    		settings = new Settings();
    		// The default output folder is a subfolder EVA, joined with a backslash, of the user's
    		// documents folder read from the registry.
    		settings.setOutputDirectory(ReadRegistry.getUserDocuments() + "\\EVA");
    		message = "Es wurden keine Einstellungen gefunden.\n" +
    				"Eva hat deshalb versucht, Default-Einstellungen zu ermitteln.\n" +
    				"Bitte kontrolliere diese über den Einstellungsdialog.\n";
    	}
    	
    	// The EEP 6 and the EEP 7 resource folders are checked separately; either one may be
    	// absent from the registry.
    	checkEepVersion(ReadRegistry.getEep6ResBase());
    	checkEepVersion(ReadRegistry.getEep7ResBase());
    	// Saves only if something was defaulted or added, so that the next start finds these
    	// values in the file.
    	if (message != null)
    		saveSettings();
	}

	/**
	 * Adds a registry folder that is not yet in the settings, comparing without regard to case so
	 * that one folder is never listed twice; a null folder is skipped; the defaults note, if
	 * already set, is kept in place of this one.
	 */
	private void checkEepVersion(String eepResBase) {
		if (eepResBase == null) return;
		for (EepVersion v : settings.getEepVersionen()) {
			if (v.getResourcenFolder().equalsIgnoreCase(eepResBase))
				return;
		}
		String eepVersion = extractVersion(eepResBase);
		EepVersion v = new EepVersion(eepVersion, eepVersion, eepResBase);
		settings.addEepVersion(v);
		if (message == null) {
			message  = "Es wurden zusätzliche EEP-Resourcenverzeichnisse gefunden.\n" +
				"Eva hat diese in die Einstellungen aufgenommen.\n" +
				"Bitte kontrolliere diese über den Einstellungsdialog\n";
		}
	}
		
	/**
	 * Returns the second-to-last backslash-separated segment, e.g. "C:\EEP7\Resourcen" gives
	 * "EEP7"; a path with no backslash throws ArrayIndexOutOfBoundsException.
	 */
	private String extractVersion(String eepResBase) {
		String[] parts = eepResBase.split("\\\\");
		int partsCount = parts.length;
		return parts[partsCount-2];
	}

	/**
	 * ready() runs after startup() has shown the frame, so the note can use the visible main frame
	 * as the dialog's parent.
	 */
	@Override
    protected void ready() {
    	super.ready();
    	if (message != null)
    		JOptionPane.showMessageDialog(getMainFrame(), message, "Info", JOptionPane.PLAIN_MESSAGE);
    }
}
