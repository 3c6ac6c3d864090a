/*
 * Saves the current game to a file. The dialog fills in player names from the engine's side
 * comments or from defaults based on which side the computer plays, a file name from the current
 * time, and a directory from FileBrowser. Each edit of the file name is checked against a pattern
 * that turns OK on or off. OK writes the names into the engine's PgnFile and saves it to the
 * directory, the name and the extension from resources.
 */
package com.valririo.chess.play;

import android.app.Dialog;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valririo.chess.AppSettings;
import com.valririo.chess.ChessPlayerView;
import com.valririo.chess.R;
import com.valririo.chess.game.ChessEngine;
import com.valririo.chess.gamefile.PgnFile;
import com.valririo.chess.util.FileBrowser;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class SaveDialog extends Dialog {
	private View contentView;
	private ChessPlayerView gameView;

	private EditText redNameEdit;
	private EditText blackNameEdit;
	private EditText fileNameEdit;
	private TextView saveDirText;
	private Button okButton;
	private Button cancelButton;


	public SaveDialog(ChessPlayerView gameView) {
		super(gameView.getContext());
		this.gameView = gameView;

		ViewStub stub = new ViewStub(gameView.getContext(), R.layout.save_dialog);
		// The feature request must come before setContentView, because features can't be changed
		// once content is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(stub);

		contentView = stub.inflate();

		redNameEdit = (EditText)contentView.findViewById(R.id.redNameEdit);
		blackNameEdit = (EditText)contentView.findViewById(R.id.blackNameEdit);
		fileNameEdit = (EditText)contentView.findViewById(R.id.fileNameEdit);
		saveDirText = (TextView)contentView.findViewById(R.id.saveDirText);
		okButton = (Button)contentView.findViewById(R.id.okButton);
		cancelButton = (Button)contentView.findViewById(R.id.cancelButton);


		AppSettings settings = this.gameView.getSettings();
		ChessEngine engine = this.gameView.getEngine();
		// A side with no comment from the engine gets "Computer" if the computer plays it,
		// otherwise a player default.
		String defaultRedName = engine.getSideComment(true);
		if (defaultRedName == null) {
			defaultRedName = settings.computerRed ? "Computer" : "PlayerRed";
		}
		String defaultBlackName = engine.getSideComment(false);
		if (defaultBlackName == null) {
			defaultBlackName = settings.computerBlack ? "Computer" : "PlayerBlack";
		}
		redNameEdit.setText(defaultRedName);
		blackNameEdit.setText(defaultBlackName);
		
		// The default name is 14 digits running from year to second; it contains no rejected
		// characters and OK starts enabled, since the name is only checked once it is edited.
		String defaultFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		fileNameEdit.setText(defaultFileName);
		saveDirText.setText(FileBrowser.resolvePath("save"));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog closes before saving. The names are written into the engine's own
				// PgnFile, so they stay on that game after this save.
				dismiss();

				ChessEngine engine = SaveDialog.this.gameView.getEngine();
				PgnFile pgnFile = engine.pgnFile;
				pgnFile.redName = redNameEdit.getText().toString();
				pgnFile.blackName = blackNameEdit.getText().toString();

				String fileExt = getContext().getResources().getString(
						R.string.fileExt);
				// The path is the shown directory, a '/', the typed name and the resource
				// extension, e.g. name "game1" gives the directory plus "/game1" plus the
				// extension.
				String path = saveDirText.getText() + "/"
						+ fileNameEdit.getText() + fileExt;
				engine.pgnFile.save(path);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		fileNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
				// no implement
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				String filename = fileNameEdit.getText().toString();
				// The whole name must match: first and last characters are not whitespace or any
				// of \ / : * ? " < > |, the last is also not '.', and the middle may also hold
				// plain spaces; "a b" passes, "ab." and the one-character "a" fail.
				boolean valid = filename.matches("[^\\s\\\\/:\\*\\?\\\"<>\\|](\\x20|[^\\s\\\\/:\\*\\?\\\"<>\\|])*[^\\s\\\\/:\\*\\?\\\"<>\\|\\.]$");
				okButton.setEnabled(valid);
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// no implement
			}
		});

		Window window = getWindow();
		Display display = window.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		WindowManager.LayoutParams params = window.getAttributes();
		// As in the new game dialog, the window takes 85% of the display width and the content's
		// height.
		params.width = (int)(size.x * 0.85);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}
}
