/*
 * Lets the user draw over an image file whose path arrives in the AppUtil.IMAGE extra, using
 * PhotoEditor in brush mode. After the first layout pass, the container lyContent is resized to
 * the image's aspect ratio. Toolbar taps go to lsClick, which handles brush size, eraser, undo,
 * redo and rotation; swatch taps go to lsColor, which sets the color field that the pen buttons
 * reuse. Done snapshots the container, halves it, applies the rotation, saves it through AppUtil
 * and returns the newest cached path with RESULT_OK.
 */
package com.melbetor.noteios12.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbetor.noteios12.AppUtil;
import com.melbetor.noteios12.R;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.util.ArrayList;

public class EditPenActivity extends AppCompatActivity {
    private ImageView imRedo, imUndo, imRotate, imPenSmall, imPenMedium, imPenBig, imEraser, imColor;
    private ImageView imBlack,imBlue,imPink,imRed,imRed2,imGreen,imYellow,imOrange1,imOrange2,imBrown,imViolet1,imViolet2,imGray1,imGray2;
    private RelativeLayout lyContent;
    private PhotoEditorView imEdit;
    private PhotoEditor mPhoto;
    private TextView tvDone;
    private LinearLayout lyColor;
    private String image;
    private RelativeLayout.LayoutParams params;
    /**
     * Measured size of lyContent, read only once layout has run.
     */
    private int width, height;
    /**
     * Rotation of lyContent in degrees, stepped by 90.
     */
    private int rotate=0;
    /**
     * Current pen size; only 15, 30 and 50 are set, and setColorPen and checkBrush match exactly
     * those values.
     */
    private int sizeBrush = 50;
    private int color = Color.BLACK;
    /**
     * Becomes true the first time the palette opens and is never reset, so from then on every pen
     * tap also calls showlyEdit.
     */
    private boolean isSetColor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pen);
        initView();
        image = getIntent().getStringExtra(AppUtil.IMAGE);
        mPhoto = new PhotoEditor.Builder(this, imEdit)
                .setPinchTextScalable(true)
                .build();
        // post defers the work until after layout; read directly in onCreate, getWidth and
        // getHeight would still be 0, and the size math in setParamslayout would divide by zero.
        lyContent.post(new Runnable() {
            @Override
            public void run() {
                width = lyContent.getWidth();
                height = lyContent.getHeight();
                Bitmap bitmap = BitmapFactory.decodeFile(image);
                imEdit.getSource().setImageBitmap(bitmap);
        setParamslayout(bitmap);
            }
        });
        mPhoto.setBrushDrawingMode(true);
        mPhoto.setBrushColor(getResources().getColor(R.color.penBlack));
    }

    /**
     * Fits the image inside the container. For a 1000x1500 container and a 2000x1000 bitmap, ratio
     * is true, so the width becomes 1000 and the height 1000*1000/2000 = 500. The integer division
     * truncates, and the change takes effect through the shared params object on requestLayout.
     */
    private void setParamslayout(Bitmap bitmap){
        if (ratio(bitmap)) {
            params.width = width;
            params.height = (width * bitmap.getHeight()) / bitmap.getWidth();
            lyContent.requestLayout();
        } else {
            params.height = height;
            params.width = (height * bitmap.getWidth()) / bitmap.getHeight();
            lyContent.requestLayout();
        }
    }
    /**
     * Compares 2000/1000 = 2.0 with 1000/1500 ≈ 0.67 in the example above; true means the width is
     * the dimension that limits the fit. The float casts keep these fractions from becoming 0.
     */
    private boolean ratio(Bitmap bitmap){
        return (float) bitmap.getWidth() / width > (float) bitmap.getHeight() / height;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Sends RESULT_CANCELED with an empty intent, so the caller receives no image path.
        setResult(RESULT_CANCELED,new Intent());
        finish();
    }

    private void initView() {
        lyContent = findViewById(R.id.lyContent);
        // params is the container's own LayoutParams object, which setParamslayout edits in place.
        params =(RelativeLayout.LayoutParams) lyContent.getLayoutParams();
        imEdit = findViewById(R.id.imEdit);
        tvDone = findViewById(R.id.tvDone);

        imUndo = findViewById(R.id.imUndo);
        imRedo = findViewById(R.id.imRedo);
        imRotate = findViewById(R.id.imRolate);
        imPenSmall = findViewById(R.id.imPenSmall);
        imPenMedium = findViewById(R.id.imPenMudiem);
        imPenBig = findViewById(R.id.imPenBig);
        imEraser = findViewById(R.id.imEraser);
        imColor = findViewById(R.id.imColor);

        // Every toolbar view shares lsClick, which branches on the view id.
        tvDone.setOnClickListener(lsClick);
        imUndo.setOnClickListener(lsClick);
        imRedo.setOnClickListener(lsClick);
        imRotate.setOnClickListener(lsClick);
        imPenBig.setOnClickListener(lsClick);
        imPenMedium.setOnClickListener(lsClick);
        imPenSmall.setOnClickListener(lsClick);
        imEraser.setOnClickListener(lsClick);
        imColor.setOnClickListener(lsClick);

        lyColor = findViewById(R.id.lyColor);
        imBlack=findViewById(R.id.imBlack);
        imBlue=findViewById(R.id.imBlue);
        imRed=findViewById(R.id.imRed);
        imPink=findViewById(R.id.imPink);
        imYellow=findViewById(R.id.imYellow);
        imGreen=findViewById(R.id.imGreen);
        imRed2=findViewById(R.id.imRed2);
        imOrange1=findViewById(R.id.imOrange1);
        imOrange2=findViewById(R.id.imOrange2);
        imBrown=findViewById(R.id.imBrown);
        imViolet1=findViewById(R.id.imViolet1);
        imViolet2=findViewById(R.id.imViolet2);
        imGray1=findViewById(R.id.imGray1);
        imGray2=findViewById(R.id.imGray2);
        // The fourteen swatches share lsColor.
        imBlack.setOnClickListener(lsColor);
        imBlue.setOnClickListener(lsColor);
        imGreen.setOnClickListener(lsColor);
        imPink.setOnClickListener(lsColor);
        imYellow.setOnClickListener(lsColor);
        imRed.setOnClickListener(lsColor);
        imRed2.setOnClickListener(lsColor);
        imOrange1.setOnClickListener(lsColor);
        imOrange2.setOnClickListener(lsColor);
        imBrown.setOnClickListener(lsColor);
        imViolet1.setOnClickListener(lsColor);
        imViolet2.setOnClickListener(lsColor);
        imGray1.setOnClickListener(lsColor);
        imGray2.setOnClickListener(lsColor);
    }
    /**
     * Tints only the icon of the active size with the chosen color and resets the other two to
     * penBlack, so the tint marks the active pen. For any other size nothing changes.
     */
    private void setColorPen(int color){
        switch (sizeBrush){
            case 15:
                imPenSmall.setColorFilter(color);
                imPenMedium.setColorFilter(getResources().getColor(R.color.penBlack));
                imPenBig.setColorFilter(getResources().getColor(R.color.penBlack));
                break;
            case 30:
                imPenMedium.setColorFilter(color);
                imPenSmall.setColorFilter(getResources().getColor(R.color.penBlack));
                imPenBig.setColorFilter(getResources().getColor(R.color.penBlack));
                break;
            case 50:
                imPenBig.setColorFilter(color);
                imPenSmall.setColorFilter(getResources().getColor(R.color.penBlack));
                imPenMedium.setColorFilter(getResources().getColor(R.color.penBlack));
                break;
        }
    }

    /**
     * While the palette is open, only the icon for the current size stays visible, beside the
     * swatches.
     */
    private void checkBrush(int size){
        switch (size){
            case 15:
                imPenBig.setVisibility(View.GONE);
                imPenMedium.setVisibility(View.GONE);
                imPenSmall.setVisibility(View.VISIBLE);
                break;
            case 30:
                imPenBig.setVisibility(View.GONE);
                imPenMedium.setVisibility(View.VISIBLE);
                imPenSmall.setVisibility(View.GONE);
                break;
            case 50:
                imPenBig.setVisibility(View.VISIBLE);
                imPenMedium.setVisibility(View.GONE);
                imPenSmall.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * An id that matches no case keeps the previous color. The palette stays open after a pick; it
     * closes when a pen button is tapped.
     */
    private View.OnClickListener lsColor = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imBlack:
                    color = getResources().getColor(R.color.penBlack);
                    break;
                case R.id.imBlue:
                    color = getResources().getColor(R.color.penBlue);
                    break;
                case R.id.imBrown:
                    color = getResources().getColor(R.color.penBrown);
                    break;
                case R.id.imGray1:
                    color = getResources().getColor(R.color.penGray1);
                    break;
                case R.id.imGray2:
                    color = getResources().getColor(R.color.penGray2);
                    break;
                case R.id.imGreen:
                    color= getResources().getColor(R.color.penGreen);
                    break;
                case R.id.imOrange1:
                    color = getResources().getColor(R.color.penOrange1);
                    break;
                case R.id.imOrange2:
                    color= getResources().getColor(R.color.penOrange2);
                    break;
                case R.id.imPink:
                    color= getResources().getColor(R.color.penPink);
                    break;
                case R.id.imRed:
                    color= getResources().getColor(R.color.penRed1);
                    break;
                case R.id.imRed2:
                    color= getResources().getColor(R.color.penRed2);
                    break;
                case R.id.imViolet1:
                    color= getResources().getColor(R.color.penViolet1);
                    break;
                case R.id.imViolet2:
                    color= getResources().getColor(R.color.penViolet2);
                    break;
                case R.id.imYellow:
                    color= getResources().getColor(R.color.penYellow);
                    break;
            }
            mPhoto.setBrushColor(color);
            setColorPen(color);
            // Sets opacity back to 50, which also undoes the 255 that the eraser sets.
            mPhoto.setOpacity(50);
        }
    };
    /**
     * Leaves color mode: shows all three pens, the eraser and the color button, hides the palette,
     * and tints the color button with the current color.
     */
    private void showlyEdit(){
        imPenSmall.setVisibility(View.VISIBLE);
        imPenBig.setVisibility(View.VISIBLE);
        imPenMedium.setVisibility(View.VISIBLE);
        imEraser.setVisibility(View.VISIBLE);
        imColor.setVisibility(View.VISIBLE);
        lyColor.setVisibility(View.GONE);
        imColor.setColorFilter(color);
    }
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imUndo:
                    mPhoto.undo();
                    break;
                case R.id.imRedo:
                    mPhoto.redo();
                    break;
                case R.id.imRolate:
                    // From the start value of 0 the sequence runs 90, 180, 270, 360, then back to
                    // 90. At 360 the view looks the same as at 0.
                    if (rotate < 360) {
                        rotate = rotate + 90;
                    } else {
                        rotate = 90;
                    }
                    lyContent.setRotation(rotate);
                    break;
                case R.id.imPenBig:
                    // Each pen button sets the size and opacity and reapplies the saved color.
                    // This is what takes the brush back from the eraser's white at full opacity.
                    sizeBrush = 50;
                    mPhoto.setOpacity(50);
                    mPhoto.setBrushSize(sizeBrush);
                    setColorPen(color);
                    mPhoto.setBrushColor(color);
                    if(isSetColor) {
                        showlyEdit();
                    }
                    break;
                case R.id.imPenMudiem:
                    sizeBrush = 30;
                    mPhoto.setOpacity(50);
                    setColorPen(color);
                    mPhoto.setBrushColor(color);
                    imPenMedium.setColorFilter(color);
                    mPhoto.setBrushSize(sizeBrush);
                    if(isSetColor) {
                        showlyEdit();
                    }
                    break;
                case R.id.imPenSmall:
                    sizeBrush = 15;
                    mPhoto.setOpacity(50);
                    setColorPen(color);
                    mPhoto.setBrushColor(color);
                    imPenSmall.setColorFilter(color);
                    mPhoto.setBrushSize(sizeBrush);
                    if(isSetColor){
                        showlyEdit();
                    }
                    break;
                case R.id.imEraser:
                    // The eraser paints opaque white at size 50 rather than removing strokes.
                    // sizeBrush is not changed, so the pen tints stay as they were.
                    imEdit.getBrushDrawingView().setOpacity(255);
                    mPhoto.setBrushColor(Color.WHITE);
                    mPhoto.setBrushSize(50);
                    break;
                case R.id.tvDone:
                    // The drawing cache captures lyContent with its strokes but without the
                    // view's own rotation, so the rotation is applied to the saved bitmap.
                    lyContent.setDrawingCacheEnabled(true);
                    lyContent.buildDrawingCache();
                    Bitmap bitmap =lyContent.getDrawingCache();
                    // Halves both sides, so a 1080x720 cache becomes 540x360; a rotation of 90 or
                    // 270 then swaps them to 360x540.
                    Bitmap scaleBitmap =Bitmap.createScaledBitmap(bitmap,bitmap.getWidth()/2,bitmap.getHeight()/2,false);
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    scaleBitmap = Bitmap.createBitmap(scaleBitmap,0,0,scaleBitmap.getWidth(),scaleBitmap.getHeight(),matrix,false);
                    AppUtil.saveImageBitmap(EditPenActivity.this,scaleBitmap);
                    Intent intent = new Intent();
                    // The saved path is not returned by saveImageBitmap, so the folder is read
                    // back and its last entry is taken; the name sort makes that the newest file
                    // present. The folder name must match the one saveImageBitmap writes to.
                    ArrayList<String> listImage = AppUtil.getListPicture(EditPenActivity.this,"NoteIOS");
                    intent.putExtra(AppUtil.IMAGE,listImage.get(listImage.size()-1));
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case R.id.imColor:
                    // Enters color mode: the eraser and color button are hidden, checkBrush leaves
                    // only the active pen, and the palette is shown.
                    isSetColor = true;
                    imEraser.setVisibility(View.GONE);
                    checkBrush(sizeBrush);
                    imColor.setVisibility(View.GONE);
                    lyColor.setVisibility(View.VISIBLE);
                    break;

            }
        }
    };
}
