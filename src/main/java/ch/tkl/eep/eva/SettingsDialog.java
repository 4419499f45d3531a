/*
 * Edits a Settings object in a dialog with an output folder field, a directory chooser and a table
 * of EepVersion entries with new, edit and delete buttons. setSettings must run before the dialog
 * is shown, because updateGUI and every action use settings and the eepVersionen list built from
 * it. Buttons and the Escape and Enter keys reach the @Action methods through the Swing
 * Application Framework action map, looked up by method name. Edits change the dialog's own list;
 * only ok() writes the folder text and a new ArrayList of the entries back into Settings and sets
 * result to OK_OPTION.
 */
package ch.tkl.eep.eva;

import ch.tkl.eep.eva.config.EepVersion;
import ch.tkl.eep.eva.config.Settings;
import ch.tkl.eep.eva.registry.ReadRegistry;

import com.jgoodies.common.collect.ArrayListModel;
import com.jgoodies.common.collect.ObservableList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

public class SettingsDialog extends javax.swing.JDialog {
	private static final long serialVersionUID = 1L;
	
	private JTextField tfOutputFolder;
	private JScrollPane jScrollPane1;
	private JButton bEdit;
	private JButton bOK;
	private JButton bCancel;
	private JPanel jPanel3;
	private JPanel jPanel2;
	private JButton bDelete;
	private JButton bNew;
	private JPanel jPanel1;
	private JTable jTable1;
	private JButton bOutputFolder;
	private JLabel jLabel1;
	private Settings settings;
	/**
	 * Working list shown in the table: built in updateGUI and changed by the new, edit and delete
	 * actions, so it is null until setSettings has been called.
	 */
	private ObservableList<EepVersion>eepVersionen;
	private EepVersionTableModel tm;
	/**
	 * Stays CANCEL_OPTION unless ok() runs, so leaving by cancel, Escape or closing the window
	 * reports a cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	
	private PropertyChangeSupport pcs;
	/**
	 * Last value given to setRowSelected, kept only as the old value for the next change event;
	 * isRowSelected reads the table itself.
	 */
	private boolean rowSelected = false;
	
