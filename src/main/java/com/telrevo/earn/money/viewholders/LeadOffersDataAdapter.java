/*
 * Feeds a RecyclerView from one mixed list of LeadOffers and AdgOffers objects. getItemViewType
 * sorts each entry by its class, onCreateViewHolder inflates the matching row layout and holder,
 * and onBindViewHolder casts the entry back and fills the row. Lead rows pick their icon, banner
 * and texts from the offer's creatives and load the offer's impression URL in the row's WebView.
 * Adgate rows read the icon, title and description straight from the offer. Both holders report
 * clicks to the same OnRecycleItemClick.
 */
package com.telrevo.earn.money.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.bonus.OfferUrlUtils;
import com.telrevo.earn.money.firebase.adgate.AdgOffers;
import com.telrevo.earn.money.firebase.lead.Creative;
import com.telrevo.earn.money.firebase.lead.LeadOffers;
import com.telrevo.earn.money.glide.GlideProvider;
import com.telrevo.earn.money.utils.PrefsHelper;

import java.util.List;

public class LeadOffersDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries must be LeadOffers or AdgOffers: any other type is classed as an ad row and is then
     * cast to AdgOffers when bound.
     */
    List<Object> targetsArrayList;
    private final Context mContext;
    private final String mUserAgent;
    private final String mAdId;
    private final String mUserId;

    /**
     * Handed to every holder. With -1, clicks report the row position; any other value is reported
     * for every click instead.
     */
    private final int mIndex;
    private final int ITEM_TYPE_LEAD = 0;
    private final int ITEM_TYPE_AD = 1;
    OnRecycleItemClick mListener;

    public LeadOffersDataAdapter(Context context, List<Object> mTargetsArrayList, int index, OnRecycleItemClick itemClickInterface) {
        mContext = context;
        targetsArrayList = mTargetsArrayList;
        mListener = itemClickInterface;
        // The user agent, ad id and uid are read once here and reused for every lead row's
        // impression request; getCurrentUser() must return a signed-in user at construction.
        mUserAgent = OfferUrlUtils.getUserAgent(mContext);
        mAdId = PrefsHelper.getString(mContext, "ad_id", "");
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mIndex = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        if (viewType == ITEM_TYPE_AD) {
            View itemView = mInflater.inflate(R.layout.adg_offer_row_image, parent, false);
            return new AdgateViewHolder(itemView, mListener, mIndex);
        }

        View itemView = mInflater.inflate(R.layout.lead_offer_row_image, parent, false);
        return new TargetViewHolder(itemView, mListener, mIndex);
    }

    @Override
    public int getItemViewType(int position) {
        // Only LeadOffers instances get the lead type; everything else, null entries included, is
        // classed as an ad.
        return ((targetsArrayList.get(position) instanceof LeadOffers) ? ITEM_TYPE_LEAD : ITEM_TYPE_AD);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = targetsArrayList.get(position);
        if (holder instanceof TargetViewHolder) {
            TargetViewHolder viewHolder = (TargetViewHolder) holder;
            LeadOffers targetOffer = (LeadOffers) item;
            String title = null, description = null, iconUrl = null, bannerUrl = null;

            // parse creatives: first text creative, first square icon, first landscape banner
            for (Creative creative : targetOffer.getCreatives()) {
                if (description == null && creative.getCreativeType().equalsIgnoreCase("TEXT")) {
                    title = creative.getTitle();
                    description = creative.getDescription();
                } else if (iconUrl == null && creative.getHeight() == creative.getWidth()) {
                    iconUrl = creative.getSrcUrl();
                } else if (bannerUrl == null && creative.getWidth() >= 320 && creative.getWidth() <= 960
                        && creative.getHeight() >= 240 && creative.getHeight() <= 960
                        && creative.getHeight() < creative.getWidth()) {
                    bannerUrl = creative.getSrcUrl();
                }
            }

            // load images
            GlideProvider.with(mContext).load(iconUrl).error(R.drawable.ic_default).placeholder(R.drawable.ic_default).into(viewHolder.appIcon);
            // Rows are recycled, so visibility is set in both branches; otherwise a row without a
            // banner would keep the banner shown for an earlier offer.
            if (bannerUrl != null) {
                viewHolder.appBanner.setVisibility(View.VISIBLE);
                GlideProvider.with(mContext).load(bannerUrl).placeholder(R.drawable.placeholderhi).into(viewHolder.appBanner);
            } else {
                viewHolder.appBanner.setVisibility(View.GONE);
            }
            // texts
            if (title != null) {
                viewHolder.appName.setText(title);
            } else {
                viewHolder.appName.setText(targetOffer.getAppName());
            }
            // description is null when no text creative exists, which leaves this line empty.
            viewHolder.appPackage.setText(description);

            // credits
            viewHolder.credits.setText(String.format("%s", String.valueOf((int) targetOffer.getPayoutAmt())));

            //loading the impression link
            viewHolder.impUrlView.clearCache(true);
            viewHolder.impUrlView.getSettings().setUserAgentString(mUserAgent);
            // The impression URL loads on every bind, so a row that scrolls back into view
            // requests it again.
            viewHolder.impUrlView.loadUrl(OfferUrlUtils.buildOfferUrl(targetOffer.getImpUrl(), mAdId, mUserId));
        } else {
            AdgateViewHolder viewHolder = (AdgateViewHolder) holder;
            AdgOffers adgOffer = (AdgOffers) item;

            // read the ad offer
            String iconUrl = null;
            iconUrl = adgOffer.getCreative().getIcon();
            String title = null, description = null;

            // Adgate rows take their title and description from the reward and their icon from the
            // creative, and they have no banner or impression load.
            title = adgOffer.getAdgateReward().getAnchor();
            description = adgOffer.getAdgateReward().getDescription();

            // load the images
            GlideProvider.with(mContext).load(iconUrl).error(R.drawable.ic_default).placeholder(R.drawable.ic_default).into(viewHolder.appIcon);

            // texts
            if (title != null) {
                viewHolder.appName.setText(title);
            } else {
                viewHolder.appName.setText(adgOffer.getAdgateReward().getAnchor());
            }
            viewHolder.appPackage.setText(description);

            // credits
            viewHolder.credits.setText(String.format("%s", String.valueOf((int) adgOffer.getPayout())));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return (targetsArrayList == null) ? 0 : targetsArrayList.size();
    }

    /**
     * Row holder for AdgOffers entries; it looks up the same view ids as the lead holder but has
     * no banner or WebView.
     */
    public static class AdgateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView appIcon;
        protected TextView credits;
        protected TextView appName;
        protected TextView appPackage;
        OnRecycleItemClick itemClickInterface;
        int mIndex;

        public AdgateViewHolder(View itemView, OnRecycleItemClick mItemClickInterface, int index) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.imageView2);
            // credits
            credits = (TextView) itemView.findViewById(R.id.textView8);
            appName = (TextView) itemView.findViewById(R.id.textView6);
            appPackage = (TextView) itemView.findViewById(R.id.textView7);

            itemClickInterface = mItemClickInterface;
            mIndex = index;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A fixed index other than -1 makes every row report that same value. With -1, the
            // current adapter position is sent, which is NO_POSITION (-1) while an update is
            // pending or the row is being removed.
            if (mIndex != -1) {
                itemClickInterface.onItemClick(v, mIndex);
            } else {
                itemClickInterface.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Row holder for LeadOffers entries, adding a banner image and a WebView that is only used to
     * load the impression URL.
     */
    public static class TargetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView appIcon, appBanner;
        protected WebView impUrlView;
        protected TextView credits;
        protected TextView appName;
        protected TextView appPackage;
        OnRecycleItemClick itemClickInterface;
        int mIndex;

        public TargetViewHolder(View itemView, OnRecycleItemClick mItemClickInterface, int index) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.imageView2);
            appBanner = (ImageView) itemView.findViewById(R.id.imageView3);
            // credits
            credits = (TextView) itemView.findViewById(R.id.textView8);
            appName = (TextView) itemView.findViewById(R.id.textView6);
            appPackage = (TextView) itemView.findViewById(R.id.textView7);


            itemClickInterface = mItemClickInterface;
            mIndex = index;
            // web view for the impression url
            impUrlView = (WebView) itemView.findViewById(R.id.webView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mIndex != -1) {
                itemClickInterface.onItemClick(v, mIndex);
            } else {
                itemClickInterface.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Receives a row click along with either the adapter's fixed index or the row's adapter
     * position.
     */
    public interface OnRecycleItemClick {
        void onItemClick(View v, int position);
    }

}
