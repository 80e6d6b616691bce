/*
 * Builds HQL for document and attribute searches. getAttributeQuery turns each requested attribute
 * into its own numbered pair of joins, plus a condition and named parameters. The two query
 * builders wrap those parts in a query limited to active documents and bind all the parameters at
 * once.
 */
package com.zenridor.docstore;

import com.zenridor.docstore.common.api.ApiAttributeValue;

import java.util.ArrayList;
import java.util.HashMap;

import org.hibernate.Query;
import org.hibernate.Session;

public class Queries {

    Session session;
 
    
    /**
     * Collects the join clause, the WHERE condition and the parameter values for one query.
     */
    private class HqlParts {
        String where;
        String join;
        HashMap<String,Object> params;
        
        public HqlParts() {
            this.where = "";
            this.join = "";
            this.params = new HashMap<>();
        }
    }

    public Queries(Session sess) {
        this.session = sess;
    }
    
    /**
     * @param attr
     * @return HQL joins, conditions and parameters for Attribute filter
     */

    private HqlParts getAttributeQuery (ArrayList<ApiAttributeValue> attr) {
        HqlParts hp = new HqlParts();
        int an = 0;
        
        hp.join = "";
        
        // Each attribute gets its own alias index, so a document matches only if it carries every
        // listed attribute. For example, two entries produce joins av1/a1 and av2/a2, with their
        // conditions joined by AND.
        for (ApiAttributeValue a : attr) {
            an++;
            
            if (!hp.where.equals("")) {
                hp.where += " AND ";
            }
            
            hp.join = hp.join + " JOIN d.attributeValues av"+an+" "
                        + " JOIN av"+an+".attribute a" +an + " ";
            // The {AND_ATTR_VALUE} placeholder is replaced on the whole accumulated string right
            // after it is appended, so earlier conditions never still contain it.
            hp.where += "(a"+an+".name = :anam"+an + " {AND_ATTR_VALUE})";
            hp.params.put("anam"+an, a.attrName);
            
            // An empty value matches on the attribute name alone, whatever value the attribute
            // holds.
            if (a.attrValue.isEmpty()) {
                hp.where = hp.where.replace("{AND_ATTR_VALUE}", "");
            }
            else {
                hp.params.put("aval"+an, a.attrValue);
                hp.where = hp.where.replace("{AND_ATTR_VALUE}", "AND av"+an+".value = :aval"+an);
            }
        }
        
        return hp;
    }

    /**
     * @param filter
     * @param attr
     * @return Query for Document search, using Attribute filter
     */
    
    protected Query getSearchDocumentQuery(String filter, ArrayList<ApiAttributeValue> attr) {
        String where = "";
        
        HashMap<String,Object> params = new HashMap<>();
        HqlParts hAttr = new HqlParts();
        
        if (attr != null) {
            hAttr = getAttributeQuery(attr);
            
            if (!hAttr.where.isEmpty()) {
                where = " AND ("+hAttr.where+") ";
            }
            
            params.putAll(hAttr.params);
        }

        // A filter like "#42" looks up document 42 by ID. Anything else is a substring match on
        // the name; for example, "inv" binds "%inv%".
        if (filter.matches("#[0-9]+")) {
            where += " AND d.id = :docid ";
            params.put("docid", Integer.parseInt(filter.substring(1)));
        }
        else {
            where += " AND d.name LIKE :filter ";
            params.put("filter", "%" + filter + "%");
        }
        
        // DISTINCT removes the duplicate documents that the attribute joins can produce.
        String hql = "SELECT DISTINCT d FROM Document d "+hAttr.join
                + "WHERE d.active = true " + where;

        return session.createQuery(hql).setProperties(params);
    }
    
    /**
     * @param attr selected Attributes
     * @return Query for AttributeName list (values are excluded)
     */
    
    protected Query getSearchAttributesQuery(ArrayList<ApiAttributeValue> attr) {
        String where = "";
        HqlParts hAttr = getAttributeQuery(attr);
        
        if (!hAttr.where.equals("")) {
            where = " AND ("+hAttr.where+") ";
        }
        
        String hql = "SELECT d FROM Document d "+hAttr.join
                + "WHERE d.active = true " + where;
        
        // The inner query picks the matching active documents, and the outer one lists the
        // distinct attributes attached to any of them, sorted by name. An empty attribute list
        // covers all active documents.
        hql = "SELECT DISTINCT a FROM Document d JOIN d.attributeValues av JOIN av.attribute a "
                + "WHERE d IN (" + hql + ") ORDER BY a.name";

        return session.createQuery(hql).setProperties(hAttr.params);
    }
    
}
