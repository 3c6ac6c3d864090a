/*
 * Account registration form that checks its inputs locally and sends them through the shared
 * NetworkClient. Each text change re-runs updateRegisterButton, which enables the button and shows
 * the first failed rule. Clicking sets registering, hands a RegData message to the client's
 * handler, and waits for onResult. onResult shows the outcome, re-enables the form and closes the
 * activity on success. onDestroy unhooks the listener only if this activity still owns it.
 */
package com.valririo.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valririo.R;
import com.valririo.network.client.NetworkClient;
import com.valririo.network.common.RegData;

public class RegisterActivity extends FragmentActivity implements TextWatcher,
        NetworkClient.ResultListener {

    private Button registerButton;
    private View backView;
    private EditText usernameInput, passwordInput, confirmInput, nickNameInput, emailInput;
    private TextView errorText;
    /**
     * True between a sent request and onResult, or until no connection is found; while true the
     * button is disabled and no error text shows.
     */
    private boolean registering;
    private Handler uiHandler;
    /**
     * Kept so onDestroy can detach this activity as the result listener.
     */
    private NetworkClient connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_account_register);
        uiHandler = new Handler();
        backView = findViewById(R.id.back);
        usernameInput = (EditText) findViewById(R.id.user);
        passwordInput = (EditText) findViewById(R.id.password);
        confirmInput = (EditText) findViewById(R.id.passwordConfirm);
        nickNameInput = (EditText) findViewById(R.id.nickName);
        emailInput = (EditText) findViewById(R.id.email);
        registerButton = (Button) findViewById(R.id.register);
        errorText = (TextView) findViewById(R.id.error_msg);
        // Stays disabled until the fields pass the checks in updateRegisterButton.
        registerButton.setEnabled(false);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // The form is locked before sending so a second click cannot queue another
                // request.
                registering = true;
                updateRegisterButton();
                connection = NetworkClient.getInstance();

                RegData.UserInfo info = new RegData.UserInfo(
                        usernameInput.getText().toString(),
                        passwordInput.getText().toString(),
                        nickNameInput.getText().toString(),
                        emailInput.getText().toString());
                boolean connect = false;
                // The request goes out only when the static instance is set; the result then
                // arrives through onResult.
                if (NetworkClient.instance != null) {
                    connection.resultListener = RegisterActivity.this;
                    RegData data = new RegData(1968, 1, info);
                    // The request is handed to the client's handler as message 1 with the RegData
                    // as its object, so it runs wherever that handler's looper runs.
                    connection.handler.sendMessage(Message.obtain(connection.handler, 1, data));
                    connect = true;
                }
                // With no connection, the lock is undone and the failure is shown at once, since
                // no onResult will come.
                if (!connect) {
                    registering = false;
                    updateRegisterButton();
                    showToast(getResources().getString(R.string.reg_fail_no_connect));
                }
            }

        });
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        confirmInput.addTextChangedListener(this);
        nickNameInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);
        registering = false;
    }

    /**
     * Checks run in order and the first failure wins, e.g. an empty user name is reported even
     * when the password is also empty. A 5-character password fails, while 6 matching characters
     * pass. Nickname and e-mail are never checked.
     */
    private void updateRegisterButton() {
        if (!registering) {
            int errorMsgId = -1;
            String username = usernameInput.getText().toString();
            if (username.isEmpty()) {
                errorMsgId = R.string.error_username_empty;
            }
            String password = passwordInput.getText().toString();
            if (errorMsgId < 0 && password.isEmpty()) {
                errorMsgId = R.string.error_password_empty;
            }
            if (errorMsgId < 0 && password.length() < 6) {
                errorMsgId = R.string.error_password_less_than_6;
            }
            String confirmPwd = confirmInput.getText().toString();
            // An empty confirmation and a mismatch give the same message.
            if (errorMsgId < 0 && confirmPwd.isEmpty()) {
                errorMsgId = R.string.error_password_confirm;
            }
            if (errorMsgId < 0 && !password.equals(confirmPwd)) {
                errorMsgId = R.string.error_password_confirm;
            }
            registerButton.setEnabled(errorMsgId < 0);
            // Resource ids are positive, so -1 means every check passed and the error text is
            // cleared.
            if (errorMsgId > 0) {
                errorText.setText(errorMsgId);
            } else {
                errorText.setText("");
            }
        } else {
            registerButton.setEnabled(false);
            errorText.setText("");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks on return, since the fields may have changed while the activity was paused.
        updateRegisterButton();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only if no later activity has replaced it, so theirs is left
        // alone.
        if (connection != null && connection.resultListener == this) {
            connection.resultListener = null;
        }
        super.onDestroy();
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
        updateRegisterButton();
    }

    private void showToast(final CharSequence message) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public final void onResult(int result) {
        int text = R.string.reg_fail_unknown;
        switch (result) {
            case 0:
                text = R.string.reg_success;
                break;
            case 1:
                text = R.string.reg_fail_user_exists;
                break;
            case 2:
                text = R.string.reg_fail_no_connect;
                break;
            default:
                text = R.string.reg_fail_unknown;
                break;
        }
        // The flag changes right away, while the button refresh is posted to uiHandler's thread.
        registering = false;
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                updateRegisterButton();
            }

        });
        showToast(getResources().getString(text));
        // Only code 0 closes the form; on any failure the inputs stay for another try.
        if (result == 0) {
            finish();
        }
    }
}
