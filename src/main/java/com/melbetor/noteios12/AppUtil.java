/*
 * Holds shared intent-extra keys, a generated list of twenty color names, and helpers that store
 * and list images in the app cache. saveImageBitmap writes a bitmap as a JPEG into the cache
 * subfolder "NoteIOS", naming the file with the current time in milliseconds. getListPicture reads
 * a cache subfolder back as absolute paths sorted by name, so a caller that passes "NoteIOS" gets
 * the newest saved image as the last entry.
 */
package com.melbetor.noteios12;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class AppUtil {
    public static final String JSON_NOTE ="jsonnote";
    public static final String TIME_NOTE = "timenote";
    public static final String CATEGORY = "category";
    public static final String NAME_CATE = "namecate";
    public static final String ID_CATE = "idcate";
    public static final String QUANTITY_CATE= "quatitycate";
    public static final String ID_NOTE = "idnote";
    public static final String ISNEW = "isnew";
    public static final String IMAGE = "image";
    public static final String NOTE = "note";

    /**
     * Builds "color1" through "color20" in order, so index i holds the name numbered i+1.
     */
    public static ArrayList<String> getListColor(){
        ArrayList<String> listColor = new ArrayList<>();
        for(int i=0;i<20;i++) {
            listColor.add("color" +(i+1));
        }
       return listColor;
    }

    /**
     * The file has no extension, and two saves in the same millisecond share one name, so the
     * second overwrites the first. Errors are printed and swallowed, so the caller gets no signal.
     */
    public static void saveImageBitmap(Context context, Bitmap bitmap){
        String path = context.getCacheDir().getAbsolutePath();
        File file =new File(path+"/NoteIOS");
        if(!file.exists()){
            file.mkdirs();
        }
        Calendar calendar = Calendar.getInstance();
        String nameImage = ""+calendar.getTimeInMillis();
        File saveImage = new File(file,nameImage);
        try{
            FileOutputStream outputStream = new FileOutputStream(saveImage);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * path is relative to the cache directory; a folder that does not exist yet yields an empty
     * list.
     */
    public static ArrayList<String> getListPicture(Context context,String path){
        ArrayList<String> list = new ArrayList<>();
        File file =new File(context.getCacheDir(), path);
        if(!file.exists()){
            return list;
        }
        // listFiles follows no order, so the entries are sorted by name: the names are millisecond
        // stamps of equal length, so the newest saved file comes last.
        File[] listImage = file.listFiles();
        Arrays.sort(listImage);
        for(int i=0;i<listImage.length;i++){
            list.add(listImage[i].getAbsolutePath());
        }
        return list;
    }
}
