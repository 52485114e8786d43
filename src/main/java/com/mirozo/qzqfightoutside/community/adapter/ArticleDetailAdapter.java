/*
 * Binds the rows of an article detail view in two layouts. Type 1 is a short post with optional
 * text and either one video cover or a grid of images. Type 2 is one block of rich content that is
 * text, an image, a video cover or a GIF, depending on richType. Short-post taps are reported
 * through the UseListener set by the host, and taps on rich blocks go through the base adapter's
 * child click listeners instead. Rich images, covers and GIFs are fetched by Glide with
 * per-request User, TimeStamp and Signature headers built from the stored user id and token.
 */
package com.mirozo.qzqfightoutside.community.adapter;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.community.bean.ArticleDetailType;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.SquareLayout;
import com.sendtion.xrichtext.DataImageView;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetailAdapter extends BaseMultiItemQuickAdapter<ArticleDetailType,BaseViewHolder> {
    private Resources resource;
    private int screenWidth;
    /**
     * Optional and read at click time, so it may be set after rows are bound; every callback site
     * checks it for null, so taps are ignored until it is set.
     */
    private UseListener useListener;
    public ArticleDetailAdapter(List<ArticleDetailType> data,int screenWidth) {
        super(data);
        this.screenWidth=screenWidth;
        addItemType(1, R.layout.item_article_detail_short);
        addItemType(2, R.layout.item_article_detail_rich);
    }

    public void setUseListener(UseListener useListener) {
        this.useListener = useListener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = super.onCreateDefViewHolder(parent, viewType);
        resource=mContext.getResources();
        return baseViewHolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleDetailType item) {
        // Dispatches on the item's own type, which matches the layouts registered in the
        // constructor; any other value leaves the row unbound.
        switch (item.getItemType()){
            case 1:
                coverShort(helper,item);
                break;
            case 2:
                coverRich(helper,item);
                break;
                default:
                    break;
        }
    }

    private void coverShort(BaseViewHolder helper,  final ArticleDetailType item) {
        TextView articleText = helper.getView(R.id.article_text);
        SquareLayout squareLayout = helper.getView(R.id.squareLayout);
        RelativeLayout videoDetail =helper.getView(R.id.video_layout);
        ImageView videoImg =helper.getView(R.id.video_img);
        ImageView playVideo =helper.getView(R.id.play_video);

        // The video cover is sized to the screen minus 15dp per side at 16:9 even when the image
        // branch is shown. For example, 1080px with 15dp = 45px gives 990 by 990*9/16 = 556.
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)videoImg.getLayoutParams();
        lp.width=screenWidth-2* MyUtil.dip2px(mContext,15);
        lp.height=lp.width*9/16;
        videoImg.setLayoutParams(lp);

        // TextUtils.isEmpty also treats null as empty, so missing text hides the view instead of
        // leaving a blank line.
        if (!TextUtils.isEmpty(item.shortContent)){
            articleText.setVisibility(View.VISIBLE);
            articleText.setText(item.shortContent);
        }else {
            articleText.setVisibility(View.GONE);
        }
        // Only the first entry's mime picks the video or image branch. With no media, or another
        // first mime, both blocks stay hidden. mime must not be null, since equals
        // is called on it.
        squareLayout.setVisibility(View.GONE);
        videoDetail.setVisibility(View.GONE);
        if (item.shortMedia.size()>0){
            if (item.shortMedia.get(0).mime.equals("video/mp4")){
                //视频
                squareLayout.setVisibility(View.GONE);
                videoDetail.setVisibility(View.VISIBLE);
                MyUtil.setImageSquare(mContext.getApplicationContext(), ImageVideoUtils.getThumbPath(item.shortMedia.get(0).path),videoImg);
                // The listener gets the full media path of the first entry, while the cover shows
                // its thumbnail path.
                playVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (useListener!=null){
                            useListener.shortPlayVideo(ImageVideoUtils.getMediaPath(item.shortMedia.get(0).path));
                        }
                    }
                });
            }else if (item.shortMedia.get(0).mime.equals("image/jpeg")) {
                //图片
                squareLayout.setVisibility(View.VISIBLE);
                videoDetail.setVisibility(View.GONE);
                // Recycled holders keep the image views added on an earlier bind, so they are
                // cleared before the grid is rebuilt.
                squareLayout.removeAllViews();
                // Collects the full media path of each entry in order, so list index i matches the
                // tag stored on image i.
                final List<String> list=new ArrayList<>();
                for (int i=0;i<item.shortMedia.size();i++){
                    list.add(ImageVideoUtils.getMediaPath(item.shortMedia.get(i).path));
                    ImageView image =new ImageView(mContext);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The index is stored as a tag so the click handlers can report which image
                    // was tapped.
                    image.setTag(R.id.img_id,i);
                    image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (useListener!=null){
                                    useListener.shortImgClick(v, (Integer) v.getTag(R.id.img_id));
                                }
                            }
                        });
                    image.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (useListener!=null){
                                useListener.shortImgLongClickClick(v, list.get((Integer) v.getTag(R.id.img_id)));
                            }
                            // Returning true consumes the long press, so releasing the finger does
                            // not also fire the click handler.
                            return true;
                        }
                    });

                    MyUtil.setImageSquare(mContext.getApplicationContext(),item.shortMedia.get(i).path ,image);
                    squareLayout.addView(image);
                }
            }
        }
    }

    private void coverRich(BaseViewHolder helper,  ArticleDetailType item) {
        // richType 0 to 3 selects text, image, video or GIF. Each case shows only its own view and
        // hides the other three, which a recycled holder may have left visible.
        switch (item.richType){
            case 0:
                //文字
                helper.setGone(R.id.text_view,true);
                helper.setGone(R.id.image_view,false);
                helper.setGone(R.id.gif_view,false);
                helper.setGone(R.id.video_view_layout,false);
                TextView textView = helper.getView(R.id.text_view);
                // Adds 8px of extra space between lines and keeps the default multiplier of 1.
                textView.setLineSpacing(8f,1f);
                textView.setText(Html.fromHtml(item.richContent));
                break;
            case 1:
                helper.setGone(R.id.text_view,false);
                helper.setGone(R.id.image_view,true);
                helper.setGone(R.id.gif_view,false);
                helper.setGone(R.id.video_view_layout,false);
                DataImageView imageView = helper.getView(R.id.image_view);
                imageView.setCusWidth(screenWidth-2* MyUtil.dip2px(mContext,15));

                // SIZE_ORIGINAL makes Glide load the image at full resolution rather than at the
                // view's size, and the placeholder shows until it arrives.
                RequestOptions ro = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.mipmap.load_default_r)
                        .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                        .dontAnimate();
                //添加请求头
                long timeStamp = System.currentTimeMillis();
                // A fresh timestamp and signature are built for each request. Glide keys its cache
                // on the URL string alone, so the changing headers do not stop the image from
                // being cached.
                int useId = SharePreferenceUtil.getInstance(mContext).getUserId();
                String token = SharePreferenceUtil.getInstance(mContext).getToken();
                GlideUrl g=new GlideUrl(ImageVideoUtils.getMediaPath(item.richContent),new LazyHeaders.Builder().addHeader("User", useId + "").
                        addHeader("TimeStamp", timeStamp + "").
                        addHeader("Signature", RetrofitHttpTask.getSignature(useId, timeStamp, token).trim()).build());
                // Loading through the application context ties the request to the application
                // rather than to the hosting activity's lifecycle.
                Glide.with(mContext.getApplicationContext()).load(g).apply(ro).into(imageView);

                // These register the view with the base adapter, so taps reach its item child
                // click and long click listeners rather than UseListener.
                helper.addOnClickListener(R.id.image_view);
                helper.addOnLongClickListener(R.id.image_view);
                break;
            case 2:
                //视频
                helper.setGone(R.id.text_view,false);
                helper.setGone(R.id.image_view,false);
                helper.setGone(R.id.gif_view,false);
                helper.setGone(R.id.video_view_layout,true);
                // The cover box is the screen width minus 15dp per side, with a height of
                // width*9/16, the same sizing as the short-post video cover.
                ImageView video = helper.getView(R.id.video_view);
                //告诉控件宽高比为16:9
                video.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth-2* MyUtil.dip2px(mContext,15),(screenWidth-2* MyUtil.dip2px(mContext,15))*9/16));
                //显示第一祯的图片作为预览
                String fileName=ImageVideoUtils.getThumbPath(item.richContent);
                // The thumbnail path is itself passed through getMediaPath to build the URL Glide
                // fetches.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .dontAnimate();
                //添加请求头
                timeStamp = System.currentTimeMillis();
                // timeStamp, useId and token were declared in case 1. A switch shares one scope,
                // so each later case must assign them before reading them.
                useId = SharePreferenceUtil.getInstance(mContext).getUserId();
                token = SharePreferenceUtil.getInstance(mContext).getToken();
                GlideUrl glideUrl=new GlideUrl(ImageVideoUtils.getMediaPath(fileName),new LazyHeaders.Builder().addHeader("User", useId + "").
                        addHeader("TimeStamp", timeStamp + "").
                        addHeader("Signature", RetrofitHttpTask.getSignature(useId, timeStamp, token).trim()).build());
                Glide.with(mContext.getApplicationContext()).load(glideUrl).apply(options).into(video);
                // Only the play control is registered, so a tap on the cover image itself is not
                // reported.
                helper.addOnClickListener(R.id.video_play);
                break;
            case 3:
                helper.setGone(R.id.text_view,false);
                helper.setGone(R.id.image_view,false);
                helper.setGone(R.id.video_view_layout,false);
                helper.setGone(R.id.gif_view,true);
                DataImageView gifView = helper.getView(R.id.gif_view);
                gifView.setCusWidth(screenWidth-2* MyUtil.dip2px(mContext,15));
                RequestOptions ropts = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                //添加请求头
                timeStamp = System.currentTimeMillis();
                useId = SharePreferenceUtil.getInstance(mContext).getUserId();
                token = SharePreferenceUtil.getInstance(mContext).getToken();
                GlideUrl gUrl=new GlideUrl(ImageVideoUtils.getMediaPath(item.richContent),new LazyHeaders.Builder().addHeader("User", useId + "").
                        addHeader("TimeStamp", timeStamp + "").
                        addHeader("Signature", RetrofitHttpTask.getSignature(useId, timeStamp, token).trim()).build());
                // asGif makes Glide decode the response as an animated GIF, so richContent must
                // point to a GIF resource.
                Glide.with(mContext.getApplicationContext()).asGif().load(gUrl).apply(ropts).into(gifView);

                helper.addOnClickListener(R.id.gif_view);
                helper.addOnLongClickListener(R.id.gif_view);
                break;
                default:
                    break;
        }
    }

    /**
     * Callbacks for short-post taps: the image index on tap, the full media path on long press,
     * and the full video path on play.
     */
    public interface UseListener{
        void shortImgClick(View view, int id);
        void shortImgLongClickClick(View view, String imageurl);
        void shortPlayVideo(String videoUrl);
    }
}
