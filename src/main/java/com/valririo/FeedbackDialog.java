/*
 * Collects a feedback message and optional contact text, then mails them from a background thread
 * and reports the outcome with a toast. Send checks the content on the UI thread, builds the mail
 * body, starts a worker thread and dismisses the dialog at once. The worker retries the SMTP send
 * and posts the result back through a Handler created in onCreateView. Cancel only dismisses.
 */
package com.valririo;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valririo.widget.BaseDialogFragment;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import com.valririo.chess.AppSettings;

public final class FeedbackDialog extends BaseDialogFragment
{
    private View rootView;
    private Button sendButton;
    private Button cancelButton;
    EditText contactField;
    EditText contentField;
    /**
     * Created in onCreateView on the UI thread, so runnables the worker thread posts to it run
     * there and may show a toast.
     */
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title,must called before setContentView

        handler = new Handler();

        rootView = inflater.inflate(R.layout.feadback_dialog, container);
        contactField = (EditText) rootView.findViewById(R.id.feadback_contact);
        contentField = (EditText) rootView.findViewById(R.id.feadback_content);

        // Only logs focus changes and has no effect on sending.
        contactField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out.println("onFocusChange()" + hasFocus);
            }
        });

        sendButton = (Button) rootView.findViewById(R.id.okButton);
        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentField.getText().toString().trim();
                // The content is trimmed first, so text made only of spaces counts as empty; it
                // just shows a warning and the dialog stays open.
                if (content.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.feadback_empty_warning, Toast.LENGTH_SHORT).show();
                } else {
                    final Resources res = getResources();
                    String feedbackMailContent = "";
                    String contact = contactField.getText().toString().trim();
                    // The contact is optional. For contact "bob" and content "hi", the body is the
                    // contact label, "bob", a blank line, the message label, a newline, "hi" and a
                    // newline; without a contact only the last part remains.
                    if (!contact.isEmpty()) {
                        feedbackMailContent = res.getString(R.string.feadback_contact) + contact + "\n\n";
                    }
                    feedbackMailContent += res.getString(R.string.feadback_mail_content) + "\n" + content + "\n";
                    final String feedbackContent = feedbackMailContent;
                    // Resources and the application context are captured before the thread starts
                    // because the dialog is dismissed right afterwards, and the worker does not go
                    // back to the fragment's activity.
                    final Context appContext = getActivity().getApplicationContext();
                    new Thread() {
                        @Override
                        public void run() {
                            byte[] feedbackMailPassword = PasswordCodec.decode(res.getString(R.string.feadback_mail_password));
                            try {
                                new String(feedbackMailPassword, "US-ASCII");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            }

                            // numretry counts down from 5 and the loop runs while it is at least
                            // 0, so there are up to six attempts; each failure decrements it and a
                            // success breaks out early.
                            final int RETRYTIMES = 5;
                            int numretry = RETRYTIMES;
                            while (numretry >= 0) {
                                try {
                                    // Each attempt builds a fresh Session and Transport, so a
                                    // failed connection leaves nothing behind for the next try.
                                    Properties props = new Properties();
                                    props.put("mail.smtp.host", AppSettings.serverHost("smtp.live.com"));
                                    props.put("mail.smtp.port", "25");
                                    props.put("mail.smtp.auth", "false");
                                    props.put("mail.smtp.starttls.enable", "true");
                                    props.put("java.security.debug", "true");

                                    Session session = Session.getInstance(props);

                                    URLName sAddr = new URLName("smtp", null, -1, null, null, null);
                                    Transport transport = session.getTransport(sAddr);
                                    transport.connect(AppSettings.serverHost("smtp.live.com"), -1, "feedback-sender@mail.example", null);

                                    MimeMessage msg = new MimeMessage(session);

                                    msg.setSentDate(new Date());

                                    msg.setHeader("From", new InternetAddress("feedback-sender@mail.example", "Mail Sender", "UTF-8").toString());
                                    InternetAddress[] recipients = new InternetAddress[1];
                                    recipients[0] = new InternetAddress("feedback-inbox@mail.example");
                                    msg.setRecipients(Message.RecipientType.TO, recipients);

                                    msg.setSubject(res.getString(R.string.feadback_mail_title), "UTF-8");
                                    msg.setText(feedbackContent, "UTF-8", "plain");

                                    // saveChanges updates the MIME headers to match the content
                                    // set above before the message is sent.
                                    msg.saveChanges();
                                    transport.sendMessage(msg, recipients);
                                    transport.close();
                                    // Leaving here keeps numretry at 0 or above, which marks the
                                    // send as successful below.
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    numretry--;
                                }
                            }
                            // After six failures numretry is -1 and sent is false; an earlier
                            // success leaves it between 0 and 5.
                            final boolean sent = numretry >= 0;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the application context because the dialog was already
                                    // dismissed when this runs.
                                    Toast.makeText(appContext, sent ? R.string.feadback_success : R.string.feadback_fail, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }.start();
                    // Dismissed while the send is still running; the user learns the outcome only
                    // from the toast.
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    protected final float getWidthRatio() {
        return 0.98f;
    }
}
