/*
 * Holds the views of one redeemed-gift row in a RecyclerView list: name, email, description,
 * credits, date and a verify button, each looked up once in the constructor so binding code can
 * fill them without repeated findViewById calls. A click callback can be set and is passed the
 * row's view and position, and offerLink is a per-row field that binding code can fill.
 */
package com.telrevo.earn.money.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.R;
import com.telrevo.earn.money.utils.ClickListeners;

public class GiftsRedeemedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ClickListeners.OnViewClickListener mItemClickListener;
    public String offerLink;
    public final TextView tvName,textEmail;
    public final TextView txtdesc;

    public final TextView txtcredits;

    public final TextView txtDate;

    public final Button giftVerify;

    public GiftsRedeemedViewHolder(View view) {
        super(view);

        this.tvName = view.findViewById(R.id.txtname);
        this.txtdesc = view.findViewById(R.id.txtdesc);
        this.textEmail = view.findViewById(R.id.textEmail);

        this.txtcredits = view.findViewById(R.id.txtcredits);
        this.txtDate = view.findViewById(R.id.txtDate);
        this.giftVerify = view.findViewById(R.id.verifyGift);
    }

    @Override
    public void onClick(View v) {

        // The listener is optional; without one, a click is ignored.
        if (mItemClickListener != null) {
            mItemClickListener.onViewClick(itemView, getPosition());
        }

    }

    public void setOnItemClickListener(ClickListeners.OnViewClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


}
