/*
 * Dialog that shows one player's id, nickname and win/draw/loss totals for an Entity. newInstance
 * stores the entity in the fragment arguments under "ENTITY", and onCreateView reads it back
 * there, so the data follows the fragment across recreation. Ids starting with "guest" have their
 * name and nickname replaced by the guest label. The OK button only dismisses the dialog.
 */
package com.valririo.network;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.valririo.R;
import com.valririo.network.common.Entity;
import com.valririo.widget.BaseDialogFragment;

public final class UserInfoDialogFragment extends BaseDialogFragment {

	private View rootView;
	private TextView titleText, nameText, nickText, scoreText;
	private Button okButton;
	
	public static UserInfoDialogFragment newInstance(Entity entity) {
		UserInfoDialogFragment f = new UserInfoDialogFragment();
		Bundle args = new Bundle();
		// Must use the same key that onCreateView reads back.
		args.putSerializable("ENTITY", entity);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must run before the content is set, which is why it comes before inflation.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Entity entity = (Entity) getArguments().getSerializable("ENTITY");
		rootView = inflater.inflate(R.layout.network_userinfo, container);
		Resources resources = getResources();
		titleText = (TextView) rootView.findViewById(R.id.titleText);
		nameText = (TextView) rootView.findViewById(R.id.user_info_name);
		nickText = (TextView) rootView.findViewById(R.id.user_info_nick);
		scoreText = (TextView) rootView.findViewById(R.id.user_info_score);
		okButton = (Button) rootView.findViewById(R.id.okButton);
		// The title is the raw id followed by the title string, even for guests.
		titleText.setText(entity.getId() + resources.getString(R.string.user_info_title));
		// Matches the "guest" prefix that LoginActivity gives generated guest names.
		if (!entity.getId().startsWith("guest")) {
			nameText.setText(entity.getId());
			nickText.setText(entity.getNickName());
		} else {
			nameText.setText(R.string.user_info_guest);
			nickText.setText(R.string.user_info_guest);
		}
		// Total games, e.g. 5 wins, 2 draws and 3 losses give 10; the format string takes sum,
		// win, draw, lost in that order.
		int sum = entity.getWin() + entity.getDraw() + entity.getLost();
		scoreText.setText(resources.getString(R.string.user_info_score, 
				sum, entity.getWin(), entity.getDraw(), entity.getLost()));
		okButton.setOnClickListener(new View.OnClickListener(){
	
			@Override
			public void onClick(View v) {
				dismiss();
			}
			
		});
		return rootView;
	}

}
