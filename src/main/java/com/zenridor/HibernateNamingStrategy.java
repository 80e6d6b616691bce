/*
 * Extends Hibernate's underscore naming strategy so that entity tables and collection tables carry
 * a settable prefix before the derived name, while column names stay as the parent makes them. The
 * prefix starts empty, so names match the parent's until setTablePrefix is called; for example,
 * prefix "ds_" with class Document gives "ds_document".
 */
package com.zenridor;

import org.hibernate.cfg.ImprovedNamingStrategy;

/**
 * Table and column names with underscores; every table gets the table prefix.
 */

public class HibernateNamingStrategy extends ImprovedNamingStrategy {
    private String tablePrefix = "";

    public void setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
    }

    @Override
    public String classToTableName(String className) {
        return tablePrefix + super.classToTableName(className);
    }

    @Override
    public String collectionTableName(String ownerEntity, String ownerEntityTable, String associatedEntity,
            String associatedEntityTable, String propertyName) {
        return tablePrefix + super.collectionTableName(ownerEntity, ownerEntityTable, associatedEntity,
                associatedEntityTable, propertyName);
    }
}
