/*
 * A dialog for entering or editing one EepVersion. It has a name field, a resource-folder field
 * with a directory chooser button, a non-editable-looking pair of output base and output path
 * fields, and OK/Cancel buttons. Buttons and the Escape/Enter keys run the @Action methods through
 * the application framework's action map, and component texts are injected from the resource map
 * by component name. A caller constructs the dialog, calls init, shows it, then reads getResult
 * and, on OK, createEepVersion.
 */
package ch.tkl.eep.eva;

import ch.tkl.eep.eva.config.EepVersion;
import ch.tkl.eep.eva.config.Settings;

import java.awt.FlowLayout;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationActionMap;

public class EepVersionDialog extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;

    private JTextField tfName;

    private JLabel jLabel2;

    private JLabel jLabel3;

    private JPanel jPanel1;

    private JButton bOK;

    private JButton bCancel;

    private JTextField tfPath;

    private JTextField tfBase;

    private JButton bSelect;

    private JTextField tfFolder;

    private JLabel jLabel1;

    /**
     * Starts as CANCEL_OPTION, so cancel, Escape or closing the window all report cancel. Only
     * ok() sets OK_OPTION, and it is never reset afterwards.
     */
    private int result = JOptionPane.CANCEL_OPTION;

    /**
     * Both constructors differ only in the owner type, and each builds the full GUI immediately.
     */
    public EepVersionDialog(JDialog frame) {
        super(frame);
        initGUI();
    }

    public EepVersionDialog(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * Any exception while building the layout or injecting resources is printed and swallowed. The
     * sizing and key bindings after the try block still run.
     */
    private void initGUI() {
        try {
            GroupLayout thisLayout = new GroupLayout(getContentPane());
            getContentPane().setLayout(thisLayout);
            {
                jLabel1 = new JLabel();
                // Component names are what the resource map uses to find the texts injected at the
                // end of the try block.
                jLabel1.setName("jLabel1");
            }
            {
                tfName = new JTextField();
            }
            {
                bSelect = new JButton();
                bSelect.setName("bSelect");
                // The "inputDirectory" key resolves to the @Action method of that name. The action
                // also supplies the button's text.
                bSelect.setAction(getAppActionMap().get("inputDirectory"));
            }
            {
                jLabel2 = new JLabel();
                jLabel2.setName("jLabel2");
            }
            {
                tfFolder = new JTextField();
            }
            {
                jLabel3 = new JLabel();
                jLabel3.setName("jLabel3");
            }
            {
                tfBase = new JTextField();
                tfBase.setName("tfBase");
            }
            {
                tfPath = new JTextField();
                tfPath.setName("tfPath");
            }
            {
                jPanel1 = new JPanel();
                // The panel right-aligns OK and Cancel.
                FlowLayout jPanel1Layout = new FlowLayout();
                jPanel1Layout.setAlignment(FlowLayout.RIGHT);
                jPanel1.setLayout(jPanel1Layout);
                {
                    bOK = new JButton();
                    jPanel1.add(bOK);
                    bOK.setName("bOK");
                    // OK and Cancel are bound to the ok and cancel actions, the same ones the
                    // Enter and Escape keys use.
                    bOK.setAction(getAppActionMap().get("ok"));
                }
                {
                    bCancel = new JButton();
                    jPanel1.add(bCancel);
                    bCancel.setName("bCancel");
                    bCancel.setAction(getAppActionMap().get("cancel"));
                }
            }
            // The final gap up to Short.MAX_VALUE takes any extra height.
            thisLayout.setVerticalGroup(thisLayout
                    .createSequentialGroup()
                    .addContainerGap()
                    .addGroup(
                            thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(tfName, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel1, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                            thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(bSelect, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(tfFolder, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                            thisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(tfBase, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel3, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(tfPath, GroupLayout.Alignment.BASELINE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
            // A label column at preferred width precedes a field column. tfBase (166) and tfPath
            // (132) stay fixed, with a trailing gap taking extra width. tfFolder grows from 274
            // with bSelect fixed at 20 beside it, tfName grows from 304, and the button panel
            // spans the full width from 412.
            thisLayout.setHorizontalGroup(thisLayout.createSequentialGroup().addContainerGap()
                    .addGroup(thisLayout.createParallelGroup().addGroup(thisLayout.createSequentialGroup()
                            .addGroup(thisLayout.createParallelGroup()
                                    .addComponent(jLabel3, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(thisLayout
                                    .createParallelGroup()
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            thisLayout.createSequentialGroup()
                                                    .addComponent(tfBase, GroupLayout.PREFERRED_SIZE, 166, GroupLayout.PREFERRED_SIZE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                    .addComponent(tfPath, GroupLayout.PREFERRED_SIZE, 132, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE))
                                    .addGroup(
                                            GroupLayout.Alignment.LEADING,
                                            thisLayout
                                                    .createSequentialGroup()
                                                    .addComponent(tfFolder, 0, 274, Short.MAX_VALUE)
                                                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                    .addComponent(bSelect, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(tfName, GroupLayout.Alignment.LEADING, 0, 304, Short.MAX_VALUE)))
                            .addComponent(jPanel1, GroupLayout.Alignment.LEADING, 0, 412, Short.MAX_VALUE))
                    .addContainerGap());
            // Injection runs after all components exist and are named. Unnamed fields are not
            // looked up.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            e.printStackTrace();
        }
        pack();
        // The fixed size replaces the packed size.
        this.setSize(440, 172);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape and Enter work wherever focus is inside
        // the dialog. The action names only resolve because the framework action map is installed
        // on the root pane below.
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke("ESCAPE"), "cancel");
        this.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke("ENTER"), "ok");
        this.getRootPane().setActionMap(getAppActionMap());
    }

    @Action
    public void ok() {
        result = JOptionPane.OK_OPTION;
        // The dialog is hidden, not disposed, so the caller can still read the fields through
        // createEepVersion.
        setVisible(false);
    }

    @Action
    public void cancel() {
        // Leaves result untouched.
        setVisible(false);
    }

    @Action
    public void inputDirectory() {
        // Opens in the folder currently typed and lets only directories be picked. The field
        // changes only when the user approves a selection.
        JFileChooser chooser = new JFileChooser(tfFolder.getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        int retVal = chooser.showOpenDialog(this);
        if (retVal == JFileChooser.APPROVE_OPTION) {

            tfFolder.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void init(Settings s, EepVersion e) {
        // Shows the output directory with a trailing backslash, for example "D:\Backup" becomes
        // "D:\Backup\". This field is not read back by createEepVersion.
        tfBase.setText(s.getOutputDirectory() + "\\");
        // With a null version the three fields keep their current text, which is empty on a new
        // dialog.
        if (e != null) {
            tfName.setText(e.getName());
            tfFolder.setText(e.getResourcenFolder());
            tfPath.setText(e.getOutputFolder());
        }
    }

    public EepVersion createEepVersion() {
        // Builds a new instance on every call from the name, the output-path field and the
        // resource-folder field, which is the reverse of the mapping in init.
        return new EepVersion(tfName.getText(), tfPath.getText(), tfFolder.getText());
    }

    public int getResult() {
        return result;
    }

    private ApplicationActionMap getAppActionMap() {
        // Looks up the framework's action map for this instance, which exposes the @Action methods
        // under their method names.
        return Application.getInstance().getContext().getActionMap(this);
    }
}
