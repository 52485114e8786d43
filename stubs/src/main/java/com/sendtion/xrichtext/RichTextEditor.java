// Stand-in for the XRichText fork's RichTextEditor: a scrolling vertical list of text blocks (EditText) and media blocks (DataImageView).
package com.sendtion.xrichtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView {
    private static final String IMAGE_TAG = "IMAGE_TAG";
    private static final String GIF_TAG = "GIF_TAG";
    private static final String VIDEO_TAG = "VIDEO_TAG";

    private final LinearLayout allLayout;
    private EditText lastFocusEdit;
    private OnRtImageClickListener onRtImageClickListener;
    private final String rtTextInitHint = "请输入内容";

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No custom XML attributes are read here, so text size, colour, line spacing, image height and
     * the first hint are fixed. XRichText's editor reads these from its styleable attributes.
     */
    public RichTextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnRtImageClickListener(OnRtImageClickListener onRtImageClickListener) {
        this.onRtImageClickListener = onRtImageClickListener;
    }

    /** Hint of the first, empty text block. */
    public String getRtTextInitHint() {
        return rtTextInitHint;
    }

    /** Index just after the last block, for appending. */
    public int getLastIndex() {
        return allLayout.getChildCount();
    }

    /** Adds a text block at index; it becomes the block media are inserted into. */
    public void addEditTextAtIndex(int index, String hint, CharSequence editStr) {
        newEditText(index, hint, editStr);
    }

    private EditText newEditText(int index, String hint, CharSequence editStr) {
        final EditText editText = new EditText(getContext());
        int padding = dp(10);
        editText.setPadding(padding, dp(4), padding, dp(4));
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        editText.setLineSpacing(dp(4), 1f);
        editText.setHint(hint);
        editText.setText(editStr == null ? "" : editStr);
        editText.setSelection(editText.getText().length());
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                lastFocusEdit = editText;
            }
        });
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && editText.getSelectionStart() == 0 && editText.getSelectionEnd() == 0) {
                return onBackspaceAtStart(editText);
            }
            return false;
        });
        allLayout.addView(editText, Math.min(index, allLayout.getChildCount()),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lastFocusEdit = editText;
        return editText;
    }

    /**
     * Inserts a media block (tag IMAGE_TAG, GIF_TAG or VIDEO_TAG) at the cursor of the last focused text
     * block: the text after the cursor moves to a new text block under the media. Without a text block the
     * media is appended. path is the file shown; uri is the original source kept for the draft.
     */
    public void insertMedia(String tag, String path, String uri, int width) {
        int mediaIndex;
        CharSequence after = "";
        if (lastFocusEdit != null && lastFocusEdit.getParent() == allLayout) {
            Editable text = lastFocusEdit.getText();
            int cursor = lastFocusEdit.getSelectionStart();
            if (cursor < 0 || cursor > text.length()) {
                cursor = text.length();
            }
            after = text.subSequence(cursor, text.length());
            if (after.length() > 0) {
                lastFocusEdit.setText(text.subSequence(0, cursor));
            }
            mediaIndex = allLayout.indexOfChild(lastFocusEdit) + 1;
        } else {
            mediaIndex = allLayout.getChildCount();
        }
        addMediaAtIndex(mediaIndex, tag, path, uri, width);
        EditText next = newEditText(mediaIndex + 1, "", after);
        next.setSelection(0);
    }

    private void addMediaAtIndex(int index, final String tag, final String path, final String uri, int width) {
        Context context = getContext();
        final FrameLayout block = new FrameLayout(context);
        final DataImageView imageView = new DataImageView(context);
        imageView.setAbsolutePath(path);
        imageView.setCusWidth(width);
        imageView.setAdjustViewBounds(true);
        block.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final MediaDataBean bean = new MediaDataBean(tag, path, uri, imageView);
        block.setTag(bean);

        if (VIDEO_TAG.equals(tag)) {
            Bitmap frame = firstFrame(path);
            imageView.setBitmap(frame);
            if (frame != null) {
                imageView.setImageBitmap(frame);
            } else {
                Glide.with(context).load(path).into(imageView);
            }
            ImageView play = new ImageView(context);
            play.setImageResource(android.R.drawable.ic_media_play);
            play.setOnClickListener(v -> {
                if (onRtImageClickListener != null) {
                    onRtImageClickListener.onPlayVideoClick(path);
                }
            });
            block.addView(play, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
            TextView selectFrame = new TextView(context);
            selectFrame.setText("选择封面");
            selectFrame.setTextColor(Color.WHITE);
            selectFrame.setBackgroundColor(0x80000000);
            selectFrame.setPadding(dp(8), dp(4), dp(8), dp(4));
            selectFrame.setOnClickListener(v -> {
                if (onRtImageClickListener != null) {
                    onRtImageClickListener.onSelectFrameClick(path);
                }
            });
            block.addView(selectFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        } else if (GIF_TAG.equals(tag)) {
            Glide.with(context).asGif().load(path).into(imageView);
        } else {
            Glide.with(context).load(path).into(imageView);
        }
        imageView.setOnClickListener(v -> {
            if (onRtImageClickListener == null) {
                return;
            }
            if (VIDEO_TAG.equals(tag)) {
                onRtImageClickListener.onPlayVideoClick(path);
            } else if (GIF_TAG.equals(tag)) {
                onRtImageClickListener.onRtGifClick(path);
            } else {
                onRtImageClickListener.onRtImageClick(path);
            }
        });

        ImageView delete = new ImageView(context);
        delete.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        delete.setOnClickListener(v -> removeMedia(block));
        block.addView(delete, new FrameLayout.LayoutParams(dp(32), dp(32), Gravity.TOP | Gravity.END));

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(5);
        lp.bottomMargin = dp(5);
        allLayout.addView(block, Math.min(index, allLayout.getChildCount()), lp);
    }

    private static Bitmap firstFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /** Removes a media block and joins the text blocks around it. */
    private void removeMedia(View block) {
        int index = allLayout.indexOfChild(block);
        if (index < 0) {
            return;
        }
        MediaDataBean bean = (MediaDataBean) block.getTag();
        allLayout.removeViewAt(index);
        View before = index > 0 ? allLayout.getChildAt(index - 1) : null;
        View after = allLayout.getChildAt(index);
        if (before instanceof EditText && after instanceof EditText) {
            mergeInto((EditText) before, (EditText) after);
        }
        if (onRtImageClickListener != null) {
            onRtImageClickListener.onDeleteClick(bean.path, bean.uri);
        }
    }

    /** Backspace at the start of a text block deletes the media above it, or joins it to the text above. */
    private boolean onBackspaceAtStart(EditText editText) {
        int index = allLayout.indexOfChild(editText);
        View before = index > 0 ? allLayout.getChildAt(index - 1) : null;
        if (before == null) {
            return false;
        }
        if (before instanceof EditText) {
            mergeInto((EditText) before, editText);
        } else {
            removeMedia(before);
        }
        return true;
    }

    private void mergeInto(EditText target, EditText source) {
        int junction = target.getText().length();
        target.getText().append(source.getText());
        allLayout.removeView(source);
        target.requestFocus();
        target.setSelection(junction);
        lastFocusEdit = target;
    }

    /** All media blocks (images, gifs and videos) from top to bottom. */
    public List<MediaDataBean> getImagePaths() {
        List<MediaDataBean> list = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            Object tag = allLayout.getChildAt(i).getTag();
            if (tag instanceof MediaDataBean) {
                list.add((MediaDataBean) tag);
            }
        }
        return list;
    }

    public int getVideoNum() {
        int count = 0;
        for (MediaDataBean bean : getImagePaths()) {
            if (VIDEO_TAG.equals(bean.tag)) {
                count++;
            }
        }
        return count;
    }

    /**
     * One EditData per block, top to bottom. A text block gives inputStr as HTML (escaped text, line breaks
     * as br; empty when the block is empty); a media block gives its path and uri in the fields of its kind,
     * and a video also its cover bitmap.
     */
    public List<EditData> buildEditData() {
        List<EditData> dataList = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                data.inputStr = TextUtils.htmlEncode(((EditText) child).getText().toString()).replace("\n", "<br>");
            } else if (child.getTag() instanceof MediaDataBean) {
                MediaDataBean bean = (MediaDataBean) child.getTag();
                if (VIDEO_TAG.equals(bean.tag)) {
                    data.videoPath = bean.path;
                    data.videoUri = bean.uri;
                    data.bitmap = bean.view.getBitmap();
                } else if (GIF_TAG.equals(bean.tag)) {
                    data.gifPath = bean.path;
                    data.gifUri = bean.uri;
                } else {
                    data.imagePath = bean.path;
                    data.imageUri = bean.uri;
                }
            } else {
                continue;
            }
            dataList.add(data);
        }
        return dataList;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A media block: its kind (IMAGE_TAG, GIF_TAG, VIDEO_TAG), shown path, original uri and view. */
    public static class MediaDataBean {
        public String tag;
        public String path;
        public String uri;
        public DataImageView view;

        public MediaDataBean(String tag, String path, String uri, DataImageView view) {
            this.tag = tag;
            this.path = path;
            this.uri = uri;
            this.view = view;
        }
    }

    /** One block of the editor; only the fields of its kind are set. */
    public static class EditData {
        public String inputStr;
        public String imagePath;
        public String imageUri;
        public String gifPath;
        public String gifUri;
        public String videoPath;
        public String videoUri;
        public Bitmap bitmap;
    }

    public interface OnRtImageClickListener {
        void onRtImageClick(String path);

        void onRtGifClick(String path);

        void onPlayVideoClick(String path);

        void onSelectFrameClick(String path);

        /** A media block was deleted: its path and its original uri. */
        void onDeleteClick(String path, String content);
    }
}
