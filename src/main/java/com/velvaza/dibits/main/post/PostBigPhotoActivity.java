/*
 * Full-screen viewer that shows one image file, whose path comes from the intent extra
 * "post_photo_big_url". onCreate reads the path and finishes with a toast when the extra is
 * missing; otherwise decodePhoto decodes the file on the UI thread, hides the progress bar, and
 * either shows the bitmap or finishes with a failure toast.
 */
package com.velvaza.dibits.main.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvaza.dibits.R;
import com.velvaza.dibits.data.GlobalVariable;
import com.velvaza.dibits.data.WoulaActivity;
import com.umeng.analytics.MobclickAgent;

public class PostBigPhotoActivity extends WoulaActivity {
    public static final String LogTag = "woula.postbigphoto";

    private ImageView photoView;

    private String photoURL;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.post_big_photo_view);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        MobclickAgent.onEvent(this, "Viewer", "enterPage");

        GlobalVariable.setActivity(this);
        this.photoView = (ImageView) this.findViewById(R.id.photoView);

        // The value is used as a local file path for BitmapFactory.decodeFile, not fetched over
        // the network.
        this.photoURL = this.getIntent().getStringExtra("post_photo_big_url");
        if(this.photoURL == null) {
            Log.e(LogTag, "图片URL有误，请确认。");
            Toast.makeText(this, "图片URL有误，请确认", Toast.LENGTH_SHORT).show();
            // 如果图片没有找到，返回上一页
            this.finish();
        } else {
            this.decodePhoto();
        }
    }

    public void back(View v) {
        this.finish();
    }

    private void decodePhoto() {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Start by decoding the whole bitmap at full size.
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;

            //压缩的过程中如果出现OOM的异常，尝试压缩得更多
            Bitmap bm = null;
            int times = 0;
            // The decode gets at most three tries, and each Throwable (such as OutOfMemoryError)
            // raises inSampleSize by one: 1, then 2, then 3. decodeFile returns null without
            // throwing for a file it cannot read, so the sample size stays at 1 and all three
            // tries fail the same way.
            while(bm == null && times < 3) {
                ++times;
                try {
                    bm = BitmapFactory.decodeFile(photoURL, options);
                } catch(Throwable e) {
                    ++options.inSampleSize;
                }
            }
            // The bar is hidden whether or not decoding succeeded.
            this.hideProgressBar();
            if(bm != null) {
                this.photoView.setImageBitmap(bm);
            } else {
                Toast.makeText(this, "图片加载失败！", Toast.LENGTH_SHORT).show();
                this.finish();
            }

        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * API，显示 与隐藏 progressBar
     */
    public void showProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.VISIBLE);
    }
    public void hideProgressBar() {
        findViewById(R.id.apiProgressBarView).setVisibility(View.GONE);
    }
}
