/*
 * Binds a list of EmojiItem values to RecyclerView rows that each show one image, and passes a
 * tapped row's item to the OnEmojiSelectedListener given at construction. onCreateViewHolder and
 * onBindViewHolder delegate to the public createIconViewHolder and bindViewHolder. Those two
 * inflate the emo_row layout, then set the row's image and its click handler.
 */
package com.telrevo.earn.money.ui.bonus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.R;

import java.util.ArrayList;

public class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Variables
    OnEmojiSelectedListener listener;
    /**
     * Holds the caller's list reference rather than a copy; the item count, binding and clicks all
     * read from it.
     */
    private ArrayList<EmojiItem> emojiItems;

    //Constructor
    public EmojiAdapter(ArrayList<EmojiItem> inputArray, OnEmojiSelectedListener listener) {
        emojiItems = inputArray;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Inflate the custom layout
        return createIconViewHolder(parent, viewType);

    }

    public IconViewHolder createIconViewHolder(ViewGroup parent, int viewType) {
        //Inflate the custom layout
        View iconView = LayoutInflater.from(parent.getContext()).inflate(R.layout.emo_row, parent, false);

        //Return a new holder instance
        return new IconViewHolder(iconView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //Cast holder
        bindViewHolder((IconViewHolder) holder, position);
    }

    public void bindViewHolder(IconViewHolder holder, int position) {

        //Update the image view in the holder from the item
        Integer emojiImage = emojiItems.get(position).iconResId;
        // iconResId is an image resource id, passed straight to setImageResource.
        holder.iconImage.setImageResource(emojiImage);

        //Set on click listener to handle click events
        holder.itemView.setOnClickListener(view -> {
            onItemClick(holder, view);
        });
    }

    @Override
    public int getItemCount() {
        return emojiItems.size();
    }

    private void onItemClick(final IconViewHolder iconViewHolder, View view) {
        view.getContext();
        // The position is read at click time rather than captured at bind time, so it follows rows
        // that have moved since they were bound.
        EmojiItem emojiItem = emojiItems.get(iconViewHolder.getAdapterPosition());
        listener.onEmojiSelected(emojiItem);


    }

    public interface OnEmojiSelectedListener {
        void onEmojiSelected(EmojiItem item);
    }

    //Holds the image view of a row
    public class IconViewHolder extends RecyclerView.ViewHolder {

        //Views
        public ImageView iconImage;

        public IconViewHolder(View itemView) {
            super(itemView);

            iconImage = (ImageView) itemView.findViewById(R.id.icon_image_id);

        }
    }
}
