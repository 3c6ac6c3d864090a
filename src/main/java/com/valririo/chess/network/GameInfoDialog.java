/*
 * Shows a dialog with the time-limit settings of one network desk's game and lets the host edit
 * them. The constructor reads the desk from the shared NetworkHolder client, inflates the layout,
 * and sets the controls from the game info. The mode picks the OK label and whether the controls
 * are editable. Joining or watching shows the two players' names and records, while hosting hides
 * that section. On OK, host mode writes the switch, total time and over-time choice back into the
 * same game info object, which then goes to the listener before the dialog closes.
 */
package com.valririo.chess.network;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.valririo.chess.R;
import com.valririo.network.NetworkHolder;
import com.valririo.network.common.ChineseChessGameInfo;
import com.valririo.network.common.DeskInfo;
import com.valririo.network.common.Entity;

public final class GameInfoDialog extends Dialog implements AdapterView.OnItemSelectedListener {
	/**
	 * Used twice: its string entries pick the spinner position that matches mOverTime, and its int
	 * entries give the value saved on OK.
	 */
	private TypedArray overTimeOptions;

	private View rootView;

	// 0: host (settings editable), 1: join, 2: watch
	private int mode = 3;
	private int deskId;

	private TextView player1Name;
	private TextView player1Score;

	private TextView player2Name;
	private TextView player2Score;

	private Switch limitTimeSwitch;
	private EditText totalTimeText;
	private Spinner overTimeSpinner;

	private Button okButton;
	private Button cancelButton;

	/**
	 * The desk's own game info object, which is changed in place in host mode rather than copied.
	 */
	private ChineseChessGameInfo gameInfo;

	private GameInfoListener listener;

