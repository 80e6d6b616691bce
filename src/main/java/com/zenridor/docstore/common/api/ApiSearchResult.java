/*
 * Search reply with one Row per matching document, giving its id, name, last change and file
 * count. Rows stay in the order they were passed to add.
 */
package com.zenridor.docstore.common.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiSearchResult {

    public static class Row {
        public int docId;
        public String docName;
        public Date docModDate;
        public int filesCount;
    }

    public List<Row> rows = new ArrayList<>();

    public void add(Row row) {
        rows.add(row);
    }
}
