/*
 * Binds rows straight from the list passed to the constructor, which it keeps instead of copying,
 * so the fragment and the adapter work on one list and addMemos appends pages to it. Each row's
 * look follows the memo's read flag. A tap goes to the Listener set through setListener.
 */
package com.drateno.chat.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digit.ping.R;
import com.drateno.chat.data.model.Memo;

import java.util.List;

/**
 * The memo list; unread memos are bold on a tinted row. It shows the fragment's own list.
 */
public class MemoAdapter extends RecyclerView.Adapter<MemoAdapter.MemoViewHolder> {

    public interface Listener {
        void onMemoClicked(Memo memo, View view);
    }

    /**
     * Shared with the caller, so changes the caller makes show up here too, but they need a redraw
     * of their own.
     */
    private final List<Memo> memos;
    private Listener listener;

    public MemoAdapter(Activity activity, List<Memo> memos) {
        this.memos = memos;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Appends after the rows already shown, with no check for duplicates, then redraws the whole
     * list.
     */
    public void addMemos(List<Memo> page) {
        memos.addAll(page);
        notifyDataSetChanged();
    }

    @Override
    public MemoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_memo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MemoViewHolder holder, int position) {
        final Memo memo = memos.get(position);
        boolean unread = !memo.getReadFlag();
        // The background and the typeface are both set on every bind, in both branches, because a
        // recycled row keeps whatever an earlier memo set.
        holder.itemView.findViewById(R.id.memoItemRL).setBackgroundResource(unread ? R.color.memo_unread : R.color.pure_white);
        holder.nameTV.setText(memo.getTitle());
        holder.nameTV.setTypeface(Typeface.DEFAULT, unread ? Typeface.BOLD : Typeface.NORMAL);
        // The detail line is the sender, a middle dot, then the date as the model gives it.
        holder.detailTV.setText(memo.getSender() + " · " + memo.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMemoClicked(memo, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return memos.size();
    }

    static class MemoViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTV;
        final TextView detailTV;

        MemoViewHolder(View view) {
            super(view);
            nameTV = view.findViewById(R.id.rowMemoNameTV);
            detailTV = view.findViewById(R.id.rowMemoDetailTV);
        }
    }
}
