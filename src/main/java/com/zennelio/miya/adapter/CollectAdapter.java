/*
 * Lists the user's favourite products, one row per Collect, and lets each row either delete the
 * favourite or add the product to the cart. getView fills a recycled row through a view holder,
 * formats the price and mibi with zero fallbacks, and gives three buttons a listener that
 * remembers the row position. On click, the listener shows the shared loading dialog and starts a
 * remote call whose callback (DeleteFavoriteCallback or AddToCartTask) gets this adapter and reads
 * its package-private fields. The cart path must set selectedCollect before the call, because
 * AddToCartTask builds its request from that field.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.personcenter.ShopConllectFragment;
import com.zennelio.miya.bean.Collect;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.List;

public final class CollectAdapter extends BaseAdapter {

    Activity activity;
    /**
     * May be null; every use in this adapter and in AddToCartTask checks for null first.
     */
    Dialog loadingDialog;
    List<Collect> collects;
    String sourceTag;
    ImageLoader imageLoader;
    /**
     * Holds only the most recent row picked for the cart. A second click replaces it before the
     * first request's parameters are built.
     */
    Collect selectedCollect;
    ApplicationUtil app;

    ShopConllectFragment fragment;
    public CollectAdapter(Activity activity,List<Collect> collects, String sourceTag,Dialog loadingdialog,
            ShopConllectFragment shopconllectfragment) {
        // Requires the activity's application to be an ApplicationUtil, or the cast throws
        // ClassCastException.
        app =(ApplicationUtil) activity.getApplication();
        imageLoader = app.getImageLoader();
        this.collects = collects;
        this.sourceTag = sourceTag;
        this.activity = activity;
        loadingDialog = loadingdialog;
        fragment = shopconllectfragment;
    }

    @Override
    public int getCount() {

        // collects must not be null, or this throws.
        return this.collects.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for every position; rows are read from collects directly.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        CollectViewHolder holder = null;
        // A new view is inflated only when there is nothing to recycle; a recycled view brings its
        // holder back through the tag.
        if (convertView == null) {
            holder = new CollectViewHolder();
            convertView = View.inflate(activity, R.layout.item_mycollect, null);

            holder.userPic = (ImageView) convertView.findViewById(R.id.user_pic);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);

            holder.shopPic = (ImageView) convertView.findViewById(R.id.tv_shop_pic);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.logistics = (TextView) convertView.findViewById(R.id.look_logistics);
            holder.buyAgainButton = (TextView) convertView.findViewById(R.id.buy_again);
            holder.confirmButton = (TextView) convertView.findViewById(R.id.confirm_shop);
            holder.head = (LinearLayout) convertView.findViewById(R.id.head);
            // These settings are the same for every row, so they are applied once when the view is
            // inflated and stay on recycled views.
            holder.head.setVisibility(View.GONE);
            holder.number=(TextView) convertView.findViewById(R.id.number);
            holder.number.setVisibility(View.VISIBLE);
            holder.mibi=(TextView) convertView.findViewById(R.id.tv_mibi);
            holder.mibi.setVisibility(View.VISIBLE);
            holder.mibi.setTextColor(activity.getResources().getColor(R.color.btn_ok));
            holder.price.setTextColor(activity.getResources().getColor(R.color.btn_ok));
            convertView.setTag(holder);

        } else {
            holder = (CollectViewHolder) convertView.getTag();
        }

        Collect collect = collects.get(position);
        if (collect != null) {
            // Both image views load collect.pic with the same rounded placeholder.
            imageLoader.displayImage(collect.pic,holder.userPic, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,  false, false));

            imageLoader.displayImage(collect.pic,holder.shopPic, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,  false, false));
            holder.shopName.setText(collect.name);

            // If price is a null object, concatenation gives the string "null", which the check
            // below maps to zero. For example, null shows "￥: 0.0" and 12.5 shows "￥: 12.5".
            String price= collect.price+"";
            String mibi=collect.mibi+"";
            if("null".equals(price)||TextUtils.isEmpty(price)){
                holder.price.setText("￥: "+0.0);
            }else{
                holder.price.setText("￥: " + collect.price);
            }

            // Same fallback for mibi: null shows "+0米", and 30 shows "+30米".
            if("null".equals(mibi)||TextUtils.isEmpty(mibi))
            {
                holder.mibi.setText("+"+0+"米");
            }
            else
            {
                holder.mibi.setText("+" + collect.mibi + "米");
            }
            // Only a statusVal of "1" shows stock: inventory 0 or below gives the out-of-stock
            // label, otherwise "× " plus commnumber. Any other status gets the off-shelf label.
            if("1".equals(collect.statusVal)){
                if(collect.inventory<=0){
                    holder.number.setText("无货");
                }else {
                    holder.number.setText("× " + collect.commnumber);
                }
            }else{
                holder.number.setText("下架");
            }
            // New listeners are made on every bind, so a recycled row always acts on its current
            // position.
            holder.confirmButton.setOnClickListener(new CollectItemClickListener(position));
            holder.buyAgainButton.setOnClickListener(new CollectItemClickListener(position));
            holder.logistics.setOnClickListener(new CollectItemClickListener(position));
        }

        return convertView;
    }

    final class CollectItemClickListener implements View.OnClickListener{

        int position;

        public CollectItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                // The confirm_shop button deletes the favourite; the callback gets the position to
                // know which row to act on.
                case R.id.confirm_shop:

                    // Shown only if not already showing; the request callbacks are what dismiss
                    // it.
                    if (loadingDialog!=null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    HttpUtil.loadRemote(ServerConfig.BASE_URL
                            + "front/mall/delfavorite.htm", new DeleteFavoriteCallback(CollectAdapter.this,activity,position), false);
                    break;
                // The look_logistics button is the one that adds the item to the cart.
                case R.id.look_logistics:
                    selectedCollect =  collects.get(position);
                    // Only items with statusVal "1" are sent; any other status gets a toast, and
                    // no request is made.
                    if("1".equals(selectedCollect.statusVal)){
                        if (loadingDialog!=null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        HttpUtil.loadRemote(ServerConfig.BASE_URL
                                + "front/mall/addshoppingcart.htm", new AddToCartTask(CollectAdapter.this,activity), false);
                    }else{
                       Toast.makeText(activity, "该商品已下架", Toast.LENGTH_LONG).show();
                    }

                    break;
                case R.id.buy_again:

                    break;
            }
        }

    }

    /**
     * Caches each row's child views, looked up once when the row is inflated.
     */
    final class CollectViewHolder {
        ImageView userPic;
        TextView userName;
        ImageView shopPic;
        TextView shopName;
        TextView price;
        TextView mibi;
        TextView logistics;
        TextView confirmButton;
        TextView buyAgainButton;
        LinearLayout head;
        TextView number;
    }
}