	public SettingsDialog(JFrame frame) {
		super(frame);
		pcs = new PropertyChangeSupport(this);
		
		// Created before initGUI because initGUI installs it on the new table.
		tm = new EepVersionTableModel();
		initGUI();
		
		// Registered after initGUI, which creates jTable1; each selection change updates
		// rowSelected so edit and delete are enabled only while a row is selected.
		jTable1.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				int selectedRow = jTable1.getSelectedRow();
				setRowSelected( selectedRow >= 0 );
			}
		});
	}
	
	
	private void initGUI() {
		try {
			GroupLayout thisLayout = new GroupLayout(getContentPane());
			getContentPane().setLayout(thisLayout);
			{
				jLabel1 = new JLabel();
				jLabel1.setName("jLabel1");
			}
			{
				tfOutputFolder = new JTextField();
			}
			{
				bOutputFolder = new JButton();
				bOutputFolder.setName("bOutputFolder");
				bOutputFolder.setAction( getAppActionMap().get( "outputDirectory") );				
			}
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				jPanel2.setLayout(jPanel2Layout);
				jPanel2.setBorder(BorderFactory.createTitledBorder(null, "EEP Versionen", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
				{
					jScrollPane1 = new JScrollPane();
					jPanel2.add(jScrollPane1, BorderLayout.CENTER);
					{
						jTable1 = new JTable();
						jScrollPane1.setViewportView(jTable1);
						jTable1.setModel(tm);
						jTable1.setName("jTable1");
						jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					}
				}
				{
					jPanel1 = new JPanel();
					FlowLayout jPanel1Layout = new FlowLayout();
					jPanel1Layout.setAlignment(FlowLayout.RIGHT);
					jPanel1.setLayout(jPanel1Layout);
					jPanel2.add(jPanel1, BorderLayout.SOUTH);
					jPanel1.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
					{
						bNew = new JButton();
						jPanel1.add(bNew);
						bNew.setName("bNew");
						bNew.setAction( getAppActionMap().get( "newEepVersion") );
					}
					{
						bEdit = new JButton();
						jPanel1.add(bEdit);
						bEdit.setName("bEdit");
						bEdit.setAction( getAppActionMap().get( "editEepVersion") );
					}
					{
						bDelete = new JButton();
						jPanel1.add(bDelete);
						bDelete.setName("bDelete");
						bDelete.setAction( getAppActionMap().get( "deleteEepVersion") );
					}
				}
			}
			{
				jPanel3 = new JPanel();
				FlowLayout jPanel3Layout = new FlowLayout();
				jPanel3Layout.setAlignment(FlowLayout.RIGHT);
				jPanel3.setLayout(jPanel3Layout);
				{
					bOK = new JButton();
					jPanel3.add(bOK);
					bOK.setName("bOK");
					bOK.setAction( getAppActionMap().get( "ok") );
				}
				{
					bCancel = new JButton();
					jPanel3.add(bCancel);
					bCancel.setName("bCancel");
					bCancel.setAction( getAppActionMap().get( "cancel") );
				}
			}
			// Top to bottom: label, field and chooser button on one baseline, a 15-pixel gap, the
			// version panel at 171 pixels, then the OK/Cancel row, the only part that stretches.
			thisLayout.setVerticalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap()
			    .addGroup(thisLayout.createParallelGroup(Alignment.BASELINE)
			        .addComponent(bOutputFolder, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(jLabel1, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
			        .addComponent(tfOutputFolder, Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
			    .addGap(15)
			    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 171, GroupLayout.PREFERRED_SIZE)
			    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 1, GroupLayout.PREFERRED_SIZE)
			    .addComponent(jPanel3, 0, 31, Short.MAX_VALUE)
			    .addContainerGap());
			thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup()
			    .addContainerGap()
			    .addGroup(thisLayout.createParallelGroup()
			        .addGroup(Alignment.LEADING, thisLayout.createSequentialGroup()
			            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE)
			            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
			            .addComponent(tfOutputFolder, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
			            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
			            .addComponent(bOutputFolder, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
			            .addGap(0, 0, Short.MAX_VALUE))
			        .addGroup(thisLayout.createSequentialGroup()
			        	.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 372, GroupLayout.PREFERRED_SIZE)
			            .addGap(0, 0, Short.MAX_VALUE))
			        .addComponent(jPanel3, Alignment.LEADING, 0, 372, Short.MAX_VALUE))
			    .addContainerGap());
			// pack() below replaces this size with the layout's preferred size.
			setSize(400, 300);
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			// A failure while building or injecting is only printed; the dialog is still packed
			// and the key bindings still installed.
			e.printStackTrace();
		}
		pack();
		
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape and Enter work wherever focus is inside
		// the dialog; "cancel" and "ok" are resolved in the action map set two lines below, which
		// holds the @Action methods of those names.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"),"ok");
		getRootPane().setActionMap( getAppActionMap() );
		
	}

	
	public void setSettings( Settings settings ){
		this.settings = settings;
		updateGUI();
	}
	
	private void updateGUI() {
		// A missing output directory defaults to the registry documents path plus \EVA, e.g.
		// D:\Docs becomes D:\Docs\EVA; the default is written into settings at once, so it stays
		// even if the dialog is cancelled.
		if( settings.getOutputDirectory() == null ){
			settings.setOutputDirectory( ReadRegistry.getUserDocuments() + "\\EVA" );
		}
		
		tfOutputFolder.setText( settings.getOutputDirectory() );
		// add, set and remove below work on this list object, the one handed to tm; ok() copies it
		// back into settings.
		eepVersionen = new ArrayListModel<EepVersion>( settings.getEepVersionen() );
		tm.setListModel( eepVersionen );
		Utils.initColumnSizes( jTable1, tm );
	}


	/**
	 * Reads the table selection directly; the enabledProperty binding of edit and delete reads the
	 * rowSelected property through this getter.
	 */
	public boolean isRowSelected(){
		if( jTable1.getSelectedRow() >= 0 ){
			return true;
		}else{
			return false;
		}
	}
	
	@Action
	public void newEepVersion(){
		// Passing null asks EepVersionDialog for a new entry; setModal before setVisible makes
		// setVisible block until that dialog closes, so getResult is read after the user has
		// finished.
		EepVersionDialog evd = new EepVersionDialog( this );
		evd.init( settings, null );
		evd.setModal( true );
		evd.setLocationRelativeTo( this );
		evd.setVisible( true );
		
		if( evd.getResult() == JOptionPane.OK_OPTION ){
			EepVersion v = evd.createEepVersion();
			eepVersionen.add( v );
		}
	}
	
	@Action( enabledProperty="rowSelected" )
	public void editEepVersion(){
		// Enabled only while a row is selected, so getSelectedRow is not -1 here;
		// convertRowIndexToModel maps the view row to the list index, which differ only when the
		// table is sorted or filtered.
		int modelRow = jTable1.convertRowIndexToModel( jTable1.getSelectedRow() );
		EepVersion v = eepVersionen.get( modelRow );
		EepVersionDialog evd = new EepVersionDialog( this );
		evd.init( settings, v );
		evd.setModal( true );
		evd.setLocationRelativeTo( this );
		evd.setVisible( true );
		
		if( evd.getResult() == JOptionPane.OK_OPTION ){
			// The edited entry replaces the old one at the same index as a newly created object;
			// on any other result the list is unchanged.
			v = evd.createEepVersion();
			eepVersionen.set( modelRow, v );
		}
	}
	
	@Action( enabledProperty="rowSelected" )
	public void deleteEepVersion(){
		int modelRow = jTable1.convertRowIndexToModel( jTable1.getSelectedRow() );
		eepVersionen.remove( modelRow );
	}
	
	@Action
	public void ok(){
		result = JOptionPane.OK_OPTION;
		settings.setOutputDirectory( tfOutputFolder.getText() );
		// Storing a new ArrayList means later changes to the dialog's observable list do not reach
		// Settings.
		settings.setEepVersionen( new ArrayList<EepVersion>( eepVersionen ) );
		setVisible( false );
	}

	@Action
	public void cancel(){
		// Writes nothing back; result keeps its current value.
		setVisible( false );
	}

	@Action
	public void outputDirectory(){
		// The chooser opens at the folder currently typed in the field.
		JFileChooser chooser = new JFileChooser( tfOutputFolder.getText() );
		chooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
		int retVal = chooser.showOpenDialog( this );
		// Only an approved choice replaces the text; cancelling the chooser keeps it.
		if( retVal == JFileChooser.APPROVE_OPTION ){
			tfOutputFolder.setText( chooser.getSelectedFile().getAbsolutePath() );
		}
	}

	public int getResult(){
		return result;
	}
	
	private ApplicationActionMap getAppActionMap(){
		// The map holds this object's @Action methods under their method names, which is how
		// strings such as "ok" and "newEepVersion" find them.
		return Application.getInstance().getContext().getActionMap( this );
	}
	
	private void setRowSelected( boolean selected ){
		boolean oldValue = rowSelected;
		rowSelected = selected;
		// PropertyChangeSupport fires only when old and new values differ, so moving between rows
		// sends no event.
		pcs.firePropertyChange( "rowSelected", oldValue, selected );
	}
	
	@Override
	public void addPropertyChangeListener( PropertyChangeListener l ) {
		pcs.addPropertyChangeListener( l );
	}
	
	@Override
	public void removePropertyChangeListener( PropertyChangeListener l ) {
		pcs.removePropertyChangeListener( l );
	}
}
