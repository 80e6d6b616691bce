/*
 * Reply describing one document: its name, who added it and when, its last change, active flag,
 * files and attributes. Each File entry is the current version of the file at position seq; seq
 * starts at 1, and later versions raise version.
 */
package com.zenridor.docstore.common.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiDocumentResp {

    public static class File {
        public int seq;
        public int version;
        public String filename;
        public Date addDate;
        public String addUser;
        public boolean active;
    }

    public int id;
    public String name;
    public Date addDate;
    public Date modDate;
    public String addUser;
    public boolean active;
    public List<File> files = new ArrayList<>();
    public List<ApiAttributeValue> attributes = new ArrayList<>();
}
