/*
 * Lets the user replace the pictures of an image grid with photos picked from the device gallery,
 * then hands the edited list back to the caller. onCreate loads the serializable "images" list
 * from the launching intent into the adapter. Tapping a cell starts a gallery pick whose request
 * code is the cell position plus 512. onActivityResult turns that code back into a cell, shrinks
 * large photos into the cache directory and stores the resulting path on that entry. Either way of
 * leaving returns the adapter's items as "images" with RESULT_OK.
 */
package co.kr.draveno.cmon;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import co.kr.draveno.cmon.entity.ImageEditEntity;
import co.kr.draveno.cmon.util.GridImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class ImageGridEditActivity extends ActionbarActivity implements AdapterView.OnItemClickListener
{
    GridView gridView;
    GridImageAdapter adapter;
    ArrayList<ImageEditEntity> images;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridimage);
        
        adapter = new GridImageAdapter(this);
        gridView = (GridView) findViewById(R.id.gridImage);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        
        // The launching intent must carry an "images" list, because the loop below iterates it
        // without a null check.
        images = (ArrayList<ImageEditEntity>) getIntent().getExtras().getSerializable("images");
        String title = getIntent().getExtras().getString("title");
        setTitle(title);
        
        for (ImageEditEntity image : images)
        {
            adapter.add(image);
        }
        
        // The grid is refreshed once after all entries are added, not once per entry.
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onBackButtonClicked()
    {
        // Returns RESULT_OK even when no picture was changed, so the caller always receives the
        // current list.
        Intent i = new Intent();
        i.putExtra("images", adapter.getItems());
        setResult(RESULT_OK, i);
        finish();
    }
    
    @Override
    public void onBackPressed()
    {
        // Same result as the action bar back button, so the system back key does not discard the
        // edits.
        Intent i = new Intent();
        i.putExtra("images", adapter.getItems());
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
    {
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        
        // The request code carries the tapped position, so no separate state is kept; for example,
        // tapping position 3 sends 515, and onActivityResult maps 515 back to item 3.
        startActivityForResult(i, (pos + 512));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Image pick requests carry the grid position offset by 512
        if ((requestCode & 512) == 512 && resultCode == RESULT_OK && null != data)
        {
            // Get the URI of the selected file
            final Uri uri = data.getData();
            
            // Get the file path from the URI
            final String[] filePathColumn = { MediaStore.Images.Media.DATA };
            // Asks the media provider for the DATA column to get a file path for the picked URI.
            final Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
            cursor.moveToFirst();
            final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without loading the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(picturePath, options);
            
            // Only pictures with a side over 1024 are re-encoded; smaller ones keep their original
            // path.
            if (options.outWidth > 1024 || options.outHeight > 1024)
            {
                // The longer side divided by 1024 with integer division becomes the sample size;
                // for example, 3000x2000 gives 2, and 1500x900 gives 1.
                int scale = (options.outWidth > options.outHeight) ? options.outWidth : options.outHeight;
                scale /= 1024;
                
                if (scale == 0)
                    scale = 1;
                
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                Bitmap bMap = BitmapFactory.decodeFile(picturePath, options);
                
                try
                {
                    // A random UUID name gives each picked photo its own cache file.
                    File file = new File(getCacheDir(), UUID.randomUUID().toString() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file))
                    {
                        bMap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    }
                    
                    // The path is replaced only after the JPEG is written; if anything above
                    // throws, the original path is used.
                    picturePath = file.getAbsolutePath();
                }
                catch (Exception e)
                {
                    
                }
            }
            
            // Request codes 512 to 517 set items 0 to 5; any other code that passed the check
            // changes no item.
            if (requestCode == 512)
            {
                ((ImageEditEntity) adapter.getItem(0)).setImageType(2);
                ((ImageEditEntity) adapter.getItem(0)).setImage(picturePath);
            }
            else if (requestCode == 513)
            {
                ((ImageEditEntity) adapter.getItem(1)).setImageType(2);
                ((ImageEditEntity) adapter.getItem(1)).setImage(picturePath);
            }
            else if (requestCode == 514)
            {
                ((ImageEditEntity) adapter.getItem(2)).setImageType(2);
                ((ImageEditEntity) adapter.getItem(2)).setImage(picturePath);
            }
            else if (requestCode == 515)
            {
                ((ImageEditEntity) adapter.getItem(3)).setImageType(2);
                ((ImageEditEntity) adapter.getItem(3)).setImage(picturePath);
            }
            else if (requestCode == 516)
            {
                ((ImageEditEntity) adapter.getItem(4)).setImageType(2);
                ((ImageEditEntity) adapter.getItem(4)).setImage(picturePath);
            }
            else if (requestCode == 517)
            {
                ((ImageEditEntity) adapter.getItem(5)).setImageType(2);
                ((ImageEditEntity) adapter.getItem(5)).setImage(picturePath);
            }
            
            // Redraws the grid so the changed cell shows its new picture.
            adapter.notifyDataSetInvalidated();
        }
    }
}
