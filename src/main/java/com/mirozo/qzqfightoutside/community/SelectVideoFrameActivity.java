/*
 * Lets the user pick a cover frame from the video whose path arrives under VIDEO_PATH. loadFrame
 * reads the duration, takes up to eight evenly spaced frames on a new thread and delivers each one
 * to the main thread. There the first frame is preselected and shown large, and tapping a
 * thumbnail moves the single selection. Confirming posts the selected bitmap with the path on the
 * default EventBus and closes the screen; back closes without posting. The subscription is kept so
 * onDestroy can stop extraction.
 */
package com.mirozo.qzqfightoutside.community;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.ActivityCollector;
import com.mirozo.qzqfightoutside.base.BaseImmersiveActivity;
import com.mirozo.qzqfightoutside.eventbus.VideoFrameChange;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.widget.deciration.HorizontalItemDecoration;
import com.mirozo.qzqfightoutside.widget.roundView.RoundFrameLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 截取视频封面
 */
public class SelectVideoFrameActivity extends BaseImmersiveActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Intent extra key holding the video file path.
     */
    public static final String VIDEO_PATH = "video_path";
    private String path = "";
    private LinearLayout actionbarLayout;
    private ImageView actionbarBack;
    private TextView sureBtn;
    private ImageView frameImg;
    private RecyclerView frameRecycler;
    private List<VideoFrameBean> frameList = new ArrayList<>();
    private RecyclerAdapter adapter;
    private MediaMetadataRetriever retriever;
    /**
     * Kept so onDestroy can stop frame extraction.
     */
    private Disposable frameDisposable;
    /**
     * Gap in seconds between extracted frames.
     */
    private long pageValue;
    /**
     * Number of frames to extract, capped at 8.
     */
    private int maxNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_frame);
        path = getIntent().getStringExtra(VIDEO_PATH);
        actionbarLayout = findViewById(R.id.actionbar_layout);
        setImmersiveBar(actionbarLayout);
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(this);
        sureBtn = findViewById(R.id.sure_btn);
        sureBtn.setOnClickListener(this);
        frameImg = findViewById(R.id.frame_img);
        frameRecycler = findViewById(R.id.frame_recycler);
        // One row laid out horizontally gives a scrolling strip of thumbnails.
        frameRecycler.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));//横向
        frameRecycler.addItemDecoration(new HorizontalItemDecoration(MyUtil.dip2px(SelectVideoFrameActivity.this, 5), frameList));
        adapter = new RecyclerAdapter(frameList);
        adapter.setOnItemClickListener(this);
        frameRecycler.setAdapter(adapter);
        // Used by loadFrame and released on the extraction thread when extraction ends.
        retriever = new MediaMetadataRetriever();
        loadFrame();
    }

    @Override
    protected void onDestroy() {
        if (frameDisposable != null) {
            frameDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Keeps exactly one frame selected and redraws only the rows whose state changed.
        for (int i = 0; i < frameList.size(); i++) {
            if (position == i) {
                frameList.get(i).isSelect = true;
                adapter.notifyItemChanged(i);
            } else {
                if (frameList.get(i).isSelect) {
                    frameList.get(i).isSelect = false;
                    adapter.notifyItemChanged(i);
                }
            }
        }
        frameImg.setImageBitmap(frameList.get(position).bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.sure_btn:
                Bitmap bitmap = null;
                for (int i = 0; i < frameList.size(); i++) {
                    if (frameList.get(i).isSelect) {
                        bitmap = frameList.get(i).bitmap;
                        break;
                    }
                }
                // If no frame was ever loaded, nothing is posted, but the screen still closes.
                if (path != null && bitmap != null) {
                    EventBus.getDefault().post(new VideoFrameChange(path, bitmap));
                }
                finish();
                break;
        }
    }

    private void loadFrame() {
        retriever.setDataSource(path);
        // Duration metadata is in milliseconds, so this is whole seconds, e.g. 30500 ms gives 30.
        int minute = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        if (minute > 8) {
            maxNum = 8;
        } else {
            maxNum = minute;
        }
        // For 30 s: maxNum 8, pageValue 30/8 = 3, so frames at 0, 3, … 21 s. For 5 s: 5 frames one
        // second apart. Under one second: maxNum 0, and no frames are taken.
        pageValue = maxNum > 0 ? minute / maxNum : 0;//每一段的时间
        Observable.create(new ObservableOnSubscribe<VideoFrameBean>() {
            @Override
            public void subscribe(ObservableEmitter<VideoFrameBean> emitter) throws Exception {
                try {
                // Checking isDisposed lets onDestroy stop the loop after the current frame.
                for (int i = 0; i < maxNum && !emitter.isDisposed(); i++) {
                    // getFrameAtTime takes microseconds; OPTION_CLOSEST_SYNC returns the sync
                    // frame nearest that time.
                    Bitmap bitmap = retriever.getFrameAtTime(pageValue * i * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    VideoFrameBean bean = new VideoFrameBean();
                    bean.bitmap = bitmap;
                    bean.second = pageValue * i;
                    emitter.onNext(bean);
                }
                } finally {
                    // Releases the retriever after the last frame, on disposal or on an exception.
                    retriever.release();
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<VideoFrameBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                frameDisposable = d;
            }

            @Override
            public void onNext(VideoFrameBean value) {
                // Skips updating views when this activity is no longer registered as existing.
                if (ActivityCollector.isActivityExist(SelectVideoFrameActivity.class)) {
                    // The first frame to arrive becomes the default selection and preview.
                    if (frameList.size() == 0) {
                        value.isSelect = true;
                        frameImg.setImageBitmap(value.bitmap);
                    }
                    adapter.addData(value);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    class VideoFrameBean {
        Bitmap bitmap;
        /**
         * Start offset in seconds at which the frame was taken.
         */
        long second;//秒数
        boolean isSelect;//是否被选中
    }

    private class RecyclerAdapter extends BaseQuickAdapter<VideoFrameBean, BaseViewHolder> {
        public RecyclerAdapter(List<VideoFrameBean> data) {
            super(R.layout.item_video_frame, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoFrameBean item) {
            RoundFrameLayout layout = helper.getView(R.id.img_layout);
            // A white stroke marks the selected thumbnail and a dark one the others.
            if (item.isSelect) {
                layout.setStrokeColor(resource.getColor(R.color.white));
            } else {
                layout.setStrokeColor(resource.getColor(R.color.dark));
            }
            helper.setImageBitmap(R.id.img, item.bitmap);
        }
    }
}
