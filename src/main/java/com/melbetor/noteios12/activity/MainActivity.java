/*
 * Shows the notes from NoteModify in a single-column RecyclerView. Tapping the add button or a
 * note opens DetailNoteActivity with the ISNEW flag, and an existing note also travels in the NOTE
 * extra. The list and the swipe-to-delete listener are rebuilt in every onResume, so changes made
 * on the detail screen appear on return, and onPause removes that listener. The screen also sets
 * up the ad library, the policy link, the storage permissions and a rating prompt on back.
 */
package com.melbetor.noteios12.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melbetor.noteios12.AppUtil;
import com.melbetor.noteios12.R;
import com.melbetor.noteios12.adapter.NoteAdapter;
import com.melbetor.noteios12.data.Note;
import com.melbetor.noteios12.database.NoteModify;
import com.myadmob.AdMob;
import com.nikhilpanju.recyclerviewenhanced.RecyclerTouchListener;

import company.librate.RateDialog;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private RecyclerView rvCate;
    private ImageView imAdd, imPolicy;
    private TextView tvNote;
    private ArrayList<Note> listNote = new ArrayList<>();
    private NoteModify modify;
    private NoteAdapter adapter;
    private RecyclerTouchListener onTouchListener;
    private RateDialog rateDialog;
    private Intent startIntent;
    /**
     * Both permissions are requested together with request code 0.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rateDialog = new RateDialog(this,"",true);
        new AdMob.Builder(this)
                .setGoogleAppId(getString(R.string.google_admob_app_id))
                .setGoogleBannerId(getString(R.string.google_ads_banner_id))
                .setGoogleFullId(getString(R.string.google_ads_full_id))
                .setFacebookBannerId(getString(R.string.facebook_ads_banner_id))
                .setFacebookFullId(getString(R.string.facebook_ads_full_id))
                .setFacebookNativeId(getString(R.string.facebook_ads_native_id))
                .setAppNextBannerId(getString(R.string.app_next_ads_banner_id))
                .setAppNextFullId(getString(R.string.app_next_ads_full_id))
                .setAppNextNativeId(getString(R.string.app_next_ads_native_id))
                .build();
        new AdMob.Builder()
                .build()
                .showAdsBanner(this);
        imPolicy = findViewById(R.id.imPolicy);
        rvCate = findViewById(R.id.rvCate);
        imAdd = findViewById(R.id.imAdd);
        modify = new NoteModify(this);
        tvNote = findViewById(R.id.tvNote);
        imPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(getResources().getString(R.string.policy));
                Intent policy = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(policy);
            }
        });
        // The title font is loaded from assets each time the screen is created.
        tvNote.setTypeface(Typeface.createFromAsset(getAssets(),"font/QUICKSAND-BOLD.TTF"));
        imAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent detailNote = new Intent(MainActivity.this, DetailNoteActivity.class);
                detailNote.putExtra(AppUtil.ISNEW, true);
                startActivity(detailNote);
            }
        });
        startIntent = getIntent();
        // Asks only when both permissions are missing and on API 23 or later, the first level
        // where requestPermissions exists. If just one is missing, no request is made.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(PERMISSIONS, 0);
        }
    }

    /**
     * Each call replaces the list, the adapter and the layout manager, and then registers the
     * click listener again on the new adapter. A span count of 1 makes the grid a single-column
     * list.
     */
    private void updateRvNote(){
        listNote = modify.getAllNote();
        adapter = new NoteAdapter(this, listNote);
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        rvCate.setLayoutManager(manager);
        rvCate.setAdapter(adapter);
        adapter.setOnClickItemListener(new NoteAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(Note note) {
                Intent detailNote = new Intent(MainActivity.this, DetailNoteActivity.class);
                detailNote.putExtra(AppUtil.ISNEW, false);
                detailNote.putExtra(AppUtil.NOTE, note);
                startActivity(detailNote);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                startActivity(startIntent);
            }
        } else {
            Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateRvNote();
        // A fresh listener is created on each resume. A swipe on the foreground R.id.lyFG reveals
        // the R.id.delete view behind it.
        onTouchListener = new RecyclerTouchListener(this, rvCate);
        onTouchListener
                .setSwipeOptionViews(R.id.delete)
                .setSwipeable(R.id.lyFG, R.id.delete, new RecyclerTouchListener.OnSwipeOptionsClickListener() {
                    @Override
                    public void onSwipeOptionClicked(int viewID, int position) {
                        // position indexes listNote, which matches the adapter because both come
                        // from the same list in updateRvNote. After the delete, the whole adapter
                        // is rebuilt from the database.
                        if (viewID == R.id.delete) {
                            adapter.notifyItemRemoved(position);
                            modify.deleteNote(listNote.get(position));
                            listNote = modify.getAllNote();
                            updateRvNote();
                        }
                    }
                });
        rvCate.addOnItemTouchListener(onTouchListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume adds a new swipe listener, so this one is taken off to keep one per list.
        rvCate.removeOnItemTouchListener(onTouchListener);
    }
    @Override
    public void onBackPressed() {
        // Back opens the rating dialog until isRate reports true; only then does the default back
        // handling run.
        if(!rateDialog.isRate()){
            rateDialog.show();
        }
        else
           super.onBackPressed();
    }
}
