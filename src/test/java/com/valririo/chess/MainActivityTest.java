/*
 * Robolectric check that MainActivity shows all nine menu entries, labels local play, and that the
 * local-play and online entries start their activities with the expected int extras.
 */
package com.valririo.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import com.valririo.network.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsEntriesAndOpensLocalPlay() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entries = {R.id.entry_local_play, R.id.entry_endgames, R.id.entry_records, R.id.entry_online,
                R.id.entry_saved, R.id.entry_about, R.id.entry_feedback, R.id.entry_update, R.id.entry_board};
        for (int id : entries) {
            assertNotNull(activity.findViewById(id));
        }
        assertEquals("Local play", ((Button) activity.findViewById(R.id.entry_local_play)).getText().toString());

        activity.findViewById(R.id.entry_local_play).performClick();
        // Each call takes the next intent from the shadow's queue, so this is the one the
        // local-play click started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChessPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The default 0 is never a valid mode, so an absent extra fails here.
        assertEquals(1, started.getIntExtra("mode", 0));

        activity.findViewById(R.id.entry_online).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Online play opens LoginActivity with gameType 2.
        assertEquals(2, started.getIntExtra("gameType", 0));
    }
}
