/*
 * Checks the standalone pen editor, which opens over a picture file passed in the "image" extra.
 * The tests draw, undo, redo and rotate, then expect Done to finish with RESULT_OK and the path of
 * the newest file in the NoteIOS folder. Back must finish with RESULT_CANCELED. One test also
 * checks that the swatch, pen size and eraser buttons set each stroke's paint.
 */
package com.melbetor.noteios12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.melbetor.noteios12.activity.EditPenActivity;

import ja.burhanrashid52.photoeditor.PhotoEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EditPenActivityTest {

    /** Opens the pen over a 200 x 100 picture, as a caller does with the "image" extra. */
    private static EditPenActivity open() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        // A 200 x 100 picture has a 2:1 shape, so the fitted area must be twice as wide as it is
        // tall.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPenActivity.class)
                .putExtra("image", picture.getPath());
        EditPenActivity activity = Robolectric.buildActivity(EditPenActivity.class, intent).setup().get();
        Touch.idle();
        return activity;
    }

    @Test
    public void drawOverThePictureAndDoneAnswersTheSavedDrawing() throws Exception {
        EditPenActivity activity = open();
        View content = activity.findViewById(R.id.lyContent);
        // The picture is fitted to the area with its own proportions.
        assertEquals(content.getWidth() / 2, content.getHeight(), 1);
        View layer = ((PhotoEditorView) activity.findViewById(R.id.imEdit)).getBrushDrawingView();
        Touch.drag(layer, 10, 10, 150, 40);
        Touch.click(activity, R.id.imUndo);
        assertEquals(0, Touch.drawn(content).getPathPaintHistoryCount());
        Touch.click(activity, R.id.imRedo);
        assertEquals(1, Touch.drawn(content).getPathPaintHistoryCount());
        Touch.click(activity, R.id.imRolate);
        // Rotation turns the drawing area itself by 90 degrees.
        assertEquals(90f, content.getRotation(), 0f);

        Touch.click(activity, R.id.tvDone);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> files = AppUtil.getListPicture(activity, "NoteIOS");
        // The result extra AppUtil.IMAGE must name the newest picture file.
        assertEquals(files.get(files.size() - 1), shadowOf(activity).getResultIntent().getStringExtra(AppUtil.IMAGE));
        // The saved drawing is turned as it was shown: its sides are swapped.
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files.get(files.size() - 1), saved);
        // After the 90-degree turn, the saved file's width matches half the shown height and its
        // height matches half the shown width.
        assertEquals(content.getHeight() / 2, saved.outWidth);
        assertEquals(content.getWidth() / 2, saved.outHeight);
    }

    @Test
    public void swatchesSizesAndEraserSetTheStrokes() throws Exception {
        EditPenActivity activity = open();
        View content = activity.findViewById(R.id.lyContent);
        View layer = ((PhotoEditorView) activity.findViewById(R.id.imEdit)).getBrushDrawingView();
        Touch.click(activity, R.id.imColor);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyColor).getVisibility());
        // While the swatch row is open, the eraser and size buttons are hidden until a size is
        // picked.
        assertEquals(View.GONE, activity.findViewById(R.id.imEraser).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imPenSmall).getVisibility());
        Touch.click(activity, R.id.imBlue);
        Touch.click(activity, R.id.imPenSmall);
        assertEquals(View.GONE, activity.findViewById(R.id.lyColor).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imEraser).getVisibility());
        Touch.drag(layer, 10, 10, 150, 40);
        Touch.click(activity, R.id.imEraser);
        Touch.drag(layer, 10, 40, 150, 10);

        Paint pen = Touch.drawn(content).getDrawnPathPaint(0);
        int blue = activity.getResources().getColor(R.color.penBlue);
        // Only RGB is compared, since the pen keeps its own alpha of 50.
        assertEquals(blue & 0xFFFFFF, pen.getColor() & 0xFFFFFF);
        assertEquals(50, pen.getAlpha());
        assertEquals(15f, pen.getStrokeWidth(), 0f);
        Paint eraser = Touch.drawn(content).getDrawnPathPaint(1);
        // The eraser stroke paints opaque white at width 50 instead of clearing pixels.
        assertEquals(Color.WHITE & 0xFFFFFF, eraser.getColor() & 0xFFFFFF);
        assertEquals(255, eraser.getAlpha());
        assertEquals(50f, eraser.getStrokeWidth(), 0f);
    }

    @Test
    public void backAnswersCanceled() throws Exception {
        EditPenActivity activity = open();
        // Leaving by back must return a cancelled result and no picture.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
