/*
 * Builds OkHttp multipart parts for uploading images, GIFs, videos, video thumbnails and voice
 * files, and holds the bitmap helpers that shrink, rotate and re-encode images before upload.
 * Upload methods either send the source file as it is or pass it through compressImage first.
 * compressImage reads the EXIF rotation with getRotateAngle, decodes a subsampled bitmap through
 * getSmallBitmap and calculateInSampleSize, rotates it with setRotateAngle, and writes a
 * quality-65 JPEG into a cache file. Video thumbnails and share images go through compress
 * instead, which writes quality-70 JPEG and recycles the bitmap. Cache file names are fixed per
 * upload kind and index, so a later call truncates and reuses the same file. Static helpers at the
 * end turn server-relative media paths into full URLs.
 */
package com.mirozo.qzqfightoutside.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.mirozo.qzqfightoutside.http.HttpResultData.Media;
import com.mirozo.qzqfightoutside.http.RetrofitHttpTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

// 处理图片视频的通用类
public class ImageVideoUtils {

    // 图片和视频发布公用方法，图片先压缩，视频附带缩略图
    public List<MultipartBody.Part> getImageVideoPost(Context context, List<Media> medias) throws FileNotFoundException {
        // The mime value picks the branch. Entries whose mime is neither image/jpeg nor video/mp4
        // add no part, so the result can be shorter than medias.
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            if (TextUtils.equals(medias.get(i).mime, "image/jpeg")) {
                // The list index keeps cache files apart within one call; for example, index 2
                // becomes upload_article_photo2.jpg.
                String fileName = "upload_article_photo" + i + ".jpg";
                File outFile = new File(context.getCacheDir(), fileName);
                // compressImage returns the source path when writing fails, so outFile can end up
                // pointing at the original, uncompressed image.
                outFile = new File(compressImage(outFile, medias.get(i).path));
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
                // The form field name comes from the media's own name, while the uploaded file
                // name is built from the index.
                files.add(MultipartBody.Part.createFormData(medias.get(i).name, "article_photo" + i + ".jpg", requestFile));

            } else if (TextUtils.equals(medias.get(i).mime, "video/mp4")) {
                // Videos are streamed from their original path without any re-encoding.
                RequestBody requestFile = RequestBody.create(MediaType.parse("video/mp4"), new File(medias.get(i).path));
                files.add(MultipartBody.Part.createFormData(medias.get(i).name, "article_video.mp4", requestFile));

                // The thumbnail field is named after the video field with every "video" replaced;
                // for example, "video1" becomes "thumb1".
                String thumbName = medias.get(i).name.replace("video", "thumb");
                // If no frame can be extracted, getVideoThumb still returns its cache file, but
                // this call does not write to it.
                RequestBody requestFileThumb = RequestBody.create(MediaType.parse("image/jpeg"),
                        getVideoThumb(context, medias.get(i).path, thumbName));
                files.add(MultipartBody.Part.createFormData(thumbName,
                        "article_thumb.jpg", requestFileThumb));
            }
        }
        return files;
    }

    // 图片、GIF、视频及缩略图的发布方法，图片不压缩
    public List<MultipartBody.Part> getImageVideoFramePost(Context context, List<Media> medias) throws FileNotFoundException {
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            // Unlike getImageVideoPost, JPEG images here are sent from their original path without
            // compression.
            if (TextUtils.equals(medias.get(i).mime, "image/jpeg")) {
                File outFile = new File(medias.get(i).path);
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
                files.add(MultipartBody.Part.createFormData(medias.get(i).name, "article_photo" + i + ".jpg", requestFile));

            } else if (TextUtils.equals(medias.get(i).mime, "image/gif")) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("image/gif"), new File(medias.get(i).path));
                files.add(MultipartBody.Part.createFormData(medias.get(i).name, "article_gif" + i + ".gif", requestFile));

            } else if (TextUtils.equals(medias.get(i).mime, "video/mp4")) {
                RequestBody requestFile = RequestBody.create(MediaType.parse("video/mp4"), new File(medias.get(i).path));
                files.add(MultipartBody.Part.createFormData(medias.get(i).name, "article_video.mp4", requestFile));

                String thumbName = medias.get(i).name.replace("video", "thumb");
                RequestBody requestFileThumb = RequestBody.create(MediaType.parse("image/jpeg"),
                        getVideoThumb(context, medias.get(i).path, thumbName));
                files.add(MultipartBody.Part.createFormData(thumbName,
                        "article_thumb.jpg", requestFileThumb));

            } else if (TextUtils.equals(medias.get(i).mime, "thumb/jpeg")) {
                // A thumb/jpeg entry carries its image in bitmap rather than path, and that bitmap
                // must be non-null. It is encoded at quality 100 in memory, so no cache file is
                // involved.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                medias.get(i).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                RequestBody requestFileThumb = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                files.add(MultipartBody.Part.createFormData(medias.get(i).name,
                        "article_thumb.jpg", requestFileThumb));
            }
        }
        return files;
    }

    // 俱乐部申请时的图片发布公用类
    public List<MultipartBody.Part> getApplyImagePost(Context context, List<Media> medias) throws FileNotFoundException {
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            // Every entry is sent as image/jpeg whatever its mime, uncompressed, under the fields
            // image0, image1 and so on.
            File outFile = new File(medias.get(i).path);
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            files.add(MultipartBody.Part.createFormData("image" + i, "club_apply_photo" + i + ".jpg", requestFile));
        }
        return files;
    }

    // 上传用户头像
    public MultipartBody.Part getUImagePostBody(Context context, String imagePath) throws FileNotFoundException {
        // A null or empty path still yields a userPhoto part, with an empty body and no file
        // extension, so the form always contains the field.
        if (!TextUtils.isEmpty(imagePath)) {
            File outFile = new File(context.getCacheDir(), "upload_user_avatar.jpg");
            outFile = new File(compressImage(outFile, imagePath));
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            return MultipartBody.Part.createFormData("userPhoto", "userPhoto.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("userPhoto", "userPhoto", requestBody);
        }
    }

    // 上传俱乐部头像
    public MultipartBody.Part getCImagePostBody(Context context, String imagePath) throws FileNotFoundException {
        // Follows the same compress-or-empty pattern as the user avatar, using its own cache file
        // and the clubPhoto field.
        if (!TextUtils.isEmpty(imagePath)) {
            File outFile = new File(context.getCacheDir(), "upload_club_avatar.jpg");
            outFile = new File(compressImage(outFile, imagePath));
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            return MultipartBody.Part.createFormData("clubPhoto", "clubPhoto.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("clubPhoto", "clubPhoto", requestBody);
        }
    }

    // 上传队伍头像
    public MultipartBody.Part getTImagePostBody(Context context, String imagePath) throws FileNotFoundException {
        // Follows the same compress-or-empty pattern, with the teamPhoto field.
        if (!TextUtils.isEmpty(imagePath)) {
            File outFile = new File(context.getCacheDir(), "upload_team_avatar.jpg");
            outFile = new File(compressImage(outFile, imagePath));
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            return MultipartBody.Part.createFormData("teamPhoto", "teamPhoto.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("teamPhoto", "teamPhoto", requestBody);
        }
    }

    // 上传俱乐部地图图片
    public MultipartBody.Part getClubMapPostBody(Context context, String imagePath) throws FileNotFoundException {
        if (!TextUtils.isEmpty(imagePath)) {
            // The map image is sent uncompressed, straight from its path.
            File outFile = new File(imagePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            return MultipartBody.Part.createFormData("mapPhoto", "mapPhoto.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("mapPhoto", "mapPhoto", requestBody);
        }
    }

    // 上传商品图片
    public List<MultipartBody.Part> getGoodsPostBody(Context context, List<Media> medias) throws FileNotFoundException {
        // Each image is compressed into its own indexed cache file. The field names are positional
        // (image0, image1…) and ignore the media's name.
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            String fileName = "upload_goods_photo" + i + ".jpg";
            File outFile = new File(context.getCacheDir(), fileName);
            outFile = new File(compressImage(outFile, medias.get(i).path));
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            files.add(MultipartBody.Part.createFormData("image" + i, "goods_photo" + i + ".jpg", requestFile));
        }
        return files;
    }

    // 上传活动图片
    public List<MultipartBody.Part> getCampaignPostBody(Context context, List<Media> medias) throws FileNotFoundException {
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            // The indexed cache name keeps campaign images apart from goods or article images
            // compressed earlier.
            String fileName = "upload_campaign_photo" + i + ".jpg";
            File outFile = new File(context.getCacheDir(), fileName);
            outFile = new File(compressImage(outFile, medias.get(i).path));
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            files.add(MultipartBody.Part.createFormData("image" + i, "campaign_photo" + i + ".jpg", requestFile));
        }
        return files;
    }

    // 上传活动评论图片
    public List<MultipartBody.Part> getCampaignCommentPostBody(Context context, List<Media> medias) throws FileNotFoundException {
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++) {
            // Same flow as campaign images, but with a separate cache-name prefix and plain
            // photoN.jpg upload names.
            String fileName = "upload_campaign_comment_photo" + i + ".jpg";
            File outFile = new File(context.getCacheDir(), fileName);
            outFile = new File(compressImage(outFile, medias.get(i).path));
            RequestBody requestFile = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            files.add(MultipartBody.Part.createFormData("image" + i, "photo" + i + ".jpg", requestFile));
        }
        return files;
    }

    // 获得需要传输图片的part
    public MultipartBody.Part getFightChatPostBody(Context context, String filePath) throws FileNotFoundException {
        if (!TextUtils.isEmpty(filePath)) {
            // Every chat image reuses the single cache file upload_fight_chat.jpg.
            File outFile = new File(context.getCacheDir(), "upload_fight_chat.jpg");
            outFile = new File(compressImage(outFile, filePath));
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            return MultipartBody.Part.createFormData("file", "file.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("file", "file", requestBody);
        }
    }

    // 获得需要传输语音的part
    public MultipartBody.Part getFightVoicePostBody(Context context, String filePath) throws FileNotFoundException {
        if (!TextUtils.isEmpty(filePath)) {
            File outFile = new File(filePath);
            // Voice recordings are sent as audio/wav without any processing.
            RequestBody requestBody = RequestBody.create(MediaType.parse("audio/wav"), outFile);
            return MultipartBody.Part.createFormData("file", "file.wav", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("audio/wav"), "");
            return MultipartBody.Part.createFormData("file", "file", requestBody);
        }
    }

    // 获得需要传输AR目标采集结果图片的part
    public MultipartBody.Part getArTargetResultPostBody(String filePath) throws FileNotFoundException {
        // The captured result photo is sent without compression; an empty path gives an empty
        // photo part.
        if (!TextUtils.isEmpty(filePath)) {
            File outFile = new File(filePath);
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), outFile);
            return MultipartBody.Part.createFormData("photo", "photo.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("photo", "photo", requestBody);
        }
    }

    // 获得需要传输AR目标的part
    public MultipartBody.Part getArTargetPostBody(Bitmap bitmap) throws FileNotFoundException {
        // A non-null bitmap is encoded at quality 100 in memory and is not recycled here, so the
        // caller keeps ownership of it.
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] resData = stream.toByteArray();
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), resData);
            return MultipartBody.Part.createFormData("photo", "photo.jpg", requestBody);
        } else {
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), "");
            return MultipartBody.Part.createFormData("photo", "photo", requestBody);
        }
    }

    // 获得视频的thumb
    public static File getVideoThumb(Context context, String filePath, String path) throws FileNotFoundException {
        // The path argument is the thumbnail field name; for example, "thumb1" gives
        // upload_thumb1.jpg in the cache dir.
        String fileName = "upload_" + path + ".jpg";
        File outFile = new File(context.getCacheDir(), fileName);
        Bitmap mBitmap;
        // Returns null when no frame can be read, in which case outFile is returned without being
        // written.
        mBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (mBitmap != null) {
            // compress writes the JPEG and recycles mBitmap.
            outFile = compress(outFile, mBitmap);
            if (mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
        return outFile;
    }

    // 获得分享时需要的图片的文件
    public static File getShareImg(Context context, Bitmap mBitmap) throws FileNotFoundException {
        // The bitmap passed in is recycled by compress, so the caller must not draw it afterwards.
        File outFile = new File(context.getCacheDir(), "upload_shareImg.jpg");
        if (mBitmap != null) {
            outFile = compress(outFile, mBitmap);
            if (mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
        return outFile;
    }

    // 压缩位图并生成文件
    public static File compress(File file, Bitmap mBitmap) throws FileNotFoundException {
        // A file that cannot be opened throws FileNotFoundException to the caller. The stream is
        // closed in finally, and a failure while closing is only logged.
        FileOutputStream out = new FileOutputStream(file);
        try {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Recycles the caller's bitmap even though the file is returned, so ownership of the
        // bitmap passes to this method.
        mBitmap.recycle();
        return file;
    }

    // 压缩上传的图片
    public static String compressImage(File outFile, String filePath) {
        Log.d("dgasdadsd", filePath);
        // Kept as the fallback return value, so a failed write leaves the caller uploading the
        // original file.
        String targetPath = filePath;
        int rotateAngle = getRotateAngle(filePath);
        // The angle is passed in so the sample size is computed on the upright dimensions rather
        // than the stored ones.
        Bitmap bitmap = getSmallBitmap(rotateAngle, filePath);
        if (rotateAngle != 0) {
            bitmap = setRotateAngle(rotateAngle, bitmap);
        }
        // Try-with-resources closes the stream. Any exception while opening or encoding makes the
        // method return the source path instead of the cache path.
        try (FileOutputStream out = new FileOutputStream(outFile)) {
            Log.d("dgasdadsd", "1");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, out);
        } catch (Exception e) {
            Log.d("dgasdadsd", e.getMessage());
            e.printStackTrace();
            return targetPath;
        }
        return outFile.getPath();
    }

    // 得到图片旋转的角度
    public static int getRotateAngle(String imagePath) {
        // Stays 0 when EXIF cannot be read or the orientation is normal, missing or a
        // flip/transpose value, since those fall to default.
        int rotateAngle = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateAngle = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotateAngle;
    }

    // 根据角度旋转图片
    public static Bitmap setRotateAngle(int rotateAngle, Bitmap bitmap) {
        if (bitmap != null) {
            Matrix m = new Matrix();
            // Rotates by the EXIF angle, so width and height swap for 90 and 270.
            m.postRotate(rotateAngle);
            // createBitmap returns a new rotated bitmap with filtering on, and the caller replaces
            // its reference with it.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    /**
     * 根据路径获得图片并压缩返回bitmap用于显示
     */
    public static Bitmap getSmallBitmap(int rotateAngle, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels; it just fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        // Decode only the bounds
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, rotateAngle, 1080, 1920);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded as an image.
        return BitmapFactory.decodeFile(filePath, options);
    }

    // 调整尺寸
    public static int calculateInSampleSize(BitmapFactory.Options options, int angle, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height;
        final int width;
        // An odd multiple of 90 (90 or 270) means the stored image is sideways, so the dimensions
        // are swapped to match the upright picture.
        if ((angle / 90) % 2 == 0) {
            height = options.outHeight;
            width = options.outWidth;
        } else {
            height = options.outWidth;
            width = options.outHeight;
        }
        // A value of 1 means full resolution. It stays 1 when the upright image already fits
        // within 1080x1920.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // For portrait or square images the width drives the ratio. For example, 3024x4032
            // gives round(3024/1080)=round(2.8)=3, which BitmapFactory rounds down to the power of
            // two 2. A narrow 500x2000 image gives round(0.46)=0, which the decoder treats as 1.
            if (width <= height) {

                inSampleSize = Math.round((float) width / (float) reqWidth);

            } else {

                // For landscape images, an aspect ratio up to 1920/1080 (about 1.78) scales by
                // width; for example, 4032x3024 gives round(3.73)=4. Wider images scale by height;
                // for example, 8000x2000 gives round(2000/1920)=1.
                if ((float) width / (float) height <= (float) reqHeight / (float) reqWidth) {
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                } else {
                    inSampleSize = Math.round((float) height / (float) reqHeight);
                }
            }
        }
        return inSampleSize;
    }

    /**
     * 返回缩略图路径
     */
    public static String getThumbPath(String picUrl) {
        if (!TextUtils.isEmpty(picUrl)) {
            // Replaces everything from the last dot onward with _s.jpg; for example, a/b.png
            // becomes a/b_s.jpg. A non-empty value with no dot makes substring throw
            // StringIndexOutOfBoundsException.
            String thumbUrl = picUrl.substring(0, picUrl.lastIndexOf("."));
            thumbUrl = thumbUrl + "_s" + ".jpg";
            return thumbUrl;
        } else {
            return "";
        }
    }

    /**
     * 返回帖子中图片或视频的链接
     */
    public static String getMediaPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Any URL containing BASE_HTTP is treated as absolute; anything else is taken as
            // relative and prefixed with IMAGE_URL.
            if (url.contains(RetrofitHttpTask.BASE_HTTP)) {
                return url;
            } else {
                return RetrofitHttpTask.IMAGE_URL + url;
            }
        } else {
            return "";
        }
    }

    // 得到战斗任务中图片或视频的服务器链接
    public static String getFightMissionMediaPath(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Unlike getMediaPath, this only treats a URL as absolute when BASE_HTTP is
            // immediately followed by a colon; anything else gets IMAGE_MISSION_URL prefixed.
            if (url.contains(RetrofitHttpTask.BASE_HTTP + ":")) {
                return url;
            } else {
                return RetrofitHttpTask.IMAGE_MISSION_URL + url;
            }
        } else {
            return "";
        }
    }
}
