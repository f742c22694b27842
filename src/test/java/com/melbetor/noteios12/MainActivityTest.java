package com.melbetor.noteios12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melbetor.noteios12.activity.DetailNoteActivity;
import com.melbetor.noteios12.activity.MainActivity;
import com.melbetor.noteios12.data.Note;
import com.melbetor.noteios12.database.NoteModify;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final NoteModify modify = new NoteModify(RuntimeEnvironment.getApplication());

    @Before
    public void grantStorage() {
        grantStorage(true);
    }

    static void grantStorage(boolean granted) {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        }
    }

    static String textNote(String text) {
        return "[{\"type\":\"edittext\",\"data\":{\"text\":\"" + text + "\",\"font\":\"\"}}]";
    }

    /** Starts the list as the launcher does. */
    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        Touch.idle();
        return controller;
    }

    @Test
    public void listShowsEveryStoredNote() {
        modify.addNote(new Note("01/02/2026", textNote("Milk\\nEggs")));
        modify.addNote(new Note("01/03/2026", "[]"));
        RecyclerView rv = launch().get().findViewById(R.id.rvCate);
        assertEquals(2, rv.getChildCount());
        assertEquals("Milk", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("01/03/2026", ((TextView) rv.getChildAt(1).findViewById(R.id.tvDate)).getText().toString());
    }

    @Test
    public void swipeLeftThenDeleteRemovesThatNoteOnlyAndTapStillOpens() {
        modify.addNote(new Note("01/02/2026", textNote("first")));
        modify.addNote(new Note("01/02/2026", textNote("second")));
        modify.addNote(new Note("01/02/2026", textNote("third")));
        ActivityController<MainActivity> controller = launch();
        // Coming back to the list keeps one swipe listener on it.
        controller.pause().resume();
        Touch.idle();
        RecyclerView rv = controller.get().findViewById(R.id.rvCate);
        assertEquals(1, ((ArrayList<?>) ReflectionHelpers.getField(rv, "mOnItemTouchListeners")).size());
        View row = rv.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        Touch.drag(rv, rv.getWidth() - 20, y, 20, y);
        assertTrue(row.findViewById(R.id.lyFG).getTranslationX() < 0);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        Touch.tap(rv, rv.getWidth() - 10, y);
        ArrayList<Note> left = modify.getAllNote();
        assertEquals(2, left.size());
        assertEquals(textNote("first"), left.get(0).getJson());
        assertEquals(textNote("third"), left.get(1).getJson());
        assertEquals(2, rv.getChildCount());

        Touch.tap(rv, rv.getWidth() - 10, rv.getChildAt(1).getTop() + 5);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DetailNoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(textNote("third"), ((Note) open.getSerializableExtra(AppUtil.NOTE)).getJson());
        assertEquals(2, modify.getAllNote().size());
    }

    @Test
    public void policyOpensTheAddressInABrowser() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.imPolicy).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(activity.getString(R.string.policy), browse.getDataString());
    }

    @Test
    public void backAsksForARatingUntilRatedThenLeaves() {
        MainActivity activity = launch().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Touch.idle();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Touch.idle();
        assertEquals("market://details?id=com.melbetor.noteios12",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The rating is kept: a new start leaves on back.
        MainActivity again = launch().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedWhereMissingAndRefusalIsShown() {
        grantStorage(false);
        MainActivity activity = launch().get();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(0, MainActivity.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).getNextStartedActivity();
        grantStorage(true);
        activity.onRequestPermissionsResult(0, MainActivity.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getIntent(), shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(launch().get()).getLastRequestedPermission());
    }

    @Test
    public void adCallsReachTheAdStandInOnly() {
        MainActivity activity = launch().get();
        assertEquals(1, ShadowLog.getLogsForTag("AdMob").size());
        assertEquals("showAdsBanner activity.MainActivity", ShadowLog.getLogsForTag("AdMob").get(0).msg);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
