/*
 * Login screen that builds a ChessClient from the typed user, password, room and server, or from a
 * random guest name. It then waits for ConnectionListener callbacks to decide what happens next.
 * The client lives in the static NetworkHolder.client, so this activity re-registers as its
 * listener on every resume. Every callback ends by posting a reset of loggingIn and the buttons
 * through uiHandler, and on success it remembers the user and, if asked, the password before
 * starting the PLAY screen. Saved passwords are one serialized map stored as a string preference.
 */
package com.valririo.network;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.valririo.R;
import com.valririo.chess.AppSettings;
import com.valririo.network.client.ChessClient;
import com.valririo.network.client.ConnectionListener;
import com.valririo.util.PrefsObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class LoginActivity extends FragmentActivity implements TextWatcher,
        ConnectionListener {

    private Button loginButton, registerButton, guestButton;
    private View backView;
    private EditText userInput, passwordInput, serverInput;
    private CheckBox storePasswordBox;
    /**
     * True from a successful ChessClient construction until a callback resets it; while true, both
     * login and guest buttons stay disabled.
     */
    private boolean loggingIn;
    private Handler uiHandler;
    private int gameType;
    /**
     * Passed as the third client argument; it follows only from gameType in onCreate.
     */
    private String gameRoomName;
    /**
     * Maps user name to saved password and is replaced by the stored map when one exists; a fresh
     * empty map is used otherwise.
     */
    private Map<String, String> storedPasswords = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_login);
        this.gameType = getIntent().getIntExtra("gameType", 0);
        // Only 1, 2 and 3 pick a specific room; the default 0 and any other value fall through to
        // GoGameRoom.
        switch (gameType) {

            case 1:
                gameRoomName = "InterChessGameRoom";
                break;

            case 2:
                gameRoomName = "ChineseChessGameRoom";
                break;

            case 3:
                gameRoomName = "GobangGameRoom";
                break;

            default:
                gameRoomName = "GoGameRoom";
                break;

        }
        uiHandler = new Handler();
        backView = findViewById(R.id.back);
        userInput = (EditText) findViewById(R.id.user);
        passwordInput = (EditText) findViewById(R.id.password);
        serverInput = (EditText) findViewById(R.id.game_server);
        loginButton = (Button) findViewById(R.id.login);
        registerButton = (Button) findViewById(R.id.register);
        guestButton = (Button) findViewById(R.id.guest);
        storePasswordBox = (CheckBox) findViewById(R.id.storePassword);
        // Starts disabled until afterTextChanged or onResume sees all three fields filled.
        loginButton.setEnabled(false);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The keyboard is hidden only when a decor view already exists to supply the
                // window token.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                            0);
                }
                // Names starting with "guest" are left to the guest button, whose generated names
                // use that prefix, and UserInfoDialogFragment treats such ids as guests.
                if (userInput.getText().toString().startsWith("guest")) {
                    Toast.makeText(LoginActivity.this,
                            R.string.guestUserErrorTip, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // ChessClient reads these positionally: user, password, room name, server.
                    String[] args = {
                            userInput.getText().toString(),
                            passwordInput.getText().toString(),
                            gameRoomName,
                            serverInput.getText().toString()
                    };
                    try {
                        // The listener is set right after construction, and buttons lock only when
                        // construction does not throw.
                        NetworkHolder.client = new ChessClient(gameType, args);
                        NetworkHolder.client.connectionListener = LoginActivity.this;
                        loggingIn = true;
                        updateButtons();
                    } catch (Exception ex) {
                        // A failed construction leaves no client behind and the buttons usable
                        // again.
                        NetworkHolder.client = null;
                        loggingIn = false;
                        ex.printStackTrace();
                        showToast("fail to connect to server");
                    }
                }
            }

        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent();
                i.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(i);
            }

        });

        guestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A name such as "guest1234", with a number from 0 to 49999; collisions between
                // two guests are possible and not checked here.
                String[] args = {
                        "guest" + new Random().nextInt(50000),
                        "guest",
                        gameRoomName,
                        serverInput.getText().toString()
                };
                try {
                    NetworkHolder.client = new ChessClient(gameType, args);
                    NetworkHolder.client.connectionListener = LoginActivity.this;
                    loggingIn = true;
                    updateButtons();
                } catch (Exception ex) {
                    NetworkHolder.client = null;
                    loggingIn = false;
                    ex.printStackTrace();
                    showToast("fail to connect to server");
                }
            }
        });

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String username = sp.getString("pref_user", "");
        userInput.setText(username);
        // The saved server wins; otherwise AppSettings.serverHost supplies the default from the
        // given host string.
        serverInput.setText(sp.getString("pref_server", AppSettings.serverHost("203.0.113.84")));
        storePasswordBox.setChecked(sp.getBoolean("pref_store_password", false));
        // Reads the map written by onLoginResult; the password field is filled only for a
        // non-empty saved user name that has an entry.
        Object storedObject = PrefsObjectUtils.readObject(sp, "pref_passwords");
        if (storedObject != null) {
            storedPasswords = (Map<String, String>) storedObject;
            if (!username.isEmpty() && storedPasswords.containsKey(username)) {
                passwordInput.setText(storedPasswords.get(username));
            }
        }
        // Listeners are added after the fields are pre-filled, so these setText calls do not
        // trigger updateButtons; onResume does that instead.
        userInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        serverInput.addTextChangedListener(this);
        loggingIn = false;

    }

    /**
     * Login needs user, password and server all non-empty, e.g. an empty password keeps it
     * disabled; the guest button only needs loggingIn to be false.
     */
    private void updateButtons() {
        boolean canLogin = true;
        if (!loggingIn) {
            canLogin &= !userInput.getText().toString().isEmpty();
            canLogin &= !passwordInput.getText().toString().isEmpty();
            canLogin &= !serverInput.getText().toString().isEmpty();
            loginButton.setEnabled(canLogin);
            guestButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
            guestButton.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkHolder.client != null) {
            // The client outlives activity instances, so callbacks are pointed back at this one
            // whenever it comes to the foreground.
            NetworkHolder.client.connectionListener = this;
        }
        updateButtons();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in the three fields re-checks whether login can be enabled.
        updateButtons();
    }

    @Override
    public final void onDeskUpdated() {

    }

    private void showToast(final CharSequence message) {
        // Posting makes the toast run on the thread that created uiHandler in onCreate, whatever
        // thread calls showToast.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Saves the user name on both outcomes and starts the PLAY activity only on success; the
     * client is kept on failure.
     */
    @Override
    public final void onLoginResult(boolean success) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("pref_user", userInput.getText().toString());
        if (success) {
            showToast("login successfully!");
            Intent start = new Intent("com.valririo.network.PLAY");
            start.addCategory(Intent.CATEGORY_DEFAULT);
            start.setPackage(getApplication().getPackageName());
            edit.putBoolean("pref_store_password", storePasswordBox.isChecked());
            // Updating is needed either when storing is on or when an old entry exists. Unchecking
            // the box for a remembered user removes that entry: remove, then no put, then the
            // smaller map is written. With the box off and no entry, the preference is left
            // untouched.
            if (storePasswordBox.isChecked() || storedPasswords.containsKey(userInput.getText().toString())) {
                String name = userInput.getText().toString();
                String password = passwordInput.getText().toString();
                if (storedPasswords.containsKey(name)) {
                    storedPasswords.remove(name);
                }
                if (storePasswordBox.isChecked()) {
                    storedPasswords.put(name, password);
                }
                // serialize the password map and store it as a string preference
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    ObjectOutputStream objectStream = new ObjectOutputStream(stream);
                    objectStream.writeObject(storedPasswords);
                    objectStream.flush();
                    // The map is written as encoded bytes because a preference holds only simple
                    // types; readObject in onCreate reverses this.
                    edit.putString("pref_passwords", PrefsObjectUtils.encodeBytes(stream.toByteArray()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The activity is finished here, but the preference edits still apply below.
            startActivity(start);
            finish();
        } else {
            showToast("login failure!");
        }
        // apply writes asynchronously; it is reached on both success and failure.
        edit.apply();
        // Flag and button state are reset on the handler's thread, after the toast has been
        // queued.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                backView.setEnabled(true);
                loggingIn = false;
                updateButtons();
            }

        });
    }

    @Override
    public final void onConnectFailed() {
        showToast("fail to connect to server");
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                backView.setEnabled(true);
                NetworkHolder.client = null;
                loggingIn = false;
                updateButtons();
            }

        });
    }

    @Override
    public final void onDisconnected() {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                backView.setEnabled(true);
                NetworkHolder.client = null;
                loggingIn = false;
                updateButtons();
            }

        });
    }
}
