package ch.tkl.eep.eva;

import java.awt.Component;
import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class Utils {

	private Utils() {
	}

	/**
	 * Joins the parts with the separator between them, e.g. "\\" and [a, b] give "a\b".
	 */
	public static String join(String separator, List<String> parts) {
		return String.join(separator, parts);
	}

	/**
	 * Closes c, if there is one, and ignores a failure to close.
	 */
	public static void safeClose(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// nothing left to do with it
		}
	}

	/**
	 * Makes each column as wide as its header and the widest of its cells.
	 */
	public static void initColumnSizes(JTable table, TableModel model) {
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			int col = column.getModelIndex();
			TableCellRenderer renderer = column.getHeaderRenderer();
			if (renderer == null)
				renderer = table.getTableHeader().getDefaultRenderer();
			Component comp = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, i);
			int width = comp.getPreferredSize().width;
			renderer = table.getDefaultRenderer(model.getColumnClass(col));
			for (int row = 0; row < model.getRowCount(); row++) {
				comp = renderer.getTableCellRendererComponent(table, model.getValueAt(row, col), false, false, row, i);
				width = Math.max(width, comp.getPreferredSize().width);
			}
			column.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}
}
