/*
 * Binds a list of offer models into rows built from offers_list_row and fills each row's name,
 * description, icon and a label in tvCredits. Icons load through Glide, with ic_star as the
 * placeholder and fallback. The label depends on the model's isSdk value. "wheel",
 * "adscend_custom" and "ayet" rows compare a stored timestamp with a cooldown, "video" rows check
 * a rewarded-video preference, and other rows show credits or cta. Binding writes isAvailable back
 * into the shared offers list, so getOffer returns what the most recent bind of that position
 * decided. The constructor's listener must be non-null when the list holds "video" rows.
 */
package com.telrevo.earn.money.ui.offers;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.StorageReference;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.firebase.OffersDataModel;
import com.telrevo.earn.money.firebase.WheelData;
import com.telrevo.earn.money.glide.GlideProvider;
import com.telrevo.earn.money.utils.AppHelper;
import com.telrevo.earn.money.utils.PrefsHelper;
import com.telrevo.earn.money.viewholders.OffersViewHolder;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts to OffersViewHolder; the cast
 * holds because onCreateViewHolder only ever creates OffersViewHolder.
 */
public class OffersAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The list is kept by reference, and bindOffer changes isAvailable on its elements.
     */
    private List<OffersDataModel> offers;
    /**
     * When null, "wheel" rows skip the cooldown check and keep the hidden label from the credits
     * block.
     */
    private final WheelData wheel;
    private final int layoutType;
    private OnVideoPositionListener videoListener;


    /**
     * Receives the adapter position of a "video" row each time that row is bound.
     */
    public interface OnVideoPositionListener {
        void onGetVideoPosition(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindOffer(((OffersViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createOfferViewHolder(parent, viewType);
    }

    /**
     * Returns the shared model, including isAvailable as set by the last bind of this position.
     */
    public OffersDataModel getOffer(int position) {
        return offers.get(position);
    }


    public OffersAdapter(Context context, int layoutType, WheelData wheel, List<OffersDataModel> offers, OnVideoPositionListener listener) {
        this.offers = offers;
        this.context = context;
        this.layoutType = layoutType;
        this.wheel = wheel;
        this.videoListener = listener;
    }

    /**
     * Every row uses the same layout, whatever viewType is.
     */
    public OffersViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offers_list_row, parent, false);
        return new OffersViewHolder(view);
    }

    public void bindOffer(OffersViewHolder holder, int position) {
        // Set item views based on the data model
        OffersDataModel model = offers.get(position);
        holder.tvName.setText(model.name);
        holder.tvDetail.setText(model.description);
        holder.offerLink = model.icon;
        // A null or empty icon shows the static star; API 21+ uses the theme-aware getDrawable
        // overload.
        if (TextUtils.isEmpty(model.icon)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.imgItem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star, context.getApplicationContext().getTheme()));
            } else {
                holder.imgItem.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star));
            }
        } else {
            // URLs containing "googleapis" are loaded as a Firebase Storage reference, and all
            // others as a plain URL.
            if (model.icon.contains("googleapis")) {
                StorageReference reference = com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(model.icon);
                GlideProvider.with(context)
                        .load(reference)
                        .placeholder(R.drawable.ic_star)
                        .error(R.drawable.ic_star)
                        .into(holder.imgItem);
            } else {
                GlideProvider.with(context)
                        .load(model.icon)
                        .placeholder(R.drawable.ic_star)
                        .error(R.drawable.ic_star)
                        .into(holder.imgItem);
            }
        }

        // Credits show only for plain offers with an empty isSdk. For example, credits 50 formats
        // currency_name with "50". Any SDK row falls to the else branch here, and the branches
        // below may show the label again.
        if (model.credits > 0 && TextUtils.isEmpty(model.isSdk)) {
            holder.tvCredits.setVisibility(View.VISIBLE);
            holder.tvCredits.setText(String.format(context.getString(R.string.currency_name), String.valueOf(model.credits)));
        } else {
            holder.tvCredits.setVisibility(View.GONE);
            holder.tvCredits.setText("");
        }

        if (!TextUtils.isEmpty(model.isSdk) && model.isSdk.equals("wheel")) {
            if (wheel != null) {
                long timeNow = Calendar.getInstance().getTimeInMillis();
                long lastSpin = PrefsHelper.getLong(context, "lastSpinTime", 0);
                // coolDown is in minutes and becomes seconds, so 30 gives 1800. Both times are cut
                // to whole seconds. With no stored spin the default 0 makes dif very large, and
                // the label shows.
                int cooldown = wheel.coolDown * 60;
                long dif = timeNow / 1000 - lastSpin / 1000;
                Log.e(AppHelper.firebaseProjectId, "Wheel dif:" + dif);
                // The comparison is strict, so dif equal to cooldown keeps the label hidden.
                if (dif > cooldown) {
                    holder.tvCredits.setVisibility(View.VISIBLE);
                    holder.tvCredits.setText("Spin");
                } else {
                    holder.tvCredits.setVisibility(View.GONE);
                    holder.tvCredits.setText("Spin");
                }
            }
        } else if (!TextUtils.isEmpty(model.isSdk) && model.isSdk.equals("adscend_custom")) {
            long timeNow = Calendar.getInstance().getTimeInMillis();
            long lastOffer = PrefsHelper.getLong(context, "adscendOfferUser", 0);
            // The preference is in minutes and defaults to 180, giving 10800 seconds.
            long cooldown = PrefsHelper.getLong(context, "adscendOffers", 180) * 60;
            long dif = timeNow / 1000 - lastOffer / 1000;
            // lastOffer 0 means no offer was recorded, so the row counts as available. Example:
            // cooldown 10800 and dif 3600 show 180 - 60 = 120 minutes through next_offer_text.
            if (dif < cooldown && lastOffer != 0) {
                holder.tvCredits.setVisibility(View.GONE);
                holder.tvDetail.setText(String.format(context.getString(R.string.next_offer_text), cooldown / 60 - dif / 60));
                // Changes the same object as model, which getOffer later exposes.
                offers.get(position).isAvailable = false;
            } else {
                holder.tvCredits.setVisibility(View.VISIBLE);
                holder.tvCredits.setText(R.string.offers);
                offers.get(position).isAvailable = true;
            }
        } else if (!TextUtils.isEmpty(model.isSdk) && model.isSdk.equals("ayet")) {
            long timeNow = Calendar.getInstance().getTimeInMillis();
            long lastOffer = PrefsHelper.getLong(context, "adgateOfferUser", 0);
            // Same as above: the pref is in minutes, default 180, giving 10800 s.
            long cooldown = PrefsHelper.getLong(context, "adgateOffers", 180) * 60;
            long dif = timeNow / 1000 - lastOffer / 1000;
            // Same rule as the "adscend_custom" branch, applied to the "adgate" preference keys.
            if (dif < cooldown && lastOffer != 0) {
                holder.tvCredits.setVisibility(View.GONE);
                holder.tvDetail.setText(String.format(context.getString(R.string.next_offer_text), (cooldown / 60) - (dif / 60)));
                offers.get(position).isAvailable = false;
            } else {
                holder.tvCredits.setVisibility(View.VISIBLE);
                holder.tvCredits.setText(R.string.offers);
                offers.get(position).isAvailable = true;
            }
        } else if (!TextUtils.isEmpty(model.isSdk) && model.isSdk.equals("video")) {
            // The listener is called on every bind of this row, not only the first.
            videoListener.onGetVideoPosition(holder.getAdapterPosition());
            // The default applies when no video time is stored, and the value is in milliseconds
            // until divided below.
            long lastVideoTime = PrefsHelper.getLong(context, "videoValue", 1521515056000L);
            lastVideoTime /= 1000;
            long timeNow = Calendar.getInstance().getTimeInMillis();
            timeNow /= 1000;
            // dif is negative when the stored time is in the past, and the division by 60
            // truncates toward zero. Example: 600 s ago gives -600, then -10, and -dif > 5 shows
            // the label. Otherwise the label stays hidden from the credits block.
            long dif = lastVideoTime - timeNow;
            dif /= 60;
            if ((-dif > 5) && PrefsHelper.getBoolean(context, "rewardedVideo", false)) {
                holder.tvCredits.setVisibility(View.VISIBLE);
                holder.tvCredits.setText(R.string.watch);
                // With the default videoCoins of 5, a name "Daily" becomes "Daily - Get 5 Coins".
                String localizedString = String.format(Locale.getDefault(), "%s - Get %d %s", model.name, PrefsHelper.getLong(context, "videoCoins", 5), "Coins");
                holder.tvName.setText(localizedString);
            }
        } else if (model.cta != null && !TextUtils.isEmpty(model.cta)) {
            holder.tvCredits.setVisibility(View.VISIBLE);
            holder.tvCredits.setText(model.cta);
        } else {
            holder.tvCredits.setVisibility(View.GONE);
            holder.tvCredits.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor.
        return offers.size();
    }


}
