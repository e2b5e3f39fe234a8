/*
 * Builds one page of the emoji picker grid. The constructor pulls that page's bitmaps from
 * EmojiLoader and appends app.defaultBitmap as the last cell. getView draws each cell from
 * EmojiLoader, or draws the default bitmap for that last cell. Page p covers indices from p*23 up
 * to (p+1)*23, capped at 86.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.ArrayList;

/**
 * ***************表情****************
 * 每页23个表情，共86个
 */
public final class EmojiGridAdapter extends BaseAdapter
{
	public ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public int page = 0;
	private EmojiLoader bitmapHelper;
	private ApplicationUtil app;
    private Context context;

    public EmojiGridAdapter(Context context, EmojiLoader bitmapHelper, int page,ApplicationUtil app)
    {
        this.page = page;
        this.app = app;
        this.bitmapHelper = bitmapHelper;
        this.context = context;
        // Worked example: page 3 starts at 69 and stops at 86 rather than 92, which gives 17 emoji
        // plus the trailing default, 18 cells in all.
        int position = (page * 23);
        int end = (page + 1) * 23;
        while ((position < 86) && (position < end))
        {
        	bitmaps.add(bitmapHelper.getEmojiBitmap(position));
        	position++;
        }
        // This extra default cell is counted by getCount as the page's last item.
        bitmaps.add(app.defaultBitmap);
    }

    @Override
    public int getCount()
    {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh cell view is inflated on every call; convertView is not reused.
        View gridView = LinearLayout.inflate(this.context, R.layout.gridviewitem, null);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.gridview_item_image);
        // A cell is the trailing default one when its absolute index reaches the page end or the
        // total. For example, page 0 at position 23 gives 23 == 23, and page 3 at position 17
        // gives 69 + 17 == 86.
        if (((this.page * 23) + position == (this.page + 1) * 23) || ((this.page * 23) + position == 86 )	)
        {
            imageView.setImageBitmap(app.defaultBitmap);
        }
        else
        {
        	imageView.setImageBitmap(bitmapHelper.getEmojiBitmap((this.page * 23) + position));
        }
        return gridView;
    }
}
