/*
 * One stored file's name and raw bytes, as returned for a single file version.
 */
package com.zenridor.docstore.common.api;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ApiDocFile {
    public String fileName;
    public byte[] fileContent;
}
