/*
 * Builds a Swing panel that stacks rows vertically, where each row pairs an editable
 * attribute-name combo box with a value text field and a button that adds or removes a row. Only
 * the most recently appended row shows "+", because appending a row turns the previous last row's
 * button into "-". Attribute names are fetched from the source given to setSource, cached in
 * attributeNames and shared by every row. Typing in a name box narrows that row's list to the
 * names matching the typed prefix. getValues gathers the trimmed name/value pairs of all rows.
 */
package com.zenridor.docstore.client.gui;

import com.zenridor.docstore.client.AttributesComponentSource;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AttributesComponent extends JPanel {

    /**
     * Pair of trimmed name and value, produced by getValues and also handed to the source when
     * names are fetched.
     */
    public class AttrValue {
        public String attribute, value;
        public AttrValue(String attribute, String value) {
            this.attribute = attribute;
            this.value = value;
        }
    }

    private class Row extends JPanel {
        public JComboBox attrName;
        public JTextField attrValue;
        public JButton andButton;
        /**
         * Editor text seen at the previous key release, so that releases which leave the text
         * unchanged can be ignored.
         */
        private String oldTypedAttrName = "";
        /**
         * Upper bound on the number of rows the popup shows before it scrolls.
         */
        private final int maxAttrCount = 8;

        public Row() {
            
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            attrName = new JComboBox();
            attrName.setEditable(true);
            attrName.setMaximumRowCount(maxAttrCount);
            setAttrNameList();

            // this handles the auto-completion: on each key release the list is
            // repopulated with the attribute-names matching the typed prefix
            attrName.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // check if char typed is same as before. Don't handle further
                    // if it is a simple arrow-up or down
                    String txtTyped = attrName.getEditor().getItem().toString();
                    // Arrow keys used to move through the popup do not change the text, so
                    // rebuilding the list here would only discard the user's navigation.
                    if (oldTypedAttrName.equals(txtTyped))
                        return;
                    
                    // check against source's attributes
                    String normTyped = txtTyped.toLowerCase();

                    // remove all list items so that we can populate appropriately
                    attrName.removeAllItems(); // selected item gets reset (to null)
                    // Matching ignores case: typing "ti" keeps names such as "Title" and "time"
                    // but drops "type".
                    for (String atr : attributeNames) {
                        String normAtr = atr.toLowerCase();
                        if (normAtr.startsWith(normTyped)) {
                            attrName.addItem(atr);
                            if (normAtr.equals(normTyped))
                                attrName.setSelectedItem(atr);
                        }
                    }
                    
                    // restore the selected text
                    attrName.setSelectedItem(txtTyped);
                    // Remembered after the list is rebuilt, so the next release compares against
                    // what was just handled.
                    oldTypedAttrName = txtTyped;

                    // set the row-count for the popup
                    if (attrName.getItemCount() > maxAttrCount)
                        attrName.setMaximumRowCount(maxAttrCount);
                    else
                        attrName.setMaximumRowCount(attrName.getItemCount());

                    // set the view
                    attrName.setPopupVisible(true);
                }
            });
            
            attrValue = new JTextField();
            
            andButton = new JButton(addText);
            andButton.setPreferredSize(new Dimension(20, 0));
            
            add(attrName);
            add(new JLabel(":"));
            add(attrValue);
            add(andButton);
        }

        // (re)sets the list of attribute-names
        private void setAttrNameList() {
            if (source != null) {
                // The cache is shared by all rows, so the source is queried only while
                // attributeNames is still null, with an empty prefix and the rows' current values.
                if (attributeNames == null)
                    attributeNames = source.getAttributes("", getValues()); // update attributeNames
                for (String s : attributeNames) {
                    this.attrName.addItem(s);
                }
            }
        }

        /**
         * A null argument leaves that part of the row as it is, so either part can be set alone.
         */
        public void setValues(String attr, String val) {
            if (attr != null)
                attrName.setSelectedItem(attr);
            if (val != null)
                attrValue.setText(val);
        }
    }

    private final String addText = "+";
    private final String removeText = "-";
    
    // the actual attribute-names list
    private ArrayList<String> attributeNames;

    // source for attributes
    private AttributesComponentSource source;

    public AttributesComponent() {       
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        addRow();
    }

    public final void addRow() {
        addRow("", "");
    }
    
    public final void addRow(String attr, String val) {
        final Row row = new Row();
        row.setValues(attr, val);
        row.andButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The role is read from the button's text at click time, because the text changes
                // from "+" to "-" once a later row is appended.
                JButton b = (JButton)e.getSource();
                if (b.getText().equals(addText))
                    addRow();
                else {
                    // remove it
                    remove(b.getParent());
                    // Needed after removal so the layout closes the gap left by the removed row.
                    revalidate();
                }
            }
        });

        // With one row present, adding a second turns the first row's button into "-" while the
        // new row gets "+".
        if (getComponents().length > 0) {
            // The cast relies on every child of this panel being a Row.
            Row lastRow = (Row)getComponents()[getComponents().length - 1];
            lastRow.andButton.setText(removeText);
        }
        this.add(row);
    }

    public ArrayList<AttrValue> getValues() {
        ArrayList<AttrValue> list = new ArrayList<AttrValue>();
        for (Component c : getComponents()) {
            Row row = (Row)c;
            // Rows whose name is blank after trimming are skipped, while an empty value is still
            // kept.
            String atr = ((String)row.attrName.getSelectedItem()).trim();
            String val = row.attrValue.getText().trim();
            if (!atr.isEmpty())
                list.add(new AttrValue(atr, val));
        }
        return list;
    }

    /**
     * After this runs there are no rows at all, and so no "+" button, until addRow is called
     * again.
     */
    public void clear() {
        for (Component c : getComponents())
            this.remove(c);
        revalidate();
    }

    /**
     * Rows that already exist get their name lists filled from the newly set source.
     */
    public void setSource(AttributesComponentSource s) {
        source = s;
        for (Component c : getComponents()) {
            Row row = (Row)c;
            row.setAttrNameList(); // updates content from source
        }
    }
}
