/*
 * Binds article list rows in three layouts chosen by item type: type 1 fills a row of image slots,
 * type 2 shows one optional image, and type 3 shows a wide cover for a video. Every row first gets
 * its title and formatted creation time. convert then reads the item's media list to pick
 * thumbnail paths, which MyUtil loads into the views. The screen width passed in at construction
 * sizes the type 3 cover.
 */
package com.mirozo.qzqfightoutside.community.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.community.bean.ArticleType;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;

import java.util.List;

public class ArticleAdapter extends BaseMultiItemQuickAdapter<ArticleType,BaseViewHolder> {
    private Resources resource;
    private int screenWidth;
    public ArticleAdapter(List<ArticleType> data,int screenWidth) {
        super(data);
        this.screenWidth=screenWidth;
        addItemType(1, R.layout.article_type_more);
        addItemType(2, R.layout.article_type_one);
        addItemType(3, R.layout.article_type_video);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
        resource=mContext.getResources();
        return baseViewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleType item) {
        helper.setText(R.id.article_title,item.title);
        helper.setText(R.id.article_time, MyUtil.formatTime(item.createTime));
        switch (helper.getItemViewType()){
            case 1:
                LinearLayout linearLayout = helper.getView(R.id.article_imgs);
                // Each child slot takes the media entry at the same index, so media must hold at
                // least as many entries as the layout has children, and every child must be an
                // ImageView.
                for (int i=0;i<linearLayout.getChildCount();i++){
                    ImageView childAt = (ImageView)linearLayout.getChildAt(i);
                    MyUtil.setImageSquare(mContext.getApplicationContext(), ImageVideoUtils.getThumbPath(item.media.get(i).path),childAt);
                }
                break;
            case 2:
                ImageView imageView =helper.getView(R.id.article_img);
                if (item.media.size()>0){
                    imageView.setVisibility(View.VISIBLE);
                    MyUtil.setImageSquare(mContext.getApplicationContext(),ImageVideoUtils.getThumbPath(item.media.get(0).path),imageView);
                }else {
                    imageView.setVisibility(View.GONE);
                }
                break;
            case 3:
             ImageView video =helper.getView(R.id.article_img);
             //按16:7的尺寸显示图片
             RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)video.getLayoutParams();
             // The cover spans the screen minus 10dp on each side. For example, a 1080px screen
             // where 10dp is 30px gives a width of 1020 and a height of 1020*7/16 = 446 after
             // integer division.
             lp.width=screenWidth-2* MyUtil.dip2px(mContext,10);
             lp.height=lp.width*7/16;
             video.setLayoutParams(lp);
             String fileName="";
             // Each video/mp4 entry overwrites fileName, so the last video in the list wins.
             for (int i=0;i<item.media.size();i++){
                 if (TextUtils.equals(item.media.get(i).mime, "video/mp4")){
                     fileName=ImageVideoUtils.getThumbPath(item.media.get(i).path);
                 }
             }
             // With no video entry the first media item is used, so media must not be empty here.
             if (TextUtils.isEmpty(fileName)){
                 //没有视频
                 fileName=ImageVideoUtils.getThumbPath(item.media.get(0).path);
             }
                 MyUtil.setImageRectangle(mContext.getApplicationContext(),fileName,video);
                break;
            default:
                break;
        }
    }



}
