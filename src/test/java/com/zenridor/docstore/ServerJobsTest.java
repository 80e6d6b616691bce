/*
 * JUnit tests that drive the running test server through RestClient and check each server job in
 * turn: startup, the info page, creating, showing, renaming and versioning documents, searching
 * and listing attributes. They then check the underlying rules directly: the 50-row search cap
 * with inactive documents hidden, file version history, and how the repository splits ids into
 * directories. Documents created through TestServer helpers remain in the shared server. Each test
 * therefore uses its own names and attribute values so its searches do not pick up another test's
 * documents.
 */
package com.zenridor.docstore;

import static com.zenridor.docstore.TestServer.addDocument;
import static com.zenridor.docstore.TestServer.attrText;
import static com.zenridor.docstore.TestServer.download;
import static com.zenridor.docstore.TestServer.attrs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.zenridor.Config;
import com.zenridor.docstore.client.RestClient;
import com.zenridor.docstore.common.api.ApiDocumentResp;
import com.zenridor.docstore.common.api.ApiSearchResult;
import com.zenridor.hibernate.Docfile;
import com.zenridor.hibernate.Document;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Server jobs S1-S10 through RestServer and the client's RestClient, then the rules they rest on.
 */
public class ServerJobsTest {
    /**
     * Each test gets its own client, because JUnit creates a new instance for every test method.
     */
    private final RestClient rc = TestServer.client();

    /**
     * Keeps the ids in row order, so comparing lists also checks the order of the results.
     */
    private static List<Integer> ids(ApiSearchResult r) {
        List<Integer> ids = new ArrayList<>();
        for (ApiSearchResult.Row row : r.rows) {
            ids.add(row.docId);
        }
        return ids;
    }

    @Test
    public void s1StartReadsWorkDirSettingsAndListens() {
        // The start output doubles as the failure message, so a mismatch shows what the server
        // actually printed.
        assertTrue(TestServer.startOutput, TestServer.startOutput.contains("Listen on: http://localhost:18093/docstore/"));
    }

