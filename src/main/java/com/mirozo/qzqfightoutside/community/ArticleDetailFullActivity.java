/*
 * Fetches one article with the stored user id and token, showing a wait dialog until a callback
 * arrives. The response is turned into a list of ArticleDetailType items that ArticleDetailAdapter
 * renders. That same list backs the click handlers, which look up items by adapter position. Image
 * and gif taps open a viewer over all of the article's images, and video taps open the player. The
 * adapter's UseListener callbacks serve the single short-form item.
 */
package com.mirozo.qzqfightoutside.community;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.community.adapter.ArticleDetailAdapter;
import com.mirozo.qzqfightoutside.community.bean.ArticleDetailBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleDetailType;
import com.mirozo.qzqfightoutside.community.bean.RichContentBean;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.ImageVideoUtils;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章详情。Loads the article named by the "article_id" extra. An HTML article (format
 * ARTICLE_FORMAT_HTML) becomes one rich item per block: from contentList ({mime, data}) when the
 * server sends it, otherwise from the "<p>…</p>" paragraphs of content, whose
 * "<img src='imageN'>", "<img src='gifN'>" and "<video src='videoN'>" name entries of media.
 * Any other article is one short item (text plus its media). Images open in the image viewer,
 * videos in the video player.
 */
public class ArticleDetailFullActivity extends BaseActivity implements View.OnClickListener,
        BaseQuickAdapter.OnItemChildClickListener, ArticleDetailAdapter.UseListener {
    /**
     * DOTALL lets a paragraph span line breaks, and the lazy group stops at the first closing tag,
     * so "<p>a</p><p>b</p>" yields "a" and then "b".
     */
    private static final Pattern PARAGRAPH = Pattern.compile("<p>(.*?)</p>", Pattern.DOTALL);
    /**
     * Matches only when src is the first attribute and is quoted with ' or "; "<img src='image1'>"
     * captures "image1".
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img\\s+src=['\"]([^'\"]*)['\"]");
    private static final Pattern VIDEO_SRC = Pattern.compile("<video\\s+src=['\"]([^'\"]*)['\"]");

    private TextView titleText;
    private TextView timeText;
    private ArticleDetailAdapter adapter;
    /**
     * The same list instance is given to the adapter and read by position in the click handlers,
     * so it is refilled in place rather than replaced.
     */
    private List<ArticleDetailType> dataList = new ArrayList<>();
    private WaitDialogUtil waitDialogUtil;
    /**
     * A missing extra gives 0, which is still sent to the server.
     */
    private int articleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail_full);
        articleId = getIntent().getIntExtra("article_id", 0);
        findViewById(R.id.article_detail_back).setOnClickListener(this);
        titleText = findViewById(R.id.article_detail_title);
        timeText = findViewById(R.id.article_detail_time);
        RecyclerView recyclerView = findViewById(R.id.article_detail_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ArticleDetailAdapter(dataList, screenWidth);
        adapter.setUseListener(this);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        waitDialogUtil = new WaitDialogUtil(this);
        loadArticle();
    }

    private void loadArticle() {
        waitDialogUtil.showProgressDialog("");
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this);
        RetrofitHttpTask.getArticleDetail(sharePreferenceUtil.getUserId(), sharePreferenceUtil.getToken(), articleId,
                new RetrofitHttpTask.OnResponseListener<ArticleDetailBean>() {
                    @Override
                    public void onSuccess(ArticleDetailBean bean) {
                        // Responses that arrive after the screen started finishing are ignored, so
                        // no views are touched.
                        if (isFinishing()) return;
                        waitDialogUtil.cancelDialog();
                        // A null body leaves the list as it was, with only the dialog dismissed.
                        if (bean == null) return;
                        titleText.setText(bean.title);
                        timeText.setText(bean.createTime);
                        // Clearing and refilling keeps the list instance that the adapter and
                        // click handlers share.
                        dataList.clear();
                        dataList.addAll(toDetailTypes(bean));
                        adapter.setNewData(dataList);
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        if (isFinishing()) return;
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(ArticleDetailFullActivity.this, message);
                    }

                    @Override
                    public void onError(Throwable e, String message) {
                        if (isFinishing()) return;
                        waitDialogUtil.cancelDialog();
                        MyToast.showText(ArticleDetailFullActivity.this, message);
                    }
                });
    }

    private List<ArticleDetailType> toDetailTypes(ArticleDetailBean bean) {
        List<ArticleDetailType> list = new ArrayList<>();
        // A null media list becomes empty so that findMedia and the short item never see null.
        List<Media> media = bean.media != null ? bean.media : new ArrayList<Media>();
        // Any format other than HTML yields exactly one short item, which shortImgClick expects at
        // index 0.
        if (bean.format != ValueBean.ARTICLE_FORMAT_HTML) {
            ArticleDetailType item = new ArticleDetailType();
            item.itemType = ArticleDetailType.ITEM_TYPE_DETAIL_SHORT;
            item.shortContent = bean.content;
            item.shortMedia = media;
            list.add(item);
            return list;
        }
        // A non-empty contentList takes precedence over content; an empty or null one falls
        // through to paragraph parsing.
        if (bean.contentList != null && bean.contentList.size() > 0) {
            for (RichContentBean content : bean.contentList) {
                // A null mime is treated as text.
                String mime = content.mime == null ? "" : content.mime;
                if (mime.startsWith("video")) {
                    list.add(richItem(ArticleDetailType.DETAIL_RICH_VIDEO, content.data));
                } else if (mime.equals("image/gif")) {
                    list.add(richItem(ArticleDetailType.DETAIL_RICH_GIF, content.data));
                } else if (mime.startsWith("image")) {
                    list.add(richItem(ArticleDetailType.DETAIL_RICH_IMAGE, content.data));
                } else {
                    list.add(richItem(ArticleDetailType.DETAIL_RICH_TEXT, content.data));
                }
            }
            return list;
        }
        // Null content parses as empty and yields an empty list.
        String content = bean.content == null ? "" : bean.content;
        Matcher paragraph = PARAGRAPH.matcher(content);
        boolean found = false;
        while (paragraph.find()) {
            found = true;
            String block = paragraph.group(1);
            Matcher img = IMG_SRC.matcher(block);
            Matcher video = VIDEO_SRC.matcher(block);
            // Only the first tag in a paragraph counts, an image beats a video in the same
            // paragraph, and the rest of that paragraph is dropped.
            if (img.find()) {
                Media m = findMedia(media, img.group(1));
                // "gif2" counts as a gif by name even without a media entry; any other name counts
                // only if its media entry has mime image/gif.
                boolean gif = img.group(1).startsWith("gif") || (m != null && "image/gif".equals(m.mime));
                // When no media entry has that name, the name itself becomes the item's content.
                list.add(richItem(gif ? ArticleDetailType.DETAIL_RICH_GIF : ArticleDetailType.DETAIL_RICH_IMAGE,
                        m != null ? m.path : img.group(1)));
            } else if (video.find()) {
                Media m = findMedia(media, video.group(1));
                list.add(richItem(ArticleDetailType.DETAIL_RICH_VIDEO, m != null ? m.path : video.group(1)));
            } else {
                // A text item keeps the paragraph's inner markup unchanged.
                list.add(richItem(ArticleDetailType.DETAIL_RICH_TEXT, block));
            }
        }
        // Content with no paragraph tags becomes a single text item.
        if (!found && !TextUtils.isEmpty(content)) {
            list.add(richItem(ArticleDetailType.DETAIL_RICH_TEXT, content));
        }
        return list;
    }

    /**
     * Returns the first entry whose name matches; TextUtils.equals also matches two nulls.
     */
    private static Media findMedia(List<Media> media, String name) {
        for (Media m : media) {
            if (TextUtils.equals(m.name, name)) return m;
        }
        return null;
    }

    private static ArticleDetailType richItem(int richType, String richContent) {
        ArticleDetailType item = new ArticleDetailType();
        item.itemType = ArticleDetailType.ITEM_TYPE_DETAIL_RICH;
        item.richType = richType;
        item.richContent = richContent;
        return item;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.article_detail_back) {
            finish();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position indexes dataList, which is the adapter's own list.
        ArticleDetailType item = dataList.get(position);
        switch (view.getId()) {
            case R.id.image_view:
            case R.id.gif_view:
                // The viewer pages through every image and gif of the article, starting at this one.
                ArrayList<String> images = new ArrayList<>();
                int index = 0;
                for (int i = 0; i < dataList.size(); i++) {
                    ArticleDetailType type = dataList.get(i);
                    if (type.itemType != ArticleDetailType.ITEM_TYPE_DETAIL_RICH) continue;
                    if (type.richType != ArticleDetailType.DETAIL_RICH_IMAGE
                            && type.richType != ArticleDetailType.DETAIL_RICH_GIF) continue;
                    // The start index is the tapped item's place among images only: for items
                    // [text, image, text, gif], tapping position 3 gives index 1.
                    if (i == position) index = images.size();
                    images.add(ImageVideoUtils.getMediaPath(type.richContent));
                }
                ActivityStartUtil.startImageDetailActivity(this, index, images, true);
                break;
            case R.id.video_play:
                // Video items go through getMediaPath, like images do.
                ActivityStartUtil.startVideoActivity(this, ImageVideoUtils.getMediaPath(item.richContent));
                break;
            default:
                break;
        }
    }

    @Override
    public void shortImgClick(View view, int id) {
        // The short item is the only item whenever it exists; id is passed on as the viewer's
        // start index.
        ArticleDetailType item = dataList.get(0);
        ArrayList<String> images = new ArrayList<>();
        for (Media m : item.shortMedia) {
            images.add(ImageVideoUtils.getMediaPath(m.path));
        }
        ActivityStartUtil.startImageDetailActivity(this, id, images, true);
    }

    @Override
    public void shortImgLongClickClick(View view, final String imageurl) {
        // A one-entry menu; choosing it downloads the long-pressed image.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyUtil.downloadImg(ArticleDetailFullActivity.this, imageurl);
                    }
                })
                .show();
    }

    @Override
    public void shortPlayVideo(String videoUrl) {
        // This URL is passed on unchanged, without getMediaPath.
        ActivityStartUtil.startVideoActivity(this, videoUrl);
    }
}
