/*
 * Backs a list of filter choices, each a title with a checked flag that shows or hides a check
 * mark. Entries are added by title and start unchecked. checked is a public field, so callers
 * change it on the object returned by getItem, and getView reads it on each bind. The two-argument
 * constructor selects white text instead of black.
 */
package co.kr.draveno.cmon.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.draveno.cmon.R;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<StringWithBoolean> listItem;
    /**
     * Fixed at construction; the one-argument constructor leaves it false, which gives black text.
     */
    private boolean isTextWhite = false;

    public FilterAdapter(Context context) {
        mContext = context;
        listItem = new ArrayList<StringWithBoolean>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        isTextWhite = false;
    }

    public FilterAdapter(Context context, boolean bWhite) {
        mContext = context;
        listItem = new ArrayList<StringWithBoolean>();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        isTextWhite = bWhite;
    }

    public void addItem(String e) {
        listItem.add(new StringWithBoolean(e));
    }

    public void clear() {
        listItem.clear();
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int pos) {
        return listItem.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        StringWithBoolean entity = (StringWithBoolean) getItem(pos);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_filter, parent, false);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        ImageView imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);

        if (isTextWhite)
            txtName.setTextColor(Color.rgb(255, 255, 255));
        else
            txtName.setTextColor(Color.rgb(0, 0, 0));

        txtName.setText(entity.title);

        // GONE rather than INVISIBLE means an unchecked row's check mark takes no space. Both
        // branches are needed because convertView may come from a row that was checked.
        if (entity.checked) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            imgCheck.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A non-static inner class with a package-private constructor, so instances are made only
     * through an enclosing FilterAdapter, as addItem does.
     */
    public class StringWithBoolean {

        public boolean checked;
        public String title;

        StringWithBoolean(String title) {
            this.title = title;
            checked = false;
        }
    }
}
