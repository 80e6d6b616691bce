/*
 * Modal Swing dialog with one text field for a document name, which reports whether the user
 * confirmed it. A caller fills the field with setDocName and shows the dialog, which blocks
 * because it is modal. After it closes, the caller reads isSave and getDocName. OK sets the save
 * flag before disposing, while Cancel and the window's close button dispose without setting it.
 */
package com.zenridor.docstore.client.gui;

/**
 * Modal dialog to change the document name.
 */
public class DocEditDialog extends javax.swing.JDialog {

    /**
     * Stays false unless OK was pressed, and nothing resets it, so one instance reports at most
     * one confirmation.
     */
    private boolean save = false;

    /**
     * Creates new form DocEditDialog
     */
    public DocEditDialog(java.awt.Frame parent) {
        // true makes the dialog modal, so setVisible(true) returns only after the dialog has been
        // disposed.
        super(parent, true);
        initComponents();
        // Centring comes after initComponents has packed the dialog, because centring uses the
        // dialog's final size.
        setLocationRelativeTo(parent);
    }

    /**
     * Call this before showing the dialog; the text becomes the initial value the user edits.
     */
    public void setDocName(String name) {
        nameText.setText(name);
    }

    /**
     * Still readable after dispose. The text comes back as typed, possibly empty or unchanged, so
     * isSave is what tells a confirmed name from a cancelled one.
     */
    public String getDocName() {
        return nameText.getText();
    }

    public boolean isSave() {
        return save;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nameLabel = new javax.swing.JLabel();
        nameText = new javax.swing.JTextField();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog just as Cancel does, leaving save false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Edit document");

        nameLabel.setText("Name:");

        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // The label and field share one baseline row, with the two buttons on a trailing-aligned
        // row beneath. The field starts 300 pixels wide and stretches with the dialog.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(nameLabel)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(nameText, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(okButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cancelButton)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(nameLabel)
                                        .addComponent(nameText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(okButton)
                                        .addComponent(cancelButton))
                                .addContainerGap())
        );

        // pack sizes the dialog to the layout's preferred sizes, which the constructor's centring
        // then relies on.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // The flag is set before dispose, so it is already true when the caller's blocked
        // setVisible call returns.
        save = true;
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameText;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
}
