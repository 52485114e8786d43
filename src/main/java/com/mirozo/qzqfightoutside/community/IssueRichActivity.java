/*
 * Provides a rich-text article composer: a title field plus an editor made of text, image, GIF and
 * video blocks, which can be kept as a local draft or published. On create it subscribes to
 * video-frame events and camera results, wires the toolbar, and after a short delay restores any
 * stored draft by parsing its JSON on an IO thread and rebuilding the editor blocks on the main
 * thread. getContentMediaHtml turns the current blocks into an HTML string in content and a
 * parallel mediaList whose names match the src placeholders, and both the back handler and
 * publishing call it before reading those two fields. saveMediaHtml serialises the blocks to JSON
 * and inserts or updates the draft row tracked by saveBean, and that row is deleted when the user
 * discards the edit or publishing succeeds.
 */
package com.mirozo.qzqfightoutside.community;

import android.app.Dialog;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.mirozo.camerax_lib.ShotPresenter;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.community.bean.ArticleContentCacheBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleDraftBean;
import com.mirozo.qzqfightoutside.community.bean.ArticleIssueResultBean;
import com.mirozo.qzqfightoutside.eventbus.VideoFrameChange;
import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.ValueBean;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.utils.sql.ArticleDraftSqlBean;
import com.mirozo.qzqfightoutside.utils.sql.SQLUtil;
import com.mirozo.qzqfightoutside.utils.statusbar.StatusBarUtil;
import com.mirozo.qzqfightoutside.widget.CustomDialog.CustomDialog;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.keyBoard.GlobalLayoutListener;
import com.mirozo.qzqfightoutside.widget.keyBoard.OnKeyboardChangedListener;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;
import com.sendtion.xrichtext.RichTextEditor;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ShotPresenter.OnGetResult so that camera captures come back to onGetImage and
 * onGetVideo; the listener is set in onCreate and cleared again in onDestroy.
 */
