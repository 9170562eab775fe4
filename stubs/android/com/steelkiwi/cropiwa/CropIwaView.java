// Stand-in for CropIwa's CropIwaView (the crop library is not served): a small working
// replacement. It shows the image and crops its centre square, scaled to the configured size,
// written in the configured format and quality to the configured Uri.
package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropIwaView extends FrameLayout {
    // Larger images are decoded at a reduced size, keeping the longer side at or below this.
    private static final int MAX_DECODE_SIDE = 2048;

    public interface CropSaveCompleteListener {
        void onCroppedRegionSaved(Uri bitmapUri);
    }

    public interface ErrorListener {
        void onError(Throwable e);
    }

    private final ImageView imageView;
    private Bitmap bitmap;
    private CropSaveCompleteListener cropSaveCompleteListener;
    private ErrorListener errorListener;

    public CropIwaView(Context context) {
        this(context, null);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCropSaveCompleteListener(CropSaveCompleteListener listener) {
        cropSaveCompleteListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    // The image is loaded on the main thread's next turn, so listeners set right after this call
    // hear of a failure.
    public void setImageUri(final Uri uri) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                bitmap = decode(uri);
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
                notifyError(e);
            }
        });
    }

    /**
     * Cropping and writing the file happen inside this call, on the calling thread, and the save
     * or error listener is called before it returns. CropIwa's own crop instead runs in a
     * background task and reports to the listeners later.
     */
    public void crop(CropIwaSaveConfig config) {
        if (bitmap == null) {
            notifyError(new IllegalStateException("No image to crop"));
            return;
        }
        try {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                    (bitmap.getHeight() - side) / 2, side, side);
            int width = config.getWidth() > 0 ? config.getWidth() : side;
            int height = config.getHeight() > 0 ? config.getHeight() : side;
            Bitmap scaled = Bitmap.createScaledBitmap(square, width, height, true);
            OutputStream out = getContext().getContentResolver().openOutputStream(config.getDstUri());
            if (out == null) {
                throw new IOException("Cannot write " + config.getDstUri());
            }
            try {
                if (!scaled.compress(config.getCompressFormat(), config.getQuality(), out)) {
                    throw new IOException("Cannot compress the image");
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            notifyError(e);
            return;
        }
        if (cropSaveCompleteListener != null) {
            cropSaveCompleteListener.onCroppedRegionSaved(config.getDstUri());
        }
    }

    private Bitmap decode(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeStream(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + uri);
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap result = decodeStream(uri, options);
        if (result == null) {
            throw new IOException("Not an image: " + uri);
        }
        return result;
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot read " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private void notifyError(Throwable e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }
}
