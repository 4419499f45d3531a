/*
 * Adapts an observable list of AnlageInfo rows to a Swing table with four fixed columns: root
 * name, joined path, name and formatted last-modified time. Each cell is computed on demand in
 * getValueAt from the row object.
 */
package ch.tkl.eep.eva;

import com.jgoodies.binding.adapter.AbstractTableAdapter;
import com.jgoodies.common.collect.ObservableList;

import java.text.SimpleDateFormat;

public class AnlageTableModel extends AbstractTableAdapter<AnlageInfo> {

    private static final long serialVersionUID = 1L;

    /**
     * Renders dates as year-month-day followed by 24-hour hours:minutes:seconds.
     */
    private static final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The same array is given to the adapter and read directly by getColumnName, so an index above
     * 3 there throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] columnNames = new String[] { "Root", "Path", "Name", "Letzte Änderung" };

    public AnlageTableModel(ObservableList<AnlageInfo> anlagen) {
        super(anlagen, columnNames);
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        AnlageInfo ai = getRow(rowIndex);

        switch (columnIndex) {
        case 0:
            return ai.getRoot().getName();
        case 1:
            // Passes the path segments from Path.asList to Utils.join with a backslash as the
            // separator.
            return Utils.join("\\", ai.getPath().asList());
        case 2:
            return ai.getName();
        case 3:
            return df.format(ai.getLastModified());
        default:
            // Returns a text instead of throwing, so an unexpected column still renders.
            return "Unbekannte Spalte " + columnIndex;
        }
    }
}
