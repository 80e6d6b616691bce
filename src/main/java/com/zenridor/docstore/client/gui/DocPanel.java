/*
 * Shows one stored document in a Swing panel: a header with name, id and last change, a Files tab
 * listing each file version, and an Attributes tab for editing name/value pairs. populateForm
 * fetches the document by id through the RestClient singleton and rebuilds every view; it runs in
 * the constructor and again after each edit, attribute save, add or commit, so the panel always
 * shows what the server returns. File actions read the sequence and version from the selected
 * table row and hand them to a Document object, and setFileActions enables the buttons from that
 * row's status flag ("N" or "W"). Working on a file starts a WorkMonitor thread that writes into
 * the status column; confirmClose looks for "W" rows, may ask the user, and when closing proceeds
 * interrupts those threads and clears work copies. The owner supplies the close behaviour through
 * setCloseButtonAction.
 */
package com.zenridor.docstore.client.gui;

import com.zenridor.docstore.client.AttributesComponentSource;
import com.zenridor.docstore.client.Document;
import com.zenridor.docstore.client.RestClient;
import com.zenridor.docstore.client.WorkMonitor;
import com.zenridor.docstore.common.api.ApiAttributeValue;
import com.zenridor.docstore.common.api.ApiDocumentResp;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class DocPanel extends javax.swing.JPanel {

    /**
     * Server id of the shown document; every RestClient call here uses it, and it is shown in the
     * id label.
     */
    private int docId;
    /**
     * Handles file transfers and work copies for the same id; created once in the constructor, so
     * it lives on across every reload of the form.
     */
    private Document document;
    /**
     * Supplied by the owner; the Close button only forwards its event here and does not remove the
     * panel itself, so it stays null until setCloseButtonAction is called.
     */
    private AbstractAction closeButtonAction;
    /**
     * Maps the table row index at the moment work started to the thread running that row's
     * WorkMonitor; starting work on the same row again replaces the entry. confirmClose walks the
     * values to interrupt the threads.
     */
    private HashMap<Integer, Thread> workMonitors;

    /**
     * Sends every selection change in the file table to setFileActions, so the enabled buttons
     * always match the selected row; setDocPanel must be called before it is registered.
     */
    private class FileSelectionListener implements ListSelectionListener {
        private DocPanel docPanel;

        @Override
        public void valueChanged(ListSelectionEvent ev) {
            docPanel.setFileActions();
        }

        public void setDocPanel(DocPanel docPanel) {
            this.docPanel = docPanel;
        }
    }


    /**
     * Creates new form DocPanel
     */
    public DocPanel(int docId) {
        // Must run first: it creates the table, labels and attribute component that populateForm
        // fills.
        initComponents();
        this.docId = docId;
        // Every file action below goes through this object rather than calling RestClient
        // directly.
        document = new Document(docId);
        workMonitors = new HashMap<>();
        // The first server fetch happens here, so building the panel calls the REST service on the
        // calling thread.
        populateForm();
    }

    /**
     * Reloads the whole form from the server. The file table keeps its per-version status flags
     * across the reload (see prepareFileList), while name, date and attributes are taken fresh
     * each time.
     */
    private void populateForm() {
        // Full timestamp in 24-hour form for the header; file rows use a date-only pattern
        // instead.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        ApiDocumentResp doc = RestClient.getInstance().getDocument(docId);
        // Document name - set as component Name for tab indication and
        // as label name. If it is too long trim it for tab name
        setTabName(doc.name);
        // The label gets the full name and the tooltip repeats it, because the label has a fixed
        // preferred width and a long name may not fit.
        docName.setText(doc.name);
        docName.setToolTipText(doc.name);
        // Pattern gives year.month.day then hour:minute.
        docLastUpdate.setText(dateFormat.format(doc.modDate));
        idText.setText(String.valueOf(docId));

        // prepare table with files
        prepareFileList(doc.files);
        //prepare attributes list
        attrList.setSource(new AttributesComponentSource(false));
        // Rows are cleared and refilled only when the server returns at least one attribute; with
        // an empty list the rows already shown stay as they were.
        if (doc.attributes.size() > 0) {
            attrList.clear();
            for (ApiAttributeValue attr : doc.attributes) {
                // One row per attribute, in the order the server lists them.
                attrList.addRow(attr.attrName, attr.attrValue);
            }
        }
    }

    public int getDocId() {
        return docId;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        fileMenu = new javax.swing.JPopupMenu();
        detailsItem = new javax.swing.JMenuItem();
        openItem = new javax.swing.JMenuItem();
        saveAsItem = new javax.swing.JMenuItem();
        nameLabel = new javax.swing.JLabel();
        docName = new javax.swing.JLabel();
        lastUpdateLabel = new javax.swing.JLabel();
        docLastUpdate = new javax.swing.JLabel();
        idLabel = new javax.swing.JLabel();
        idText = new javax.swing.JLabel();
        jTabbedPane = new javax.swing.JTabbedPane();
        filesPanel = new javax.swing.JPanel();
        openButton = new javax.swing.JButton();
        workButton = new javax.swing.JButton();
        downloadButton = new javax.swing.JButton();
        updateButton = new javax.swing.JButton();
        filesScrollPane = new javax.swing.JScrollPane();
        fileList = new javax.swing.JTable();
        addButton = new javax.swing.JButton();
        commitButton = new javax.swing.JButton();
        attrsPanel = new javax.swing.JPanel();
        saveAttrButton = new javax.swing.JButton();
        attrList = new com.zenridor.docstore.client.gui.AttributesComponent();
        editButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        fileMenu.setFont(fileMenu.getFont());

        // Bold marks Details as the main entry of the file popup.
        detailsItem.setFont(detailsItem.getFont().deriveFont(detailsItem.getFont().getStyle() | java.awt.Font.BOLD));
        detailsItem.setText("Details");
        detailsItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsItemActionPerformed(evt);
            }
        });
        fileMenu.add(detailsItem);

        openItem.setFont(openItem.getFont());
        openItem.setText("Open");
        fileMenu.add(openItem);

        saveAsItem.setFont(saveAsItem.getFont());
        saveAsItem.setText("Save as...");
        fileMenu.add(saveAsItem);

        nameLabel.setText("Name:");

        docName.setFont(docName.getFont().deriveFont(docName.getFont().getStyle() | java.awt.Font.BOLD));
        docName.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        docName.setText("Document");
        docName.setFocusable(false);
        docName.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);

        lastUpdateLabel.setText("Last update:");

        docLastUpdate.setText("Update date");

        idLabel.setText("Id:");

        idText.setText("id");

        // Icons are loaded from the classpath under /img, so these images must be packaged with
        // the client.
        openButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-open-icon.png"))); // NOI18N
        openButton.setToolTipText("Open file");
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        workButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-edit-icon.png"))); // NOI18N
        workButton.setToolTipText("Work on file");
        workButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                workButtonActionPerformed(evt);
            }
        });

        downloadButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-save-as-icon.png"))); // NOI18N
        downloadButton.setToolTipText("Save as ...");
        downloadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                downloadButtonActionPerformed(evt);
            }
        });

        updateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-update-icon.png"))); // NOI18N
        updateButton.setToolTipText("Add new version ...");
        updateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });

        // Column order is relied on elsewhere: the sequence is read at index 0, the version at
        // index 2 and the status at colStatusNr (4); only the File column is looked up by its
        // header text.
        fileList.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                        "Id", "File", "Version", "Last update", "Status"
                }
        ) {
            // Integer for Id and Version lets the table render those columns as numbers.
            Class[] types = new Class [] {
                    java.lang.Integer.class, java.lang.String.class, java.lang.Integer.class, java.lang.String.class, java.lang.String.class
            };
            // No cell is editable; the status column is changed only in code, by prepareFileList
            // and the WorkMonitor threads.
            boolean[] canEdit = new boolean [] {
                    false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Single selection: every file action works on exactly one row, taken from getSelectedRow.
        fileList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Handles double-click to open and right-click to select the row under the pointer.
        fileList.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });
        filesScrollPane.setViewportView(fileList);
        // Id, Version, Last update and Status get narrow bounded widths, so extra width goes to
        // the File column.
        fileList.getColumnModel().getColumn(0).setMinWidth(20);
        fileList.getColumnModel().getColumn(0).setMaxWidth(40);
        fileList.getColumnModel().getColumn(2).setMinWidth(60);
        fileList.getColumnModel().getColumn(2).setMaxWidth(80);
        fileList.getColumnModel().getColumn(3).setMinWidth(70);
        fileList.getColumnModel().getColumn(3).setMaxWidth(100);
        fileList.getColumnModel().getColumn(4).setMinWidth(10);
        fileList.getColumnModel().getColumn(4).setMaxWidth(50);

        addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-add-icon.png"))); // NOI18N
        addButton.setToolTipText("Add file");
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        commitButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-commit-icon.png"))); // NOI18N
        commitButton.setToolTipText("Commit changed file");
        commitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                commitButtonActionPerformed(evt);
            }
        });

        // The action buttons sit in one column to the right of the table; vertically they run
        // open, work, commit, download, update, add.
        javax.swing.GroupLayout filesPanelLayout = new javax.swing.GroupLayout(filesPanel);
        filesPanel.setLayout(filesPanelLayout);
        filesPanelLayout.setHorizontalGroup(
                filesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, filesPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(filesScrollPane)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(filesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                        .addComponent(updateButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(downloadButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(workButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(openButton, javax.swing.GroupLayout.DEFAULT_SIZE, 30, Short.MAX_VALUE)
                                        .addComponent(addButton, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addComponent(commitButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        )
        );
        filesPanelLayout.setVerticalGroup(
                filesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(filesPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(filesPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(filesScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                                        .addGroup(filesPanelLayout.createSequentialGroup()
                                                .addComponent(openButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(workButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(commitButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(downloadButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(updateButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(addButton)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );

        jTabbedPane.addTab("Files", filesPanel);

        saveAttrButton.setText("Save");
        saveAttrButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveAttrButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout attrsPanelLayout = new javax.swing.GroupLayout(attrsPanel);
        attrsPanel.setLayout(attrsPanelLayout);
        attrsPanelLayout.setHorizontalGroup(
                attrsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(attrsPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(attrList, javax.swing.GroupLayout.PREFERRED_SIZE, 367, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 65, Short.MAX_VALUE)
                                .addComponent(saveAttrButton)
                                .addContainerGap())
        );
        attrsPanelLayout.setVerticalGroup(
                attrsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(attrsPanelLayout.createSequentialGroup()
                                .addGap(14, 14, 14)
                                .addGroup(attrsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(saveAttrButton)
                                        .addComponent(attrList, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(216, Short.MAX_VALUE))
        );

        jTabbedPane.addTab("Attributes", attrsPanel);

        // Reuses the work-on-file icon for editing the document name.
        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/img/document-file-edit-icon.png"))); // NOI18N
        editButton.setText("Edit...");
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        // Header labels and values on the left, Edit and Close on the right, tabs below taking the
        // remaining space.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jTabbedPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(lastUpdateLabel)
                                                        .addComponent(nameLabel)
                                                        .addComponent(idLabel))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(idText, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(docLastUpdate, javax.swing.GroupLayout.PREFERRED_SIZE, 182, javax.swing.GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(docName, javax.swing.GroupLayout.PREFERRED_SIZE, 333, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(editButton, javax.swing.GroupLayout.Alignment.TRAILING)
                                                        .addComponent(closeButton, javax.swing.GroupLayout.Alignment.TRAILING)))
                                )
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                                        .addComponent(nameLabel)
                                                        .addComponent(docName, javax.swing.GroupLayout.PREFERRED_SIZE, 18, javax.swing.GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(idLabel)
                                                        .addComponent(idText))
                                                .addGap(5, 5, 5)
                                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                                        .addComponent(lastUpdateLabel)
                                                        .addComponent(docLastUpdate)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(editButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(closeButton)))
                                .addGap(35, 35, 35)
                                .addComponent(jTabbedPane)
                                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Saves the selected file version to a local path; the button is enabled only while a row is
     * selected, which the row lookups below depend on.
     */
    private void downloadButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_downloadButtonActionPerformed
        // Overrides approveSelection so that choosing an existing file asks before overwriting.
        FileChooser fc = new FileChooser() {
            @Override
            public void approveSelection() {
                File f = getSelectedFile();
                // A new file name skips the prompt and is approved straight away at the end.
                if (f.exists()) {
                    int result = JOptionPane.showConfirmDialog(this,
                            "The file exists, overwrite?", "Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
                    switch (result) {
                        // Yes approves; No and closing the prompt return and leave the chooser
                        // open for another name; Cancel closes the chooser, so showSaveDialog does
                        // not return APPROVE_OPTION and nothing is downloaded.
                        case JOptionPane.YES_OPTION:
                            super.approveSelection();
                            return;
                        case JOptionPane.NO_OPTION:
                            return;
                        case JOptionPane.CANCEL_OPTION:
                            cancelSelection();
                            return;
                        case JOptionPane.CLOSED_OPTION:
                            return;
                        // Any other result falls through to the approval below.
                        default:
                            break;
                    }
                }
                super.approveSelection();
            }
        };
        // Proposes the stored file name from the File column of the selected row, found by header
        // text, so that header must stay "File".
        fc.setSelectedFile(new File(fileList.getValueAt(fileList.getSelectedRow(), fileList.getColumnModel().getColumnIndex("File")).toString()));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Sequence and version are read from the selection again after the chooser closes.
            document.downloadFile(getSelectedFileSeq(), getSelectedFileVersion(), fc.getSelectedFile());
        }
    }//GEN-LAST:event_downloadButtonActionPerformed

    /**
     * Right-button clicks first move the selection to the row under the pointer; other buttons use
     * the selection the table already set. A double click on a selected row then opens that file
     * version.
     */
    private void fileListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_fileListMouseClicked
        int selRow;
        if (evt.getButton() == MouseEvent.BUTTON3) {
            selRow = fileList.rowAtPoint(evt.getPoint());
            // a click below the last row hits no row
            if (selRow != -1) {
                fileList.setRowSelectionInterval(selRow, selRow);
            }
        } else {
            selRow = fileList.getSelectedRow();
        }
        // selRow is -1 when there is no selection or the right click missed every row, so nothing
        // opens.
        if (selRow != -1 && evt.getClickCount() == 2) {
            openFileAction(getSelectedFileSeq(), getSelectedFileVersion());
        }
    }//GEN-LAST:event_fileListMouseClicked

    private void detailsItemActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_detailsItemActionPerformed
        System.out.println("menu clicked");
    }//GEN-LAST:event_detailsItemActionPerformed

    /**
     * Without a selection the helpers would give sequence and version 0; the button is disabled in
     * that case by setFileActions.
     */
    private void openButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed
        openFileAction(getSelectedFileSeq(), getSelectedFileVersion());
    }//GEN-LAST:event_openButtonActionPerformed

    /**
     * Lets the user rename the document; the dialog is placed over the top-level window, which
     * therefore has to be a Frame for the cast to succeed.
     */
    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        DocEditDialog editDialog = new DocEditDialog((Frame)this.getTopLevelAncestor());
        editDialog.setDocName(docName.getText());
        editDialog.setVisible(true);
        // isSave is read as soon as setVisible returns, and only a save sends the new name and
        // reloads.
        if (editDialog.isSave()) {
            // Only the name is sent here; attribute changes go through the Save button on the
            // Attributes tab, which passes null for the name instead.
            RestClient.getInstance().setDocument(docId, editDialog.getDocName(), null);
            populateForm();
        }
    }//GEN-LAST:event_editButtonActionPerformed

    /**
     * closeButtonAction has to be set before this runs, otherwise the call fails on a null field.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        closeButtonAction.actionPerformed(evt);
    }//GEN-LAST:event_closeButtonActionPerformed

    private void saveAttrButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveAttrButtonActionPerformed
        // Sends every attribute row currently in the component, then reloads so the list shows
        // what the server stored.
        RestClient.getInstance().setDocument(docId, null, attrList.getValues());
        populateForm();
    }//GEN-LAST:event_saveAttrButtonActionPerformed

    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        // Sequence 0 is passed for a brand-new file; the update button passes the selected row's
        // sequence to add a new version of that file.
        addDocFile(0);
    }//GEN-LAST:event_addButtonActionPerformed

    private void updateButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_updateButtonActionPerformed
        // The row index is saved because the reload in addDocFile selects row 0; it is restored
        // afterwards by index, so it points at the same file only while the server keeps the row
        // order.
        int sel = fileList.getSelectedRow();
        addDocFile(getSelectedFileSeq());
        fileList.setRowSelectionInterval(sel, sel);
    }//GEN-LAST:event_updateButtonActionPerformed

    private void workButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_workButtonActionPerformed
        // workOnFile returns null when no work was started, and then no thread is created or
        // recorded.
        WorkMonitor wm = document.workOnFile(getSelectedFileSeq(), getSelectedFileVersion());
        if (wm != null) {
            // The monitor gets the table, row and status column so it can write the file's status
            // into that cell while it runs.
            wm.setTable(fileList, fileList.getSelectedRow(), colStatusNr);
            Thread t = new Thread(wm);
            t.start();
            // Keyed by the row index at start time; confirmClose needs the thread to interrupt it
            // when the panel closes.
            workMonitors.put(fileList.getSelectedRow() , t);
        }
    }//GEN-LAST:event_workButtonActionPerformed

    private void commitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_commitButtonActionPerformed
        // Commits the selected version, then reloads; status flags carry over only for
        // sequence.version pairs the server still lists.
        document.commitFile(getSelectedFileSeq(), getSelectedFileVersion());
        populateForm();
    }//GEN-LAST:event_commitButtonActionPerformed

    // column of the file status in the file table
    private final int colStatusNr = 4;
    private JButton addButton;
    private AttributesComponent attrList;
    private JPanel attrsPanel;
    private JButton closeButton;
    private JButton commitButton;
    private JMenuItem detailsItem;
    private JLabel docLastUpdate;
    private JLabel docName;
    private JButton downloadButton;
    private JButton editButton;
    /**
     * Shared state of the panel: its model holds the file rows and status flags read by the
     * selection helpers and confirmClose, and it is written by prepareFileList and WorkMonitor
     * threads.
     */
    private JTable fileList;
    private JPopupMenu fileMenu;
    private JPanel filesPanel;
    private JScrollPane filesScrollPane;
    private JLabel idLabel;
    private JLabel idText;
    private JTabbedPane jTabbedPane;
    private JLabel lastUpdateLabel;
    private JLabel nameLabel;
    private JButton openButton;
    private JMenuItem openItem;
    private JMenuItem saveAsItem;
    private JButton saveAttrButton;
    private JButton updateButton;
    private JButton workButton;
    // End of variables declaration//GEN-END:variables
    private void setTabName(String name) {
        // if name is too long leave space for ".."
        if (name.length() >= 12) {
            // Names of 12 characters or more keep their first 10 and get "..": "Quarterly report"
            // (16 characters) becomes "Quarterly .." (12); an 11-character name is kept whole.
            name = name.substring(0, 10) + "..";
        }
        // The shortened text goes into the component name, not into the visible label.
        setName(name);
    }

    /**
     * Rebuilds the file table from the server's list while keeping each version's status flag,
     * selects the first row and refreshes the button states.
     */
    private void prepareFileList(List<ApiDocumentResp.File> files) {
        // Date only for the Last update column, e.g. year.month.day.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        DefaultTableModel model = (DefaultTableModel)fileList.getModel();
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // Centres the one-letter status flag in its narrow column.
        renderer.setHorizontalAlignment( SwingConstants.CENTER );
        fileList.getColumn("Status").setCellRenderer(renderer);
        // Clear table, keeping the status of each file version
        HashMap<String, Object> status = new HashMap<>();
        // Walks backwards so removeRow does not shift rows not yet visited; each status is stored
        // under "seq.version", so seq 3 version 2 with status "W" is saved as "3.2" -> "W".
        for(int i = model.getRowCount() - 1; i >=0; i--) {
            status.put(model.getValueAt(i, 0) + "." + model.getValueAt(i, 2), model.getValueAt(i, colStatusNr));
            model.removeRow(i);
        }
        for (ApiDocumentResp.File file : files) {
            // Values go in the same order as the column headers: Id, File, Version, Last update,
            // Status.
            model.addRow(new Object[]{
                    file.seq, file.filename, file.version, sdf.format(file.addDate),
                    status.getOrDefault(file.seq + "." + file.version, "N") // "N" - file not changed
            });
        }
        // Selects the first row so the file buttons have a target; with no files nothing is
        // selected and setFileActions disables them.
        if (model.getRowCount() > 0) {
            fileList.setRowSelectionInterval(0, 0);
        }
        FileSelectionListener selectionListener = new FileSelectionListener();
        selectionListener.setDocPanel(this);
        fileList.getSelectionModel().addListSelectionListener(selectionListener);
        // Called directly as well, because with no rows no selection event fires and the buttons
        // would keep their previous state.
        setFileActions();
    }

    /**
     * Shared by the Open button and double-clicks in the table.
     */
    private void openFileAction(int fileSeq, int fileVersion) {
        document.openFile(fileSeq, fileVersion);
    }

    /**
     * Returns the sequence in column 0 of the selected row, or 0 with no selection; 0 also means
     * "new file" to addDocFile, so the update button relies on being disabled without a selection.
     */
    private int getSelectedFileSeq() {
        int result = 0;
        if (fileList.getSelectedRow() != -1)
            result = (int)fileList.getModel().getValueAt(fileList.getSelectedRow(), 0);
        return result;
    }

    /**
     * Returns the version in column 2 of the selected row, or 0 with no selection.
     */
    private int getSelectedFileVersion() {
        int result = 0;
        if (fileList.getSelectedRow() != -1)
            result = (int)fileList.getModel().getValueAt(fileList.getSelectedRow(), 2);
        return result;
    }

    /**
     * The given action runs whenever Close is pressed; the panel never calls confirmClose itself.
     */
    public void setCloseButtonAction(AbstractAction closeButtonAction) {
        this.closeButtonAction = closeButtonAction;
    }

    /**
     * Opens a single-file chooser; on cancel nothing happens, on approval the chosen path is
     * uploaded under the given sequence (0 for a new file) and the form reloads.
     */
    private void addDocFile(int fileSeq) {
        FileChooser fc = new FileChooser();
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            document.addFile(fc.getSelectedFile().toPath(), fileSeq);
            populateForm();
        }
    }

    /**
     * Returns true when the panel may close. With no row marked "W" it closes without asking;
     * otherwise only a Yes answer allows closing. When closing, it interrupts each live work
     * thread and clears the work cache of every row whose status is not "N", without waiting for
     * the threads to finish.
     */
    public boolean confirmClose() {
        DefaultTableModel model = (DefaultTableModel)fileList.getModel();
        boolean changed = false;
        for (int i = 0; i < model.getRowCount(); i++) {
            // The first "W" row is enough, so the scan stops there.
            if (model.getValueAt(i, colStatusNr).equals("W")) {
                changed = true;
                break;
            }
        }
        boolean close;
        if (changed) {
            close = false;
            // No or closing the prompt keeps close false, and nothing below runs.
            if (JOptionPane.showConfirmDialog(this,
                    "Some files has changed, are you sure you want to close document \"" + docName.getText() + "\"",
                    "Document close", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                close = true;
            }
        } else {
            close = true;
        }
        if (close) {
            // need to stop all Monitors
            for (Thread t : workMonitors.values()) {
                // Finished threads are skipped; interrupt only asks the monitor to stop, it does
                // not wait for it.
                if (t.isAlive()) {
                    t.interrupt();
                }
            }
            // remove all work files/directory
            for (int i = 0; i < model.getRowCount(); i++) {
                // Any flag other than "N" counts as a work copy to remove, including "W" rows the
                // user chose to discard.
                if (!model.getValueAt(i, colStatusNr).equals("N")) {
                    document.clearWorkCache((int)model.getValueAt(i, 0), (int)model.getValueAt(i, 2));
                }
            }
        }
        return close;
    }

    /**
     * Sets the file buttons from the selected row: none selected turns all five off; a row with
     * status "W" enables open, work, download and commit but not update; any other status enables
     * update instead of commit. The add button is never changed here and stays enabled.
     */
    public  void setFileActions() {
        boolean actions = false, aCommit = false, aUpdate = false;
        int selRow = fileList.getSelectedRow();
        if (selRow != -1) {
            actions = true;
            if (fileList.getModel().getValueAt(selRow, colStatusNr) == "W") {
                aCommit = true;
            } else {
                aUpdate = true;
            }
        }
        downloadButton.setEnabled(actions);
        updateButton.setEnabled(aUpdate);
        openButton.setEnabled(actions);
        workButton.setEnabled(actions);
        commitButton.setEnabled(aCommit);

    }
}
