/*
 * List adapter for writing reviews of goods. Each row has a Comments object at the same index,
 * created in the constructor, holding text, grade and up to four picture paths. Rows are rebuilt
 * on every getView and refilled from those objects, and listener objects write edits back. A
 * shared popup picks a photo from the album or camera. A "deleteImg" broadcast removes the picture
 * at the given index from the comment at currentPosition; the constructor registers that receiver
 * on the activity.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Comments;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.PhotoPickerPopup;
import com.zennelio.miya.uitls.httputil.FileTransfer;

import java.util.ArrayList;

public final class GoodsCommentAdapter extends BaseAdapter implements View.OnClickListener{
    private static final FileTransfer fileTransfer = new FileTransfer();
    
    Activity activity = null;
    private ArrayList<Goods> goodsList = null;
    public ArrayList<Comments> comments = new ArrayList<Comments>();
    
    public Handler handler = new GoodsCommentHandler(this);
    
    ListView listView;
    
    /**
     * Index of the comment whose picture list the delete broadcast edits.
     */
    int currentPosition = 0;
    /**
     * Slot a new picture will fill, recomputed by bindPics on each row bind.
     */
    int selectedPicIndex = 0;
    
    public PhotoPickerPopup photoPopup;
    public RelativeLayout popupLayout;
    
    public Button pickButton, cameraButton,cancelButton;
    public PopupWindow popupWindow;
    public String photoFileName = null;
    
    /** 聚焦的位置 */
    int focusedPosition = -1;
    ImageLoader imageLoader;
    
    private ApplicationUtil appUtil;
    
    /**
     * 隐藏软键盘
     */
    static void hideSoftInput(GoodsCommentAdapter adapter, EditText editText) {
        InputMethodManager imm = (InputMethodManager) adapter.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit text's window token; nothing is done if the input method is not active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    
    public GoodsCommentAdapter(ListView lv, Activity activity, ArrayList<Goods> datas){
         this.activity = activity;
         this.goodsList = datas;
         this.imageLoader = ((ApplicationUtil) com.zennelio.miya.uitls.ApplicationUtil.getApplication()).getImageLoader();
         
         // Passes this adapter as the click listener handled by onClick below; the window, button
         // and layout fields are still null at this point.
         photoPopup = new PhotoPickerPopup(this.activity,this.activity,this.popupWindow,this.pickButton,this.cameraButton,this.cancelButton,this.popupLayout,this);
         
         popupWindow = photoPopup.createHostPersonPopup();
         this.listView = lv;
         this.appUtil = (ApplicationUtil) activity.getApplication();
         
         // Builds one Comments per goods at the same index, copying itemid, the goods id as comid
         // and groupid, with an empty picture list. getView and bindPics index comments by row, so
         // comments must be at least as long as goodsList.
         if (datas != null && datas.size() > 0) {
             int count = datas.size();
             
             for (int i=0; i<count; i++) {
                 Goods goods = datas.get(i);
                 
                 Comments comment = new Comments();
                 comment.itemid = goods.itemid;
                 comment.comid = goods.id;
                 comment.groupid = goods.groupid;
                 comment.picsList = new ArrayList<String>();
                 
                 this.comments.add(comment);
             }
         }
         
         picReceiver = new PicDeleteReceiver();
         IntentFilter receiverFilter = new IntentFilter();
         receiverFilter.addAction("deleteImg");
         // Registered on the activity and exposed through the public picReceiver field.
         activity.registerReceiver(picReceiver,receiverFilter);
    }
    
    public final class PicDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try{
                if (action.equals("deleteImg")) {
                    // -1 means no index was sent. Example: pagerPosition 2 removes the third path
                    // of the comment at currentPosition, then refreshes the list. A bad index
                    // throws, and the exception is caught and printed.
                    int pagerPosition = intent.getIntExtra("pagerPosition", -1);
                    
                    if(pagerPosition != -1){
                        comments.get(currentPosition).picsList.remove(pagerPosition);
                        notifyDataSetChanged();
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            
        }
    }
    
    public PicDeleteReceiver picReceiver;
    
    @Override
    public final int getCount() {
        return goodsList == null ? 0 : goodsList.size();
    }
    
    @Override
    public final Object getItem(int position) {
        return goodsList == null ? null : goodsList.get(position);
    }
    
    @Override
    public final long getItemId(int position) {
        return position;
    }
    
    /**
     * 评论项
     */
    final class CommentViewHolder{
        /**
         * Four slots match the four-picture limit in bindPics.
         */
        ImageView [] pics = new ImageView[4];
        RatingBar rating;
        EditText contentEdit;
        TextView goodsName;
    }
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and every call inflates a new row, so all row state must live in
        // the Comments list and focusedPosition.
        View contentView = View.inflate(activity, R.layout.goods_comment_item, null);
        
        CommentViewHolder holder = new CommentViewHolder();
        holder.pics[0] = (ImageView) contentView.findViewById(R.id.argue_pic0);
        holder.pics[1] = (ImageView) contentView.findViewById(R.id.argue_pic1);
        holder.pics[2] = (ImageView) contentView.findViewById(R.id.argue_pic2);
        holder.pics[3] = (ImageView) contentView.findViewById(R.id.argue_pic3);
        holder.rating = (RatingBar) contentView.findViewById(R.id.ratingbar);
        holder.contentEdit = (EditText)contentView.findViewById(R.id.comment_content);
        holder.goodsName = (TextView)contentView.findViewById(R.id.goods_name);
        
        contentView.setTag(holder);
        
        final Goods goods = goodsList.get(position);
        final Comments comment = comments.get(position);
        
        holder.goodsName.setText("商品名称：" + goods.title);
        
        holder.contentEdit.setTag(goods.id + position);
        holder.contentEdit.setOnTouchListener(new CommentTouchListener(this, position));
        // Only the row at focusedPosition asks for focus, so focus follows the last tapped box
        // across rebuilds.
        holder.contentEdit.clearFocus();
        if (this.focusedPosition != -1 && this.focusedPosition == position) {
            holder.contentEdit.requestFocus();
        }
        holder.contentEdit.setSelection(holder.contentEdit.getText().length());
        // The watcher is added before the text is restored, so setText writes the same value back
        // into the comment.
        holder.contentEdit.addTextChangedListener(new CommentTextWatcher(this, comment));
        if (!TextUtils.isEmpty(comment.content)) {
            holder.contentEdit.setText(comment.content);
        }
        
        // A grade of 0 leaves the bar at its layout default.
        if (comment.grade != 0) {
            holder.rating.setRating(comment.grade);
        }
        holder.rating.setTag(position + "bar");
        holder.rating.setOnRatingBarChangeListener(new CommentRatingListener(this, comment));
        bindPics(holder,position);
        return contentView;
    }
    
    /**
     * Hides all four slots, then shows one slot per stored path. If there are fewer than four, an
     * add button goes in the next free slot, and selectedPicIndex ends as the slot the next
     * picture fills.
     */
    private void bindPics(CommentViewHolder holder,int position){
        
        ArrayList<String> plist = comments.get(position).picsList;
        
        for(int i=0,count = holder.pics.length; i<count; i++){
            holder.pics[i].clearFocus();
            holder.pics[i].setVisibility(View.GONE);
        }
        
        int size = plist.size();
        
        // With no pictures, slot 0 becomes the add button and its long-click listener is cleared.
        if (size == 0) {
            holder.pics[0].setImageResource(R.drawable.add_img);
            holder.pics[0].setVisibility(View.VISIBLE);
            holder.pics[0].setOnLongClickListener(null);
            holder.pics[0].setOnClickListener(new AddMorePicListener(this,position,holder));
            this.selectedPicIndex = 0;
        }
        
        int count = 4;
        
        for(int i=0; i<count; i++){
            if(i >= size) break;
            holder.pics[i].setVisibility(View.VISIBLE);
            
            int picSize = plist.size();
            
            // Example: two paths show images in slots 0 and 1, make slot 2 the add button and set
            // selectedPicIndex to 2 on each pass. With four paths there is no add button and
            // selectedPicIndex ends at 3.
            if(picSize < 4){
                holder.pics[picSize].setImageResource(R.drawable.add_img);
                holder.pics[picSize].setVisibility(View.VISIBLE);
                holder.pics[picSize].setOnClickListener(new AddMorePicListener(this,position,holder));
                this.selectedPicIndex = picSize;
            }
            
            if(size == 4)
                this.selectedPicIndex = i;
            
            this.imageLoader.displayImage(plist.get(i), holder.pics[i], ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
            
            StringBuilder builder = new StringBuilder();
            builder.append(position);
            
        }
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()){
            case R.id.hostpersonpopupwindow_picce:
                this.popupWindow.dismiss();
                photoPopup.openAlbum();
                break;
            case R.id.hostpersonpopupwindow_piccamera:
                // The photo is named from the current millis plus .jpeg and kept in the public
                // photoFileName field.
                photoFileName = System.currentTimeMillis()+".jpeg";
                this.popupWindow.dismiss();
                photoPopup.camera(photoFileName);
                break;
            case R.id.hostpersonpopupwindow_cancle:
                this.popupWindow.dismiss();
                break;
            default:
                break;
        }
    }
    
}
