/*
 * Holds the single name TextView of a category row, looked up once when the holder is created.
 */
package com.telrevo.earn.money.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrevo.earn.money.R;

public class MoneyCategoryViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvName;

    public MoneyCategoryViewHolder(View view){
        super(view);

        tvName = (TextView) view.findViewById(R.id.txtname);
    }

}
