/*
 * Manual check: sets up logging and Config, creates a Dms against the database, fetches attribute
 * names and prints the result.
 */
package com.zenridor.docstore;

import com.zenridor.Config;
import com.zenridor.docstore.common.api.ApiAttributeValue;
import com.zenridor.docstore.common.api.ApiAttributesResult;

import java.util.ArrayList;

import javax.xml.bind.JAXBException;

public class Testy {

	public static void main(String[] args) throws JAXBException {
            
            config();
            
            Dms dms = new Dms();

            "abcde\u017c\u017a".getBytes();
            
            ArrayList<ApiAttributeValue> alist = new ArrayList<ApiAttributeValue>();
            alist.add(new ApiAttributeValue("Typ", "X"));
            alist.add(new ApiAttributeValue("NrRef", "7"));
            // With used=false, the attribute list passed here is ignored and every attribute is
            // returned.
            ApiAttributesResult r = dms.getAttributes(alist, false);

            System.out.println("w: "+r);

        }

    /**
     * A fixed work directory replaces the jar-location lookup that App uses.
     */
    private static void config() {
        System.setProperty("org.jboss.logging.provider", "log4j");

        Config.setWorkDir("/home/devuser/projekty/docstore/server/workdir");
        
    }
    
}
