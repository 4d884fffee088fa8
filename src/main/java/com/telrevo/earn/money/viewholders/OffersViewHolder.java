/*
 * Caches the views of an offer row, where the credits are shown on a Button, and can collapse the
 * whole row to zero size so it keeps its list position but takes no space. Clicks reach an
 * optional listener with the row position.
 */
package com.telrevo.earn.money.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.R;
import com.telrevo.earn.money.utils.ClickListeners;

public class OffersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ClickListeners.OnViewClickListener mItemClickListener;
    public String offerLink;
    public final TextView tvName;

    public final TextView tvDetail;

    public final Button tvCredits;

    public final ImageView imgItem;

    private FrameLayout.LayoutParams visibleParams;
    private FrameLayout.LayoutParams hiddenParams;

    public final ImageView badgeImage;
    public final TextView badgeText;

    public OffersViewHolder(View view) {
        super(view);
        this.tvName = view.findViewById(R.id.txtname);
        this.tvDetail = view.findViewById(R.id.txtdesc);

        this.tvCredits = view.findViewById(R.id.txtcredits);
        this.imgItem = view.findViewById(R.id.imgcreditcompany);

        this.badgeImage = view.findViewById(R.id.list_offer_badge);
        this.badgeText = view.findViewById(R.id.list_offer_badge_text);
        // The credits button starts hidden, so binding code must make it visible wherever it is
        // wanted.
        tvCredits.setVisibility(View.GONE);
        // Shown rows fill the parent's width and wrap their height; hidden rows are 0 by 0. Both
        // parameter objects are built once and reused on every call.
        this.visibleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.hiddenParams = new FrameLayout.LayoutParams(0, 0 /* height */);
    }

    /**
     * Rows are recycled, so callers must pass false for shown rows too; otherwise a reused holder
     * stays collapsed from an earlier hide.
     */
    public void hideLayout(boolean hide) {
        // a zero-sized layout hides the row
        if (hide) {

            itemView.setLayoutParams(hiddenParams);
        } else {
            itemView.setLayoutParams(visibleParams);
        }
    }

    @Override
    public void onClick(View v) {

        // Without a listener, the click is ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onViewClick(itemView, getPosition());
        }

    }

    public void setOnItemClickListener(ClickListeners.OnViewClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


}
