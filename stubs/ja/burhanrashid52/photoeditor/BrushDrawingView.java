/*
 * Stand-in, written for this app, for the photo editor library's drawing layer: while drawing is
 * on, each finger stroke is kept with the colour, size and opacity of its time and drawn; strokes
 * made in eraser mode clear what lies under them. Undo and redo move whole strokes.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BrushDrawingView extends View {
    private ArrayList<Stroke> strokes = new ArrayList<>();
    private ArrayList<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private boolean drawingMode;
    private boolean eraser;
    private int color = Color.BLACK;
    private float size = 25;
    private int opacity = 255;

    public BrushDrawingView(Context context) {
        super(context);
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    void setDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
    }

    void setColor(int color) {
        this.color = color;
        eraser = false;
    }

    void setSize(float size) {
        this.size = size;
        eraser = false;
    }

    void setEraser() {
        eraser = true;
    }

    void undo() {
        move(strokes, undone);
    }

    void redo() {
        move(undone, strokes);
    }

    void clear() {
        strokes.clear();
        undone.clear();
        invalidate();
    }

    private void move(ArrayList<Stroke> from, ArrayList<Stroke> to) {
        if (!from.isEmpty()) {
            to.add(from.remove(from.size() - 1));
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
        }
        invalidate();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(size);
        if (eraser) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(color);
            paint.setAlpha(opacity);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The strokes are drawn in a layer of their own, so the eraser clears strokes only.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        canvas.restoreToCount(layer);
    }

    private static class Stroke {
        private final Path path = new Path();
        private final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }
}
