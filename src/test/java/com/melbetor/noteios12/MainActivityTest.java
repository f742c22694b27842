package com.melbetor.noteios12;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melbetor.noteios12.activity.MainActivity;
import com.melbetor.noteios12.data.Note;
import com.melbetor.noteios12.database.NoteModify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listShowsEveryStoredNote() {
        NoteModify modify = new NoteModify(RuntimeEnvironment.getApplication());
        modify.addNote(new Note("01/02/2026", "[{\"type\":\"edittext\",\"data\":{\"text\":\"Milk\\nEggs\",\"font\":\"\"}}]"));
        modify.addNote(new Note("01/03/2026", "[]"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rvCate);
        assertEquals(2, rv.getChildCount());
        assertEquals("Milk", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("01/03/2026", ((TextView) rv.getChildAt(1).findViewById(R.id.tvDate)).getText().toString());
    }
}
