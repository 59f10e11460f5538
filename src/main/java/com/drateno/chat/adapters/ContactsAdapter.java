/*
 * Fills a RecyclerView with contact rows for picking contacts and for creating or editing a group,
 * and branches on which screen hosts it. Each holder gets its tap, long-press and photo listeners
 * once, when it is created. Those listeners find their contact through position tags that every
 * bind stores on the row. Taps toggle ids in selectedIds and long presses add ids to existingIds.
 * Binding reads both lists to show the tick and admin icons, so each change is followed by
 * notifyItemChanged. Photos load asynchronously and are applied only if the row still shows the
 * same contact.
 */
package com.drateno.chat.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.custom.RoundedImageView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.ContactsChangeListener;
import com.drateno.chat.data.model.ChatContact;
import com.drateno.chat.image.ImageLoadListener;
import com.drateno.chat.image.ImageLoader;
import com.drateno.chat.ui.activity.ContactPickerActivity;
import com.drateno.chat.ui.activity.ContactSelectionActivity;
import com.drateno.chat.ui.activity.CreateGroupActivity;
import com.drateno.chat.ui.activity.EditGroupActivity;
import com.drateno.chat.ui.activity.ViewUserProfileActivity;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.MessageUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by ContactsAdapterAccessor.setChangeListener.
     */
    ContactsChangeListener changeListener;

    private Activity activity;
    /**
     * Backing rows: addContacts appends to it and clearContacts empties it, and each is followed
     * by a full refresh.
     */
    private List<ChatContact> contacts = new ArrayList<>();
    /**
     * Keys toggled by taps; a row shows its tick when its key is here. On group screens the key is
     * the contact id, elsewhere it is the id-and-type key built in the click handler and in
     * bindContactRow.
     */
    public List<Integer> selectedIds = new ArrayList<>();
    /**
     * Ids marked by long press on group screens. A row whose id is here shows the admin icon, and
     * a later tap on that row unmarks it.
     */
    public List<Integer> existingIds = new ArrayList<>();

    public ContactsAdapter(Activity activity) {
        super();
        this.activity = activity;
        // Asks the application's injection component to fill this adapter's dependencies.
        WACApplication.getInstance().getAppComponent().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactsViewHolder(parent, viewType);
    }

    /**
     * Listeners are attached once per holder, not once per bind. They find their contact through
     * the position tag that bindContactRow stores on activeRowRL and photoRL, so a row must be
     * bound before it can be tapped.
     */
    public ContactsAdapter.ContactsViewHolder createContactsViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.new_group_contact_item, group, false);
        final ContactsViewHolder holder = new ContactsViewHolder(view);

        holder.activeRowRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                ChatContact contact = contacts.get(pos);
                // On the picker screen, and on the edit screen outside edit mode, id stays 0, so
                // the toggle below then acts on the value 0.
                Integer id = 0;
                if (activity instanceof ContactPickerActivity) {
                    ((ContactPickerActivity) activity).onContactSelected(contact);
                } else if (activity instanceof ContactSelectionActivity) {
                    // Joins the id and the contact type as decimal text: id 42 with type 3 gives
                    // "423", which parses to 423. bindContactRow builds the same key, so the two
                    // must stay in step.
                    id = Integer.valueOf(String.valueOf(contact.getId()) + String.valueOf(contact.getContactType()));
                } else if (activity instanceof CreateGroupActivity)
                    id = (int) contact.getId();
                else if (activity instanceof EditGroupActivity) {
                    // In edit mode the group creator cannot be toggled; the tap shows a toast and
                    // ends there.
                    if (((EditGroupActivity) activity).isEditMode()) {
                        id = (int) contact.getId();
                        if (((EditGroupActivity) activity).getCreatorId() == contact.getId()) {
                            MessageUtils.showToast(activity, R.string.msg_remove_creator);
                            return;
                        }
                    }
                }
                // id is an Integer, so remove takes the remove(Object) overload and drops that
                // value, not an index.
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
                // On group screens, a tap on a row that was marked by long press also unmarks it
                // and sets its admin status to 2.
                if (activity instanceof EditGroupActivity || activity instanceof CreateGroupActivity) {
                    if (existingIds.contains(id)) {
                        existingIds.remove(id);
                        contact.setAdminStatus(2);
                    }
                }
                // Rebinds only this row, so its tick and admin icons reflect the updated lists.
                notifyItemChanged(pos);
            }
        });
        // Long press is wired only on group screens, and it adds the contact to both lists through
        // selectContact.
        if (activity instanceof EditGroupActivity || activity instanceof CreateGroupActivity) {
            holder.activeRowRL.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = (int) view.getTag();
                    ChatContact contact = contacts.get(pos);
                    // Here id is an int that is autoboxed for contains; rows that are already
                    // marked are left as they are.
                    int id = (int) contact.getId();
                    if (activity instanceof CreateGroupActivity) {
                        if (existingIds.contains(id))
                            return true;
                    } else if (activity instanceof EditGroupActivity) {
                        // On the edit screen a long press does nothing outside edit mode and never
                        // marks the creator.
                        if (!((EditGroupActivity) activity).isEditMode()) {
                            return true;
                        } else {
                            if (((EditGroupActivity) activity).getCreatorId() == contact.getId()) {
                                MessageUtils.showToast(activity, R.string.msg_remove_creator);
                                return true;
                            }
                            if (existingIds.contains(id))
                                return true;
                        }
                    }
                    selectContact(contact);
                    notifyItemChanged(pos);
                    // Returning true consumes the long press, so the row's tap listener does not
                    // also fire.
                    return true;
                }
            });
        }

        setupRowClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactRow((ContactsViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * Appends without removing duplicates; to replace the rows, call clearContacts first.
     */
    public void addContacts(List<ChatContact> contacts) {
        this.contacts.addAll(contacts);
        notifyDataSetChanged();
    }

    public void clearContacts() {
        contacts.clear();
        notifyDataSetChanged();
    }

    /**
     * Opens the profile screen with the contact id as "contactid" when the network is available;
     * otherwise a toast shows the internet error.
     */
    private void setupRowClick(ContactsViewHolder holder) {
        holder.photoRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = (int) view.getTag();
                ChatContact contact = contacts.get(pos);
                // Rows with contact type 1 or user type 5 do not open a profile. Their first photo
                // tap removes this listener, so later taps do nothing until the row is bound
                // again.
                if (contact.getContactType() != 1 && contact.getUserType() != 5) {
                    if (WACApplication.getInstance().isNetworkAvailable()) {
                        Intent toUserDetails = new Intent(activity, ViewUserProfileActivity.class);
                        toUserDetails.putExtra("contactid", contact.getId());
                        activity.startActivity(toUserDetails);
                    } else {
                        Toast.makeText(WACApplication.getInstance(), R.string.error_internet,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    holder.photoRL.setOnClickListener(null);
                }
            }
        });
    }

    /**
     * Adds the id to existingIds with admin status 1, and to selectedIds, skipping any list that
     * already holds it, so a long press never unselects a row.
     */
    private void selectContact(ChatContact contact) {
        Integer id = (int) contact.getId();
        if (!existingIds.contains(id)) {
            this.existingIds.add(id);
            contact.setAdminStatus(1);
        }

        if (!selectedIds.contains(id)) {
            this.selectedIds.add(id);
        }
    }

    /**
     * Reads the row from holder.getAdapterPosition() rather than from position. It sets each
     * view's state in both branches of every check, since a recycled holder still carries the last
     * contact's state.
     */
    public void bindContactRow(final ContactsViewHolder holder, int position) {

        final int pos = holder.getAdapterPosition();
        final ChatContact contact = contacts.get(pos);
        if (contact != null) {
            // The current user's own row shows the "you" title instead of a name.
            if (contact.getId() != WACApplication.getInstance().getCurrentUser().getUserId())
                holder.nameTV.setText(contact.getName());
            else
                holder.nameTV.setText(R.string.title_you);

            if (activity instanceof EditGroupActivity) {
                // On the edit screen, group type 2 hides the admin icon; other group types, and
                // the create screen, show it according to existingIds.
                boolean showAdminIcon = (((EditGroupActivity) activity).getGroupType() != 2);
                if (showAdminIcon)
                    updateAdminIcon(holder, (int) contact.getId());
                else
                    holder.adminIV.setVisibility(View.GONE);
            } else if (activity instanceof CreateGroupActivity) {
                updateAdminIcon(holder, (int) contact.getId());
            } else {
                holder.adminIV.setVisibility(View.GONE);
            }
            int type = contact.getContactType();
            // Rows of types other than 0 (groups, customers, guests) show no designation or
            // department. Type 0 rows show each field only when it is non-empty.
            if (type != 0) {
                holder.departmentTV.setVisibility(View.GONE);
                holder.designationTV.setVisibility(View.GONE);
            } else {
                if (contact.getDesignation() != null && !contact.getDesignation().isEmpty()) {
                    holder.designationTV.setText(contact.getDesignation());
                    holder.designationTV.setVisibility(View.VISIBLE);
                } else {
                    holder.designationTV.setVisibility(View.GONE);
                }

                if (contact.getDepartment() != null && !contact.getDepartment().isEmpty()) {
                    holder.departmentTV.setText(contact.getDepartment());
                    holder.departmentTV.setVisibility(View.VISIBLE);
                } else {
                    holder.departmentTV.setVisibility(View.GONE);
                }
            }

            // User type 6 gets the customer badge and type 5 the guest badge; every other type
            // hides the badge.
            if (6 == contact.getUserType()) {
                holder.typeIV.setImageResource(R.drawable.ic_customer);
                holder.typeIV.setVisibility(View.VISIBLE);
            } else if (5 == contact.getUserType()) {
                holder.typeIV.setImageResource(R.drawable.ic_guest);
                holder.typeIV.setVisibility(View.VISIBLE);
            } else {
                holder.typeIV.setVisibility(View.GONE);
            }

            // Every bind starts with the initials visible and the photo hidden, so a recycled row
            // never shows the previous contact's photo while the new one loads.
            holder.initialTV.setVisibility(View.VISIBLE);
            holder.photoIV.setVisibility(View.INVISIBLE);
            holder.initialTV.setText(ValidationUtils.getInitials(contact.getName()));

            // The initials background is built from the gray drawable and the contact id.
            Drawable draw = KeyboardUtils.getColoredDrawable(R.drawable.contact_initial_background_gray, (int) contact.getId(), 0);
            holder.initialTV.setBackground(draw);
            // The tag records which contact this bind is for, and the load callback compares it
            // before it changes any view.
            holder.photoIV.setTag(String.valueOf(contact.getId()));
            String photoUrl = contact.getPhotoUrl();
            if (photoUrl == null || photoUrl.isEmpty()) {
                holder.photoIV.setVisibility(View.GONE);
                holder.initialTV.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.loadImage(holder.photoIV, photoUrl, new ImageLoadListener() {
                    @Override
                    public void onImageLoaded(ImageView view, Bitmap loadedImage, String url, boolean isImmediate) {
                        try {
                            if (loadedImage != null) {
                                // the view may have been recycled for another contact meanwhile
                                if (holder.photoIV.getTag() != null && holder.photoIV.getTag().equals(String.valueOf(contact.getId()))) {
                                    holder.photoIV.setVisibility(View.VISIBLE);
                                    holder.initialTV.setVisibility(View.GONE);
                                    holder.photoIV.setImageBitmap(loadedImage);
                                }
                            } else if (String.valueOf(contact.getId()).equals(holder.photoIV.getTag())) {
                                // A failed load falls back to the initials, unless the row now shows
                                // another contact.
                                holder.photoIV.setVisibility(View.GONE);
                                holder.initialTV.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Logger.error("ContactsAdapter", "Error :", e);
                        }
                    }
                });
            }

            int id;

            if (activity instanceof CreateGroupActivity || activity instanceof EditGroupActivity) {
                id = (int) contact.getId();
            } else {
                // outside group screens a row is keyed by the contact id followed by its contact type
                id = Integer.valueOf(String.valueOf(contact.getId()) + String.valueOf(contact.getContactType()));
            }

            // Ticks show on every screen except the edit screen outside edit mode, where the tick
            // stays hidden.
            if (!(activity instanceof EditGroupActivity) || ((EditGroupActivity) activity).isEditMode()) {
                updateSelectedIcon(holder, id);
            } else {
                holder.selectedIV.setVisibility(View.INVISIBLE);
            }

            Logger.debug("ContactsAdapter", "onbindview position : " + pos + ": " + contact.getName());

            // A tap on the photo of a type-1 or guest row drops its listener, so each bind sets it
            // again for the contact the recycled row now shows.
            setupRowClick(holder);
            // These tags hold the row index that the listeners set in createContactsViewHolder
            // read back.
            holder.activeRowRL.setTag(pos);
            holder.photoRL.setTag(pos);
        }
    }

    /**
     * Looks up the views of a new_group_contact_item row once per inflated row.
     */
    class ContactsViewHolder extends RecyclerView.ViewHolder {

        FontTextView nameTV, designationTV, departmentTV;
        ImageView selectedIV, typeIV, adminIV;
        RelativeLayout photoRL, activeRowRL;
        RoundedImageView photoIV;
        FontTextView initialTV;
        View separator;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            nameTV = (FontTextView) itemView.findViewById(R.id.contactNameTV);
            designationTV = (FontTextView) itemView.findViewById(R.id.contactDesignationTV);
            departmentTV = (FontTextView) itemView.findViewById(R.id.contactDepartmentTV);
            initialTV = (FontTextView) itemView.findViewById(R.id.rowChatContactInitialTV);
            photoIV = (RoundedImageView) itemView.findViewById(R.id.rowChatContactPhotoIV);
            adminIV = (ImageView) itemView.findViewById(R.id.adminIV);
            selectedIV = (ImageView) itemView.findViewById(R.id.selectedContactIV);
            activeRowRL = (RelativeLayout) itemView.findViewById(R.id.itemActiveRL);
            separator = itemView.findViewById(R.id.sep);
            photoRL = (RelativeLayout) itemView.findViewById(R.id.rowChatContactPhotoRL);
            typeIV = (ImageView) itemView.findViewById(R.id.contactTypeIV);
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the tick's space, so the row layout does not shift when the
     * selection changes.
     */
    private void updateSelectedIcon(ContactsViewHolder holder, int id) {
        if (selectedIds.contains(id)) {
            holder.selectedIV.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the admin icon for ids in existingIds; callers pass the plain contact id, never the
     * id-and-type key.
     */
    private void updateAdminIcon(ContactsViewHolder holder, int id) {
        if (existingIds.contains(id)) {
            holder.adminIV.setVisibility(View.VISIBLE);
        } else {
            holder.adminIV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Return the live lists themselves, so changes made by callers show up at the next bind.
     */
    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    public List<Integer> getExistingIds() {
        return existingIds;
    }

    public List<ChatContact> getContacts() {
        return contacts;
    }
}
