/*
 * Shows the user's invite id and offers two actions: share an invite message or copy the invite
 * link. The id and the referral description are read from PrefsHelper under "shortid" and
 * "referDesc"; an empty string is used when either is absent. The view setup and listener wiring
 * happen in onActivityCreated after onCreateView inflates the layout. The onClick method picks the
 * action by the clicked view's id.
 */
package com.telrevo.earn.money.ui.invite;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telrevo.earn.money.R;
import com.telrevo.earn.money.ui.ToolbarFragment;
import com.telrevo.earn.money.utils.MessageHelper;
import com.telrevo.earn.money.utils.PrefsHelper;

public class InviteFragment extends ToolbarFragment implements View.OnClickListener {
	private Context context;

	private TextView inviteIdView;

	private Button copyButton;
	private Button shareButton;
    private TextView referDescView;
    private TextView instructionsView;

	private View rootView = null;

	private boolean initialized = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_invite, container, false);
		// Reset for each new view so the block in onActivityCreated fills in the fresh widgets and
		// attaches listeners to them.
		this.initialized = false;

		this.inviteIdView = (TextView) rootView.findViewById(R.id.invite_id_textview);
        this.instructionsView = (TextView) rootView.findViewById(R.id.instructions);
		this.referDescView = (TextView) rootView.findViewById(R.id.referDesc);
		this.copyButton = (Button) rootView.findViewById(R.id.btnsharecopy);
		this.shareButton = (Button) rootView.findViewById(R.id.btnshare);
		return rootView;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once for each view onCreateView makes, also after rotation or a return from the
		// back stack. The button listeners are attached only in this block.
		if (!this.initialized) {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
			mFirebaseAnalytics.setCurrentScreen((Activity) this.context, "InviteFriendsFragment", "InviteFriendsFragment");
			String referDesc = PrefsHelper.getString(this.context, "referDesc", "");
			referDescView.setText(referDesc);
			this.initialized = true;
			this.copyButton.setOnClickListener(this);
			this.shareButton.setOnClickListener(this);
			// With no stored id the text view is left empty.
			String shortId = PrefsHelper.getString(this.context, "shortid", "");
			this.inviteIdView.setText(shortId);
		}
	}

	@Override
	public void onClick(View view) {
		// Read on every click, so a changed id in preferences is used without recreating the view.
		String shortId = PrefsHelper.getString(this.context, "shortid", "");
		switch (view.getId()) {

			case R.id.btnshare:
				// The invite link is the fixed prefix plus the short id. With an empty id the link
				// ends at "/invite/".
				String inviteStr = "Make Money, and get rewards by playing Wheel Of Rewards. Install app now. https://invite-link.example/invite/" + PrefsHelper.getString(context, "shortid", "");
				MessageHelper.share(context, inviteStr);
				break;

			case R.id.btnsharecopy:
				ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
				// The clip label is the app name. The copied text is only the link, without the
				// message used for sharing.
				ClipData clip = ClipData.newPlainText(getString(R.string.app_name), "https://invite-link.example/invite/" +  shortId);
				clipboard.setPrimaryClip(clip);
				MessageHelper.showToast(getResources().getString(R.string.message_invite_id_copied), context);
				break;
		}

	}

}
