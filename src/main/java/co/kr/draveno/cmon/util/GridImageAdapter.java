/*
 * Supplies grid cells for a mixed list of images: plain String ids of server images, and
 * ImageEditEntity objects whose type tells where the picture comes from. getView reuses the
 * row_image layout and chooses a source for each item. A String or a type 1 entity loads from the
 * server's GetImage endpoint through AQuery, type 2 decodes a local file path, and type 0 shows
 * the blank post-image drawable. getItems exposes the live backing list, so edits made through it
 * show up once the adapter is notified.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.kr.draveno.cmon.R;
import co.kr.draveno.cmon.entity.ImageEditEntity;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class GridImageAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Holds either String or ImageEditEntity objects; any other type fails the cast in getView.
     */
    ArrayList<Object> images;

    public GridImageAdapter(Context context) {
        mContext = context;
        images = new ArrayList<Object>();
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void add(Object image) {
        images.add(image);
    }

    public void clear(){
        images.clear();
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int pos) {
        return images.get(pos);
    }

    public ArrayList<Object> getItems() {
        return images;
    }


    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_image, parent, false);
        }
        AQuery aq = new AQuery(convertView);

        // A String is always taken as a server image id.
        if (images.get(pos) instanceof String) {
            aq.id(R.id.imgImage).image(ServerInfo.getAddress("/GetImage?id=" + images.get(pos)), true, true, 500, R.drawable.ic_main_ad_thumb);
        } else {
            ImageEditEntity entity = (ImageEditEntity)images.get(pos);
            if(entity.getImageType() == 0) {
                aq.id(R.id.imgImage).image(R.drawable.ic_post_image_blank);
            } else if(entity.getImageType() == 1){
                aq.id(R.id.imgImage).image(ServerInfo.getAddress("/GetImage?id=" + entity.getImage()), true, true, 500, R.drawable.ic_main_ad_thumb);
            } else if(entity.getImageType() == 2){
                // The file is decoded again on every bind, since nothing keeps the Bitmap;
                // decodeFile returns null when the path cannot be decoded.
                Bitmap myBitmap = BitmapFactory.decodeFile(entity.getImage());
                aq.id(R.id.imgImage).image(myBitmap);
            }

        }

        return convertView;
    }
}
