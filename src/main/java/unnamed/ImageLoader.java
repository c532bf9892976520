/*
 * Static helpers that load images into ImageViews through Glide, fetch images to local files and
 * save them into the device gallery. Most loaders use a RequestOptions with
 * DiskCacheStrategy.RESOURCE and treat a placeholder id of -1 as no placeholder. Downloads run on
 * RxJava background schedulers and report on the main thread, either by writing a path into
 * CacheStore or by calling a Callback. Saving follows a fixed chain. saveImageFromUrl downloads to
 * a file, and saveImageToGallery adds it to MediaStore, through insertBitmapToGallery on Android Q
 * and later. A media scan then runs before success is reported.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class ImageLoader {

    // 统一的加载方法
    public static void loadWithPlaceholder(Context context, String url, ImageView imageView, int placeholderId) {
        // RESOURCE caches only the decoded, transformed result on disk, not the original fetched
        // data.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // Only the placeholder differs between the two branches. The check keeps -1 from being
        // passed to Glide as a resource id.
        if (placeholderId != -1) {
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .dontAnimate()
                    .placeholder(placeholderId)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    // 加载 base64
    public static void loadBase64(Context context, String base64, ImageView imageView, int placeholderId) {
        try {
            // 分割 base64 前缀（如果有），Base64 解码后加载
            String[] parts = base64.split(","); // data:image/png;base64,xxxx
            // The prefix is dropped only when the string splits into exactly two parts on commas.
            // For example, "data:image/png;base64,<data>" decodes just "<data>", while a string
            // with no comma is decoded whole.
            byte[] signImgBase64 = Base64.decode(parts.length == 2 ? parts[1] : base64,Base64.DEFAULT);

            // 使用Glide加载
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            if(placeholderId != -1){
                options.placeholder(placeholderId);
            }
            // Glide gets the decoded bytes directly, so no network or file access is involved.
            Glide.with(context)
                    .load(signImgBase64)
                    .apply(options)
                    .into(imageView);
        } catch (Exception e) {
            // A malformed or null base64 argument ends here: the error is printed and the
            // ImageView stays as it was.
            e.printStackTrace();
        }
    }

    // 自动判断是否为GIF
    public static void loadAuto(Context context, String url, ImageView imageView) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // The choice rests only on the last three characters, compared ignoring case. So
        // "photo.GIF" loads as an animated GIF, while "photo.gif?x=1" does not.
        String lastThreeWord = url.substring(url.length() - 3);
        if ( lastThreeWord.equalsIgnoreCase("gif")) {
            // asGif keeps the animation, while the other branch turns off Glide's transition with
            // dontAnimate.
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    // 加载本地图片资源
    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        // -1 means no placeholder, as checked in loadResourceWithPlaceholder.
        loadResourceWithPlaceholder(context, resourceId, imageView, -1);
    }

    public static void loadResourceWithPlaceholder(Context context, int resourceId, ImageView imageView, int placeholderId) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        if (placeholderId != -1) {
            requestOptions.placeholder(placeholderId);
        }

        Glide.with(context)
                .load(resourceId)
                .apply(requestOptions)
                .into(imageView);
    }

    // 加载本地资源 URI
    public static void loadUri(Context context, Uri uri, ImageView imageView, int placeholderId) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        if (placeholderId != -1) {
            requestOptions.placeholder(placeholderId);
        }

        Glide.with(context)
                .load(uri)
                .apply(requestOptions)
                .into(imageView);
    }

    // 快速加载方法
    public static void loadDefault(Context context, String url, ImageView imageView) {
        // Same as loadWithPlaceholder, with DrawableRes.placeholder as the placeholder.
        loadWithPlaceholder(context, url, imageView, DrawableRes.placeholder);
    }

    // 加载带进度监听的图片
    public static void loadWithListener(Context context, String url, ImageView imageView,
                                        Drawable placeholder, final ProgressListener listener) {
        // The listener is registered with ProgressRegistry under the url before loading starts. It
        // is unregistered again in both completion callbacks below.
        if (listener != null) {
            ProgressRegistry.register(url, listener);
        }

        // No disk cache strategy is set here, so Glide's default applies, unlike the other loaders
        // in this class.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(placeholder);

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                           Target<Drawable> target, boolean isFirstResource) {
                        if (listener != null) {
                            ProgressRegistry.unregister(url);
                            listener.onError();
                        }
                        // Returning false lets Glide go on to handle the failure on the target as
                        // usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            ProgressRegistry.unregister(url);
                            // Success is reported as a finished load, with all three values set to
                            // 100.
                            listener.onProgress(100, 100L, 100L);
                        }
                        // Returning false leaves it to Glide to set the drawable on the ImageView.
                        return false;
                    }
                })
                .into(imageView);
    }

    // 加载带圆角的图片
    public static void loadRounded(Context context, String url, ImageView imageView, int radius) {
        // RoundedCorners(radius) rounds the corners by radius pixels. With RESOURCE, the rounded
        // result is what gets cached on disk.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCorners(radius));

        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView);
    }

    public static void loadRoundedWithPlaceholder(Context context, String url, ImageView imageView,
                                                  int placeholderId, int radius) {
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new RoundedCorners(radius));

        if (placeholderId != -1) {
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .dontAnimate()
                    .placeholder(placeholderId)
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .apply(requestOptions)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * 同步加载 Bitmap，最多等待 300 毫秒。
     */
    public static Bitmap loadBitmapSync(Context context, String imageUrl, int width) {
        // Blocks the calling thread for up to 300 ms. A timeout, an interruption or a load failure
        // is printed and gives a null return, so callers must handle null.
        try {
            return (Bitmap) Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .submit(width, -1)
                    .get(300L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 下载图片并记录本地文件路径
    public static void downloadImage(Context context, String path, String key) {
        Flowable.create(new FlowableOnSubscribe<File>() {
            @Override
            public void subscribe(FlowableEmitter<File> emitter) throws Exception {
                // Uses the application context, so the request is not tied to a single screen.
                // Integer.MIN_VALUE for both sides asks Glide for the original size. Any exception
                // other than the two caught here is still passed to onError by Flowable.create.
                try {
                    emitter.onNext(Glide.with(context.getApplicationContext())
                            .downloadOnly()
                            .load(path)
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get());
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        if (file != null) {
                            // On success, the key maps to the downloaded file's absolute path in
                            // CacheStore.
                            CacheStore.getInstance().putString(key, file.getAbsolutePath());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure writes an empty string under the key, replacing any path
                        // stored there before.
                        CacheStore.getInstance().putString(key, "");
                    }
                });
    }

    // ================ 图片保存相关方法 ================

    public interface Callback {
        void onSuccess(String path);
        void onError();
    }

    /**
     * 保存图片到相册
     */
    public static void saveImageFromUrl(final Context context, final String imageUrl, final Callback callback) {
        // The download runs on the io scheduler. Both the gallery save and the callback then run
        // on the main thread.
        Observable.just(imageUrl)
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String imageUrl) throws Exception {
                        return Glide.with(context)
                                .load(imageUrl)
                                .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                .get();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        // A non-null file goes to saveImageToGallery, which from then on is the
                        // one that calls callback.
                        if (file != null) {
                            saveImageToGallery(context, file.getAbsolutePath(), callback);
                        } else {
                            if (callback != null) {
                                callback.onError();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Any error from the download reaches this consumer and is reported as
                    // onError.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });

    }

    public static void saveImageToGallery(Context context, String filePath, Callback callback) {
        File file = new File(filePath);
        try {
            String filename = file.getName();

            // From Android Q, the file is decoded and written into MediaStore as a new JPEG.
            // Earlier versions pass the file path to insertImage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                // An undecodable file gives a null bitmap, which is reported through callback.
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) throw new IOException("cannot decode " + filePath);
                // insertBitmapToGallery catches and logs its own failures, so only decode and
                // insertImage errors reach onError below.
                insertBitmapToGallery(context, filename, bitmap);
            } else {
                MediaStore.Images.Media.insertImage(context.getContentResolver(),
                        file.getAbsolutePath(), filename, null);
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // The scan covers the source file path, not the MediaStore entry written above, so
        // onSuccess receives the scanned source path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // After the scan, a scan broadcast is sent for the returned uri, and
                            // only then is onSuccess called.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                            if (callback != null) {
                                callback.onSuccess(path);
                            }
                        }
                    });
        } else {
            // Before KitKat, the parent directory is announced with ACTION_MEDIA_MOUNTED and
            // success is reported at once, without waiting for any scan.
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.fromFile(file1.getAbsoluteFile())));
            if (callback != null) {
                callback.onSuccess(filePath);
            }
        }
    }

    /**
     * @param context 上下文
     * @param picName 保存的名字
     * @param bitmap  保存的图片
     */
    public static void insertBitmapToGallery(final Context context, final String picName, final Bitmap bitmap) {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picName);
            // Before Q, the DATA column is set to the public Pictures directory path. From Q on,
            // this column is not written.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.ImageColumns.DATA,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
            }
            // The MIME type is always JPEG, matching the compress format below, whatever the type
            // of the original file.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                OutputStream fos = context.getContentResolver().openOutputStream(uri);
                if (fos != null) {
                    try {
                        // Quality is 90 on the 0 to 100 scale. The stream is closed in finally
                        // even if compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only logged. A null uri or null stream skips the write with no log at
            // all, so the caller sees neither outcome.
            Log.i("TAG", "saveSignImage: " + e.toString());
        }
    }
}
