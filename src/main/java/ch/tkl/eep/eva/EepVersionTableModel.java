/*
 * Shows a list of EepVersion objects as a three-column table of name, resource folder and output
 * folder. No row list is passed at construction.
 */
package ch.tkl.eep.eva;

import ch.tkl.eep.eva.config.EepVersion;

import com.jgoodies.binding.adapter.AbstractTableAdapter;

public class EepVersionTableModel extends AbstractTableAdapter<EepVersion> {

    private static final long serialVersionUID = 1L;

    public EepVersionTableModel() {
        super("Name", "Resourcen-Pfad", "Ausgabeverzeichnis");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        EepVersion v = getRow(rowIndex);

        switch (columnIndex) {
        case 0:
            return v.getName();
        case 1:
            return v.getResourcenFolder();
        case 2:
            return v.getOutputFolder();
        }
        // Any column index other than 0, 1 or 2 yields a null cell.
        return null;
    }

}
