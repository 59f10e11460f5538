/*
 * Lists read report entries, each row showing the reader's name, or the "you" title for the
 * current user. A row also shows the read time, with a tick when that time is positive, and a
 * photo loaded asynchronously over an initials badge. Rows come only from addItems, which appends
 * and refreshes the whole list, and binding sets no click listeners.
 */
package com.drateno.chat.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.digit.ping.R;
import com.drateno.chat.custom.FontTextView;
import com.drateno.chat.custom.RoundedImageView;
import com.drateno.chat.entities.WACApplication;
import com.drateno.chat.data.model.ReadReportEntry;
import com.drateno.chat.image.ImageLoadListener;
import com.drateno.chat.image.ImageLoader;
import com.drateno.chat.utils.KeyboardUtils;
import com.drateno.chat.utils.Logger;
import com.drateno.chat.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadReportAdapter extends RecyclerView.Adapter {

    /**
     * Log tag for image load errors.
     */
    private static final String TAG = ReadReportAdapter.class.getSimpleName();
    /**
     * Grows only through addItems; nothing here clears or replaces it.
     */
    private List<ReadReportEntry> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);
    }

    public ContactViewHolder createContactViewHolder(ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.row_read_report, group, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactRow((ContactViewHolder) holder, position);
    }

    /**
     * ButterKnife.bind fills these fields through the generated
     * ReadReportAdapter$ContactViewHolder_ViewBinding.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.contactNameTV)
        FontTextView nameTV;
        @BindView(R.id.timeTV)
        FontTextView timeTV;
        @BindView(R.id.rowContactInitialTV)
        FontTextView rowContactInitialTV;
        @BindView(R.id.rowContactPhotoIV)
        RoundedImageView rowContactPhotoIV;
        @BindView(R.id.selectedContactIV)
        ImageView selectedContactIV;
        @BindView(R.id.itemActiveRL)
        RelativeLayout itemActiveRL;
        @BindView(R.id.sep)
        View sep;

        ContactViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Sets each view's state in both branches of every check, since a recycled holder keeps the
     * last entry's state; a null entry leaves the holder untouched.
     */
    public void bindContactRow(final ReadReportAdapter.ContactViewHolder holder, int pos) {
        final ReadReportEntry entry = items.get(pos);
        if (entry != null) {
            if (entry.getUserId() != WACApplication.getInstance().getCurrentUser().getUserId())
                holder.nameTV.setText(entry.getName());
            else
                holder.nameTV.setText(R.string.title_you);
            // A read time of 0 hides the time; any other value, even a negative one, is formatted
            // and shown.
            if (0 != entry.getReadTime()) {
                holder.timeTV.setText(ValidationUtils.formatTime(entry.getReadTime()));
                holder.timeTV.setVisibility(View.VISIBLE);
            } else {
                holder.timeTV.setVisibility(View.GONE);
            }

            // The tick needs a positive read time, so a negative one shows a time without the
            // tick.
            if (entry.getReadTime() > 0) {
                holder.selectedContactIV.setVisibility(View.VISIBLE);
            } else {
                holder.selectedContactIV.setVisibility(View.GONE);
            }

            // Each bind starts with the initials visible and the photo hidden, so a recycled row
            // does not show the previous user's photo while the new one loads.
            holder.rowContactInitialTV.setVisibility(View.VISIBLE);
            holder.rowContactPhotoIV.setVisibility(View.INVISIBLE);
            holder.rowContactInitialTV.setText(ValidationUtils.getInitials(entry.getName()));
            // The badge background is built from the gray drawable and the user id.
            Drawable draw = KeyboardUtils.getColoredDrawable(R.drawable.contact_initial_background_gray, (int) entry.getUserId(), 0);

            holder.rowContactInitialTV.setBackground(draw);
            // The tag names the user this bind is for, and the load callback checks it before it
            // changes any view.
            holder.rowContactPhotoIV.setTag(String.valueOf(entry.getUserId()));
            String photoUrl = entry.getPhotoUrl();
            if (photoUrl == null || photoUrl.isEmpty()) {
                holder.rowContactPhotoIV.setVisibility(View.GONE);
                holder.rowContactInitialTV.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.loadImage(holder.rowContactPhotoIV, photoUrl, new ImageLoadListener() {
                    @Override
                    public void onImageLoaded(ImageView view, Bitmap loadedImage, String url, boolean isImmediate) {
                        try {
                            if (loadedImage != null) {
                                // the view may have been recycled for another user meanwhile
                                if (holder.rowContactPhotoIV.getTag() != null && holder.rowContactPhotoIV.getTag().equals(String.valueOf(entry.getUserId()))) {
                                    holder.rowContactPhotoIV.setVisibility(View.VISIBLE);
                                    holder.rowContactInitialTV.setVisibility(View.GONE);
                                    holder.rowContactPhotoIV.setImageBitmap(loadedImage);
                                }
                            } else if (String.valueOf(entry.getUserId()).equals(holder.rowContactPhotoIV.getTag())) {
                                // A failed load falls back to the initials, unless the row now shows
                                // another user.
                                holder.rowContactPhotoIV.setVisibility(View.GONE);
                                holder.rowContactInitialTV.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "Error :", e);
                        }
                    }
                });
            }
            holder.itemActiveRL.setTag(pos);
        }
    }

    /**
     * Appends entries, duplicates included, and refreshes every row.
     */
    public void addItems(List<ReadReportEntry> entries) {
        this.items.addAll(entries);
        notifyDataSetChanged();
    }
}
