/*
 * Drives the Swing client through its windows and buttons against the server that TestServer
 * starts, checking results both in the widgets and through RestClient or the files under the work
 * dir. All tests share one MainFrame, opened lazily by mainFrame(), because JUnit builds a new
 * instance for each test method. Helpers run code on the event dispatch thread, read private
 * widget fields by reflection, and walk the window trees to find showing dialogs. Buttons that
 * open a modal dialog are clicked with invokeLater so the test thread can answer the dialog. Each
 * test creates its own uniquely named documents, so the order in which tests run does not matter.
 */
package com.zenridor.docstore.client;

import static com.zenridor.docstore.TestServer.addDocument;
import static com.zenridor.docstore.TestServer.attrText;
import static com.zenridor.docstore.TestServer.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenridor.docstore.TestServer;
import com.zenridor.docstore.client.gui.AttributesComponent;
import com.zenridor.docstore.client.gui.DocEditDialog;
import com.zenridor.docstore.client.gui.DocPanel;
import com.zenridor.docstore.client.gui.MainFrame;
import com.zenridor.docstore.client.gui.NewDocumentDialog;
import com.zenridor.docstore.common.api.ApiDocumentResp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Client jobs C1-C12 through MainFrame, DocPanel, the dialogs, Document and WorkMonitor, against the in-process
 * server; run under a display (Xvfb) with the test's default program for text files (see the README).
 */
public class ClientJobsTest {
    /**
     * Static so the one client window survives across test instances; null until the first
     * mainFrame() call.
     */
    private static MainFrame frame;
    private final RestClient rc = TestServer.client();

    /**
     * The seed document goes in before the client starts, and calling addDocument first also runs
     * TestServer's static initializer, so the server and the workdir property exist before
     * App.main.
     */
    private static MainFrame mainFrame() throws Exception {
        if (frame == null) {
            // The seed uses both Type and Customer, so those names are in use while Unused stays
            // without values, which c2 relies on.
            addDocument("Client seed", "seed.txt", "seed", "Type", "seed", "Customer", "seed");
            App.main(new String[0]);
            waitFor(() -> showing(MainFrame.class) != null);
            frame = showing(MainFrame.class);
        }
        return frame;
    }

