/*
 * Edits one note as a vertical stack of blocks in lyContent: text fields, pictures loaded from
 * files, and grid tables. initData rebuilds the blocks from the note's JSON array at creation, and
 * saveNote walks lyContent's children in order, writes them back in the same format and then adds
 * or updates the note through NoteModify. Two lists run alongside the views: listImage keeps one
 * path per picture block and listTableNote one TableNote per table, both in view order, and
 * saveNote pairs the n-th view of a kind with the n-th entry. A pen mode covers the stack with a
 * drawing canvas over a background bitmap, and finishing it saves a snapshot as a new picture
 * block. A global layout listener estimates whether the soft keyboard is open and swaps the
 * keyboard bar with the bottom bar.
 */
package com.melbetor.noteios12.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.noteios12.AppUtil;
import com.melbetor.noteios12.R;
import com.melbetor.noteios12.adapter.ColorAdapter;
import com.melbetor.noteios12.adapter.TableAdapter;
import com.melbetor.noteios12.data.Note;
import com.melbetor.noteios12.data.TableNote;
import com.melbetor.noteios12.database.NoteModify;
import com.myadmob.AdMob;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields. initView binds them and initData fills the content from the
 * intent, so most fields are null until onCreate has run both.
 */
public class DetailNoteActivity extends AppCompatActivity {
    /**
     * Toolbar, bottom-bar and pen-tool controls, bound in initView and wired to lsClick,
     * lsClickPen or lsKeyboard according to the bar they belong to.
     */
    private ImageView imBack, imDel, imNextPen, imUndoPen, imBig, imMedium, imSmall, imErase, imColor;
    private ImageView imLine, imImage, imAddPen, imTableKey, imImageKey, imLineKey, imAddTable;
    private TextView tvSave, tvCancel, tvNote, tvDonePen;
    /**
     * When true, the keyboard listener keeps lyBottom hidden after the keyboard closes, instead of
     * showing it again.
     */
    private boolean isUsePen = false;
    private RelativeLayout lyImage, lyPenImage, lyTool;
    private LinearLayout lyContent, lyPenTool, lyColorPen, lyBottom;
    private Toolbar toolbar;
    /**
     * Serialized block array built by saveNote and stored in the note.
     */
    private String json;
    private EditText edRow, edColumn;
    private Dialog dialogTable;
    /**
     * width and height hold the size of lyPenImage measured when pen mode opens; ratio and
     * setParamslayout fit the background bitmap into that box.
     */
    private int indexList, width, height;
    /**
     * Paths of the picture blocks, in the same order as the ImageView children of lyContent.
     * saveNote reads entry n for the n-th ImageView, so a picture view and its path must be added
     * and removed together.
     */
    private ArrayList<String> listImage = new ArrayList<>();
    // Files of removed picture blocks, deleted only when the note is saved
    private ArrayList<String> listDeleteImage = new ArrayList<>();
    private LinearLayout lyKeyboard;
    /**
     * Keyboard visibility seen on the last layout pass. It starts false, so layouts with the
     * keyboard closed change nothing until it first opens.
     */
    private boolean wasOpened;
    /**
     * Layout params of lyPenImage, read once in onCreate. setParamslayout changes this same object
     * in place and then requests a layout, so a resize persists into later pen sessions.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Taken from the intent extra. When true, no note is loaded and the delete button only closes
     * the screen.
     */
    private boolean isnew = false;
    private PhotoEditor mPhoto;
    private PhotoEditorView imImagePen;
    /**
     * The stored note being edited. saveNote adds a new note when this is null and updates this
     * one otherwise.
     */
    private Note note;
    /**
     * One TableNote per table RecyclerView in lyContent, in view order. saveNote's table counter
     * walks this list alongside the views.
     */
    private ArrayList<TableNote> listTableNote = new ArrayList<>();
    private int indexChild;
    private Dialog dialogDel;
    private NoteModify modify;
    private BottomSheetDialog dialog;
    private Dialog dialogDeleteTable;
    private NestedScrollView nestContent;
    /**
     * Root view height minus the visible window frame height, recomputed on every layout pass by
     * the keyboard listener.
     */
    private int heightDiff;
    /**
     * Height gap in dp above which the keyboard counts as open.
     */
    private final int DefaultKeyboardDP = 100;
    // On Lollipop and later, add 48dp to the estimated keyboard height
    private final int EstimatedKeyboardDP = DefaultKeyboardDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);


    /**
     * Order matters: initView needs the inflated layout, initData appends blocks to lyContent
     * found by initView, and the PhotoEditor is built on imImagePen, which initView looked up. The
     * pen starts in drawing mode with the black brush color.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_note);
        modify = new NoteModify(this);
        initView();
        initData();
        // Read after initView so lyPenImage exists; setParamslayout resizes this params object
        // later.
        params = (RelativeLayout.LayoutParams) lyPenImage.getLayoutParams();
        mPhoto = new PhotoEditor.Builder(this, imImagePen)
                .setPinchTextScalable(true)
                .build();
        mPhoto.setBrushDrawingMode(true);
        mPhoto.setBrushColor(getResources().getColor(R.color.penBlack));
    }

    /**
     * Scales lyPenImage to the bitmap's aspect ratio inside width by height, fixing the limiting
     * side to the box. Example with a 1000x1500 box: a 2000x1000 bitmap gives ratio true, so the
     * view becomes 1000 wide and 1000*1000/2000 = 500 high. A 1000x3000 bitmap gives false, so the
     * view becomes 1500 high and 1500*1000/3000 = 500 wide. The multiply comes before the integer
     * divide, so only the final result is truncated. The bitmap must have non-zero sides, and
     * width and height must already be set.
     */
    private void setParamslayout(Bitmap bitmap) {
        if (ratio(bitmap)) {
            params.width = width;
            params.height = width * bitmap.getHeight() / bitmap.getWidth();
            lyPenImage.requestLayout();
        } else {
            params.height = height;
            params.width = height * bitmap.getWidth() / bitmap.getHeight();
            lyPenImage.requestLayout();
        }
    }

    /**
     * True when the bitmap is relatively wider than the box, meaning width is the limiting side.
     * Float division keeps fractions that int division would drop: with a 1000x1500 box, a
     * 2000x1000 bitmap compares 2.0 against about 0.67.
     */
    private boolean ratio(Bitmap bitmap) {
        if (((float) bitmap.getWidth() / width) > ((float) bitmap.getHeight() / height)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Binds every view, loads the Quicksand fonts from assets, and routes clicks to lsClick (main
     * actions), lsClickPen (pen mode) or lsKeyboard (the bar shown above the keyboard).
     */
    private void initView() {
        lyImage = findViewById(R.id.lyImage);
        toolbar = findViewById(R.id.toolbar);
        tvCancel = toolbar.findViewById(R.id.tvCancel);
        tvCancel.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-BOLD.TTF"));
        lyTool = toolbar.findViewById(R.id.lyTool);
        tvDonePen = toolbar.findViewById(R.id.tvDonePen);
        tvDonePen.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-BOLD.TTF"));
        imBack = toolbar.findViewById(R.id.imBack);
        imUndoPen = toolbar.findViewById(R.id.imUndoPen);
        imNextPen = toolbar.findViewById(R.id.imNextPen);
        tvSave = toolbar.findViewById(R.id.tvSave);
        tvSave.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-BOLD.TTF"));
        tvNote = toolbar.findViewById(R.id.tvNote);
        tvNote.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-BOLD.TTF"));
        imBig = findViewById(R.id.imBig);
        imMedium = findViewById(R.id.imMusiem);
        imSmall = findViewById(R.id.imSmall);
        imErase = findViewById(R.id.imEraser);
        imColor = findViewById(R.id.imColor);
        imImagePen = findViewById(R.id.imImagePen);// drawing canvas for the pen tool
        imDel = findViewById(R.id.imDel);
        imLine = findViewById(R.id.imAddLine);
        imImage = findViewById(R.id.imAddImage);
        imAddPen = findViewById(R.id.imAddPen);
        imAddTable = findViewById(R.id.imAddTable);
        lyBottom = findViewById(R.id.lyBottom);
        lyColorPen = findViewById(R.id.lyColorPen);
        lyPenImage = findViewById(R.id.lyPenImage);
        lyPenTool = findViewById(R.id.lyPenTool);
        lyKeyboard = findViewById(R.id.lyKeyboard);
        lyContent = findViewById(R.id.lyContent);
        nestContent = findViewById(R.id.nestContent);
        imBack.setOnClickListener(lsClick);
        imDel.setOnClickListener(lsClick);
        imLine.setOnClickListener(lsClick);
        imAddPen.setOnClickListener(lsClick);
        imAddTable.setOnClickListener(lsClick);
        imImage.setOnClickListener(lsClick);
        tvSave.setOnClickListener(lsClick);
        tvDonePen.setOnClickListener(lsClickPen);
        imUndoPen.setOnClickListener(lsClickPen);
        imNextPen.setOnClickListener(lsClickPen);
        imBig.setOnClickListener(lsClickPen);
        imSmall.setOnClickListener(lsClickPen);
        imMedium.setOnClickListener(lsClickPen);
        imErase.setOnClickListener(lsClickPen);
        imColor.setOnClickListener(lsClickPen);
        tvCancel.setOnClickListener(lsClickPen);
        imTableKey = findViewById(R.id.imTableKey);
        imImageKey = findViewById(R.id.imImageKey);
        imLineKey = findViewById(R.id.imLineKey);
        imImageKey.setOnClickListener(lsKeyboard);
        imTableKey.setOnClickListener(lsKeyboard);
        imLineKey.setOnClickListener(lsKeyboard);
        // Registered only after lyKeyboard and lyBottom are bound, because the listener toggles
        // both.
        setKeyboardListener();
        // Called at start-up when focus may be null; hideKeyboard handles that case.
        hideKeyboard(this);
        new AdMob.Builder().build().showAdsBanner(this);

    }

    /**
     * Actions on the main toolbar and the bottom bar while the note content is shown.
     */
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvSave:
                    // saveNote calls finish(), which only schedules closing, so the full-screen ad
                    // call after it still runs.
                    saveNote();
                    new AdMob.Builder().build().showAdsFull();
                    break;
                case R.id.imAddTable:
                    showDialogAddTable();
                    break;
                case R.id.imBack:
                    // Closes without writing anything back to the note.
                    finish();
                    break;
                // A new note has nothing stored, so it just closes. Otherwise the stored note is
                // deleted through NoteModify before closing, with no confirmation.
                case R.id.imDel:
                    if (isnew) {
                        finish();
                    } else {
                        modify.deleteNote(note);
                        finish();

                    }
                    break;
                case R.id.imAddImage:
                    // From Android M on, permissions are requested only when read and write are
                    // both missing. If either one is granted, the picker opens directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(DetailNoteActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(DetailNoteActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(MainActivity.PERMISSIONS, 0);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            // Request code 1 is the code onActivityResult matches for picked
                            // images.
                            startActivityForResult(intent, 1);

                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1);
                    }
                    break;
                // Enters pen mode by hiding the content, the bottom bar and the normal toolbar,
                // and showing the canvas, the color row and the pen toolbar.
                case R.id.imAddPen:
                    nestContent.setVisibility(View.GONE);
                    lyImage.setVisibility(View.VISIBLE);
                    lyBottom.setVisibility(View.GONE);
                    lyColorPen.setVisibility(View.VISIBLE);
                    lyTool.setVisibility(View.GONE);
                    lyPenTool.setVisibility(View.VISIBLE);
                    // Posted so lyPenImage has been laid out before its size is read; before
                    // layout, getWidth and getHeight return 0. In a later session the box is the
                    // size fitted last time, because params keeps the earlier resize.
                    lyPenImage.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("penDraw", "ok");
                            // The background is decoded again on each entry into pen mode and
                            // fitted before it is set as the canvas source.
                            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bk);
                            width = lyPenImage.getWidth();
                            height = lyPenImage.getHeight();
                            setParamslayout(bitmap);
                            imImagePen.getSource().setImageBitmap(bitmap);
                        }
                    });
                    break;
                // Appends an empty text block at the end of lyContent.
                case R.id.imAddLine:
                    addEditText("");
            }
        }
    };
    /**
     * Actions in pen mode. The three size buttons set brush sizes of 50, 30 and 15 and put the
     * eraser icon back to its unselected image.
     */
    private View.OnClickListener lsClickPen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imBig:
                    mPhoto.setBrushSize(50);
                    imErase.setImageResource(R.drawable.eraser);
                    break;
                case R.id.imSmall:
                    mPhoto.setBrushSize(15);
                    imErase.setImageResource(R.drawable.eraser);
                    break;
                case R.id.imMusiem:
                    imErase.setImageResource(R.drawable.eraser);
                    mPhoto.setBrushSize(30);
                    break;
                // Undo and redo use PhotoEditor's own stroke history.
                case R.id.imUndoPen:
                    mPhoto.undo();
                    break;
                case R.id.imNextPen:
                    mPhoto.redo();
                    break;
                // A new bottom-sheet dialog is built on each tap and replaces the dialog field. It
                // can't be cancelled, so it closes only through the close button or by picking a
                // color. The palette from AppUtil is shown in a 6-column grid.
                case R.id.imColor:
                    dialog = new BottomSheetDialog(DetailNoteActivity.this);
                    dialog.setContentView(R.layout.dialog_color);
                    dialog.setCancelable(false);
                    ImageView imClose = dialog.findViewById(R.id.imClose);
                    TextView tvColor = dialog.findViewById(R.id.tvColor);
                    tvColor.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-REGULAR.TTF"));
                    RecyclerView rvColor = dialog.findViewById(R.id.rvColor);
                    ArrayList<String> listColor = AppUtil.getListColor();
                    ColorAdapter adapter = new ColorAdapter(DetailNoteActivity.this, listColor);
                    rvColor.setLayoutManager(new GridLayoutManager(DetailNoteActivity.this, 6));
                    rvColor.setAdapter(adapter);
                    imClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    adapter.setOnItemClickListener(new ColorAdapter.OnItemClickListener() {
                        @Override
                        public void OnItemClick(String code) {
                            // Codes color1 to color20 map to the color resources of the same name.
                            // Any other code leaves the brush unchanged but still closes the
                            // dialog.
                            switch (code) {
                                case "color1":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color1));
                                    break;
                                case "color2":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color2));
                                    break;
                                case "color3":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color3));
                                    break;
                                case "color4":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color4));
                                    break;
                                case "color5":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color5));
                                    break;
                                case "color6":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color6));
                                    break;
                                case "color7":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color7));
                                    break;
                                case "color8":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color8));
                                    break;
                                case "color9":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color9));
                                    break;
                                case "color10":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color10));
                                    break;
                                case "color11":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color11));
                                    break;
                                case "color12":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color12));
                                    break;
                                case "color13":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color13));
                                    break;
                                case "color14":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color14));
                                    break;
                                case "color15":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color15));
                                    break;
                                case "color16":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color16));
                                    break;
                                case "color17":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color17));
                                    break;
                                case "color18":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color18));
                                    break;
                                case "color19":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color19));
                                    break;
                                case "color20":
                                    mPhoto.setBrushColor(getResources().getColor(R.color.color20));
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                // Switches PhotoEditor to erasing and shows the selected eraser icon, which stays
                // until a size button is tapped.
                case R.id.imEraser:
                    mPhoto.brushEraser();
                    imErase.setImageResource(R.drawable.eraser_se);
                    break;
                // Returns to the content without saving a picture. The strokes are not cleared
                // here, so the next pen session starts with them still on the canvas.
                case R.id.tvCancel:
                    nestContent.setVisibility(View.VISIBLE);
                    lyImage.setVisibility(View.GONE);
                    lyBottom.setVisibility(View.VISIBLE);
                    lyColorPen.setVisibility(View.GONE);
                    lyTool.setVisibility(View.VISIBLE);
                    lyPenTool.setVisibility(View.GONE);
                    break;
                // Restores the content view, snapshots lyPenImage (background and strokes) through
                // its drawing cache, and saves the snapshot through AppUtil. The new block uses
                // whatever path comes last in the NoteIOS picture list. The canvas is cleared
                // afterwards, so the next session starts empty.
                case R.id.tvDonePen:
                    nestContent.setVisibility(View.VISIBLE);
                    lyImage.setVisibility(View.GONE);
                    lyBottom.setVisibility(View.VISIBLE);
                    lyColorPen.setVisibility(View.GONE);
                    lyTool.setVisibility(View.VISIBLE);
                    lyPenTool.setVisibility(View.GONE);
                    lyPenImage.setDrawingCacheEnabled(true);
                    lyPenImage.buildDrawingCache();
                    Bitmap bitmap2 = lyPenImage.getDrawingCache();
                    // Same width and height as the cache, so no resizing happens here.
                    Bitmap bitmap = Bitmap.createScaledBitmap(bitmap2, bitmap2.getWidth(), bitmap2.getHeight(), false);
                    AppUtil.saveImageBitmap(DetailNoteActivity.this, bitmap);
                    ArrayList<String> listPicture = AppUtil.getListPicture(DetailNoteActivity.this, "NoteIOS");
                    // addImageFromGallery records the path in listImage
                    addImageFromGallery(listPicture.get(listPicture.size() - 1));
                    mPhoto.clearAllViews();
                    break;
            }
        }
    };
    /**
     * Actions on the bar shown while the keyboard is open. Picking an image or adding a table
     * hides the keyboard so the picker or dialog is not covered.
     */
    private View.OnClickListener lsKeyboard = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imImageKey:
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);
                    hideKeyboard(DetailNoteActivity.this);
                    break;
                case R.id.imTableKey:
                    showDialogAddTable();
                    hideKeyboard(DetailNoteActivity.this);
                    break;
                // Adds a text block and keeps the keyboard bar shown in place of the bottom bar.
                case R.id.imLineKey:
                    addEditText("");
                    lyBottom.setVisibility(View.GONE);
                    lyKeyboard.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    /**
     * Runs on every global layout of the content root and treats the keyboard as open when the
     * window's visible frame is shorter than the root by at least the estimated keyboard height.
     * Example at density 2.625: the threshold is 148 dp, which becomes 388 px. A root of 2000 px
     * with a visible frame of 1200 px gives a gap of 800, so the keyboard counts as open. It acts
     * only when this result changes from the last pass.
     */
    public final void setKeyboardListener() {
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Reused on every callback so that no new Rect is allocated on each layout pass.
            private final Rect windowVisibleDisplayFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                DisplayMetrics displayMetrics = activityRootView.getResources().getDisplayMetrics();
                // Converted from dp on each pass, using the current display metrics.
                final int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, displayMetrics);
                // Determine keyboard visibility
                activityRootView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                heightDiff = activityRootView.getRootView().getHeight() - (windowVisibleDisplayFrame.bottom - windowVisibleDisplayFrame.top);
                boolean isVisible = heightDiff >= estimatedKeyboardHeight;
                // Layout passes happen often, and this check limits the bar toggling to real open
                // or close changes.
                if (isVisible == wasOpened) {
                    // Silently return if visibility state has not changed
                    return;
                }
                wasOpened = isVisible;

                // On close, the keyboard bar is hidden and the bottom bar comes back unless
                // isUsePen is set. On open, the two swap.
                if (!isVisible) {
                    lyKeyboard.setVisibility(View.GONE);
                    if (isUsePen) {
                        lyBottom.setVisibility(View.GONE);
                    } else {
                        lyBottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    lyKeyboard.setVisibility(View.VISIBLE);
                    lyBottom.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Serializes lyContent's children in order into a JSON array of type and data objects, for
     * example
     * [{"type":"edittext","data":{"text":"hi","font":""}},{"type":"table","data":{"json":["a","b"],"row":1,"column":2}}].
     * index counts ImageViews and count counts RecyclerViews, so each must match the order of
     * listImage and listTableNote. Children of any other type are skipped. A JSONException skips
     * only that block. The method then deletes marked files, stores the note and closes the
     * screen.
     */
    private void saveNote() {
        JSONArray arr1 = new JSONArray();
        int index = 0;
        int count = 0;
        for (int i = 0; i < lyContent.getChildCount(); i++) {
            if (lyContent.getChildAt(i) instanceof ImageView) {
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", "image");
                    JSONObject jsonObject2 = new JSONObject();
                    // Path of the index-th picture block, recorded when that block was added.
                    jsonObject2.put("path", listImage.get(index));
                    jsonObject1.put("data", jsonObject2);
                    index++;
                    arr1.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (lyContent.getChildAt(i) instanceof EditText) {
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("type", "edittext");
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("text", ((EditText) lyContent.getChildAt(i)).getText());
                    jsonObject2.put("font", "");
                    jsonObject1.put("data", jsonObject2);
                    arr1.put(jsonObject1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (lyContent.getChildAt(i) instanceof RecyclerView) {
                try {
                    JSONObject jsonObject1 = new JSONObject();
                    // Cell strings are taken from the table's adapter instead of the list the
                    // table was created with.
                    ArrayList<String> list = listTableNote.get(count).getTableAdapter().retrieveData();
                    jsonObject1.put("type", "table");
                    JSONObject jsonObject2 = new JSONObject();
                    JSONArray arr2 = new JSONArray();
                    for (int j = 0; j < list.size(); j++) {
                        arr2.put(list.get(j));
                    }
                    jsonObject2.put("json", arr2);
                    jsonObject2.put("row", listTableNote.get(count).getRow());
                    jsonObject2.put("column", listTableNote.get(count).getColumn());
                    jsonObject1.put("data", jsonObject2);
                    arr1.put(jsonObject1);
                    count++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.e("noteSave", arr1.toString());
        json = arr1.toString();
        // Leaving without saving keeps the stored note's pictures; saving drops the removed ones.
        for (String path : listDeleteImage) {
            deleteImageFile(path);
        }
        // Today's date as month/day/year. It is used only for a new note; an update changes only
        // the JSON and leaves the note's date as it was.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        String date = df.format(Calendar.getInstance().getTime());
        if (note == null) {
            modify.addNote(new Note(date, json));
            Toast.makeText(this, "Save done", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            note.setJson(json);
            modify.updateNote(note);
            Toast.makeText(this, "Update done", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * For an existing note, parses its JSON and rebuilds each block in stored order through the
     * same add methods used for editing, so listImage and listTableNote refill in the order
     * saveNote reads them. Unknown types are skipped. A JSONException, including a missing key
     * such as font, ends the loop, and blocks added before it stay on screen.
     */
    private void initData() {
        Intent intent = getIntent();
        isnew = intent.getBooleanExtra(AppUtil.ISNEW, false);
        if (!isnew) {
            note = (Note) intent.getSerializableExtra(AppUtil.NOTE);
            try {
                JSONArray jsonArray1 = new JSONArray(note.getJson());
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject jsonObject1 = (JSONObject) jsonArray1.get(i);
                    String type = jsonObject1.getString("type");
                    switch (type) {
                        case "image":
                            JSONObject data = jsonObject1.getJSONObject("data");
                            addImageFromGallery(data.getString("path"));
                            break;
                        case "edittext":
                            JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
                            String text = jsonObject2.getString("text");
                            // The font value is read and discarded, but getString still throws
                            // when the key is missing.
                            jsonObject2.getString("font");
                            addEditText(text);
                            break;
                        case "table":
                            JSONObject jsonObject3 = jsonObject1.getJSONObject("data");
                            JSONArray jsonArray2 = jsonObject3.getJSONArray("json");
                            ArrayList<String> list = new ArrayList<>();
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                // Each cell must be a JSON string for this cast.
                                list.add((String) jsonArray2.get(j));
                            }
                            int row = jsonObject3.getInt("row");
                            int column = jsonObject3.getInt("column");
                            addRecyclerView(list, row, column);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a fresh title-less dialog with a transparent background on each call and points
     * edColumn and edRow at its fields, which lsTable reads when confirming.
     */
    private void showDialogAddTable() {
        dialogTable = new Dialog(this);
        dialogTable.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogTable.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogTable.setContentView(R.layout.dialog_table);
        dialogTable.setCancelable(false);
        edColumn = dialogTable.findViewById(R.id.edColumn);
        edRow = dialogTable.findViewById(R.id.edRow);
        ImageView imClose = dialogTable.findViewById(R.id.imClose);
        TextView tvYes = dialogTable.findViewById(R.id.tvYes);
        TextView tvNo = dialogTable.findViewById(R.id.tvNo);
        imClose.setOnClickListener(lsTable);
        tvYes.setOnClickListener(lsTable);
        tvNo.setOnClickListener(lsTable);
        dialogTable.show();
    }

    /**
     * Buttons of the add-table dialog. Confirming with valid sizes creates the table; closing or
     * declining just dismisses.
     */
    private View.OnClickListener lsTable = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvYes:
                    int column, row;
                    try {
                        column = Integer.parseInt(edColumn.getText().toString());
                        row = Integer.parseInt(edRow.getText().toString());
                    } catch (NumberFormatException e) {
                        column = 0;
                        row = 0;
                    }
                    // A blank, non-numeric or zero field adds no table (a grid needs at least one
                    // column), and the dialog stays open.
                    if (column < 1 || row < 1) {
                        Toast.makeText(DetailNoteActivity.this, "Enter the number of rows and columns", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    ArrayList<String> list = new ArrayList<>();
                    // One empty cell per position. For example, 3 columns and 2 rows give 6 cells,
                    // and the grid puts cells 0 to 2 on the first row.
                    for (int i = 0; i < column * row; i++) {
                        list.add("");
                    }
                    addRecyclerView(list, row, column);
                    dialogTable.dismiss();
                    break;
                case R.id.tvNo:
                    dialogTable.dismiss();
                    break;
                case R.id.imClose:
                    dialogTable.dismiss();
                    break;
            }
        }
    };

    /**
     * Appends a transparent, full-width text block with a 50 px left margin and the regular font,
     * filled with the given text, or empty for a new line.
     */
    private void addEditText(String text) {
        EditText editText = new EditText(this);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setFocusable(true);
        editText.requestFocus();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(50, 0, 10, 10);
        editText.setLayoutParams(params);
        editText.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-REGULAR.TTF"));
        editText.setText(text);
        lyContent.addView(editText);
    }

    /**
     * Handles only request code 1 from the image pickers. On success, the picked image is decoded
     * and saved through AppUtil, and the block uses the last path in the NoteIOS picture list
     * rather than the picked URI. A cancelled pick shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An image that can't be read is treated as a failed pick.
                    Toast.makeText(DetailNoteActivity.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
                    return;
                }
                AppUtil.saveImageBitmap(this, bitmap);
                ArrayList<String> listPicture = AppUtil.getListPicture(this, "NoteIOS");
                // addImageFromGallery records the path in listImage
                addImageFromGallery(listPicture.get(listPicture.size() - 1));
            } else {
                Toast.makeText(DetailNoteActivity.this, "You haven't picked Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends a centered picture block for the file at image_path and records the path in
     * listImage in the same step, so the two stay in the same order. A long press asks whether to
     * remove it. BitmapFactory.decodeFile returns null for a file it can't decode, leaving the
     * view empty while the path is still recorded.
     */
    private void addImageFromGallery(final String image_path) {
        final ImageView imageView = new ImageView(this);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 10, 10);
        params.gravity= Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A new confirmation dialog is built on each long press and replaces the dialogDel
                // field, which lsDel dismisses.
                dialogDel = new Dialog(DetailNoteActivity.this);
                dialogDel.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDel.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogDel.setContentView(R.layout.dialog_choose);
                dialogDel.setCancelable(false);
                ImageView imClose = dialogDel.findViewById(R.id.imClose);
                TextView tvNo = dialogDel.findViewById(R.id.tvNo);
                TextView tvYes = dialogDel.findViewById(R.id.tvYes);
                imClose.setOnClickListener(lsDel);
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDel.dismiss();
                        // The path is removed from listImage, the file is marked for deletion on
                        // save, and then the view is removed. listImage.remove drops only the
                        // first equal path, so two blocks showing the same file share one entry,
                        // in list order.
                        removeImageFromGallery(image_path);
                        listDeleteImage.add(image_path);
                        lyContent.removeView(imageView);
                        dialogDel.dismiss();
                    }
                });
                tvNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDel.dismiss();
                    }
                });
                dialogDel.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        Bitmap bitmap = BitmapFactory.decodeFile(image_path);
        imageView.setImageBitmap(bitmap);
        lyContent.addView(imageView);
        listImage.add(image_path);
    }

    /**
     * Handles only the close icon of the picture-removal dialog.
     */
    private View.OnClickListener lsDel = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imClose:
                    dialogDel.dismiss();
                    break;
            }
        }
    };

    /**
     * Does nothing when the path is not in the list.
     */
    private void removeImageFromGallery(final String image_path) {
        listImage.remove(image_path);

    }

    /**
     * File.delete reports failure through its return value, which is ignored here, so a missing
     * file raises nothing.
     */
    public void deleteImageFile(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * Hides the soft keyboard using the window token of the focused view. When nothing has focus,
     * a new View is created so the call has an object, but that view is not attached, so its token
     * is null.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Appends a table block laid out as a grid with one span per column, and records its TableNote
     * in listTableNote in the same step as the view. A long press asks whether to remove the
     * table, and removal drops the view and its TableNote together so the order saveNote relies on
     * is kept.
     */
    private void addRecyclerView(final ArrayList<String> list, int row, int column) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(50, 20, 50, 20);
        TableAdapter adapter = new TableAdapter(this, list);
        // GridLayoutManager rejects a span count below 1, so column must be at least 1; lsTable
        // checks this for new tables.
        GridLayoutManager manager = new GridLayoutManager(this, column);
        final RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(manager);
        lyContent.addView(recyclerView);
        final TableNote tableNote = new TableNote(list, row, column, adapter);
        listTableNote.add(tableNote);
        recyclerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The confirmation reuses the dialog_table layout, and edColumn and edRow are
                // pointed at this dialog's fields until showDialogAddTable points them at a new
                // one.
                dialogDeleteTable = new Dialog(DetailNoteActivity.this);
                dialogDeleteTable.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogDeleteTable.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogDeleteTable.setContentView(R.layout.dialog_table);
                dialogDeleteTable.setCancelable(false);
                edColumn = dialogDeleteTable.findViewById(R.id.edColumn);
                edRow = dialogDeleteTable.findViewById(R.id.edRow);
                ImageView imClose = dialogDeleteTable.findViewById(R.id.imClose);
                TextView tvYes = dialogDeleteTable.findViewById(R.id.tvYes);
                TextView tvNo = dialogDeleteTable.findViewById(R.id.tvNo);
                tvYes.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-REGULAR.TTF"));
                tvNo.setTypeface(Typeface.createFromAsset(getAssets(), "font/QUICKSAND-REGULAR.TTF"));
                imClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDeleteTable.dismiss();
                    }
                });
                tvYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDeleteTable.dismiss();
                        lyContent.removeView(recyclerView);
                        listTableNote.remove(tableNote);
                    }
                });
                tvNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogDeleteTable.dismiss();
                    }
                });
                dialogDeleteTable.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

}
