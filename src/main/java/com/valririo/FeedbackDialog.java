package com.valririo;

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

import javax.b.b.k;
import javax.b.b.o;
import javax.b.i;
import javax.b.j;
import javax.b.p;
import javax.b.s;

public final class FeedbackDialog extends BaseDialogFragment
{
    private View rootView;
    private Button sendButton;
    private Button cancelButton;
    EditText contactField;
    EditText contentField;
    Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title,must called before setContentView

        handler = new Handler();

        rootView = inflater.inflate(Resources2.Layout.feadback_dialog, container);
        contactField = (EditText) rootView.findViewById(Resources2.Id.feadback_contact);
        contentField = (EditText) rootView.findViewById(Resources2.Id.feadback_content);

        contactField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                System.out.println("onFocusChange()" + hasFocus);
            }
        });

        sendButton = (Button) rootView.findViewById(Resources2.Id.okButton);
        cancelButton = (Button) rootView.findViewById(Resources2.Id.cancelButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentField.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(getActivity(), Resources2.String.feadback_empty_warning, Toast.LENGTH_SHORT).show();
                } else {
                    final Resources res = getResources();
                    String feadbackMailContent = "";
                    String contact = contactField.getText().toString().trim();
                    if (!contact.isEmpty()) {
                        feadbackMailContent = res.getString(Resources2.String.feadback_contact) + contact + "\n\n";
                    }
                    feadbackMailContent += res.getString(Resources2.String.feadback_mail_content) + "\n" + content + "\n";
                    final String feadbackContent = feadbackMailContent;
                    new Thread() {
                        @Override
                        public void run() {
                            final Resources res = getResources();
                            byte[] feadbackMailPassword = PasswordCodec.decode(res.getString(Resources2.String.feadback_mail_password));
                            try {
                                new String(feadbackMailPassword, "US-ASCII");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                return;
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), Resources2.String.feadback_success, Toast.LENGTH_SHORT).show();
                                }
                            });

                            final int RETRYTIMES = 5;
                            int numretry = RETRYTIMES;
                            while (numretry >= 0) {
                                try {
                                    Properties props = new Properties();
                                    props.put("mail.smtp.host", "smtp.live.com");
                                    props.put("mail.smtp.port", "25");
                                    props.put("mail.smtp.auth", "false");
                                    props.put("mail.smtp.starttls.enable", "true");
                                    props.put("java.security.debug", "true");

                                    p session = p.a(props);

                                    s sAddr = new s("smtp", null, -1, null);
                                    session.a(session.a(sAddr.b), sAddr).a("smtp.live.com", -1, "feedback-sender@mail.example");

                                    k msg = new k(session);

                                    Date sent = new Date();
                                    synchronized (k.m) {
                                        msg.a("Date", k.m.format(sent));
                                    }

                                    msg.a("From", new javax.b.b.f("feedback-sender@mail.example", "Mail Sender", "UTF-8").toString());
                                    javax.b.b.f[] recipients = new javax.b.b.f[1];
                                    recipients[0] = new javax.b.b.f("feedback-inbox@mail.example");
                                    i.a_2 recipientType = i.a_2.a;

                                    if (recipientType == k.a_2.e) {
                                        msg.a("Newsgroups", javax.b.b.p.a(recipients));
                                    } else {
                                        String headerName = k.b(recipientType);

                                        String addressList = javax.b.b.f.a(recipients);

                                        if (addressList == null) {
                                            msg.b(headerName);
                                        } else {
                                            msg.a(headerName, addressList);
                                        }
                                    }

                                    String s = res.getString(Resources2.String.feadback_mail_title);
                                    if (s == null) {
                                        msg.b("Subject");
                                    } else {
                                        try {
                                            msg.a("Subject", o.a(9, o.a(s, "UTF-8")));

                                        } catch (UnsupportedEncodingException encex) {
                                            throw new j("Encoding error", encex);
                                        }
                                    }

                                    javax.b.b.j.a(msg, feadbackContent, "UTF-8", "plain");

                                    msg.e();
                                    msg.a();
                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    numretry--;
                                }
                            }
                        }
                    }.start();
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