    /**
     * Polls up to 200 times at 100 ms, about 20 s, then checks once more so a timeout fails with a
     * message instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !onEdt(cond); i++) {
            Thread.sleep(100);
        }
        assertTrue("waited 20 s", onEdt(cond));
    }

    /**
     * The result goes through a list because the lambda cannot assign a local; an exception from c
     * is wrapped and comes back out of invokeAndWait as an InvocationTargetException.
     */
    private static <T> T onEdt(Callable<T> c) throws Exception {
        List<T> r = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.add(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return r.get(0);
    }

    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Looks only at fields declared on the object's own class, not inherited ones; a missing name
     * becomes an AssertionError, and a wrong type fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T)f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pre-order depth-first walk that includes c itself, so the first match is the outermost,
     * earliest child.
     */
    private static <T> List<T> find(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container)c).getComponents()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** The first showing component of that type in any window, or null. */
    private static <T> T showing(Class<T> type) {
        // Window.getWindows also returns hidden and disposed windows, hence the isShowing check
        // before searching.
        for (Window w : Window.getWindows()) {
            List<T> found = w.isShowing() ? find(w, type, new ArrayList<>()) : List.of();
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        return null;
    }

    /**
     * Runs doClick on the event thread and waits, so whatever the button's listener does
     * synchronously there is finished when this returns.
     */
    private static void click(Object form, String button) throws Exception {
        edt(() -> ((AbstractButton)field(form, button)).doClick());
    }

    /** Clicks a button that opens a modal dialog; returns at once. */
    private static void clickLater(Object form, String button) {
        // invokeAndWait would hang here, because a modal dialog's setVisible blocks the event
        // thread's task until the dialog closes.
        SwingUtilities.invokeLater(() -> ((AbstractButton)field(form, button)).doClick());
    }

    /**
     * Approval is posted rather than awaited, so the test is not blocked by what the button's
     * handler does next, such as the overwrite question in c9.
     */
    private static void chooseFile(File f) throws Exception {
        waitFor(() -> showing(JFileChooser.class) != null);
        JFileChooser fc = showing(JFileChooser.class);
        edt(() -> fc.setSelectedFile(f));
        SwingUtilities.invokeLater(fc::approveSelection);
    }

    private static void answerYes() throws Exception {
        waitFor(() -> showing(JOptionPane.class) != null);
        // Setting a value on a JOptionPane closes the dialog it was shown in and returns that
        // value to the waiting caller.
        edt(() -> showing(JOptionPane.class).setValue(JOptionPane.YES_OPTION));
    }

    /**
     * Same "name=value;" form as TestServer.attrText, so UI rows and server attributes compare as
     * plain strings.
     */
    private static String rowsText(AttributesComponent ac) {
        String s = "";
        for (AttributesComponent.AttrValue a : ac.getValues()) {
            s += a.attribute + "=" + a.value + ";";
        }
        return s;
    }

    /**
     * A fresh directory per call keeps the exact file name free of clashes, which matters because
     * the stored file name is asserted later.
     */
    private static Path tempFile(String name, String content) throws Exception {
        Path dir = Files.createTempDirectory("docstore-src");
        return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8));
    }

    private static JTabbedPane tabs() throws Exception {
        return field(mainFrame(), "tabbedPane");
    }

    /** Finds the document by "#id" in the main window and opens it by a double click on its row. */
    private static DocPanel open(int docId) throws Exception {
        MainFrame mf = mainFrame();
        JTable results = field(mf, "resultTable");
        edt(() -> ((JTextField)field(mf, "filterText")).setText("#" + docId));
        edt(() -> ((AttributesComponent)field(mf, "attributes")).clear());
        click(mf, "searchButton");
        edt(() -> {
            results.setRowSelectionInterval(0, 0);
            // A click count of 2 with button 1 at (5,5) inside the selected row makes this a
            // double click.
            results.dispatchEvent(new MouseEvent(results, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false,
                    MouseEvent.BUTTON1));
        });
        // Relies on opening a document selecting its tab.
        return onEdt(() -> (DocPanel)tabs().getSelectedComponent());
    }

    /**
     * Column use seen in these tests: 1 is the file name, 2 the version, 4 the status letter.
     */
    private static Object cell(DocPanel p, int row, int col) {
        return ((JTable)field(p, "fileList")).getValueAt(row, col);
    }

    private static void selectRow(DocPanel p, int row) throws Exception {
        edt(() -> ((JTable)field(p, "fileList")).setRowSelectionInterval(row, row));
    }

    private static String read(Path p) throws Exception {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    @Test
    public void c1MainWindowOpens() throws Exception {
        assertTrue(mainFrame().isShowing());
        assertEquals("Search", onEdt(() -> tabs().getTitleAt(0)));
    }

    @Test
    public void c2SearchByTextAndAttributes() throws Exception {
        // Both names contain "C2", so only the Customer filter separates them: alpha matches it
        // and beta, with no Customer, does not.
        int a = addDocument("C2 alpha", "a.txt", "a", "Type", "c2", "Customer", "C2Co");
        addDocument("C2 beta", "b.txt", "b", "Type", "c2");
        MainFrame mf = mainFrame();
        AttributesComponent ac = field(mf, "attributes");
        edt(() -> {
            ((JTextField)field(mf, "filterText")).setText("C2");
            ac.clear();
            ac.addRow("Customer", "C2Co");
        });
        // The first combo box in the tree is the name field of the single row just added.
        JComboBox<?> names = find(ac, JComboBox.class, new ArrayList<>()).get(0);
        List<Object> offered = onEdt(() -> {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < names.getItemCount(); i++) {
                items.add(names.getItemAt(i));
            }
            return items;
        });
        // Unused was inserted by TestServer with no values, so it is left out.
        assertEquals("only used names", List.of("Customer", "Type"), offered);
        click(mf, "searchButton");
        JTable results = field(mf, "resultTable");
        assertEquals(1, (int)onEdt(results::getRowCount));
        assertEquals(a, onEdt(() -> results.getValueAt(0, 0)));
        assertEquals("C2 alpha", onEdt(() -> results.getValueAt(0, 1)));
        assertEquals(1, onEdt(() -> results.getValueAt(0, 3)));
    }

    @Test
    public void c3OpenDocumentInItsOwnTab() throws Exception {
        int id = addDocument("C3 a long document name", "c3.txt", "c3", "Type", "c3");
        DocPanel p = open(id);
        assertEquals(id, p.getDocId());
        // The title keeps the first 10 characters, "C3 a long " with its trailing space, plus
        // "..".
        assertEquals("C3 a long ..", onEdt(() -> tabs().getTitleAt(tabs().getSelectedIndex())));
        assertEquals("C3 a long document name", onEdt(() -> ((JLabel)field(p, "docName")).getText()));
        assertEquals(String.valueOf(id), onEdt(() -> ((JLabel)field(p, "idText")).getText()));
        assertEquals("c3.txt", cell(p, 0, 1));
        assertEquals("Type=c3;", rowsText((AttributesComponent)field(p, "attrList")));
        int count = onEdt(() -> tabs().getTabCount());
        // Opening the same id again must return the existing panel and leave the tab count
        // unchanged.
        assertEquals("opened again: selected, not added", p, open(id));
        assertEquals(count, (int)onEdt(() -> tabs().getTabCount()));
    }

    @Test
    public void c4NewDocumentSkipsEmptyAttributeRows() throws Exception {
        Path file = tempFile("c4.txt", "c4 content");
        clickLater(mainFrame(), "newButton");
        waitFor(() -> showing(NewDocumentDialog.class) != null);
        NewDocumentDialog d = showing(NewDocumentDialog.class);
        edt(() -> {
            ((JTextField)field(d, "nameText")).setText("C4 new doc");
            AttributesComponent ac = field(d, "attributes");
            ac.clear();
            ac.addRow("Type", "c4");
            // This row has a value but an empty name; only Type=c4 may reach the server.
            ac.addRow("", "no name");
            ((JTextField)field(d, "fileText")).setText(file.toString());
        });
        click(d, "okButton");
        assertFalse(d.isShowing());
        // The name is unique to this test, so the first row is the new document.
        int id = rc.search("C4 new doc", new ArrayList<>()).rows.get(0).docId;
        ApiDocumentResp doc = rc.getDocument(id);
        assertEquals("Type=c4;", attrText(doc));
        assertEquals("c4.txt", doc.files.get(0).filename);
        assertEquals("c4 content", download(id, 1, 1));
    }

    @Test
    public void c5c6RenameAndSaveAttributes() throws Exception {
        int id = addDocument("C5 doc", "c5.txt", "c5", "Type", "c5");
        DocPanel p = open(id);
        // The edit dialog is modal; the label is awaited because the panel updates after the
        // dialog closes.
        clickLater(p, "editButton");
        waitFor(() -> showing(DocEditDialog.class) != null);
        DocEditDialog d = showing(DocEditDialog.class);
        assertEquals("C5 doc", d.getDocName());
        edt(() -> d.setDocName("C5 renamed"));
        click(d, "okButton");
        waitFor(() -> "C5 renamed".equals(((JLabel)field(p, "docName")).getText()));
        assertEquals("C5 renamed", rc.getDocument(id).name);
        assertEquals("C5 renamed", onEdt(() -> tabs().getTitleAt(tabs().indexOfComponent(p))));

        // Replacing Type with Customer checks that saving sends the full row set, and the later
        // name check shows the rename is kept.
        edt(() -> {
            AttributesComponent ac = field(p, "attrList");
            ac.clear();
            ac.addRow("Customer", "C6Co");
        });
        click(p, "saveAttrButton");
        assertEquals("Customer=C6Co;", attrText(rc.getDocument(id)));
        assertEquals("C5 renamed", rc.getDocument(id).name);
    }

    @Test
    public void c7OpenReadOnlyFromCache() throws Exception {
        int id = addDocument("C7 doc", "c7.txt", "c7 text", "Type", "c7");
        DocPanel p = open(id);
        click(p, "openButton");
        // The cached copy lives under a directory named "<id>.<seq>.<version>", here seq 1 version
        // 1.
        File cached = Path.of(TestServer.workDir.toString(), "cache", id + ".1.1", "c7.txt").toFile();
        assertEquals("c7 text", read(cached.toPath()));
        assertFalse(Files.getPosixFilePermissions(cached.toPath()).contains(PosixFilePermission.OWNER_WRITE));
    }

    @Test
    public void c8WorkOnFileAndCommitNewVersion() throws Exception {
        int id = addDocument("C8 doc", "c8.txt", "c8 v1", "Type", "c8");
        DocPanel p = open(id);
        click(p, "workButton");
        Path work = Path.of(TestServer.workDir.toString(), "work", id + ".1.1", "c8.txt");
        assertEquals("c8 v1", read(work));
        // Commit stays disabled while the status is M and becomes enabled once the edit below
        // turns it into W.
        waitFor(() -> "M".equals(cell(p, 0, 4)));
        assertFalse(onEdt(() -> ((AbstractButton)field(p, "commitButton")).isEnabled()));
        Files.write(work, "c8 v2".getBytes());
        waitFor(() -> "W".equals(cell(p, 0, 4)));
        assertTrue(onEdt(() -> ((AbstractButton)field(p, "commitButton")).isEnabled()));
        // the server's file store is not there: the commit fails, the work copy and its status stay
        Path repo = TestServer.workDir.resolve("repository");
        // A plain file takes the repository directory's place so the server cannot store the new
        // version; the placeholder must be deleted before the directory is moved back.
        Path off = Files.move(repo, repo.resolveSibling("repository.off"));
        Files.createFile(repo);
        click(p, "commitButton");
        Files.delete(repo);
        Files.move(off, repo);
        assertEquals("c8 v2", read(work));
        assertEquals("W", cell(p, 0, 4));
        // With the store back, the second commit creates version 2 and keeps version 1, sets the
        // status to N and removes the work directory.
        click(p, "commitButton");
        assertEquals("c8 v2", download(id, 1, 2));
        assertEquals("c8 v1", download(id, 1, 1));
        assertEquals(2, cell(p, 0, 2));
        assertEquals("N", cell(p, 0, 4));
        assertFalse(Files.exists(work.getParent()));
    }

    @Test
    public void c9SaveAsAsksBeforeOverwrite() throws Exception {
        int id = addDocument("C9 doc", "c9.txt", "c9 text", "Type", "c9");
        Path dest = tempFile("old.txt", "old");
        DocPanel p = open(id);
        // dest already exists, so the save asks first; the content is awaited because the write
        // happens after the answer.
        clickLater(p, "downloadButton");
        chooseFile(dest.toFile());
        answerYes();
        waitFor(() -> read(dest).equals("c9 text"));
    }

    @Test
    public void c10AddFileAndNewVersion() throws Exception {
        int id = addDocument("C10 doc", "c10.txt", "v1", "Type", "c10");
        DocPanel p = open(id);
        clickLater(p, "addButton");
        chooseFile(tempFile("second.txt", "second").toFile());
        // The added file shows in row 0, which moves the original c10.txt (seq 1) to row 1.
        waitFor(() -> ((JTable)field(p, "fileList")).getRowCount() == 2);
        assertEquals("second.txt", cell(p, 0, 1));

        // Row 1 is seq 1, so the update makes version 2 of c10.txt under the new file name, while
        // seq 2 stays at version 1.
        selectRow(p, 1);
        clickLater(p, "updateButton");
        chooseFile(tempFile("c10v2.txt", "v2").toFile());
        waitFor(() -> Integer.valueOf(2).equals(cell(p, 1, 2)));
        assertEquals("c10v2.txt", cell(p, 1, 1));
        assertEquals("v2", download(id, 1, 2));
        assertEquals("second", download(id, 2, 1));
    }

    @Test
    public void c11CloseAsksWhenChangedStopsMonitorsRemovesWorkCopies() throws Exception {
        int id = addDocument("C11 doc", "one.txt", "one", "Type", "c11");
        // Adds a second file, seq 2; in the panel it appears in row 0, so editing "<id>.2.1" marks
        // row 0.
        rc.addDocumentFile(id, 0, "two.txt", "two".getBytes());
        DocPanel p = open(id);
        Path work = Path.of(TestServer.workDir.toString(), "work");
        for (int row = 0; row < 2; row++) {
            selectRow(p, row);
            click(p, "workButton");
        }
        Files.write(work.resolve(id + ".2.1/two.txt"), "changed".getBytes());
        waitFor(() -> "W".equals(cell(p, 0, 4)));
        assertEquals("unchanged", "M", cell(p, 1, 4));
        // Saving attributes refreshes the panel; the checks below show the work statuses survive
        // it.
        click(p, "saveAttrButton");
        assertEquals("saving the attributes keeps the status", "W", cell(p, 0, 4));
        assertEquals("M", cell(p, 1, 4));
        // The monitor map is taken before closing so its threads can still be joined after the
        // panel is gone.
        Map<Integer, Thread> monitors = field(p, "workMonitors");
        clickLater(p, "closeButton");
        answerYes();
        waitFor(() -> tabs().indexOfComponent(p) == -1);
        // Each monitor gets up to 5 s to end after the close.
        for (Thread t : monitors.values()) {
            t.join(5000);
            assertFalse(t.isAlive());
        }
        assertFalse(Files.exists(work.resolve(id + ".1.1")));
        assertFalse(Files.exists(work.resolve(id + ".2.1")));
        // The ".info" file next to a work directory must go as well.
        assertFalse(Files.exists(work.resolve(id + ".2.1.info")));
    }

    @Test
    public void c12AttributeRowsAndNameCompletion() throws Exception {
        AttributesComponent ac = field(mainFrame(), "attributes");
        JTabbedPane tabs = tabs();
        edt(() -> {
            // The Search tab must be selected so the main window's attribute rows are the ones
            // showing.
            tabs.setSelectedIndex(0);
            ac.clear();
            ac.addRow();
        });
        // A row's andButton toggles: on the last row it adds a row and becomes "-", and on a "-"
        // row it removes that row again.
        AbstractButton first = field(ac.getComponent(0), "andButton");
        edt(first::doClick);
        assertEquals(2, ac.getComponentCount());
        assertEquals("-", first.getText());
        assertEquals("+", ((AbstractButton)field(ac.getComponent(1), "andButton")).getText());
        edt(first::doClick);
        assertEquals(1, ac.getComponentCount());

        JComboBox<?> names = find(ac, JComboBox.class, new ArrayList<>()).get(0);
        edt(() -> {
            // keyReleased is fed straight to the editor's listeners because a synthetic event is
            // not delivered to an editor without focus; "cu" must narrow the names to Customer
            // alone.
            Component editor = names.getEditor().getEditorComponent();
            names.getEditor().setItem("cu");
            // as the key goes up in the focused editor
            for (KeyListener kl : editor.getKeyListeners()) {
                kl.keyReleased(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_U, 'u'));
            }
        });
        assertEquals(1, (int)onEdt(names::getItemCount));
        assertEquals("Customer", names.getItemAt(0));
        // Closes the completion popup so it does not stay open over later tests.
        edt(() -> names.setPopupVisible(false));
    }
}
