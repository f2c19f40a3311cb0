/*
 * A table model over caller-supplied Object[][] rows whose column 0 is a Boolean check flag,
 * column 1 a String key and column 2 a String description. The constructor checks the rows whose
 * key equals a preselected value and sets any remaining null flags to FALSE. Only column 0 is
 * editable, and getSettedValues gathers the keys of checked rows. The rows array is stored and
 * edited in place, and column names come from a comma-separated resource string read once when the
 * class loads.
 */
package com.quanorix.sunfarm;

import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

public class AllSelectTableModel extends AbstractTableModel
{

    public static String[] COLUMN_NAMES = null;

    static
    {
        ResourceMap resourceMap = Application.getInstance(SunFarmUIApp.class).getContext().getResourceMap(AllSelectPanel.class);
        String columnNames = resourceMap.getString("model.column.names");
        // The number of names sets getColumnCount, so a string such as "A,B,C" gives three
        // columns, and each row needs at least that many entries because getValueAt indexes rows
        // directly.
        COLUMN_NAMES = columnNames.split(",");
    }

    public AllSelectTableModel()
    {
        // Null rows and null preselection give a model with zero rows.
        this(null, null);
    }

    public AllSelectTableModel(Object[][] allValues, String[] settedValues)
    {
        this.allValues = allValues;
        this.settedValues = settedValues;
        initValues();
    }

    protected void initValues()
    {
        // Each preselected value checks only the first row whose key equals it, because of the
        // break; values with no matching row are ignored.
        if (null != allValues && null != settedValues)
        {
            for (String value : settedValues)
            {
                for (Object[] row : allValues)
                {
                    if (value.equals(row[1]))
                    {
                        row[0] = Boolean.TRUE;
                        break;
                    }
                }
            }
        }
        // Rows still null after preselection become FALSE, so getSettedValues can unbox every
        // flag; flags already set by the caller are left alone.
        if (null != allValues)
        {
            for (Object[] row : allValues)
            {
                if (null == row[0])
                {
                    row[0] = Boolean.FALSE;
                }
            }
        }
    }

    @Override
    public String getColumnName(int column)
    {
        return AllSelectTableModel.COLUMN_NAMES[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Boolean for column 0 makes JTable draw and edit that column as a checkbox.
        switch (columnIndex)
        {
            case 0:
                return Boolean.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            default:
                return Object.class;
        }
    }

    public int getRowCount()
    {
        if (null == allValues)
        {
            return 0;
        }
        return allValues.length;
    }

    public int getColumnCount()
    {
        return AllSelectTableModel.COLUMN_NAMES.length;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Only the check flag can be toggled; key and description are read-only.
        return (columnIndex == 0);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // Writes to any other column are ignored, matching isCellEditable.
        if (columnIndex == 0)
        {
            allValues[rowIndex][columnIndex] = aValue;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return allValues[rowIndex][columnIndex];
    }

    public String[] getSettedValues()
    {
        if (null == allValues)
        {
            return null;
        }

        // Keys are collected in row order, not in the order they were preselected.
        List<String> list = new LinkedList<String>();
        for (Object[] row : allValues)
        {
            if ((Boolean) row[0])
            {
                list.add((String) row[1]);
            }
        }
        // An empty selection is reported as null rather than as an empty array.
        if (list.isEmpty())
        {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }
    private String[] settedValues;
    private Object[][] allValues;
}
