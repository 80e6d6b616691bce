package com.zenridor.docstore;

import com.zenridor.docstore.client.RestClient;
import com.zenridor.docstore.client.gui.AttributesComponent;
import com.zenridor.docstore.common.api.ApiAttributeValue;
import com.zenridor.docstore.common.api.ApiDocumentResp;
import com.zenridor.docstore.common.api.ApiSearchResult;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a fresh docstore_test database on the local MariaDB, a work dir with its settings,
 * and the server started by App.main, once for all tests.
 */
public class TestServer {
    /**
     * Static fields are set once, when the class is first used; every test in the run shares this
     * server and database.
     */
    public static final Path workDir;
    public static final String startOutput;

    static {
        try {
            workDir = Files.createTempDirectory("docstore");
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://localhost:3306/?user=root&password=");
                    Statement st = c.createStatement()) {
                st.execute("drop database if exists docstore_test");
                st.execute("create database docstore_test");
                st.execute("use docstore_test");
                String schema = new String(TestServer.class.getResourceAsStream("/schema.sql").readAllBytes(),
                        StandardCharsets.UTF_8);
                // Comments are cut out first, so a ';' inside one cannot split a statement. The
                // text after the last ';' is blank and is skipped below.
                for (String sql : schema.replaceAll("--.*", "").split(";")) {
                    if (!sql.isBlank()) {
                        st.execute(sql);
                    }
                }
                // 'Unused' gets no values. The client tests expect only the names in use, Customer
                // and Type, to be offered.
                st.execute("insert into ds_attribute (name) values ('Type'), ('Customer'), ('Unused')");
            }
            Files.write(workDir.resolve("docstore.properties"), List.of(
                    "webservice.port=18093",
                    "webservice.url=http://localhost:18093/docstore/",
                    "db.connection.url=jdbc:mariadb://localhost:3306/docstore_test?user=root&password=",
                    "file.repository=" + workDir.resolve("repository")));
            // Set before App.main, so the server start finds this work dir and its
            // docstore.properties.
            System.setProperty("workdir", workDir.toString());
            PrintStream out = System.out;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Everything printed during the start is caught in buf and kept as startOutput.
            // System.out is put back once App.main returns.
            System.setOut(new PrintStream(buf, true));
            App.main(new String[0]);
            System.setOut(out);
            startOutput = buf.toString();
        } catch (Exception e) {
            // A static initializer cannot throw checked exceptions. After this error, every later
            // use of the class fails with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The client's RestClient, made once the server and the settings are there. */
    public static RestClient client() {
        return RestClient.getInstance();
    }

    /** Attribute rows as the client's AttributesComponent hands them on: name, value, name, value... */
    public static ArrayList<AttributesComponent.AttrValue> attrs(String... nameValue) {
        AttributesComponent ac = new AttributesComponent();
        ArrayList<AttributesComponent.AttrValue> list = new ArrayList<>();
        // Arguments go in pairs; an odd count ends in ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValue.length; i += 2) {
            // AttrValue is an inner class, so each row needs an enclosing AttributesComponent.
            list.add(ac.new AttrValue(nameValue[i], nameValue[i + 1]));
        }
        return list;
    }

    /** The document's attributes as "name=value;" text. */
    public static String attrText(ApiDocumentResp doc) {
        String s = "";
        for (ApiAttributeValue a : doc.attributes) {
            s += a.attrName + "=" + a.attrValue + ";";
        }
        return s;
    }

    /** A file version's content, downloaded through RestClient. */
    public static String download(int docId, int seq, int version) {
        return new String(client().getDocumentFile(docId, seq, version).fileContent, StandardCharsets.UTF_8);
    }

    /** Creates a document with one file through RestClient, as the client does; returns its id. */
    public static int addDocument(String name, String fileName, String content, String... attrNameValue) {
        client().addDocument(name, attrs(attrNameValue), fileName, content.getBytes(StandardCharsets.UTF_8));
        List<ApiSearchResult.Row> rows = client().search(name, attrs()).rows;
        // The name doubles as the search text, with no attribute filter. The id comes from the
        // last row, and an empty result throws.
        return rows.get(rows.size() - 1).docId;
    }
}
