/*
 * Shows tag choices for creating a group, each with a picture, a name and a selection marker, and
 * allows at most two to be selected. setPositon toggles a row's selection in selectedPositions and
 * redraws the list. getView reads the same list to set each marker, and getSelectedPositions hands
 * that list to the caller. Positions are stored as decimal strings.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.CreatGroupLableItem;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 自定义标签adapter
 */
public final class LabelAdapter extends BaseAdapter
{
	ImageLoader imageLoader;
	
	/**
	 * Holds the selected row positions as strings, for example "0" and "3"; setPositon never lets
	 * it grow past two entries.
	 */
	ArrayList<String> selectedPositions;	// 位置
	
	ArrayList<CreatGroupLableItem> labels;	// 标签实体
	
	String currentLabel;
	
	private Context context;

    /**
     * 构造函数
     * @param context 上下文
     */
    public LabelAdapter(Context context, ArrayList<CreatGroupLableItem> labels)
    {
    	this.context = context;
    	this.selectedPositions = new ArrayList<String>();
    	// The context passed in must be the ApplicationUtil application object, or this cast
    	// throws.
    	imageLoader = ((ApplicationUtil)context).getImageLoader();
    	this.labels = labels;
    }

    /**
     * 功能：设置选中的元素
     * @param currentStr -- 当前选中的内容
     */
  	public void setCurrentStr(String currentStr)
  	{
  		this.currentLabel = currentStr;
  	}
  	
  	/**
	 * 功能：切换元素的选中状态，最多选两个
	 * @param position -- 位置
	 */
	public void setPositon(int position)
	{
		// Entries are matched with String equals. Because the argument is a String, remove(Object)
		// is called rather than remove(int), so the entry is removed by value. For example, with
		// ["0","3"], tapping 3 leaves ["0"], while tapping 5 only shows the toast.
		if (selectedPositions.contains(String.valueOf(position)))
		{
			selectedPositions.remove(String.valueOf(position));
		}
		else
		{
			if (selectedPositions.size() >= 2)
			{
				Toast.makeText(context, "只能选择两个标签", Toast.LENGTH_SHORT).show();
			}
			else
			{
				selectedPositions.add(String.valueOf(position));
			}
		}
		// The redraw runs even when the toast refused a selection; in that case the list has not
		// changed.
		notifyDataSetChanged();
	}
	
	/**
	 * 功能：获得选中的元素
	 */
	public ArrayList<String> getSelectedPositions()
	{
		// Returns the live list rather than a copy, so the caller sees later toggles and any
		// changes it makes reach this adapter.
		return selectedPositions;
	}

    @Override
    public int getCount()
    {
        return labels.size();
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
    	ViewHolder holder = null;
        if (convertView == null)
        {
        	holder = new ViewHolder();
        	convertView = View.inflate(context, R.layout.item_creatgroup_lable, null);
        	holder.selected = (ImageView) convertView.findViewById(R.id.selected);
        	holder.name = (TextView) convertView.findViewById(R.id.name);
        	holder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        CreatGroupLableItem item = labels.get(position);
        if (item != null)
        {
        	// Pictures load through the shared ImageLoader with rounded options, using user_pic as
        	// the placeholder.
        	imageLoader.displayImage(item.pic, holder.pic, 
        			ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, true, true));
  	        holder.name.setText(item.tagName);
  	      
  	        // Both branches set the state, so a recycled row never keeps the marker of the item it
  	        // showed before.
  	        if (selectedPositions.contains(String.valueOf(position)))
  	        {
  	        	holder.selected.setSelected(true);
  	        }
  	        else
  	        {
  	        	holder.selected.setSelected(false);
  	        }
        }
        return convertView;
    }

    final class ViewHolder
    {
    	ImageView selected;
    	ImageView pic;
        TextView  name;
        
    }
}
