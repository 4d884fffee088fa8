/*
 * Caches the views of one gift row (name, detail text, credits, item image, and a badge image plus
 * text) so binding code can fill them without repeated findViewById calls. Clicks go through
 * onClick to an optional listener, along with the row position.
 */
package com.telrevo.earn.money.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.R;
import com.telrevo.earn.money.utils.ClickListeners;

public class GiftsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ClickListeners.OnViewClickListener mItemClickListener;
    public String offerLink;
    public final TextView tvName;

    public final TextView tvDetail;

    public final TextView tvCredits;

    public final ImageView imgItem;

    public final ImageView badgeImage;
    public final TextView badgeText;

    public GiftsViewHolder(View view) {
        super(view);

        this.tvName = view.findViewById(R.id.txtname);
        this.tvDetail = view.findViewById(R.id.txtdesc);

        this.tvCredits = view.findViewById(R.id.txtcredits);
        this.imgItem = view.findViewById(R.id.imgcreditcompany);

        // The badge ids are the same ones the offer and completed-offer row holders look up.
        this.badgeImage = view.findViewById(R.id.list_offer_badge);
        this.badgeText = view.findViewById(R.id.list_offer_badge_text);
    }

    @Override
    public void onClick(View v) {

        // With no listener set, the click does nothing.
        if (mItemClickListener != null) {
            mItemClickListener.onViewClick(itemView, getPosition());
        }

    }

    public void setOnItemClickListener(ClickListeners.OnViewClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


}
