/*
 * Declares SimpleDB operations on domains and items: creating, listing, deleting and truncating
 * domains; writing, reading and deleting item attributes; selecting items; and drawing ids. Every
 * method declares the checked SimpleDBFacadeException.
 */
package com.branovex.aws.simpledb.api;

import com.amazonaws.services.simpledb.model.Item;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface SimpleDBFacade {
    void createDomain(String domainName) throws SimpleDBFacadeException;

    List<String> listDomains() throws SimpleDBFacadeException;

    void deleteDomain(String domainName) throws SimpleDBFacadeException;

    /**
     * A condition is passed as a name and value pair, next to the attribute map and the replace
     * flag.
     */
    void putAttributes(String domainName, String itemName, Map<String, String> attributes, boolean replaceAttributes, String conditionName, String conditionValue) throws SimpleDBFacadeException;

    /**
     * Both select forms take a SelectBuilder. This one returns the matching items as a list; the
     * next hands each item to a SimpleDBItemHandler, whose handleItem may itself throw
     * SimpleDBFacadeException.
     */
    List<Item> select(SelectBuilder selectBuilder, boolean consistentRead) throws SimpleDBFacadeException;

    void select(SelectBuilder selectBuilder, SimpleDBItemHandler itemHandler, boolean consistentRead) throws SimpleDBFacadeException;

    void batchPutAttributes(String domainName, Map<String, Map<String, String>> items, boolean replaceAttributes) throws SimpleDBFacadeException;

    void truncateDomain(String domainName) throws SimpleDBFacadeException;

    void deleteItems(String domainName, Collection<String> deleteItemNames) throws SimpleDBFacadeException;

    void deleteItem(String domainName, String deleteItemName) throws SimpleDBFacadeException;

    Map<String, String> getAttributes(String domainName, String itemName, Collection<String> attrNames, boolean consistentRead) throws SimpleDBFacadeException;

    long getNextId(String domainName, String syncItemName) throws SimpleDBFacadeException;

    long getNextId(String domainName, String syncItemName, int count) throws SimpleDBFacadeException;
}