	/**
	 * Needs NetworkHolder.client to be set, and the desk's game info must be a ChessGameInfo, or
	 * the cast throws ClassCastException.
	 */
	public GameInfoDialog(Context context, int deskId, GameInfoListener listener, int mode) {
		super(context);
		this.deskId = deskId;
		DeskInfo deskInfo = NetworkHolder.client.getDesk(deskId);
		this.gameInfo = (ChineseChessGameInfo) deskInfo.gameInfo;
		this.listener = listener;
		this.mode = mode;

		ViewStub viewStub = new ViewStub(context, R.layout.network_gameinfo);
		// The no-title feature has to be requested before setContentView; Android rejects the
		// request once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(viewStub);
		// Inflating the stub replaces it with the network_gameinfo layout, and rootView is then
		// used for every findViewById.
		rootView = viewStub.inflate();
		overTimeOptions = getContext().getResources().obtainTypedArray(R.array.overTime);
		player1Name = (TextView) rootView.findViewById(R.id.player1Name);
		player1Score = (TextView) rootView.findViewById(R.id.player1Score);

		player2Name = (TextView) rootView.findViewById(R.id.player2Name);
		player2Score = (TextView) rootView.findViewById(R.id.player2Score);

		limitTimeSwitch = (Switch) rootView.findViewById(R.id.settingLimitTimeSwitch);
		totalTimeText = (EditText) rootView.findViewById(R.id.settingTotalTimeText);

		Spinner spinner = (Spinner) rootView.findViewById(R.id.settingOverTimeSpinner);
		spinner.setOnItemSelectedListener(this);
		// The drop-down layout is set only when the spinner's adapter is an ArrayAdapter.
		SpinnerAdapter adapter = spinner.getAdapter();
		if (adapter instanceof ArrayAdapter<?>) {
			((ArrayAdapter<?>) adapter).setDropDownViewResource(R.layout.spinner_dropdown_item);
		}
		overTimeSpinner = spinner;

		okButton = (Button) rootView.findViewById(R.id.okButton);
		cancelButton = (Button) rootView.findViewById(R.id.cancelButton);

		int resId;
		// Mode 1 shows the join label, 2 the watch label, and any other value the plain OK text.
		switch (this.mode) {
		case 1:
			resId = R.string.network_join_game;
			break;
		case 2:
			resId = R.string.network_watch_game;
			break;
		default:
			resId = R.string.okButtonText;
			break;
		}
		okButton.setText(resId);

		// The two time fields start enabled only when the game already has a time limit.
		limitTimeSwitch.setChecked(gameInfo.mLimitTime);
		totalTimeText.setEnabled(gameInfo.mLimitTime);
		overTimeSpinner.setEnabled(gameInfo.mLimitTime);

		totalTimeText.setText(String.valueOf(gameInfo.mTotalTime));

		// No matching entry falls back to position 0; for example, an over time missing from the
		// array selects the first option.
		overTimeSpinner.setSelection(findOverTimeIndex(overTimeOptions, String.valueOf(gameInfo.mOverTime)));

		// Only mode 0 can edit the settings; the other modes lock all three controls and keep the
		// player section visible.
		if (this.mode != 0) {
			limitTimeSwitch.setEnabled(false);
			totalTimeText.setEnabled(false);
			overTimeSpinner.setEnabled(false);
		} else {
			rootView.findViewById(R.id.playerLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.divider).setVisibility(View.GONE);
		}

		limitTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Outside host mode the switch is disabled, and the guard keeps programmatic
				// changes from re-enabling the fields.
				if (GameInfoDialog.this.mode != 0) {
					return;
				}
				totalTimeText.setEnabled(isChecked);
				overTimeSpinner.setEnabled(isChecked);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// When the limit is switched off, the old total and over times are left unchanged.
				// parseInt throws NumberFormatException on empty or non-numeric text.
				if (GameInfoDialog.this.mode == 0) {
					gameInfo.mLimitTime = limitTimeSwitch.isChecked();
					if (gameInfo.mLimitTime) {
						gameInfo.mTotalTime = Integer.parseInt(totalTimeText.getText().toString());
						// 30 is used when the selected array entry has no value.
						gameInfo.mOverTime = overTimeOptions.getInt(overTimeSpinner.getSelectedItemPosition(), 30);
					}
				}

				// The listener is optional, and the dialog closes either way.
				if (listener != null) {
					listener.onConfirm(gameInfo);
				}

				dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				dismiss();
			}
		});

		Entity player1 = deskInfo.player1;
		Entity player2 = deskInfo.player2;

		Resources res = getContext().getResources();

		// A missing player leaves that row's name and score as the layout defines them.
		if (player1 != null) {
			// Ids that start with "guest" show a generic guest label instead of the raw id.
			if (!player1.getId().startsWith("guest")) {
				player1Name.setText(player1.getId());
			} else {
				player1Name.setText(R.string.user_info_guest);
			}

			// The first format argument is the total games; for example 5 wins, 2 draws and 3
			// losses give 10, followed by each count.
			player1Score.setText(res.getString(R.string.user_info_score, player1.getWin() + player1.getDraw() + player1.getLost(), player1.getWin(), player1.getDraw(), player1.getLost()));
		}

		if (player2 != null) {
			if (!player2.getId().startsWith("guest")) {
				player2Name.setText(player2.getId());
			} else {
				player2Name.setText(R.string.user_info_guest);
			}

			player2Score.setText(res.getString(R.string.user_info_score, player2.getWin() + player2.getDraw() + player2.getLost(), player2.getWin(), player2.getDraw(), player2.getLost()));
		}

		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is 90% of the display width, for example 972 px on a 1080 px screen, and its
		// height wraps the content.
		params.width = (int) (0.9 * size.x);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Compares each entry as a string and returns the first match, or 0 when none matches.
	 */
	private static int findOverTimeIndex(TypedArray arr, String str) {
		int count = arr.length();
		for (int i = 0; i < count; i++) {
			if (arr.getString(i).equals(str)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Selection changes are not tracked; the spinner position is read only when OK is pressed.
	 */
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Receives the game info after OK, already updated in host mode.
	 */
	public interface GameInfoListener {
		public void onConfirm(ChineseChessGameInfo gameInfo);
	}

}
