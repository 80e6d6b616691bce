/*
 * Manual check that prints the server's attribute list for an empty selection.
 */
package com.zenridor.docstore.client;

import java.util.ArrayList;

public class Testy {

    public static void main(String[] args) {
        RestClient c = RestClient.getInstance();
        System.out.println(c.getAttributes(new ArrayList<>(), true));
    }
}
