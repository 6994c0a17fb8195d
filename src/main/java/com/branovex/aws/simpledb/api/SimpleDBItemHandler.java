/*
 * Callback that receives items one by one from SimpleDBFacade's handler-based select.
 */
package com.branovex.aws.simpledb.api;

import com.amazonaws.services.simpledb.model.Item;

public interface SimpleDBItemHandler {
    void handleItem(Item item) throws SimpleDBFacadeException;
}
