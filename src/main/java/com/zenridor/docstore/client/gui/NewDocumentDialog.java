/*
 * Modal dialog that gathers what a new document needs: a name, attribute values from an
 * AttributesComponent, and the path of a local file. The path can be typed or filled in from a
 * file chooser through the browse button. OK hands the three values to Document.add and then
 * closes. Cancel or the window's close button closes without creating anything, and the dialog
 * returns no result to its caller.
 */
package com.zenridor.docstore.client.gui;

import com.zenridor.docstore.client.AttributesComponentSource;
import com.zenridor.docstore.client.Document;

import java.nio.file.Paths;

import javax.swing.JFileChooser;

/**
 * Modal dialog to create a new document: name, attributes and its first file.
 */
public class NewDocumentDialog extends javax.swing.JDialog {

    /**
     * Creates new form NewDocumentDialog
     */
    public NewDocumentDialog(java.awt.Frame parent, boolean modal) {
        // modal decides whether setVisible blocks; MainFrame passes true.
        super(parent, modal);
        initComponents();
        // The source is set only after initComponents has created the picker. The flag is false
        // here, unlike the true passed by the search window.
        attributes.setSource(new AttributesComponentSource(false));
        // Centred after pack has fixed the dialog's size, since centring uses that size.
        setLocationRelativeTo(parent);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        nameLabel = new javax.swing.JLabel();
        nameText = new javax.swing.JTextField();
        attributesLabel = new javax.swing.JLabel();
        attributes = new com.zenridor.docstore.client.gui.AttributesComponent();
        fileLabel = new javax.swing.JLabel();
        fileText = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // The title-bar close disposes the dialog like Cancel, so Document.add is not called.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New document");

        nameLabel.setText("Name:");

        attributesLabel.setText("Attributes:");

        fileLabel.setText("File:");

        // The "..." button opens the chooser, while the field beside it stays editable, so a path
        // can also be typed in.
        browseButton.setText("...");
        browseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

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

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels form one leading-aligned column. Name, attributes, the file row and the button
        // row share a trailing-aligned column, 367 pixels wide by default, that stretches with the
        // dialog.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(nameLabel)
                                        .addComponent(attributesLabel)
                                        .addComponent(fileLabel))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addComponent(nameText, javax.swing.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                                        .addComponent(attributes, javax.swing.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(fileText)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(browseButton))
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(okButton)
                                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(cancelButton)))
                                .addContainerGap())
        );
        // Rows stack name, attributes, file, then buttons. The final container gap is at least 120
        // pixels, so space stays free below the buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(nameLabel)
                                        .addComponent(nameText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(attributesLabel)
                                        .addComponent(attributes, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(fileLabel)
                                        .addComponent(fileText, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(browseButton))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(okButton)
                                        .addComponent(cancelButton))
                                .addContainerGap(120, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void browseButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        FileChooser fc = new FileChooser();
        // The result is compared with JFileChooser's approve constant, so the field changes only
        // when a file is approved; cancelling keeps the old text.
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Stores the chosen path as a string, which OK later turns back into a Path.
            fileText.setText(fc.getSelectedFile().getPath());
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // All three inputs are read at the moment OK is pressed, and nothing here checks the name
        // or whether the file exists. Paths.get throws InvalidPathException on text it cannot
        // parse, and an empty field gives an empty path.
        Document.add(nameText.getText(), attributes.getValues(), Paths.get(fileText.getText()));
        // dispose runs only after Document.add returns, so an exception from it leaves the dialog
        // open with the inputs intact.
        dispose();
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Discards all inputs without creating a document.
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private com.zenridor.docstore.client.gui.AttributesComponent attributes;
    private javax.swing.JLabel attributesLabel;
    private javax.swing.JButton browseButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel fileLabel;
    private javax.swing.JTextField fileText;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameText;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
}
