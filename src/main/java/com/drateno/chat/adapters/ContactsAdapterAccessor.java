/*
 * Lets code outside the class set the package-private changeListener field of a ContactsAdapter.
 */
package com.drateno.chat.adapters;

import com.drateno.chat.data.ContactsChangeListener;

public final class ContactsAdapterAccessor {
  public static void setChangeListener(ContactsAdapter adapter,
      ContactsChangeListener changeListener) {
    adapter.changeListener = changeListener;
  }
}
