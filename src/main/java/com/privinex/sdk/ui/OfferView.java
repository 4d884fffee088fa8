/*
 * Binds one Offer into a row inflated from XML. onFinishInflate finds the child views, setModel
 * fills them and starts the image download, and setCustomColorSettings recolours them through
 * CustomColors. The public button fields stay null until inflation finishes, so listeners and
 * setModel need an inflated row.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.callback.BitmapCallback;
import com.privinex.sdk.rest.callback.RequestHelper;
import com.privinex.sdk.rest.model.Customization;
import com.privinex.sdk.rest.model.Offer;

/**
 * An offer's row (layout adscend_offers_list_item): its image, name, description and reward, the
 * open button, the video button (shown for a video offer whose video was not watched yet) and the
 * hide button. The host sets the buttons' listeners.
 */
public class OfferView extends LinearLayout {

    public Button openButton;
    public Button videoButton;
    public Button hideButton;

    private ImageView imageView;
    private TextView nameView;
    private TextView descriptionView;

    /**
     * Only the attribute-set constructor is declared, so the row is built by inflation.
     */
    public OfferView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = findViewById(R.id.adscend_offer_image);
        nameView = findViewById(R.id.adscend_offer_name);
        descriptionView = findViewById(R.id.adscend_offer_description);
        openButton = findViewById(R.id.adscend_offer_open_btn);
        videoButton = findViewById(R.id.adscend_offer_video_btn);
        hideButton = findViewById(R.id.adscend_offer_hide_btn);
    }

    public void setModel(final Offer offer) {
        nameView.setText(offer.name);
        descriptionView.setText(offer.description);
        // The reward from getCurrencyCount is formatted into the adscend_earn_currency string on
        // the open button.
        openButton.setText(getContext().getString(R.string.adscend_earn_currency, offer.getCurrencyCount()));
        // For example, an offer already marked is_watch hides the button, and so does an offer
        // with no rewarded video.
        videoButton.setVisibility(offer.getRewardedVideo() != null && !offer.is_watch ? VISIBLE : GONE);

        // The old bitmap is cleared first, so a reused row does not show the previous offer's
        // image while the new one loads.
        imageView.setImageDrawable(null);
        // The offer itself is stored as a tag under the image view's id, and the callback compares
        // it by reference.
        setTag(R.id.adscend_offer_image, offer);
        RequestHelper.getInstance().getBitmap(offer.imageURL, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The row may show another offer by the time the image arrives.
                if (getTag(R.id.adscend_offer_image) == offer) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void setCustomColorSettings(Customization customization) {
        CustomColors.background(this, customization.row_background_color);
        CustomColors.text(nameView, customization.title_text_color);
        CustomColors.text(descriptionView, customization.text_color);
        // All three buttons take the same button and text colours.
        for (Button button : new Button[]{openButton, videoButton, hideButton}) {
            CustomColors.button(button, customization.button_color, customization.button_text_color);
        }
    }
}
