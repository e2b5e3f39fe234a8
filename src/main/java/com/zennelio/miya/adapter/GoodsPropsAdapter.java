/*
 * Builds one row per product property, choosing the row's view from the property's type string.
 * OPTIONS rows become a radio group of comma-separated values, GROUP rows a label that opens a
 * group picker, and PHONE rows an editable number field. The choice made in each row is kept by
 * row position in the public arrays propsArray and selectedValues. OptionCheckListener,
 * GroupClickListener and PhoneTextWatcher write back into those arrays and the shared price
 * fields. The per-row value, mibis and photo arrays are filled only when getView draws an OPTIONS
 * row, so the option listener relies on that row having been drawn first.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.GoodsDetail;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;

import java.util.ArrayList;

/**
 * 更多规格的listview 加载
 */
public final class GoodsPropsAdapter extends BaseAdapter {

	Context context;

	/**
	 * One entry per row, created on that row's first getView. For OPTIONS it holds the id, the
	 * selected index as a string ("-1" before any choice) and the chosen value's mibis; for PHONE
	 * it holds the id, the type and the typed text.
	 */
	public GoodsDetail.Props[] propsArray;
	/**
	 * Display text of each row's current choice: the checked radio label, the group name, or the
	 * phone text.
	 */
	public String[] selectedValues;
	ArrayList<GoodsDetail.Props> props;
	/**
	 * Holds each OPTIONS row's values at that row's position; slots of other rows are null.
	 */
	ArrayList<String[]> valuesList;// 各radio值
	ArrayList<String[]> mibisList;// 各值后面花的米币
	ArrayList<String[]> photosList;// 各值后面的图片
	/**
	 * A new button array replaces a row's old one each time the row is redrawn.
	 */
	ArrayList<RadioButton[]> radioButtonsList;// 各radio
	
	BitmapLoader imageLoader;
	
	Activity activity;
	
	/**
	 * Last photo URL found by OptionCheckListener; a later choice whose value has no photo leaves
	 * it unchanged.
	 */
	String photoUrl;
	/**
	 * Scratch value for the option just checked; it is reset to "" before each lookup.
	 */
	String mibisValue = "";
	/**
	 * Shared by all PHONE rows: the last text typed, used to seed a PHONE row's stored value when
	 * the row is redrawn.
	 */
	String phoneValue;
	/**
	 * Written by OptionCheckListener with the index of the last matched value; it is shared by all
	 * rows.
	 */
	int selectedIndex = -1;
	ImageView imageView;
	TextView priceView;
	int basePrice;
	/**
	 * basePrice plus the sum of every row's mibis, recomputed on each option check; it stays 0
	 * until the first check.
	 */
	public int totalPrice;
	
	/**
	 * Set by GroupClickListener to the tapped row before the group picker starts.
	 */
	public int groupPosition;
	final class GroupHolder{
		TextView groupValueView;
		TextView groupNameView;
	}
	
	public GoodsPropsAdapter(Context context, Activity activity, ArrayList<GoodsDetail.Props> props, ImageView imageView, TextView priceView, int basePrice){
		this.activity = activity;
		this.context = context;
		this.props = props;
		this.imageView = imageView;
		this.priceView = priceView;
		this.basePrice = basePrice;
		// Both arrays are sized to props.size() here, one slot per row.
		propsArray=new GoodsDetail.Props[props.size()];
		selectedValues = new String[props.size()];
		valuesList = new ArrayList<String[]>();
		mibisList = new ArrayList<String[]>();
		photosList = new ArrayList<String[]>();
		radioButtonsList = new ArrayList<RadioButton[]>();
		// The application object must be an ApplicationUtil, or this cast throws
		// ClassCastException.
		imageLoader = ((ApplicationUtil) activity.getApplication()).getFileManager();
		
	}
	
