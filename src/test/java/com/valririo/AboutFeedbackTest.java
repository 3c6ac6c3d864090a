/*
 * Robolectric tests of MainActivity's about and feedback dialogs, each opened from its menu entry
 * and found by fragment tag. The feedback test serves SMTP on port 25 through stubs.MailServer,
 * which leaves each received mail as a file in MAILS; because the send runs off the main thread,
 * the test sleeps in real time and idles the looper until the mail and toasts appear. Closing the
 * server then checks the failure toast. The server and mail folder are removed after each test.
 */
package com.valririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;
import com.valririo.chess.MainActivity;
import com.valririo.chess.R;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutFeedbackTest {
    static final File MAILS = new File("target/mail-test");
    /**
     * JUnit makes a new test object per test, so each test gets a fresh activity.
     */
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ServerSocket smtp;

    @After
    public void cleanUp() throws Exception {
        if (smtp != null) smtp.close();
        File[] files = MAILS.listFiles();
        // listFiles gives null when the folder was never made, so an empty array stands in for the
        // loop.
        for (File f : files == null ? new File[0] : files) f.delete();
        MAILS.delete();
    }

    DialogFragment open(int entry, String tag) {
        main.findViewById(entry).performClick();
        // Idling runs the fragment transaction the click queued, so the fragment can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Fills in the feedback dialog and presses OK; returns whether the dialog is still there. */
    boolean send(DialogFragment d, String contact, String content) {
        ((EditText) d.getView().findViewById(R.id.feadback_contact)).setText(contact);
        ((EditText) d.getView().findViewById(R.id.feadback_content)).setText(content);
        d.getView().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fragment still found under "feedback" means OK left the dialog open.
        return main.getSupportFragmentManager().findFragmentByTag("feedback") != null;
    }

    @Test
    public void aboutShowsNameAndVersion() {
        DialogFragment about = open(R.id.entry_about, "about");
        assertEquals("About 1.0", ((TextView) about.getView().findViewById(R.id.aboutTitle)).getText().toString());
        about.getView().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("about"));
    }

    @Test
    public void feedbackIsRefusedEmptyThenMailedAndAStoppedServerIsReported() throws Exception {
        smtp = stubs.MailServer.start(MAILS, 25);
        DialogFragment d = open(R.id.entry_feedback, "feedback");
        // Content of only spaces is refused: the dialog stays and a toast asks for text.
        assertTrue(send(d, "me@example.org", "  "));
        assertEquals("Write your feedback first", ShadowToast.getTextOfLatestToast());
        assertFalse(send(d, "me@example.org", "The clock stops after undo"));
        // Waits up to 200 rounds of 25 ms for both the mail file and the second toast, the
        // thank-you after the refusal.
        for (int i = 0; i < 200 && (MAILS.list().length == 0 || ShadowToast.shownToastCount() < 2); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MAILS.list().length);
        String mail = new String(Files.readAllBytes(MAILS.listFiles()[0].toPath()), "UTF-8");
        for (String s : new String[] {"Contact: me@example.org", "The clock stops after undo", "Subject: Xiangqi feedback",
                "From: Mail Sender <feedback-sender@mail.example>", "To: feedback-inbox@mail.example",
                "RCPT TO:<feedback-inbox@mail.example>"}) assertTrue(s + " in " + mail, mail.contains(s));

        smtp.close();
        // An empty contact is still sent; the dialog closes and the failure shows only through the
        // third toast.
        assertFalse(send(open(R.id.entry_feedback, "feedback"), "", "Again"));
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < 3; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Your feedback could not be sent", ShadowToast.getTextOfLatestToast());
        // The failed send leaves the single earlier mail.
        assertEquals(1, MAILS.list().length);
    }
}
