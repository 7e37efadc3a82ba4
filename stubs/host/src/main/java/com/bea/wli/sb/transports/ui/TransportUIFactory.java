/* Stand-in for the service-bus host's TransportUIFactory: makes the console's UI objects (text
   boxes, selects, checkboxes, tables) and edit fields, and reads the values they hold. Display
   hints (labels, descriptions, headers, titles, sizes, event flags, browsed resource types) only
   shape the console's page and are not kept. */
package com.bea.wli.sb.transports.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TransportUIFactory
{
    public abstract static class TransportUIObject
    {
    }

    /** A text box; a browser text box holds the full name of the resource picked. */
    public static class TextBoxObject extends TransportUIObject
    {
        private String _value;

        private TextBoxObject(String value)
        {
            _value = value;
        }

        public String getValue()
        {
            return _value;
        }

        public void setValue(String value)
        {
            _value = value;
        }
    }

    public static class CheckBoxObject extends TransportUIObject
    {
        private boolean _checked;

        private CheckBoxObject(boolean checked)
        {
            _checked = checked;
        }

        public boolean isChecked()
        {
            return _checked;
        }

        public void setChecked(boolean checked)
        {
            _checked = checked;
        }
    }

    public static class Option
    {
        private final String _value;

        public Option(String value, String label)
        {
            _value = value;
        }

        public String getValue()
        {
            return _value;
        }
    }

    public static class SelectObject extends TransportUIObject
    {
        private final Option[] _options;
        private String _selectedValue;

        private SelectObject(Option[] options, String selectedValue)
        {
            _options = options;
            _selectedValue = selectedValue;
        }

        public Option[] getOptions()
        {
            return _options;
        }

        public String getSelectedValue()
        {
            return _selectedValue;
        }

        public void setSelectedValue(String selectedValue)
        {
            _selectedValue = selectedValue;
        }
    }

    /** A table cell: fixed text or a UI object. */
    public static class SimpleCell
    {
        private final String _text;
        private final TransportUIObject _uiObject;

        public SimpleCell(String text)
        {
            _text = text;
            _uiObject = null;
        }

        public SimpleCell(TransportUIObject uiObject)
        {
            _text = null;
            _uiObject = uiObject;
        }

        public String getText()
        {
            return _text;
        }

        public TransportUIObject getUIObject()
        {
            return _uiObject;
        }
    }

    public static class SimpleRowObject
    {
        private final SimpleCell[] _cells;

        public SimpleRowObject(SimpleCell[] cells)
        {
            _cells = cells;
        }

        public SimpleCell[] getCells()
        {
            return _cells;
        }
    }

    public static class SimpleTableObject extends TransportUIObject
    {
        private final List<SimpleRowObject> _rows;

        private SimpleTableObject(List<SimpleRowObject> rows)
        {
            _rows = rows;
        }

        public List<SimpleRowObject> getRows()
        {
            return _rows;
        }
    }

    /** A table row that can be selected and expanded to edit fields of its own. */
    public static class ExpandableRowObject
    {
        private boolean _selected;
        private final String _name;
        private final List<TransportEditField> _fields;

        public ExpandableRowObject(boolean selected, String name, List<TransportEditField> fields)
        {
            _selected = selected;
            _name = name;
            _fields = fields;
        }

        public boolean isSelected()
        {
            return _selected;
        }

        public void setSelected(boolean selected)
        {
            _selected = selected;
        }

        public String getName()
        {
            return _name;
        }

        public List<TransportEditField> getFields()
        {
            return _fields;
        }
    }

    public static class ExpandableTableObject extends TransportUIObject
    {
        private final List<ExpandableRowObject> _rows;

        public ExpandableTableObject(List<ExpandableRowObject> rows, String title)
        {
            _rows = rows;
        }

        public List<ExpandableRowObject> getRows()
        {
            return _rows;
        }
    }

    public static TextBoxObject createTextBox(String value)
    {
        return new TextBoxObject(value);
    }

    /**
     * The disabled flag is dropped here, so the stub gives an ordinary text box, whereas the
     * host's factory keeps the flag so that the console shows the box read-only.
     */
    public static TextBoxObject createTextBox(String value, int size, boolean disabled)
    {
        return new TextBoxObject(value);
    }

    public static TextBoxObject createBrowserTextBox(String value, String resourceType)
    {
        return new TextBoxObject(value);
    }

    public static TextBoxObject createBrowserTextBox(String value, int size, String resourceType,
                                                     boolean fireEvent)
    {
        return new TextBoxObject(value);
    }

    public static CheckBoxObject createCheckbox(boolean checked)
    {
        return new CheckBoxObject(checked);
    }

    public static SelectObject createSelectObject(Option[] options, String selectedValue, int size,
                                                  boolean fireEvent)
    {
        return new SelectObject(options, selectedValue);
    }

    public static SimpleTableObject createSimpleTableObject(String[] headers, List<SimpleRowObject> rows)
    {
        return new SimpleTableObject(rows);
    }

    public static TransportEditField createEditField(String name, String label, String description,
                                                     TransportUIObject object)
    {
        return new TransportEditField(name, object);
    }

    /**
     * The required flag is dropped here, so the stub's edit field does not record whether it must
     * be filled, whereas the host's field keeps the flag for the console to mark.
     */
    public static TransportEditField createEditField(String name, String label, String description,
                                                     boolean required, TransportUIObject object)
    {
        return new TransportEditField(name, object);
    }

    /** The value of a text box or the selected value of a select; null for a missing field. */
    public static String getStringValue(Map<String, TransportUIObject> objectMap, String name)
    {
        return valueOf(objectMap.get(name));
    }

    /**
     * The values of a table of text boxes or selects: one array per row, one string per cell;
     * null for a missing field.
     */
    public static List<String[]> getStringValues(Map<String, TransportUIObject> objectMap, String name)
    {
        SimpleTableObject table = (SimpleTableObject)objectMap.get(name);
        if (table == null)
            return null;
        List<String[]> values = new ArrayList<String[]>();
        for (SimpleRowObject row : table.getRows()) {
            SimpleCell[] cells = row.getCells();
            String[] rowValues = new String[cells.length];
            for (int i = 0; i < cells.length; i++)
                rowValues[i] = valueOf(cells[i].getUIObject());
            values.add(rowValues);
        }
        return values;
    }

    /** Whether a checkbox is checked; false for a missing field. */
    public static boolean getBooleanValue(Map<String, TransportUIObject> objectMap, String name)
    {
        TransportUIObject object = objectMap.get(name);
        return object instanceof CheckBoxObject && ((CheckBoxObject)object).isChecked();
    }

    private static String valueOf(TransportUIObject object)
    {
        if (object instanceof TextBoxObject)
            return ((TextBoxObject)object).getValue();
        if (object instanceof SelectObject)
            return ((SelectObject)object).getSelectedValue();
        return null;
    }
}