public class IssueRichActivity extends BaseImmersiveActivity implements View.OnClickListener,
        ShotPresenter.OnGetResult{
    private LinearLayout issueLayout;
    private LinearLayout actionbarLayout;
    private LinearLayout bottomLayout;
    private ImageView actionbarBack;
    private TextView saveLocate;
    private TextView actionbarIssue;
    private RichTextEditor richTextEditor;

    private EditText title;
    private ImageView addPhoto;
    private ImageView addVideo;
    private ImageView takePhoto;
    private ImageView boldEdit;
    private ImageView italicEdit;
    private ImageView closeKeyboard;

    /**
     * HTML produced by getContentMediaHtml; it is an empty string when no block had text or a
     * media path, and both onBackPressed and publishing treat that as having no content.
     */
    private String content;
    /**
     * Set just before publishing: 0 when getContentMediaHtml collected no media, 1 otherwise, and
     * sent with the publish request.
     */
    private int selectType;//帖子类型

    private WaitDialogUtil waitDialogUtil;
    private ShotPresenter shotPresenter;

    //存在本地的数据库
    private ArticleDraftSqlBean saveBean;
    private SQLUtil sqlUtil=new SQLUtil();

    /**
     * Upload list rebuilt on every getContentMediaHtml call; each entry's name equals a src
     * placeholder in content, and each video adds two entries, the clip and its thumbnail.
     */
    private List<Media> mediaList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //采用黑色文字模式
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        // Registration is paired with unregister in onDestroy, so onVideoFrameChange only receives
        // events while this screen exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_issue_rich_article);
        waitDialogUtil=new WaitDialogUtil(this);
        // The presenter comes from getInstance, so its result listener is shared; pointing it at
        // this activity routes captures here, and onDestroy sets it back to null so a destroyed
        // screen is not called.
        shotPresenter=ShotPresenter.getInstance();
        shotPresenter.setOnGetResult(this);
        initView();
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        shotPresenter.setOnGetResult(null);
        // Clears the picture library's cache directory when the screen is destroyed, after the
        // listeners above are removed.
        PictureFileUtils.deleteAllCacheDirFile(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Refreshes content first so the emptiness check reflects the editor's current blocks
        // rather than a value left from an earlier publish attempt.
        getContentMediaHtml();
        // With both title and content empty the screen closes without a prompt; otherwise a dialog
        // asks whether to keep the edit as a draft.
        if (TextUtils.isEmpty(content)&&TextUtils.isEmpty(title.getText().toString())){
            super.onBackPressed();
        }else {
            CustomDialog customDialog=new CustomDialog(this, R.style.dialog);
            CustomDialog customDialog1 = customDialog.setTitle("提示").setContent("是否保留此次编辑")
                    .setPositiveButton("保留", new CustomDialog.OnPositiveListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            // Keeping writes the current blocks and title to the draft table,
                            // updating the loaded row when saveBean is set and inserting a new row
                            // otherwise.
                            saveMediaHtml();
                            dialog.cancel();
                            // Calls the superclass directly so this override's dialog is not shown
                            // a second time.
                            IssueRichActivity.super.onBackPressed();
                        }
                    }).setNegativeButton("不保留", new CustomDialog.OnNegativeListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            // Discarding deletes only a draft that was loaded at start-up; an edit
                            // never saved has no row to remove.
                            if (saveBean!=null){
                                //如果本来就有数据，则清除数据
                                sqlUtil.removeArticleDraft(IssueRichActivity.this,saveBean.id);
                            }
                            IssueRichActivity.super.onBackPressed();
                        }
                    });
            customDialog1.show();
            // Touching outside the dialog closes it, leaving the screen open and nothing saved or
            // deleted.
            customDialog1.setCancelOutside(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoFrameChange(VideoFrameChange videoFrameChange){
        for (int i = 0; i < richTextEditor.getImagePaths().size(); i++) {
            RichTextEditor.MediaDataBean mediaDataBean = richTextEditor.getImagePaths().get(i);
            if (TextUtils.equals(mediaDataBean.path,videoFrameChange.path)){
                mediaDataBean.view.setBitmap(videoFrameChange.bitmap);
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .placeholder(R.drawable.img_load_fail)
                        .error(R.drawable.img_load_fail);
                Glide.with(getApplicationContext())
                        .load(videoFrameChange.bitmap)
                        .apply(options)
                        .into(mediaDataBean.view);
                break;
            }
        }
    }

    private void initView() {
        issueLayout=findViewById(R.id.issue_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        // Pads the root layout at the bottom by the keyboard height the listener reports, so the
        // bottom toolbar is pushed up above the keyboard and drops back when the reported height
        // shrinks.
        issueLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(issueLayout, new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean isShow, int keyboardHeight, int width, int height) {
                MyUtil.DLog("agdger",isShow+"  "+keyboardHeight+"  "+width+"  "+height);
                issueLayout.setPadding(0,0,0,keyboardHeight);
            }
        }));
        actionbarLayout=findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack=findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        saveLocate=findViewById(R.id.save_locate);
        saveLocate.setOnClickListener(this);
        actionbarIssue=findViewById(R.id.actionbar_issue);
        actionbarIssue.setOnClickListener(this);

        title=findViewById(R.id.article_edit_title);
        richTextEditor=findViewById(R.id.article_edit_content);

        addPhoto=findViewById(R.id.add_photo);
        addPhoto.setOnClickListener(this);
        addVideo=findViewById(R.id.add_video);
        addVideo.setOnClickListener(this);
        takePhoto=findViewById(R.id.take_photo);
        takePhoto.setOnClickListener(this);
        boldEdit=findViewById(R.id.bold_edit);
        boldEdit.setOnClickListener(this);
        italicEdit=findViewById(R.id.italic_edit);
        italicEdit.setOnClickListener(this);
        closeKeyboard=findViewById(R.id.close_keyboard);
        closeKeyboard.setOnClickListener(this);
        //标题获取到焦点时，添加图片、视频和拍照按钮不可点击，失去焦点后恢复
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    addPhoto.setImageResource(R.mipmap.article_issue_img_d);
                    addPhoto.setClickable(false);
                    addVideo.setImageResource(R.mipmap.article_issue_video_d);
                    addVideo.setClickable(false);
                    takePhoto.setImageResource(R.mipmap.article_issue_takephoto_d);
                    takePhoto.setClickable(false);
                }else {
                    addPhoto.setImageResource(R.mipmap.article_issue_img);
                    addPhoto.setClickable(true);
                    addVideo.setImageResource(R.mipmap.article_issue_video);
                    addVideo.setClickable(true);
                    takePhoto.setImageResource(R.mipmap.article_issue_takephoto);
                    takePhoto.setClickable(true);
                }
            }
        });
        //图片、gif点击查看大图
        richTextEditor.setOnRtImageClickListener(new RichTextEditor.OnRtImageClickListener() {
            @Override
            public void onRtImageClick(String path) {
                List<String> stringList=new ArrayList<>();
                int positon=0;
                for (int i = 0; i < richTextEditor.getImagePaths().size(); i++) {
                    //找到点击路径的所在位置
                    if (TextUtils.equals(richTextEditor.getImagePaths().get(i).path,path)){
                        positon=i;
                    }
                    stringList.add(richTextEditor.getImagePaths().get(i).path);
                }
                ActivityStartUtil.startImageDetailActivity(IssueRichActivity.this,
                        positon,stringList,false);
            }

            @Override
            public void onRtGifClick(String path) {
                List<String> stringList=new ArrayList<>();
                int positon=0;
                for (int i = 0; i < richTextEditor.getImagePaths().size(); i++) {
                    //找到点击路径的所在位置
                    if (TextUtils.equals(richTextEditor.getImagePaths().get(i).path,path)){
                        positon=i;
                    }
                    stringList.add(richTextEditor.getImagePaths().get(i).path);
                }
                ActivityStartUtil.startImageDetailActivity(IssueRichActivity.this,
                        positon,stringList,false);
            }

            @Override
            public void onPlayVideoClick(String path) {
                MyUtil.previewLocalVideo(IssueRichActivity.this,path);
            }

            @Override
            public void onSelectFrameClick(String path) {
                ActivityStartUtil.startSelectVideoFrameActivity(IssueRichActivity.this,path);
            }

            @Override
            public void onDeleteClick(String path, String content) {

            }
        });
    }

    private void refreshData() {
        readSaveMediaHtml();
    }

    private void readSaveMediaHtml() {
        //延迟500毫秒读取草稿
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ArticleDraftSqlBean articleDraftSqlBean = sqlUtil.getArticleDraft(IssueRichActivity.this);
                if (articleDraftSqlBean!=null){
                    saveBean=articleDraftSqlBean;
                    String json=articleDraftSqlBean.json;
                    Gson gson=new Gson();
                    // The row's json holds an ArticleDraftBean whose saveContent is itself a JSON
                    // array string, which readSaveMediaContentHtml parses a second time.
                    ArticleDraftBean articleDraftBean = gson.fromJson(json, ArticleDraftBean.class);
                    title.setText(articleDraftBean.saveTitle);
                    readSaveMediaContentHtml(articleDraftBean.saveContent);
                }else {
                    richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),
                            richTextEditor.getRtTextInitHint(),"");
                }
            }
        },500);
    }

    /**
     * Shows a progress dialog, converts the stored block list on an IO thread and rebuilds the
     * editor on the main thread; onNext and onError both close the dialog.
     */
    private void readSaveMediaContentHtml(String saveContent) {
        MyUtil.DLog("kjfkjnkjlfsa",saveContent);
        waitDialogUtil.showProgressDialog("加载中");
        // An empty saveContent, which saveMediaHtml writes when there were no blocks, makes Gson
        // return null, so the loop below throws and onError adds a blank text block instead.
        Observable.just(saveContent)
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<ArticleContentCacheBean>>() {
                    @Override
                    public List<ArticleContentCacheBean> apply(String s) throws Exception {
                        // The TypeToken keeps the generic element type so Gson builds
                        // ArticleContentCacheBean objects rather than plain maps.
                        Type type = new TypeToken<List<ArticleContentCacheBean>>() {}.getType();
                        List<ArticleContentCacheBean> contentBeans=new Gson().fromJson(s,type);
                        //安卓10及以上，将uri对应的文件转存到app目录下
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                            for (int i = 0; i < contentBeans.size(); i++) {
                                ArticleContentCacheBean htmlCache = contentBeans.get(i);
                                if (!TextUtils.isEmpty(htmlCache.imageUri)){
                                    Uri uri = Uri.parse(htmlCache.imageUri);
                                    if (uri==null){
                                        htmlCache.imagePath="";
                                    }else {
                                        String scheme = uri.getScheme();
                                        if (scheme==null){
                                            htmlCache.imagePath="";
                                        }else if (ContentResolver.SCHEME_FILE.equals(scheme)){
                                            htmlCache.imagePath=uri.getPath();
                                        }else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
                                            htmlCache.imagePath=MyUtil.copyFileToAndroidQ(IssueRichActivity.this,uri,"");
                                        }else {
                                            htmlCache.imagePath="";
                                        }
                                    }
                                }
                                // GIF URIs are resolved with the same scheme rules as images,
                                // writing to gifPath.
                                if (!TextUtils.isEmpty(htmlCache.gifUri)){
                                    Uri uri = Uri.parse(htmlCache.gifUri);
                                    if (uri==null){
                                        htmlCache.gifPath="";
                                    }else {
                                        String scheme = uri.getScheme();
                                        if (scheme==null){
                                            htmlCache.gifPath="";
                                        }else if (ContentResolver.SCHEME_FILE.equals(scheme)){
                                            htmlCache.gifPath=uri.getPath();
                                        }else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
                                            htmlCache.gifPath=MyUtil.copyFileToAndroidQ(IssueRichActivity.this,uri,"");
                                        }else {
                                            htmlCache.gifPath="";
                                        }
                                    }
                                }
                                // Video URIs follow the same scheme rules, writing to videoPath.
                                if (!TextUtils.isEmpty(htmlCache.videoUri)){
                                    Uri uri = Uri.parse(htmlCache.videoUri);
                                    if (uri==null){
                                        htmlCache.videoPath="";
                                    }else {
                                        String scheme = uri.getScheme();
                                        if (scheme==null){
                                            htmlCache.videoPath="";
                                        }else if (ContentResolver.SCHEME_FILE.equals(scheme)){
                                            htmlCache.videoPath=uri.getPath();
                                        }else if (ContentResolver.SCHEME_CONTENT.equals(scheme)){
                                            htmlCache.videoPath=MyUtil.copyFileToAndroidQ(IssueRichActivity.this,uri,"");
                                        }else {
                                            htmlCache.videoPath="";
                                        }
                                    }
                                }
                            }
                        }else {
                            // Below Android 10 the stored URI strings are used unchanged as file
                            // paths.
                            for (int i = 0; i < contentBeans.size(); i++) {
                                ArticleContentCacheBean htmlCache = contentBeans.get(i);
                                htmlCache.imagePath=htmlCache.imageUri;
                                htmlCache.gifPath=htmlCache.gifUri;
                                htmlCache.videoPath=htmlCache.videoUri;
                            }
                        }
                        return contentBeans;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer<List<ArticleContentCacheBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ArticleContentCacheBean> htmlCaches) {
                        // Blocks are appended at the editor's end in saved order; text is parsed
                        // from HTML back into spans, and media is inserted with the path for
                        // display and the URI kept alongside it.
                        for (int i = 0; i < htmlCaches.size(); i++) {
                            ArticleContentCacheBean htmlCache = htmlCaches.get(i);
                            if (!TextUtils.isEmpty(htmlCache.inputStr)){
                                richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),"插入文字",
                                        Html.fromHtml(htmlCache.inputStr));
                            }else if (!TextUtils.isEmpty(htmlCache.imagePath)){
                                // When the first saved block is media, an empty text block is
                                // added ahead of it so the editor starts with a text field above
                                // the first media item.
                                if (i==0){
                                    richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),
                                            richTextEditor.getRtTextInitHint(),"");
                                }
                                richTextEditor.insertMedia("IMAGE_TAG",htmlCache.imagePath,
                                        htmlCache.imageUri,richTextEditor.getMeasuredWidth());
                            }else if (!TextUtils.isEmpty(htmlCache.gifPath)){
                                if (i==0){
                                    richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),
                                            richTextEditor.getRtTextInitHint(),"");
                                }
                                richTextEditor.insertMedia("GIF_TAG",htmlCache.gifPath,
                                        htmlCache.gifUri,richTextEditor.getMeasuredWidth());
                            }else if (!TextUtils.isEmpty(htmlCache.videoPath)){
                                if (i==0){
                                    richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),
                                            richTextEditor.getRtTextInitHint(),"");
                                }
                                richTextEditor.insertMedia("VIDEO_TAG",htmlCache.videoPath,
                                        htmlCache.videoUri,richTextEditor.getMeasuredWidth());
                            }else {
                                richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),"插入文字",
                                        Html.fromHtml(htmlCache.inputStr));
                            }
                        }
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //失败时，直接添加一行editText用于添加图文
                        richTextEditor.addEditTextAtIndex(richTextEditor.getLastIndex(),
                                richTextEditor.getRtTextInitHint(),"");
                        waitDialogUtil.cancelDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void saveMediaHtml() {
        // HTML escaping is turned off so the tags inside text blocks are stored literally in the
        // JSON rather than as unicode escapes.
        Gson gson=new GsonBuilder().disableHtmlEscaping().create();
        List<RichTextEditor.EditData> editDataList=richTextEditor.buildEditData();
        List<ArticleContentCacheBean> contentBeans=new ArrayList<>();
        for (int i = 0; i < editDataList.size(); i++) {
            RichTextEditor.EditData editData = editDataList.get(i);
            ArticleContentCacheBean contentBean=new ArticleContentCacheBean();
            // Each block keeps only its first non-empty field in the order text, image, GIF,
            // video, storing the URI rather than the path so restoring can resolve it again;
            // blocks with none of these are dropped.
            if (!TextUtils.isEmpty(editData.inputStr)){
                contentBean.inputStr=editData.inputStr;
                contentBeans.add(contentBean);
            }else if (!TextUtils.isEmpty(editData.imageUri)){
                contentBean.imageUri=editData.imageUri;
                contentBeans.add(contentBean);
            }else if (!TextUtils.isEmpty(editData.gifUri)){
                contentBean.gifUri=editData.gifUri;
                contentBeans.add(contentBean);
            }else if (!TextUtils.isEmpty(editData.videoUri)){
                contentBean.videoUri=editData.videoUri;
                contentBeans.add(contentBean);
            }
        }
        ArticleDraftBean articleDraftBean=new ArticleDraftBean();
        // An empty block list is stored as an empty string rather than as an empty JSON array.
        if (contentBeans.size()>0){
            articleDraftBean.saveContent=gson.toJson(contentBeans);
        }else {
            articleDraftBean.saveContent="";
        }
        MyUtil.DLog("kjfkjnkjlfsa",articleDraftBean.saveContent);
        articleDraftBean.saveTitle=title.getText().toString();
        // Without a loaded draft a new row is inserted; otherwise the loaded row is overwritten,
        // both stamped with the current time formatted as year-month-day hour:minute:second.
        if (saveBean==null){
            sqlUtil.setArticleDraft(this,1,
                    gson.toJson(articleDraftBean), MyUtil.getDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
        }else {
            sqlUtil.updateArticleDraft(this,saveBean.id,
                    gson.toJson(articleDraftBean),MyUtil.getDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
        }
    }

    private void getContentMediaHtml() {
        // Rebuilds content and mediaList from scratch, with a separate counter per media kind, so
        // names restart per kind. Example: text, image, video, image gives <p>text</p>, an img
        // with src image0, a video with src video0, an img with src image1, and media image0,
        // video0, thumb0, image1.
        List<RichTextEditor.EditData> editDataList=richTextEditor.buildEditData();
        StringBuilder stringBuilder=new StringBuilder();
        mediaList.clear();
        int count=0;
        int countGif=0;
        int countVideo=0;
        for (RichTextEditor.EditData editData : editDataList) {
            // Unlike saveMediaHtml, media blocks are detected here by their local path fields, not
            // by their URIs.
            if (!TextUtils.isEmpty(editData.inputStr)){
                stringBuilder.append("<p>"+editData.inputStr+"</p>");
            }else if (!TextUtils.isEmpty(editData.imagePath)){
                stringBuilder.append("<p><img src='image"+count+"'></img></p>");
                Media imageMedia =new Media();
                imageMedia.mime="image/jpeg";
                imageMedia.path=editData.imagePath;
                imageMedia.uriPath=editData.imageUri;
                imageMedia.name="image"+count;
                mediaList.add(imageMedia);
                count++;
            }else if (!TextUtils.isEmpty(editData.gifPath)){
                stringBuilder.append("<p><img src='gif"+countGif+"'></img></p>");
                Media gifMedia =new Media();
                gifMedia.mime="image/gif";
                gifMedia.path=editData.gifPath;
                gifMedia.uriPath=editData.gifUri;
                gifMedia.name="gif"+countGif;
                mediaList.add(gifMedia);
                countGif++;
            }else if (!TextUtils.isEmpty(editData.videoPath)){
                // A video adds two uploads: the clip as video/mp4 and a thumbnail named thumbN
                // that carries the block's bitmap, with the same N as the video placeholder.
                stringBuilder.append("<p><video src='video"+countVideo+"'></video></p>");
                Media gifMedia =new Media();
                gifMedia.mime="video/mp4";
                gifMedia.path=editData.videoPath;
                gifMedia.uriPath=editData.videoUri;
                gifMedia.name="video"+countVideo;
                mediaList.add(gifMedia);

                Media bitmapMedia =new Media();
                bitmapMedia.mime="thumb/jpeg";
                bitmapMedia.name="thumb"+countVideo;
                bitmapMedia.path=editData.videoPath;
                bitmapMedia.bitmap=editData.bitmap;
                mediaList.add(bitmapMedia);
                countVideo++;
            }
        }
        content=stringBuilder.toString();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back:
                onBackPressed();
                break;
            case R.id.actionbar_issue:
                getContentMediaHtml();
                // selectType becomes 1 whenever any image, GIF or video block is present, because
                // every one of them adds at least one media entry.
                if (mediaList.size()==0){
                    selectType=0;
                }else {
                    selectType=1;
                }

               if (TextUtils.isEmpty(title.getText().toString())){
                   MyToast.showText(IssueRichActivity.this,"标题不能为空");
                   return;
               }
                // The check counts the title's Java chars, so a 50-char title passes and a 51-char
                // title is rejected.
                if (title.getText().toString().length()>50){
                    MyToast.showText(IssueRichActivity.this,"标题不得超过25个字");
                    return;
                }
                // A title alone cannot be published; content needs at least one text or media
                // block.
                if (TextUtils.isEmpty(content)){
                    MyToast.showText(IssueRichActivity.this,"内容不能为空");
                    return;
                }
                waitDialogUtil.showProgressDialog("");
                int[] classify={100};
                // The request carries the stored account and token, the HTML format flag, the
                // title, content, selectType and mediaList built above; the callbacks close the
                // progress dialog shown just before.
                RetrofitHttpTask.issueArticlesFrame(this,
                        SharePreferenceUtil.getInstance(this).getAdmin(),
                        SharePreferenceUtil.getInstance(this).getAdminToken(), ValueBean.ARTICLE_FORMAT_HTML, title.getText().toString(),
                        classify, content, selectType, mediaList, new RetrofitHttpTask.OnResponseListener<ArticleIssueResultBean>() {
                        @Override
                        public void onSuccess(ArticleIssueResultBean result) {
                         // Callbacks can arrive after the screen has closed; the ActivityCollector
                         // check returns early in that case, before dialogs or the database are
                         // touched.
                         if (!ActivityCollector.isActivityExist(nowClass))return;
                         waitDialogUtil.cancelDialog();
                            // On success the loaded draft row is deleted, the screen finishes, and
                            // the article's detail page is opened with the id from the result.
                            if (saveBean!=null){
                                //如果本来就有数据，则清除数据
                                sqlUtil.removeArticleDraft(IssueRichActivity.this,saveBean.id);
                            }
                         finish();
                         MyToast.showText(IssueRichActivity.this,resource.getString(
                                 R.string.issue)+resource.getString(R.string.success));
                         ActivityStartUtil.startArticleDetailActivity(IssueRichActivity.this,
                                 result.articleId);
                        }

                        @Override
                        public void onError(Throwable t, String errorMessage) {
                            if (!ActivityCollector.isActivityExist(nowClass))return;
                            waitDialogUtil.cancelDialog();
                            MyToast.showText(IssueRichActivity.this,errorMessage);
                        }

                        @Override
                        public void onFailure(int resultCode, String message) {
                            if (!ActivityCollector.isActivityExist(nowClass))return;
                            waitDialogUtil.cancelDialog();
                            MyToast.showText(IssueRichActivity.this,message);
                        }
                    });
                break;
            case R.id.add_photo:
                //添加图片
                MyUtil.getPictureConfig(this,
                        PictureMimeType.ofImage(),2,9,1,false,
                        true,new ArrayList<LocalMedia>(),pictureSelectCallBack);
                break;
            case R.id.add_video:
                //添加视频
                MyUtil.getPictureConfig(this,
                        PictureMimeType.ofVideo(),1,9,1,false,
                        true,new ArrayList<LocalMedia>(),pictureSelectCallBack);
                break;
            case R.id.take_photo:
                //拍照
                shotPresenter.startShotActivity(this,259);
                break;
            case R.id.close_keyboard:
                MyUtil.closeKeyboard(this);
                break;
        }
    }

    //本地图片和视频获取回调
    private OnResultCallbackListener<LocalMedia> pictureSelectCallBack =new OnResultCallbackListener<LocalMedia>() {
        @Override
        public void onResult(List<LocalMedia> result) {
            String path;
            for (int i = 0; i < result.size(); i++) {
                String mime = result.get(i).getMimeType();
                int mimeType= PictureMimeType.getMimeType(mime);
                if (SdkVersionUtils.isQ()&& !TextUtils.isEmpty(result.get(i).getAndroidQToPath())) {
                    path = result.get(i).getAndroidQToPath();
                } else {
                    path = result.get(i).getPath();
                }
                String unReadPath=result.get(i).getPath();
                if (mimeType == PictureConfig.TYPE_IMAGE){
                    if (richTextEditor.getImagePaths().size()<30){
                       // GIFs are inserted with their own tag so the editor reports their clicks
                       // through onRtGifClick instead of onRtImageClick.
                       if (PictureMimeType.isGif(mime)){
                           richTextEditor.insertMedia("GIF_TAG",path,unReadPath,
                                   richTextEditor.getMeasuredWidth());
                       }else {
                           richTextEditor.insertMedia("IMAGE_TAG",path,unReadPath,
                                   richTextEditor.getMeasuredWidth());
                       }
                    }else {
                        MyToast.showText(IssueRichActivity.this,"图片数量不能超过30个");
                    }
                }else if (mimeType == PictureConfig.TYPE_VIDEO){
                    if (richTextEditor.getVideoNum()<2){
                        richTextEditor.insertMedia("VIDEO_TAG",path,unReadPath,
                                richTextEditor.getMeasuredWidth());
                    }else {
                        MyToast.showText(IssueRichActivity.this,"视频数量不能超过两个");
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    //拍摄回调
    @Override
    public void onGetImage(String urlPath,String path) {
        // A camera photo is inserted only while getImagePaths holds fewer than 15 entries;
        // otherwise a toast is shown and the capture is not added.
        if (richTextEditor.getImagePaths().size()<15){
            richTextEditor.insertMedia("IMAGE_TAG",path,urlPath,
                    richTextEditor.getMeasuredWidth());
        }else {
            MyToast.showText(IssueRichActivity.this,"图片数量不能超过15个");
        }
    }

    //拍摄回调
    @Override
    public void onGetVideo(String urlPath,String path, long duration) {
        // Camera videos share the picker's cap of two videos, counted through getVideoNum.
        if (richTextEditor.getVideoNum()<2){
            richTextEditor.insertMedia("VIDEO_TAG",path,urlPath,
                    richTextEditor.getMeasuredWidth());
        }else {
            MyToast.showText(IssueRichActivity.this,"视频数量不能超过两个");
        }
    }
}