	@Override
	public int getCount() {
		return props.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Copies each finished edit of one PHONE row into phoneValue, that row's propsArray entry and
	 * selectedValues.
	 */
	final class PhoneTextWatcher implements TextWatcher{
		int position;
		public PhoneTextWatcher(int position){
			this.position = position;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			phoneValue = s.toString();
			propsArray[position].values = s.toString();
			selectedValues[position] = s.toString();
		}
	}

	/**
	 * Pads the list with nulls up to position, then stores the value there, so rows can be drawn
	 * in any order; for example an empty list and position 2 give [null, null, value].
	 */
	private static <T> void putAt(ArrayList<T> list, int position, T value) {
		while (list.size() <= position) {
			list.add(null);
		}
		list.set(position, value);
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup par) {
		// convertView is returned unchanged only for a type that is none of the three known ones;
		// each known type inflates a fresh layout.
		View view = convertView;
		String typeName = props.get(position).type;
		// A row's stored selection is created once and kept across redraws.
		boolean fresh = propsArray[position] == null;
		if(fresh){
			propsArray[position] = new GoodsDetail.Props();
		}
		if(typeName.equals("OPTIONS")){
			// The values are split again on every draw; for example "S,M,L" gives three buttons in
			// that order.
			putAt(valuesList, position, props.get(position).values.split(","));// 各值
			
			if(props.get(position).mibis != null && props.get(position).mibis.length()>0){
				// Skipped when empty, so this row's slot in mibisList may be null or missing.
				putAt(mibisList, position, props.get(position).mibis.split(","));// 各值花的米币
			}
			
			if(props.get(position).photos != null && props.get(position).photos.length() > 0){
				putAt(photosList, position, props.get(position).photos.split(","));// 各值后面的照片url
			}
			
			view = View
					.inflate(context, R.layout.property_lin, null);
			((TextView)view.findViewById(R.id.pro1_name)).setText(props.get(position).name);
			RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_p);
			// The button array is sized to this row's value count.
			putAt(radioButtonsList, position, new RadioButton[valuesList.get(position).length]);	// 给每个属性加载各radio
			group.removeAllViews();
			propsArray[position].id=props.get(position).id;// 属性ID
			// Only the first draw sets the index and mibis defaults, so later redraws keep a
			// choice stored earlier.
			if(fresh){
				propsArray[position].values="-1";// 当前选中的下标
				propsArray[position].mibis = "";// 属性花的米币数
			}
			for(int i = 0; i < valuesList.get(position).length; i++){
				
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
			            RadioGroup.LayoutParams.FILL_PARENT,
			            RadioGroup.LayoutParams.WRAP_CONTENT);
			    // setMargins takes raw pixels, so this is 20 px on each side.
			    params.setMargins(20, 20, 20, 20);
				
				radioButtonsList.get(position)[i] = new RadioButton(context);
				// A transparent button drawable hides the radio circle, so only the background
				// drawable shows the checked state.
				radioButtonsList.get(position)[i].setButtonDrawable(activity.getResources().getDrawable(android.R.color.transparent));
				radioButtonsList.get(position)[i].setTextColor(Color.BLACK);
				radioButtonsList.get(position)[i].setText(valuesList.get(position)[i]);
				radioButtonsList.get(position)[i].setGravity(Gravity.CENTER);
				radioButtonsList.get(position)[i].setPadding(5, 5, 5, 5);
				radioButtonsList.get(position)[i].setBackgroundResource(R.drawable.pro_select_pressed);
				
				group.addView(radioButtonsList.get(position)[i], params);
				
				// The listener is set again on each pass; the last one set stays, and each one
				// targets the same row.
				group.setOnCheckedChangeListener(new OptionCheckListener(this, position));// 选择监听器对价格进行加减
			}
		} else if(typeName.equals("GROUP")){// 更多规格选择分组
			propsArray[position].id=props.get(position).id;// 属性ID
			GroupHolder groupHolder;
			view = LinearLayout.inflate(context, R.layout.property_expandgroup, null);
			groupHolder = new GroupHolder();
			groupHolder.groupValueView = (TextView) view.findViewById(R.id.pro2_name);
			groupHolder.groupNameView = (TextView) view.findViewById(R.id.pro1_name);
			view.setTag(groupHolder);// 保存控件的引用
			String groupName = props.get(position).groupname;
			// A missing group name falls back to a placeholder label, which is also stored as the
			// row's selected value.
			if(groupName == null){
				groupName = "去扩充阵营";
			}
			selectedValues[position] = groupName;
			groupHolder.groupNameView.setText(props.get(position).name);
			groupHolder.groupValueView.setText(groupName);
			groupHolder.groupValueView.setOnClickListener(new GroupClickListener(this, position));
		} else if(typeName.equals("PHONE")){// 更多规格手机号
			view = LinearLayout.inflate(context, R.layout.property_phone, null);
			EditText phoneView = (EditText) view.findViewById(R.id.pro2_name);
			
			propsArray[position].id=props.get(position).id;// 属性ID
			propsArray[position].type=props.get(position).type;// 属性类型
			// This is null until some PHONE row has been edited.
			propsArray[position].values = phoneValue;// 给属性值默认为初始值
			selectedValues[position] = phoneValue;
			phoneView.addTextChangedListener(new PhoneTextWatcher(position));
		} 
		
		return view;
		
	}
}
