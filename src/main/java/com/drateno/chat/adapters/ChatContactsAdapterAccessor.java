/*
 * Lets code outside the class set the package-private component field of a ChatContactsAdapter.
 */
package com.drateno.chat.adapters;

import com.drateno.chat.data.manager.AdapterComponent;

public final class ChatContactsAdapterAccessor {
    public static void setListener(ChatContactsAdapter adapter, AdapterComponent onDataChangeListener) {
        adapter.component = onDataChangeListener;
    }
}
