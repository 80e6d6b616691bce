/*
 * JFileChooser that lets the user pick a single file, never a directory.
 */
package com.zenridor.docstore.client.gui;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser {

   FileChooser() {
        super();
        this.setFileSelectionMode(JFileChooser.FILES_ONLY);
        this.setMultiSelectionEnabled(false);
    }
}