    @Test
    public void s1WithoutWorkdirTheProgramsFolderIsTheWorkDir() throws Exception {
        // The folder name contains a space, so the path goes through URL encoding when toUri is
        // called.
        Path classes = TestServer.workDir.resolve("doc store/classes");
        Files.createDirectories(classes.resolve("com/zenridor/docstore"));
        Files.copy(App.class.getResourceAsStream("App.class"), classes.resolve("com/zenridor/docstore/App.class"));
        // A loader with a null parent that sees only this folder loads a fresh copy of App, whose
        // code location is this folder rather than the build output.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{classes.toUri().toURL()}, null)) {
            Method getWorkDir = cl.loadClass(App.class.getName()).getDeclaredMethod("getWorkDir");
            getWorkDir.setAccessible(true);
            // The expected work dir is the parent of the class tree's root, one level above
            // classes.
            assertEquals(classes.getParent().toString(), getWorkDir.invoke(null));
        }
    }

    @Test
    public void s2InfoListsMethods() {
        // Reads the plain-text info page with a bare Jersey client, bypassing RestClient.
        String info = Client.create().resource(Config.get("webservice.url")).path("info").get(String.class);
        assertTrue(info, info.startsWith("Works.") && info.contains(" - /docSearch") && info.contains(" - /attributes"));
    }

    @Test
    public void s3s4CreateAndShowDocument() {
        // The arguments after name, file name and content are attribute pairs: name, value, name,
        // value.
        int id = addDocument("S3 first", "a.txt", "hello", "Type", "invoice", "Customer", "ACME");
        ApiDocumentResp doc = rc.getDocument(id);
        assertEquals("S3 first", doc.name);
        assertEquals("admin", doc.addUser);
        assertTrue(doc.active);
        assertNotNull(doc.addDate);
        assertNotNull(doc.modDate);
        // attrText writes each pair as name=value; in the order the document holds them, which
        // here is the order they were given.
        assertEquals("Type=invoice;Customer=ACME;", attrText(doc));
        assertEquals(1, doc.files.size());
        ApiDocumentResp.File f = doc.files.get(0);
        assertEquals(1, f.seq);
        assertEquals(1, f.version);
        assertEquals("a.txt", f.filename);
        assertNotNull(f.addDate);
        // download takes the document id, file seq and version, and returns the content as text.
        assertEquals("hello", download(id, 1, 1));
    }

    @Test
    public void s5RenameAndReplaceAttributes() {
        int id = addDocument("S5 doc", "a.txt", "x", "Type", "invoice");
        // A null attribute list only renames the document and keeps its attributes.
        assertTrue(rc.setDocument(id, "S5 renamed", null).ok);
        ApiDocumentResp doc = rc.getDocument(id);
        assertEquals("S5 renamed", doc.name);
        assertEquals("a rename keeps the attributes", "Type=invoice;", attrText(doc));

        // A null name keeps the name, and the given list replaces the old pairs as a whole, in the
        // new order.
        assertTrue(rc.setDocument(id, null, attrs("Customer", "Initech", "Type", "offer")).ok);
        doc = rc.getDocument(id);
        assertEquals("S5 renamed", doc.name);
        assertEquals("Customer=Initech;Type=offer;", attrText(doc));

        // One unknown attribute name makes the whole change fail: neither the rename nor the
        // attributes are applied.
        assertFalse(rc.setDocument(id, "S5 other", attrs("Type", "memo", "NoSuchName", "1")).ok);
        doc = rc.getDocument(id);
        assertEquals("S5 renamed", doc.name);
        assertEquals("Customer=Initech;Type=offer;", attrText(doc));

        // "S5" repeated 200 times is 400 characters. The server answers with an error status,
        // which RestClient throws as UniformInterfaceException, and the stored name stays
        // unchanged.
        assertThrows("name too long for its column", UniformInterfaceException.class,
                () -> rc.setDocument(id, "S5".repeat(200), null));
        assertEquals("S5 renamed", rc.getDocument(id).name);

        assertTrue(rc.setDocument(id, null, attrs()).ok);
        assertEquals("an empty list clears them", "", attrText(rc.getDocument(id)));
    }

    @Test
    public void s6s7s8FilesAndVersions() {
        int id = addDocument("S6 doc", "a.txt", "v1", "Type", "invoice");
        // Seq 0 adds a new file, which receives the next seq, 2.
        assertTrue(rc.addDocumentFile(id, 0, "b.txt", "second".getBytes()).ok);
        // Seq 1 adds version 2 of the first file, under a new file name.
        assertTrue(rc.addDocumentFile(id, 1, "a2.txt", "v2".getBytes()).ok);
        ApiDocumentResp doc = rc.getDocument(id);
        assertEquals(2, doc.files.size());
        for (ApiDocumentResp.File f : doc.files) {
            // Only current versions are listed: seq 1 as a2.txt version 2, and seq 2 as b.txt
            // version 1.
            assertEquals(f.seq == 1 ? "a2.txt/2" : "b.txt/1", f.filename + "/" + f.version);
        }
        // Older versions stay downloadable by their version number.
        assertEquals("v1", download(id, 1, 1));
        assertEquals("v2", download(id, 1, 2));
        // Version 1 keeps its original name even though version 2 has another.
        assertEquals("a.txt", rc.getDocumentFile(id, 1, 1).fileName);
        assertEquals("second", download(id, 2, 1));
        // "#" plus the id finds exactly this document, and filesCount counts files rather than
        // versions, giving 2.
        assertEquals(2, rc.search("#" + id, attrs()).rows.get(0).filesCount);

        // a failed request rolls its transaction back: the next request on the server's thread works
        assertThrows(UniformInterfaceException.class, () -> rc.getDocumentFile(999999, 1, 1));
        assertEquals("v1", download(id, 1, 1));
        assertThrows(UniformInterfaceException.class, () -> rc.addDocumentFile(999999, 0, "c.txt", "c".getBytes()));
        assertEquals("v1", download(id, 1, 1));
    }

    @Test
    public void s9SearchByTextIdAndAttributes() {
        int a = addDocument("S9 alpha", "a.txt", "a", "Type", "s9x", "Customer", "S9Co");
        int b = addDocument("S9 beta", "b.txt", "b", "Type", "s9y");
        // Part of a name is enough for a text match.
        assertEquals(List.of(a), ids(rc.search("S9 alp", attrs())));
        assertEquals(List.of(b), ids(rc.search("#" + b, attrs())));
        // Both names contain "S9", and the rows come back as a then b.
        assertEquals(List.of(a, b), ids(rc.search("S9", attrs())));
        assertEquals(List.of(b), ids(rc.search("S9", attrs("Type", "s9y"))));
        assertEquals("a name without value matches any value", List.of(a), ids(rc.search("S9", attrs("Customer", ""))));
        assertEquals("pairs are all required", List.of(), ids(rc.search("", attrs("Type", "s9y", "Customer", "S9Co"))));
        assertEquals(List.of(a), ids(rc.search("", attrs("Type", "s9x", "Customer", "S9Co"))));
        assertThrows("id too large for a number", UniformInterfaceException.class, () -> rc.search("#99999999999", attrs()));
        // After the failed request the same search works again.
        assertEquals(List.of(a), ids(rc.search("S9 alp", attrs())));
    }

    @Test
    public void s10AttributeNamesAllAndUsed() {
        addDocument("S10 doc", "a.txt", "a", "Type", "s10", "Customer", "S10Co");
        addDocument("S10 other", "a.txt", "a", "Type", "s10b");
        // With false, every known name comes back sorted, including one no document uses; with
        // true, only names used by documents matching the selected pairs.
        assertEquals(List.of("Customer", "Type", "Unused"), rc.getAttributes(attrs(), false).attributes);
        assertEquals(List.of("Customer", "Type"), rc.getAttributes(attrs(), true).attributes);
        // Only the second document has Type=s10b, and it carries Type alone.
        assertEquals(List.of("Type"), rc.getAttributes(attrs("Type", "s10b"), true).attributes);
        // No document has Type=none, so no name counts as used.
        assertEquals(List.of(), rc.getAttributes(attrs("Type", "none"), true).attributes);
    }

    @Test
    public void searchSkipsInactiveAndReturnsAtMostFiftyRows() {
        Dms dms = new Dms();
        for (int i = 0; i < 51; i++) {
            // Id 0 creates a new document; 51 of them exceed the result cap by one.
            dms.setDocument(0, "Cap doc " + i, null, null);
        }
        // 51 matching documents are cut to 50 rows.
        assertEquals(50, rc.search("Cap doc", attrs()).rows.size());
        // Among names Cap doc 0 to Cap doc 50, only Cap doc 7 contains "Cap doc 7", so row 0 is
        // that document.
        int gone = rc.search("Cap doc 7", attrs()).rows.get(0).docId;
        // false as the last argument deactivates the document, and the null name and attributes
        // leave those unchanged.
        dms.setDocument(gone, null, null, false);
        // An inactive document is hidden even from a search by its own id.
        assertEquals(List.of(), ids(rc.search("#" + gone, attrs())));
    }

    @Test
    public void fileHistoryKeepsEveryVersion() {
        // Exercises the entities alone, with no server or database involved.
        Document doc = new Document();
        Docfile v1 = new Docfile("a", 1);
        Docfile v2 = new Docfile("a", 2);
        Docfile v3 = new Docfile("a", 3);
        doc.addFile(v1);
        // Updating seq 1 puts the new file in that slot and deactivates the one it replaces, which
        // stays reachable as history.
        doc.updateFile(1, v2);
        doc.updateFile(1, v3);
        assertEquals(v3, doc.getFiles().get(1));
        assertEquals(3, v3.getVersion());
        assertFalse(v2.isActive());
        // getFromHistory looks up by version number: 1 to 3 each return that version, while 0 and
        // 4 return null.
        assertEquals(v1, v3.getFromHistory(1));
        assertEquals(v2, v3.getFromHistory(2));
        assertEquals(v3, v3.getFromHistory(3));
        assertNull(v3.getFromHistory(4));
        assertNull(v3.getFromHistory(0));
    }

    @Test
    public void repositoryKeepsAtMostHundredEntriesADir() throws Exception {
        // Ids below 100 stay at the top level. Otherwise the id divided by 100 is split into
        // two-digit folders, lowest digits first: 12345 / 100 = 123 gives d23, then d1. Likewise
        // 150 / 100 = 1 gives d1/150.
        assertEquals("1", FileRepository.getInternalPath(1));
        assertEquals("99", FileRepository.getInternalPath(99));
        assertEquals("d1/150", FileRepository.getInternalPath(150));
        assertEquals("d23/d1/12345", FileRepository.getInternalPath(12345));
        // addFile writes the bytes under the repository root and returns the internal path it
        // used.
        FileRepository repo = new FileRepository(TestServer.workDir.resolve("repo-test").toString());
        assertEquals("d23/d1/12345", repo.addFile("x".getBytes(), 12345));
        assertArrayEquals("x".getBytes(), Files.readAllBytes(TestServer.workDir.resolve("repo-test/d23/d1/12345")));
    }
}
