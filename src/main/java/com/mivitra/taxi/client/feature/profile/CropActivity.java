/*
 * Crops an image passed by Uri and returns the result to the caller. Callers start it with the
 * intent from callingIntent. On the done action the crop is saved as a 96 by 96 PNG into a new
 * file in the app's images directory, exposed through a FileProvider Uri. That Uri comes back
 * under the "data" extra with RESULT_OK. A crop error closes the screen without setting a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.mivitra.taxi.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mivitra.taxi.R;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;

public class CropActivity extends AppCompatActivity {

  public CropIwaView cropView;

  /**
   * Creates the images folder under internal storage on first use; returns null when it is missing
   * and cannot be made.
   */
  public static File getImageDirectory(Context context) {
    File file = new File(context.getFilesDir(), "images");
    if (!file.exists() && !file.mkdirs()) return null;
    return file;
  }

  public static File createImageFile(Context context) {
    File directory = getImageDirectory(context);
    // Only builds the path; the file itself is not created here. The name is the current time in
    // milliseconds, so two calls in the same millisecond give the same file.
    return new File(directory, System.currentTimeMillis() + ".png");
  }

  // Intent extra key carrying the source image Uri
  public static final String EXTRA_IMAGE_URI = "https://images.example/crop/source.jpg";

  public static Intent callingIntent(Context context, Uri uri) {
    Intent intent = new Intent(context, CropActivity.class);
    intent.putExtra(EXTRA_IMAGE_URI, uri);
    return intent;
  }

  public static Uri createNewEmptyFile(Context context) {
    // getUriForFile throws IllegalArgumentException unless this authority matches a provider
    // declared for the app whose paths cover the images folder.
    return FileProvider.getUriForFile(context, "com.mivitra.taxigroup.provider", createImageFile(context));
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.crop_activity);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.crop);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The Uri is read under the same key that callingIntent wrote it with.
    Uri uri = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
    cropView = (CropIwaView) findViewById(R.id.crop_view);
    cropView.setImageUri(uri);
    // The Uri handed back is the destination built in onOptionsItemSelected, now holding the
    // cropped PNG.
    cropView.setCropSaveCompleteListener(uri1 -> {
      Intent intent = new Intent();
      intent.putExtra("data", uri1);
      setResult(RESULT_OK, intent);
      finish();
    });
    cropView.setErrorListener(e -> finish());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.action_done, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.actionDone) {
      // Each done tap writes to a fresh file; at PNG quality 100 the output is lossless.
      cropView.crop(new CropIwaSaveConfig.Builder(createNewEmptyFile(this))
              .setCompressFormat(Bitmap.CompressFormat.PNG)
              .setSize(96, 96)
              .setQuality(100)
              .build());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
