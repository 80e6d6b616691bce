/*
 * Application main window built on a tabbed pane. The first tab searches documents, and every
 * further tab shows one opened document. Search sends the filter text and the attribute selection
 * to RestClient, then refills a read-only table with one row per hit. Double-clicking a row opens
 * that document's DocPanel tab, or selects the tab if it is already open; New document opens
 * NewDocumentDialog. All handlers run on the Swing event thread, and the search request is made
 * synchronously there.
 */
package com.zenridor.docstore.client.gui;

import com.zenridor.docstore.client.AttributesComponentSource;
import com.zenridor.docstore.client.RestClient;
import com.zenridor.docstore.common.api.ApiSearchResult;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.table.DefaultTableModel;

/**
 * Main window: document search and a tab for each open document.
 */
public class MainFrame extends javax.swing.JFrame {

    /**
     * Creates new form MainFrame
     */
    public MainFrame() {
        initComponents();
        // The attribute picker gets its source only after initComponents has created it. The flag
        // is true here, unlike the false passed in NewDocumentDialog.
        attributes.setSource(new AttributesComponentSource(true));
    }

    public static void start() {
        // Builds and shows the window on the Swing event thread, where Swing components belong.
        // The caller, on any thread, returns at once.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new MainFrame().setVisible(true);
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPane = new javax.swing.JTabbedPane();
        searchPanel = new javax.swing.JPanel();
        filterLabel = new javax.swing.JLabel();
        filterText = new javax.swing.JTextField();
        searchButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        attributes = new com.zenridor.docstore.client.gui.AttributesComponent();
        resultScrollPane = new javax.swing.JScrollPane();
        resultTable = new javax.swing.JTable();

        // Closing the main window ends the whole JVM, open document tabs included.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("DocStore");

        filterLabel.setText("Text:");

        searchButton.setText("Search");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchButtonActionPerformed(evt);
            }
        });

        newButton.setText("New document...");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });

        // The table starts empty with four columns. Id and file count are declared Integer so
        // JTable renders them as numbers, while last update is stored as preformatted text.
        resultTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Id", "Name", "Last update", "Files"
                }
        ) {
            // Indexed by column position, so this array must keep the same order as the header
            // names above.
            Class[] types = new Class [] {
                    java.lang.Integer.class, java.lang.String.class, java.lang.String.class, java.lang.Integer.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            // No cell is editable, so a double click selects the row and reaches the mouse
            // listener instead of starting an edit.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        // Single selection gives getSelectedRow one unambiguous row for the double-click handler.
        resultTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        resultTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                resultTableMouseClicked(evt);
            }
        });
        resultScrollPane.setViewportView(resultTable);

        javax.swing.GroupLayout searchPanelLayout = new javax.swing.GroupLayout(searchPanel);
        searchPanel.setLayout(searchPanelLayout);
        searchPanelLayout.setHorizontalGroup(
                searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(searchPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(resultScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
                                        .addGroup(searchPanelLayout.createSequentialGroup()
                                                .addComponent(filterLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(filterText, javax.swing.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                                                        .addComponent(attributes, javax.swing.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(searchButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                        .addComponent(newButton))))
                                .addContainerGap())
        );
        searchPanelLayout.setVerticalGroup(
                searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(searchPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(filterLabel)
                                        .addComponent(filterText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(searchButton))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(searchPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(attributes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(newButton))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(resultScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                .addContainerGap())
        );

        tabbedPane.addTab("Search", searchPanel);

        getContentPane().add(tabbedPane, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_searchButtonActionPerformed
        // A new formatter per search keeps SimpleDateFormat, which is not thread-safe, local to
        // this call. The pattern prints year, month, day, then 24-hour hour and minute.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Blocking call on the event thread: the window does not repaint until the server answers.
        ApiSearchResult result = RestClient.getInstance().search(filterText.getText(), attributes.getValues());
        DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
        // Clearing first makes each search replace the previous rows; an empty result leaves the
        // table empty.
        model.setRowCount(0);
        for (ApiSearchResult.Row row : result.rows) {
            // Values follow the column order declared in initComponents, with the date turned into
            // text here.
            model.addRow(new Object[]{row.docId, row.docName, dateFormat.format(row.docModDate), row.filesCount});
        }
    }//GEN-LAST:event_searchButtonActionPerformed

    private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_newButtonActionPerformed
        // The dialog is modal, so this returns once it closes. A document created there appears in
        // the table only after the next search.
        new NewDocumentDialog(this, true).setVisible(true);
    }//GEN-LAST:event_newButtonActionPerformed

    private void resultTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resultTableMouseClicked
        int selRow = resultTable.getSelectedRow();
        // A double click's first click has already selected the row, so getSelectedRow is valid
        // here; -1 means nothing is selected and the click is ignored.
        if (selRow != -1 && evt.getClickCount() == 2) {
            // Column 0 holds the Integer id the search put there, unboxed for openDocument.
            openDocument((int)resultTable.getValueAt(selRow, 0));
        }
    }//GEN-LAST:event_resultTableMouseClicked

    /**
     * Opens each document at most once. An existing tab for the id is brought to the front;
     * otherwise a new DocPanel is built, wired up and added.
     */
    private void openDocument(int docId) {
        // getComponents also returns the search panel, which the instanceof test skips.
        for (Component c : tabbedPane.getComponents()) {
            if (c instanceof DocPanel && ((DocPanel)c).getDocId() == docId) {
                tabbedPane.setSelectedComponent(c);
                return;
            }
        }
        final DocPanel docPanel = new DocPanel(docId);
        // The panel's close button asks confirmClose first, and the tab is removed only on true,
        // so a false answer keeps it open.
        docPanel.setCloseButtonAction(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (docPanel.confirmClose()) {
                    tabbedPane.remove(docPanel);
                }
            }
        });
        // the tab is titled with the panel's name, also after a rename
        docPanel.addPropertyChangeListener("name", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The index is looked up when the event fires, because closing earlier tabs shifts
                // this tab's position.
                tabbedPane.setTitleAt(tabbedPane.indexOfComponent(docPanel), docPanel.getName());
            }
        });
        // JTabbedPane.add titles the new tab with the component's getName, which the listener
        // above then keeps current.
        tabbedPane.add(docPanel);
        // Brings the opened document to the front instead of leaving the search tab showing.
        tabbedPane.setSelectedComponent(docPanel);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.zenridor.docstore.client.gui.AttributesComponent attributes;
    private javax.swing.JLabel filterLabel;
    private javax.swing.JTextField filterText;
    private javax.swing.JButton newButton;
    private javax.swing.JScrollPane resultScrollPane;
    private javax.swing.JTable resultTable;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JButton searchButton;
    private javax.swing.JTabbedPane tabbedPane;
    // End of variables declaration//GEN-END:variables
}
