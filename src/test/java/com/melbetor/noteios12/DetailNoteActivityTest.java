/*
 * Drives the note editor through Robolectric as a user would. Each test opens it from a list row
 * or the add button, taps its buttons, fills its dialogs, picks pictures and draws with the pen.
 * It then checks the body views the editor builds and the JSON rows it writes. Stored notes are
 * read straight from the database through NoteModify to confirm what a save, update or delete left
 * behind. The helpers open the editor from the intent MainActivity started and call Touch.idle
 * after each launch or dialog click before asserting.
 */
package com.melbetor.noteios12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbetor.noteios12.activity.DetailNoteActivity;
import com.melbetor.noteios12.activity.MainActivity;
import com.melbetor.noteios12.data.Note;
import com.melbetor.noteios12.database.NoteModify;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailNoteActivityTest {
    /**
     * Uses the same application context as the activity, so rows the test adds are the ones the
     * editor reads, and the editor's saves can be read back here.
     */
    private final NoteModify modify = new NoteModify(RuntimeEnvironment.getApplication());

    @Before
    public void grantStorage() {
        MainActivityTest.grantStorage(true);
    }

    private static DetailNoteActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any assertion.
        DetailNoteActivity activity = Robolectric.buildActivity(DetailNoteActivity.class, intent).setup().get();
        Touch.idle();
        return activity;
    }

    /** Opens a stored note the way the list does: a tap on its row. */
    private static DetailNoteActivity openFromList(int row) {
        MainActivity main = MainActivityTest.launch().get();
        ((RecyclerView) main.findViewById(R.id.rvCate)).getChildAt(row).performClick();
        // Robolectric records the started intent but does not launch it, so the editor is built
        // from that captured intent.
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static DetailNoteActivity openNew() {
        MainActivity main = MainActivityTest.launch().get();
        main.findViewById(R.id.imAdd).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static LinearLayout body(Activity activity) {
        return activity.findViewById(R.id.lyContent);
    }

    private static void clickInDialog(int id) {
        // Acts on the most recently shown dialog, so the caller must open the dialog first.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Touch.idle();
    }

    private JSONArray savedBody(int index) throws Exception {
        // Index follows getAllNote's id order, so 0 is the oldest stored note.
        return new JSONArray(modify.getAllNote().get(index).getJson());
    }

    @Test
    public void newNoteLinesAreSavedAsANewRowAndListed() throws Exception {
        ActivityController<MainActivity> list = MainActivityTest.launch();
        list.get().findViewById(R.id.imAdd).performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The add button marks its intent with AppUtil.ISNEW set to true.
        assertTrue(intent.getBooleanExtra(AppUtil.ISNEW, false));
        DetailNoteActivity activity = open(intent);
        // imAddLine adds one empty text block as body child 0, which the next line fills.
        Touch.click(activity, R.id.imAddLine);
        ((EditText) body(activity).getChildAt(0)).setText("Buy milk");
        Touch.click(activity, R.id.tvSave);
        assertEquals("Save done", ShadowToast.getTextOfLatestToast());
        // The logs are copied into a list so the last AdMob-tagged entry can be checked after the
        // save.
        ArrayList<ShadowLog.LogItem> ads = new ArrayList<>(ShadowLog.getLogsForTag("AdMob"));
        assertEquals("showAdsFull", ads.get(ads.size() - 1).msg);
        assertTrue(activity.isFinishing());
        // The typed text is saved under data.text of the first block of the only row.
        assertEquals("Buy milk", savedBody(0).getJSONObject(0).getJSONObject("data").getString("text"));

        // Pausing and resuming the list runs its resume path, after which the new note's title
        // must be shown in row 0.
        list.pause().resume();
        Touch.idle();
        RecyclerView rv = list.get().findViewById(R.id.rvCate);
        assertEquals("Buy milk", ((TextView) rv.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void tappedNoteIsRebuiltFromItsJsonAndUpdatedInPlace() throws Exception {
        // A real 40-pixel-wide JPEG backs the image block, so the width of the ImageView's
        // drawable can be checked.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1765000000001");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90,
                new java.io.FileOutputStream(picture));
        // This note is added first, so the note under test sits at index 1, and the update must
        // leave this row alone.
        modify.addNote(new Note("01/02/2026", MainActivityTest.textNote("other")));
        // The brackets of textNote's array are stripped so its text block joins an image block and
        // a 2 x 2 table block in one array.
        modify.addNote(new Note("01/02/2026", "[" + MainActivityTest.textNote("hello").replaceAll("^\\[|\\]$", "")
                + ",{\"type\":\"image\",\"data\":{\"path\":\"" + picture.getPath() + "\"}}"
                + ",{\"type\":\"table\",\"data\":{\"json\":[\"a\",\"b\",\"c\",\"d\"],\"row\":2,\"column\":2}}]"));
        int id = modify.getAllNote().get(1).getId();
        DetailNoteActivity activity = openFromList(1);
        LinearLayout body = body(activity);
        // Three blocks become three body children in the same order: text, image, table.
        assertEquals(3, body.getChildCount());
        assertEquals("hello", ((EditText) body.getChildAt(0)).getText().toString());
        assertEquals(40, ((ImageView) body.getChildAt(1)).getDrawable().getIntrinsicWidth());
        RecyclerView table = (RecyclerView) body.getChildAt(2);
        // Two rows by two columns give four cells in the order of the json list, so cell 2 holds
        // "c".
        assertEquals(4, table.getChildCount());
        assertEquals("c", ((EditText) table.getChildAt(2)).getText().toString());

        ((EditText) body.getChildAt(0)).setText("hello again");
        Touch.click(activity, R.id.tvSave);
        assertEquals("Update done", ShadowToast.getTextOfLatestToast());
        ArrayList<Note> notes = modify.getAllNote();
        assertEquals(2, notes.size());
        // The same id shows the row was updated in place, not deleted and added again.
        assertEquals(id, notes.get(1).getId());
        assertEquals(MainActivityTest.textNote("other"), notes.get(0).getJson());
        JSONArray saved = savedBody(1);
        assertEquals("hello again", saved.getJSONObject(0).getJSONObject("data").getString("text"));
        // The image path and the table cells are written back unchanged beside the edited text.
        assertEquals(picture.getPath(), saved.getJSONObject(1).getJSONObject("data").getString("path"));
        assertEquals("[\"a\",\"b\",\"c\",\"d\"]", saved.getJSONObject(2).getJSONObject("data").getJSONArray("json").toString());
    }

    @Test
    public void blocksAfterAMalformedOneAreDropped() {
        // Only the first block is shown. The last block is well formed but is dropped too, so
        // reading stops at the bad block instead of skipping it.
        modify.addNote(new Note("01/02/2026", "[{\"type\":\"edittext\",\"data\":{\"text\":\"kept\",\"font\":\"\"}},"
                + "{\"type\":\"unknown\"},{\"type\":\"edittext\",\"data\":{\"text\":\"no font\"}},"
                + "{\"type\":\"edittext\",\"data\":{\"text\":\"dropped\",\"font\":\"\"}}]"));
        LinearLayout body = body(openFromList(0));
        assertEquals(1, body.getChildCount());
        assertEquals("kept", ((EditText) body.getChildAt(0)).getText().toString());
    }

    @Test
    public void deleteRemovesAStoredNoteAndJustClosesANewOne() {
        modify.addNote(new Note("01/02/2026", MainActivityTest.textNote("keep")));
        modify.addNote(new Note("01/02/2026", MainActivityTest.textNote("gone")));
        DetailNoteActivity stored = openFromList(1);
        // Deleting a stored note closes the editor and removes only its own row.
        Touch.click(stored, R.id.imDel);
        assertTrue(stored.isFinishing());
        assertEquals(1, modify.getAllNote().size());
        assertEquals(MainActivityTest.textNote("keep"), modify.getAllNote().get(0).getJson());

        DetailNoteActivity fresh = openNew();
        // A new note has no row, so delete only closes the editor and the count stays at 1.
        Touch.click(fresh, R.id.imDel);
        assertTrue(fresh.isFinishing());
        assertEquals(1, modify.getAllNote().size());
    }

    /**
     * Opens the size dialog with the given button, fills rows and columns, and confirms. It
     * returns the new table, which is added as the last body child.
     */
    private static RecyclerView addTable(Activity activity, int id, String rows, String columns) {
        Touch.click(activity, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edRow)).setText(rows);
        ((EditText) dialog.findViewById(R.id.edColumn)).setText(columns);
        clickInDialog(R.id.tvYes);
        // Valid sizes close the dialog.
        assertFalse(dialog.isShowing());
        LinearLayout body = body(activity);
        return (RecyclerView) body.getChildAt(body.getChildCount() - 1);
    }

    @Test
    public void tableCellsAreTypedSavedAndTheTableRemovedOnLongPress() throws Exception {
        DetailNoteActivity activity = openNew();
        // A blank or zero field adds nothing and keeps the dialog open.
        for (String columns : new String[]{"", "0"}) {
            Touch.click(activity, R.id.imAddTable);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edRow)).setText("2");
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edColumn)).setText(columns);
            clickInDialog(R.id.tvYes);
            // Invalid sizes keep the dialog up, so tvNo closes it before the next round.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(0, body(activity).getChildCount());
            clickInDialog(R.id.tvNo);
        }
        RecyclerView first = addTable(activity, R.id.imAddTable, "2", "3");
        // Two rows by three columns give six cell views.
        assertEquals(6, first.getChildCount());
        RecyclerView second = addTable(activity, R.id.imTableKey, "1", "2");
        ((EditText) second.getChildAt(1)).setText("typed");

        // A long press then tvYes removes the first table, leaving the second as the only block.
        first.performLongClick();
        clickInDialog(R.id.tvYes);
        assertEquals(1, body(activity).getChildCount());
        Touch.click(activity, R.id.tvSave);
        JSONArray saved = savedBody(0);
        assertEquals(1, saved.length());
        // Untouched cells save as empty strings, and the typed text sits at index 1 with the
        // table's row and column counts beside it.
        assertEquals("[\"\",\"typed\"]", saved.getJSONObject(0).getJSONObject("data").getJSONArray("json").toString());
        assertEquals(1, saved.getJSONObject(0).getJSONObject("data").getInt("row"));
        assertEquals(2, saved.getJSONObject(0).getJSONObject("data").getInt("column"));
    }

    /**
     * Registers a 60 x 40 JPEG under the uri and taps the picture button. It checks that an
     * ACTION_PICK request with code 1 was sent, then answers it with RESULT_OK and that uri.
     */
    private static void pick(DetailNoteActivity activity, int id, String uri) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse(uri), new ByteArrayInputStream(jpeg.toByteArray()));
        Touch.click(activity, id);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        Touch.idle();
    }

    @Test
    public void pickedPicturesAreCopiedShownSavedAndRemovable() throws Exception {
        DetailNoteActivity activity = openNew();
        // Pictures saved earlier are already in the folder.
        File folder = new File(activity.getCacheDir(), "NoteIOS");
        folder.mkdirs();
        // With four files already present, the two copies must become entries 4 and 5 of
        // getListPicture.
        for (int i = 1; i <= 4; i++) {
            assertTrue(new File(folder, "176500000000" + i).createNewFile());
        }
        pick(activity, R.id.imAddImage, "content://media/1");
        Thread.sleep(2);
        pick(activity, R.id.imImageKey, "content://media/2");
        ArrayList<String> files = AppUtil.getListPicture(activity, "NoteIOS");
        // Four earlier files plus one copy per pick make six.
        assertEquals(6, files.size());
        assertEquals(2, body(activity).getChildCount());
        // The second block shows the newest file, the one just copied.
        Bitmap shown = ((BitmapDrawable) ((ImageView) body(activity).getChildAt(1)).getDrawable()).getBitmap();
        assertEquals(files.get(5), shadowOf(shown).getCreatedFromPath());

        body(activity).getChildAt(0).performLongClick();
        clickInDialog(R.id.tvYes);
        // Removing a picture block leaves its file on disk until the note is saved.
        assertTrue(new File(files.get(4)).exists());
        assertEquals(1, body(activity).getChildCount());
        Touch.click(activity, R.id.tvSave);
        // Saving deletes the removed picture's file and stores only the remaining picture's path.
        assertFalse(new File(files.get(4)).exists());
        assertEquals(files.get(5), savedBody(0).getJSONObject(0).getJSONObject("data").getString("path"));

        // Removing a stored picture and leaving without saving keeps its file.
        DetailNoteActivity stored = openFromList(0);
        body(stored).getChildAt(0).performLongClick();
        clickInDialog(R.id.tvYes);
        Touch.click(stored, R.id.imBack);
        assertTrue(new File(files.get(5)).exists());
        // The stored body still points at the picture that was removed on screen.
        assertEquals(files.get(5), savedBody(0).getJSONObject(0).getJSONObject("data").getString("path"));

        DetailNoteActivity cancelled = openNew();
        Touch.click(cancelled, R.id.imAddImage);
        // A cancelled pick returns no data intent; it shows a toast and adds no block.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("You haven't picked Image", ShadowToast.getTextOfLatestToast());
        assertEquals(0, body(cancelled).getChildCount());
    }

    @Test
    public void penDrawingWithUndoRedoAndColourIsAddedAsAPicture() throws Exception {
        DetailNoteActivity activity = openNew();
        Touch.click(activity, R.id.imAddPen);
        // Pen mode hides the bottom bar while drawing.
        assertEquals(View.GONE, activity.findViewById(R.id.lyBottom).getVisibility());
        View page = activity.findViewById(R.id.lyPenImage);
        View layer = ((PhotoEditorView) activity.findViewById(R.id.imImagePen)).getBrushDrawingView();
        Touch.drag(layer, 10, 10, 100, 100);
        // One drag records one stroke in the drawing history.
        assertEquals(1, Touch.drawn(page).getPathPaintHistoryCount());
        Touch.click(activity, R.id.imUndoPen);
        assertEquals(0, Touch.drawn(page).getPathPaintHistoryCount());
        // imNextPen restores the stroke that undo removed.
        Touch.click(activity, R.id.imNextPen);
        assertEquals(1, Touch.drawn(page).getPathPaintHistoryCount());

        Touch.click(activity, R.id.imColor);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((RecyclerView) sheet.findViewById(R.id.rvColor)).getChildAt(4).performClick();
        Touch.idle();
        assertFalse(sheet.isShowing());
        Touch.drag(layer, 10, 50, 100, 50);
        // Only strokes drawn after the pick use the new colour, so stroke 1 is checked.
        assertEquals(activity.getResources().getColor(R.color.color5), Touch.drawn(page).getDrawnPathPaint(1).getColor());

        Touch.click(activity, R.id.tvDonePen);
        assertEquals(View.GONE, activity.findViewById(R.id.lyImage).getVisibility());
        // Done clears the drawing history and adds the drawing as an ImageView block.
        assertEquals(0, Touch.drawn(page).getPathPaintHistoryCount());
        assertTrue(body(activity).getChildAt(0) instanceof ImageView);
        Touch.click(activity, R.id.tvSave);
        ArrayList<String> files = AppUtil.getListPicture(activity, "NoteIOS");
        // The saved block points at the newest file in the picture folder.
        assertEquals(files.get(files.size() - 1), savedBody(0).getJSONObject(0).getJSONObject("data").getString("path"));
    }

    @Test
    public void eraserErasesUntilASizeIsPickedAndCancelAddsNothing() {
        DetailNoteActivity activity = openNew();
        Touch.click(activity, R.id.imAddPen);
        View page = activity.findViewById(R.id.lyPenImage);
        View layer = ((PhotoEditorView) activity.findViewById(R.id.imImagePen)).getBrushDrawingView();
        ImageView eraser = activity.findViewById(R.id.imEraser);
        Touch.click(activity, R.id.imEraser);
        // While the eraser is active its icon shows eraser_se, and it returns to eraser once a
        // size is picked.
        assertEquals(R.drawable.eraser_se, shadowOf(eraser.getDrawable()).getCreatedFromResId());
        Touch.drag(layer, 10, 10, 100, 100);
        Touch.click(activity, R.id.imSmall);
        assertEquals(R.drawable.eraser, shadowOf(eraser.getDrawable()).getCreatedFromResId());
        Touch.drag(layer, 10, 10, 100, 100);
        // The first stroke erases, so its paint has an xfermode. The second, drawn after imSmall,
        // is a normal pen stroke 15 wide.
        assertTrue(Touch.drawn(page).getDrawnPathPaint(0).getXfermode() != null);
        assertEquals(null, Touch.drawn(page).getDrawnPathPaint(1).getXfermode());
        assertEquals(15f, Touch.drawn(page).getDrawnPathPaint(1).getStrokeWidth(), 0f);

        Touch.click(activity, R.id.tvCancel);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nestContent).getVisibility());
        // Cancel shows the note body again and adds nothing to it.
        assertEquals(0, body(activity).getChildCount());
    }

    @Test
    public void lineKeyAddsALineAndSwapsTheBottomBarForTheKeyboardBar() {
        DetailNoteActivity activity = openNew();
        Touch.click(activity, R.id.imLineKey);
        assertEquals(1, body(activity).getChildCount());
        // The line key adds a line and replaces the bottom bar with the keyboard bar.
        assertEquals(View.GONE, activity.findViewById(R.id.lyBottom).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyKeyboard).getVisibility());
    }
}
