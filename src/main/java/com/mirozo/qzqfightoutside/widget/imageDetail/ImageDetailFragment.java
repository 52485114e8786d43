/*
 * Shows one image from its arguments. Paths ending in ".gif" load as an animated GIF into the
 * plain ImageView. Other paths are decoded to a Bitmap by Glide and sent either to a subsampling
 * view for very tall images or to the ImageView with a PhotoViewAttacher for zoom, tap-to-close
 * and long press. For paths starting with "https", both loaders attach User, TimeStamp and
 * Signature headers built from the stored user id and token. A long press fills a bottom menu and
 * stores the path as the dialog's "path" tag; the menu handler reads that tag back to save the
 * image or decode a QR code.
 */
package com.mirozo.qzqfightoutside.widget.imageDetail;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseFragment;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;
import com.mirozo.qzqfightoutside.utils.ActivityStartUtil;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.sharepreference.SharePreferenceUtil;
import com.mirozo.qzqfightoutside.widget.MyToast;
import com.mirozo.qzqfightoutside.widget.bottomDialog.BottomDialog;
import com.mirozo.qzqfightoutside.widget.bottomDialog.BottomDialogBean;
import com.mirozo.qzqfightoutside.widget.imageDetail.photoView.PhotoViewAttacher;
import com.mirozo.qzqfightoutside.widget.waitDialog.WaitDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailFragment extends BaseFragment {
    public static final String PATH = "path";
    public static final String IS_DOWNLOAD = "is_download";
    private String path;
    private boolean is_download;
    private ImageView image;
    private SubsamplingScaleImageView scaleImage;
    /**
     * Created anew by displayNormalPic on each bitmap delivery.
     */
    private PhotoViewAttacher photoViewAttacher;
    private WaitDialogUtil waitDialogUtil;
    /**
     * Built once in onCreateView; its entries are replaced on every long press.
     */
    private BottomDialog bottomImgDialog;

    /**
     * Values travel in the arguments Bundle, which the framework restores with the fragment, and
     * onCreateView reads them back.
     */
    public static ImageDetailFragment getInstance(String path, boolean isDownload) {
        ImageDetailFragment imageDetailFragment = new ImageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PATH, path);
        bundle.putBoolean(IS_DOWNLOAD, isDownload);
        imageDetailFragment.setArguments(bundle);
        return imageDetailFragment;
    }

    private void initBottomView() {
        bottomImgDialog = new BottomDialog(getActivity(), new BottomDialog.OnBottomItemClick() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items are matched by their display text, so these strings must equal the ones
                // added in the long-press handler.
                BottomDialogBean bean = (BottomDialogBean) adapter.getData().get(position);
                if (TextUtils.equals(bean.name, "保存图片")) {
                    PermissionsUtil getPermissionsUtil = new PermissionsUtil();
                    boolean isHaveOrNot = getPermissionsUtil.checkPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (isHaveOrNot) {
                        // The path comes from the dialog tag set at long press, not from the field
                        // directly.
                        MyUtil.downloadImg(getActivity(), (String) bottomImgDialog.getTag("path"));
                    } else {
                        showNeedPermissionDialog();
                    }
                } else if (TextUtils.equals(bean.name, "识别图中二维码")) {
                    // The progress dialog is cancelled in both callbacks below, so it closes on
                    // success and on failure.
                    waitDialogUtil.showProgressDialog("");
                    MyUtil.getQRcode(getActivity(), (String) bottomImgDialog.getTag("path"), new MyUtil.NotifyQRimageListener() {
                        @Override
                        public void onSuccess(String result) {
                            waitDialogUtil.cancelDialog();
                            // An empty result counts as no QR code found; any other text is opened
                            // as a web page address.
                            if (!TextUtils.isEmpty(result)) {
                                ActivityStartUtil.startWebViewActivity(getContext(), result, "");
                            } else {
                                MyToast.showText(getContext(), "未识别出二维码");
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            waitDialogUtil.cancelDialog();
                            MyToast.showText(getContext(), msg);
                        }
                    });
                }
            }
        });
    }

    private void showNeedPermissionDialog() {
        MyUtil.showPermissionDialog(getActivity(), "当前功能需要获取“手机存储权限”，用于保存图片，需要授权才能正常使用，是否授权？",
                "授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the activity and code 1006, the same code ImageDetailActivity
                        // checks in its permission result handler.
                        PermissionsUtil getPermissionsUtil = new PermissionsUtil();
                        //申请存储权限
                        getPermissionsUtil.requestAllPermission(getActivity(), 1006,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        image = (ImageView) layoutView.findViewById(R.id.image);
        scaleImage = (SubsamplingScaleImageView) layoutView.findViewById(R.id.big_image);
        waitDialogUtil = new WaitDialogUtil(getActivity());
        // Arguments come from getInstance; the path must be non-null, since endsWith and
        // startsWith are called on it.
        path = getArguments().getString(PATH);
        is_download = getArguments().getBoolean(IS_DOWNLOAD);

        // The check is case-sensitive, so "a.gif" goes to the GIF loader while "a.GIF" is decoded
        // as a still bitmap.
        boolean isGif = path.endsWith(".gif");
        // Built before any image loads, because the long-press handler in displayNormalPic shows
        // this dialog.
        initBottomView();
        if (isGif) {
            initGifView();
        } else {
            initImageView();
        }
        return layoutView;
    }

    private void initImageView() {
        // RESOURCE disk caching stores the decoded result rather than the original download.
        RequestOptions mRequestOptions = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Only "https" paths get signed headers; any other path, including "http", loads as a
        // plain string model.
        if (path.startsWith("https")) {
            // Header values are computed once per load, so a retry reuses the same timestamp and
            // signature.
            long timestamp = System.currentTimeMillis();
            int userid = SharePreferenceUtil.getInstance(getContext()).getUserId();
            String token = SharePreferenceUtil.getInstance(getContext()).getToken();

            GlideUrl glideUrl = new GlideUrl(path, new LazyHeaders.Builder()
                    .addHeader("User", userid + "")
                    .addHeader("TimeStamp", timestamp + "")
                    .addHeader("Signature", RetrofitHttpTask.getSignature(userid, timestamp, token).trim())
                    .build());
            Glide.with(this)
                    .asBitmap()
                    .load(glideUrl)
                    .apply(mRequestOptions)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // An image counts as long when its height exceeds four times its
                            // width: 1080x5000 goes to the subsampling view (5000 > 4320),
                            // 1080x4000 stays normal.
                            if (resource.getHeight() > resource.getWidth() * 4) {
                                displayLongPic(resource, scaleImage);
                            } else {
                                displayNormalPic(resource, image);
                            }
                        }
                    });
        } else {
            Glide.with(this)
                    .asBitmap()
                    .load(path)
                    .apply(mRequestOptions)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource.getHeight() > resource.getWidth() * 4) {
                                displayLongPic(resource, scaleImage);
                            } else {
                                displayNormalPic(resource, image);
                            }
                        }
                    });
        }

    }

    /**
     * 展示普通长度的图片
     */
    private void displayNormalPic(Bitmap bitmap, ImageView imageView) {
        // A new attacher is bound on each call, wiring tap and long press to this ImageView.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        //单击图片关闭页面
        photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // The fragment may be detached when the tap arrives, so the activity is checked
                // before finishing.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按弹出保存图片/识别二维码菜单
                List<BottomDialogBean> list = new ArrayList<>();
                // "保存图片" (save image) is offered only when the activity allowed downloads; QR
                // recognition is always listed.
                if (is_download) {
                    list.add(new BottomDialogBean("保存图片", ""));
                }
                list.add(new BottomDialogBean("识别图中二维码", ""));
                // The tag is how the menu handler in initBottomView learns which path to act on.
                bottomImgDialog.setTag("path", path);
                bottomImgDialog.notifyData(list);
                bottomImgDialog.showDialog();
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
        imageView.setImageBitmap(bitmap);
        // Runs after setImageBitmap, so the attacher sees the bitmap just set.
        photoViewAttacher.update();
    }

    /**
     * 加载处理长图
     */
    private void displayLongPic(Bitmap bitmap, SubsamplingScaleImageView imageView) {
        // The subsampling view is shown only for long images; normal images use the plain
        // ImageView instead.
        imageView.setVisibility(View.VISIBLE);
        // 设置快速缩放
        imageView.setQuickScaleEnabled(true);
        // 设置是否缩放
        imageView.setZoomEnabled(true);
        // 设置是否平移
        imageView.setPanEnabled(true);
        // 设置双击缩放持续时间
        imageView.setDoubleTapZoomDuration(100);
        // 设置最小缩放类型
        imageView.setMinimumScaleType(3);
        // 设置最大缩放比例
        imageView.setMaxScale(8.0f);
        // 设置双击缩放的dpi
        imageView.setDoubleTapZoomDpi(2);
        // The bitmap is handed over through cachedBitmap after all scale and gesture settings are
        // applied.
        imageView.setImage(ImageSource.cachedBitmap(bitmap));
    }

    /**
     * 展示GIF
     */
    private void initGifView() {
        RequestOptions mRequestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // Plain Object so the same load call accepts either the path string or a GlideUrl carrying
        // headers.
        Object model = path;
        if (path.startsWith("https")) {
            long timestamp = System.currentTimeMillis();
            int userid = SharePreferenceUtil.getInstance(getContext()).getUserId();
            String token = SharePreferenceUtil.getInstance(getContext()).getToken();

            model = new GlideUrl(path, new LazyHeaders.Builder()
                    .addHeader("User", userid + "")
                    .addHeader("TimeStamp", timestamp + "")
                    .addHeader("Signature", RetrofitHttpTask.getSignature(userid, timestamp, token).trim())
                    .build());
        }
        // GIFs go straight into the ImageView with no PhotoViewAttacher, so they get no
        // tap-to-close or long-press menu.
        Glide.with(this)
                .asGif()
                .load(model)
                .apply(mRequestOptions)
                .into(image);
    }
}
