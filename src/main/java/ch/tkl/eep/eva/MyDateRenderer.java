/*
 * Table cell renderer that shows Date values as "yyyy-MM-dd HH:mm:ss" and shows null as an empty
 * cell; it creates one formatter on first use and reuses it.
 */
package ch.tkl.eep.eva;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class MyDateRenderer extends DefaultTableCellRenderer.UIResource
		implements TableCellRenderer {

	private static final long serialVersionUID = 1L;
	DateFormat formatter;

	public MyDateRenderer() {
		super();
	}

	public void setValue(Object value) {
		if (formatter == null) {

			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		setText((value == null) ? "" : formatter.format(value));
	}
}
