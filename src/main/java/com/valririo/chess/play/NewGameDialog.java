/*
 * Shows the current AppSettings as spinners, a switch and a text field, and on OK writes the
 * choices back into that same settings object, saves it and hands it to the listener. Strength and
 * overtime spinner positions map to values through typed arrays from resources; stored values are
 * matched to positions as strings, falling back to the first position. The window is sized to 85%
 * of the display width, and the typed arrays are released when the dialog stops.
 */
package com.valririo.chess.play;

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

import com.valririo.chess.AppSettings;
import com.valririo.chess.R;

/**
 * 新开对弈的界面
 */
public final class NewGameDialog extends Dialog implements AdapterView.OnItemSelectedListener {
	private OnStartListener listener;
	private AppSettings settings;
	private View contentView;

	private Spinner playersSpinner, whoFirstSpinner, strengthSpinner,
			overTimeSpinner;
	private Button okButton, cancelButton;

	private Switch limitTimeSwitch;
	private EditText totalTimeText;

	/** 等级值 */
	private TypedArray strengthValues;
	/** 读秒值 */
	private TypedArray overTimeValues;

	/** 是否隐藏游戏设置部分 */
	private boolean hideSetup;

	public NewGameDialog(Context context, AppSettings settings,
			OnStartListener listener) {
		// The short form shows every setting, including players and strength.
		this(context, settings, listener, false);
	}

	public NewGameDialog(Context context, AppSettings settings,
			OnStartListener listener, boolean modeOnly) {
		super(context);

		this.settings = settings;
		this.listener = listener;
		// With modeOnly the players and strength rows are hidden, but their spinners are still
		// preset and OK still writes their values back.
		this.hideSetup = modeOnly;

		ViewStub stub = new ViewStub(context, R.layout.newgame);
		// A window feature must be requested before any content is set, so this call has to stay
		// ahead of setContentView.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(stub);
		// Inflating replaces the stub with the layout; every lookup below goes through the view it
		// returns.
		contentView = stub.inflate();

		Resources res = getContext().getResources();
		// These arrays stay open for the dialog's life, since OK reads them, and are only recycled
		// in onStop.
		strengthValues = res.obtainTypedArray(R.array.strengths);
		overTimeValues = res.obtainTypedArray(R.array.overTime);

		playersSpinner = findSpinner(R.id.settingPlayersSpinner);
		whoFirstSpinner = findSpinner(R.id.settingWhoFirstSpinner);
		strengthSpinner = findSpinner(R.id.settingStrengthSpinner);
		limitTimeSwitch = (Switch) contentView.findViewById(R.id.settingLimitTimeSwitch);
		totalTimeText = (EditText) contentView.findViewById(R.id.settingTotalTimeText);
		overTimeSpinner = findSpinner(R.id.settingOverTimeSpinner);
		okButton = (Button) contentView.findViewById(R.id.okButton);
		cancelButton = (Button) contentView.findViewById(R.id.cancelButton);

		if (hideSetup) {
			contentView.findViewById(R.id.playersLayout).setVisibility(View.GONE);
			contentView.findViewById(R.id.strengthLayout).setVisibility(View.GONE);
		}

		// Position 0 means one side is played by the computer, position 1 means two human players.
		playersSpinner.setSelection(settings.computerRed || settings.computerBlack ? 0 : 1);
		whoFirstSpinner.setSelection(settings.playerFirst ? 0 : 1);
		// The stored level is compared as text with each array entry; a level not in the array
		// selects position 0.
		strengthSpinner.setSelection(indexOfValue(strengthValues,
				String.valueOf(settings.level)));

		limitTimeSwitch.setChecked(settings.limitTime);
		// The time fields are usable only while the limit is on; the switch listener below keeps
		// them in step.
		totalTimeText.setEnabled(settings.limitTime);
		overTimeSpinner.setEnabled(settings.limitTime);

		totalTimeText.setText(String.valueOf(settings.totalTime));
		overTimeSpinner.setSelection(indexOfValue(overTimeValues,
				String.valueOf(settings.overTime)));

		limitTimeSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						totalTimeText.setEnabled(isChecked);
						overTimeSpinner.setEnabled(isChecked);
					}
				});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				settings.playerFirst = (whoFirstSpinner
						.getSelectedItemPosition() == 0);
				// Against the computer it takes the side the player does not: player first gives
				// computerRed false and computerBlack true, otherwise the reverse.
				if (playersSpinner.getSelectedItemPosition() == 0) {
					if (settings.playerFirst) {
						settings.computerRed = false;
						settings.computerBlack = true;
					} else {
						settings.computerRed = true;
						settings.computerBlack = false;
					}
				} else {
					settings.computerRed = false;
					settings.computerBlack = false;
				}
				// If the entry at the chosen position is not defined, the level becomes 1;
				// overtime falls back to 30 the same way.
				settings.level = strengthValues.getInt(
						strengthSpinner.getSelectedItemPosition(), 1);

				settings.limitTime = limitTimeSwitch.isChecked();
				// With the time limit off, the stored total and overtime are kept unchanged for
				// next time. An empty or non-numeric total keeps the stored one.
				if (settings.limitTime) {
					try {
						settings.totalTime = Integer.parseInt(totalTimeText
								.getText().toString());
					} catch (NumberFormatException e) {
					}
					settings.overTime = overTimeValues
							.getInt(overTimeSpinner.getSelectedItemPosition(),
									30);
				}

				// The settings are saved before the listener runs, and the listener receives this
				// same object with the new values.
				settings.save();
				if (listener != null) {
					listener.onSettingsChosen(settings);
				}
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		WindowManager.LayoutParams params = window.getAttributes();
		// The width is 85% of the display, e.g. 918 pixels on a 1080-pixel-wide screen; the height
		// follows the content.
		params.width = (int)(size.x * 0.85);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}

	/**
	 * Registers this dialog as selection listener, whose handlers do nothing, and sets the
	 * drop-down row layout only when the adapter is an ArrayAdapter.
	 */
	private Spinner findSpinner(int resId) {
		Spinner spinner = (Spinner) contentView.findViewById(resId);
		spinner.setOnItemSelectedListener(this);
		SpinnerAdapter adapter = spinner.getAdapter();
		if (adapter instanceof ArrayAdapter) {
			((ArrayAdapter<?>) adapter)
					.setDropDownViewResource(R.layout.spinner_dropdown_item);
		}
		return spinner;
	}

	/**
	 * Linear search by text; with no match it returns 0, so an unknown stored value shows the
	 * first choice.
	 */
	private static int indexOfValue(TypedArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			String text = values.getString(i);
			if (text.equals(value)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Selections are not acted on as they change; OK reads every spinner's position at once.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Each caller shows a new dialog, so the arrays are not read after it closes.
		strengthValues.recycle();
		overTimeValues.recycle();
	}

	public interface OnStartListener {
		void onSettingsChosen(AppSettings settings);
	}

}
