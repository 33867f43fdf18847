package com.bravavo.mercury.model.items;

/**
 * A pending sync request as SyncManager queues it: schema (e.g. "bookmark") and type ("sync").
 */
public class SyncTask implements SyncEntity {

    private final String schema;
    private final String type;

    public SyncTask(String schema, String type) {
        this.schema = schema;
        this.type = type;
    }

    public String getSchema() {
        return schema;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getEntityType() {
        return schema;
    }

    @Override
    public String getAction() {
        return type;
    }
}
