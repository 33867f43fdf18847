package com.bravavo.mercury.model.items;

/**
 * A pending sync request: which data (entity type) and what to do with it (action).
 */
public interface SyncEntity {

    String getEntityType();

    String getAction();
}
