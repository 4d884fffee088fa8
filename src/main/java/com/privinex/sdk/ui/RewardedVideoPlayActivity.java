/*
 * Plays the rewarded video of the offer stored through the static setOffer and reports the outcome
 * to the caller through setResult. onCreate takes a snapshot of that static offer and wires
 * completion, error and link listeners, each of which ends the activity with a result. Only after
 * that does it set the URI and start playback.
 */
package com.privinex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.privinex.sdk.R;
import com.privinex.sdk.rest.model.Offer;

/**
 * Plays a video offer's video (set with setOffer before starting). When the video ends it returns
 * RESULT_OK with the offer's id under "OfferId"; when the user opens the offer's link instead it
 * opens the link and returns RESULT_OK with "fromBrowser" true.
 */
public class RewardedVideoPlayActivity extends AppCompatActivity {

    /**
     * This field is shared by all instances, so setOffer must run before the activity starts. A
     * later setOffer reaches only players created afterwards, because onCreate copies the field.
     */
    private static Offer offer;

    public static Intent createIntent(Context context, String publisherId, String adwallId, String subid1) {
        Intent intent = new Intent(context, RewardedVideoPlayActivity.class);
        intent.putExtra("pub_Id", publisherId);
        intent.putExtra("adwall_Id", adwallId);
        intent.putExtra("sub_id1", subid1);
        return intent;
    }

    /** The offer the next started player plays. */
    public static void setOffer(Offer videoOffer) {
        offer = videoOffer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adscend_activity_rewarded_video);
        // A final local lets every listener keep the offer this player started with, even if the
        // static field changes meanwhile.
        final Offer playing = offer;
        // No offer, or an offer without a video, ends the activity at once with RESULT_CANCELED.
        if (playing == null || playing.getRewardedVideo() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        VideoView videoView = findViewById(R.id.adscend_rewarded_video_view);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Intent result = new Intent();
                result.putExtra("OfferId", playing.getOfferId());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        });

        Button linkButton = findViewById(R.id.adscend_rewarded_video_link_btn);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link opens in a viewing app before this activity finishes. The result
                // carries fromBrowser and no OfferId, which separates it from a finished video.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playing.getRewardedVideo().app_click_url)));
                Intent result = new Intent();
                result.putExtra("fromBrowser", true);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        // The listeners are set before start, so even an immediate completion or error reaches
        // them.
        videoView.setVideoURI(Uri.parse(playing.getRewardedVideo().video_url));
        videoView.start();
    }
}
