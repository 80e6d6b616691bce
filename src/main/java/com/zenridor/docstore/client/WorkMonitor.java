/*
 * Polls a file being edited on its own thread and marks its table row once the file content no
 * longer matches the MD5 recorded at download. setTable, setFile and setMd5 must all be called
 * before run, which writes "M" into the status cell at start and "W" on a change.
 */
package com.zenridor.docstore.client;

import com.zenridor.Crypto;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTable;

public class WorkMonitor implements Runnable {

    private String md5;
    private File file;
    /**
     * Poll interval in milliseconds.
     */
    private final int timeout = 3000;
    private JTable table;
    private int tableRow;
    private int tableCol;

    @Override
    public void run() {
        setStatus("M");
        // Ends after the first detected change or when the thread is interrupted; there is no
        // other exit.
        while (true) {
            if ( isMd5Changed()) {
                setRowAsChanged();
                break;
            }
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    private void setRowAsChanged() {
        setStatus("W");
        // Clearing and reselecting the same row fires selection events again for the table's
        // listeners.
        int row = table.getSelectedRow();
        if (row != -1) {
            table.clearSelection();
            table.setRowSelectionInterval(row, row);
            
            
        }
    }

    private void setStatus(String txt) {
        table.getModel().setValueAt(txt, tableRow, tableCol);
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setTable(JTable tab, int row, int col) {
        table = tab;
        tableRow = row;
        tableCol = col;
    }

    /**
     * A read error counts as unchanged, so a briefly unreadable file keeps the monitor polling.
     */
    private boolean isMd5Changed() {
        try {
            if (Crypto.md5(Files.readAllBytes(file.toPath())).equals(md5)) {
                return false;
            }
        } catch (IOException ex) {
            Logger.getLogger(WorkMonitor.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }
}
