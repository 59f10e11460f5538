/*
 * Lists directory entries in a RecyclerView; tapping a row opens a details screen, and tapping the
 * call icon opens a call dialog. items holds the rows shown, while allItems keeps every entry
 * added through addItems, so setItems can show a subset and restoreAllItems can bring back the
 * full set. Each bind stores the position on the row, and the row's tap listener, attached once
 * when the holder is created, reads it to find the entity.
 */
package com.drateno.chat.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.data.model.DirectoryEntity;
import com.drateno.chat.data.model.PhoneNumber;
import com.drateno.chat.ui.activity.DirectoryDetailsActivity;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Rows currently shown; setItems may replace this with another list.
     */
    private List<DirectoryEntity> items = new ArrayList<>();
    /**
     * Every entry added by addItems; only clearItems empties it.
     */
    private List<DirectoryEntity> allItems = new ArrayList<>();
    private OnDataChangedListener listener;

    public DirectoryAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The tap listener is set once per holder and reads the position tag that bindDirectoryRow
     * stores. It passes the entity's id, name, description, contact person, email and type as
     * extras.
     */
    public DirectoryViewHolder createDirectoryViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.row_directory_item, group, false);
        final DirectoryViewHolder holder = new DirectoryViewHolder(view);

        holder.directoryRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                DirectoryEntity entity = items.get(position);
                Intent intent = new Intent(activity, DirectoryDetailsActivity.class);
                intent.putExtra("directory_id", entity.getId());
                intent.putExtra("directory_name", entity.getName());
                intent.putExtra("directory_desc", entity.getDescription());
                intent.putExtra("dir_contact_person", entity.getContactPerson());
                intent.putExtra("dir_contact_email", entity.getContactEmail());
                intent.putExtra("KEY_DIRECTORY_ENTITY_TYPE", entity.getEntityType());
                activity.startActivity(intent);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDirectoryRow((DirectoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Appends to both lists, so a later restoreAllItems includes these entries.
     */
    public void addItems(List<DirectoryEntity> directories) {
        this.items.addAll(directories);
        this.allItems.addAll(directories);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDirectoryViewHolder(parent, viewType);
    }

    public void bindDirectoryRow(final DirectoryAdapter.DirectoryViewHolder holder, int position) {
        final DirectoryEntity entity = items.get(position);

        holder.rowDirectoryNameTV.setText(entity.getName());
        // The call icon is hidden for "Office" entries and for entries whose number list is null
        // or empty; its listener is set only when the icon shows.
        if ("Office".equals(entity.getEntityType()) || entity.getPhoneNumbers() == null || entity.getPhoneNumbers().size() <= 0) {
            holder.rowDirectoryCallIV.setVisibility(View.GONE);
        } else {
            holder.rowDirectoryCallIV.setVisibility(View.VISIBLE);
            holder.rowDirectoryCallIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCallDialog(entity);
                }
            });
        }
        holder.directoryRL.setTag(position);
    }

    /**
     * Builds a dialog without a title that holds one tappable row per phone number; tapping a row
     * dials that number.
     */
    private void showCallDialog(DirectoryEntity entity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_directory_call_layout);
        FontTextView headerTV = (FontTextView) dialog.findViewById(R.id.callDirectoryHeaderNameTV);
        LinearLayout numberContainer = (LinearLayout) dialog.findViewById(R.id.directoryNumberContainerLL);
        numberContainer.removeAllViews();

        String name = entity.getName();
        if (name != null && !name.isEmpty()) {
            // Without a name, the header keeps the text from its layout.
            headerTV.setText("Call " + name);
        }

        // Numbers are listed only for entries with a positive id; otherwise the dialog opens with
        // no rows.
        if (entity.getId() > 0) {
            final List<PhoneNumber> numbers = entity.getPhoneNumbers();
            if (numbers != null && numbers.size() > 0) {
                for (final PhoneNumber number : numbers) {
                    View row = activity.getLayoutInflater().inflate(R.layout.dlg_row_phonebook_number, null);
                    FontTextView numberTV = (FontTextView) row.findViewById(R.id.dirNumTV);
                    String ext = number.getExtension();
                    final String formatted = KeyboardUtils.formatNumber(number);

                    if (ext != null && !ext.isEmpty()) {
                        // An extension is added after the formatted number, so "555-0100" with
                        // extension "12" shows as "555-0100(Ext - 12)". The text is parsed as
                        // HTML.
                        numberTV.setText(Html.fromHtml(formatted + "(Ext - " + ext + ")"));
                    } else {
                        numberTV.setText(Html.fromHtml(formatted));
                    }

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dashes are removed before dialing, so "555-0100" dials "5550100";
                            // the extension is not dialed.
                            String dialNumber = formatted.replace("-", "");
                            ValidationUtils.makeCall(activity, -1, dialNumber);
                        }
                    });
                    numberContainer.addView(row);
                }
            }
        }
        dialog.show();
    }

    /**
     * Ids equal positions, so they do not stay with an entry when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class DirectoryViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.rowDirectoryNameTV)
        FontTextView rowDirectoryNameTV;
        @BindView(R.id.rowDirectoryCallIV)
        ImageView rowDirectoryCallIV;
        @BindView(R.id.directoryRL)
        RelativeLayout directoryRL;

        DirectoryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * After this call items refers to the caller's list itself, so later clearItems and
     * restoreAllItems change that list. listener is called without a null check, so
     * setDataChangedListener must run first.
     */
    public void setItems(List<DirectoryEntity> items) {
        this.items = items;
        notifyDataSetChanged();
        listener.onDataChanged();
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public void clearItems() {
        this.items.clear();
        this.allItems.clear();
        notifyDataSetChanged();
    }

    public void restoreAllItems() {
        // Refills items from allItems but does not notify the RecyclerView, so the view updates
        // only when a later call notifies it.
        this.items.clear();
        this.items.addAll(allItems);
    }
}
