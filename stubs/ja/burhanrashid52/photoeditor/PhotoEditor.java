/*
 * Stand-in, written for this app, for the photo editor library's editor: it sets the brush of a
 * PhotoEditorView's drawing layer and undoes, redoes or clears its strokes.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;

public class PhotoEditor {
    private BrushDrawingView brushDrawingView;

    private PhotoEditor(PhotoEditorView photoEditorView) {
        brushDrawingView = photoEditorView.getBrushDrawingView();
    }

    public void setBrushDrawingMode(boolean brushDrawingMode) {
        brushDrawingView.setDrawingMode(brushDrawingMode);
    }

    public void setBrushColor(int color) {
        brushDrawingView.setColor(color);
    }

    public void setBrushSize(float size) {
        brushDrawingView.setSize(size);
    }

    public void setOpacity(int opacity) {
        brushDrawingView.setOpacity(opacity);
    }

    public void brushEraser() {
        brushDrawingView.setEraser();
    }

    public void undo() {
        brushDrawingView.undo();
    }

    public void redo() {
        brushDrawingView.redo();
    }

    public void clearAllViews() {
        brushDrawingView.clear();
    }

    public static class Builder {
        private PhotoEditorView photoEditorView;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.photoEditorView = photoEditorView;
        }

        /** Text is not part of this stand-in, so there is nothing to scale. */
        public Builder setPinchTextScalable(boolean pinchTextScalable) {
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(photoEditorView);
        }
    }
}
