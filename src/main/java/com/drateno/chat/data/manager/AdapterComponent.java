/*
 * Callback with the row count after an adapter's data changes.
 */
package com.drateno.chat.data.manager;

/**
 * Told when a list adapter's rows change, so that its screen can follow (empty text, counts).
 */
public interface AdapterComponent {
    void onDataChanged(int itemCount);
}
