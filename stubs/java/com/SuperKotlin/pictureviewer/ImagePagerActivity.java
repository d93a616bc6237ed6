// Small working replacement of the SuperKotlin picture viewer's ImagePagerActivity: a full-screen pager
// of the given image URLs (loaded by Glide), with an "n/N" counter and a save button.
package com.SuperKotlin.pictureviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ImagePagerActivity extends Activity {

    private static final String EXTRA_CONFIG = "pictureConfig";

    private PictureConfig config;
    private ViewPager pager;
    private TextView counter;

    public static void startActivity(Context context, PictureConfig config) {
        Intent intent = new Intent(context, ImagePagerActivity.class).putExtra(EXTRA_CONFIG, config);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (PictureConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new PictureConfig.Builder().build();
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new ImageAdapter());
        root.addView(pager, new FrameLayout.LayoutParams(-1, -1));

        counter = label(root, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        counter.setVisibility(config.isShowNumber ? View.VISIBLE : View.GONE);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNumber(position);
            }
        });
        if (config.needDownload) {
            TextView save = label(root, Gravity.BOTTOM | Gravity.END);
            save.setText("Save");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    save(pager.getCurrentItem());
                }
            });
        }
        setContentView(root);
        int start = Math.max(0, Math.min(config.position, config.listData.size() - 1));
        pager.setCurrentItem(start, false);
        showNumber(start);
    }

    private TextView label(FrameLayout root, int gravity) {
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        root.addView(tv, new FrameLayout.LayoutParams(-2, -2, gravity));
        return tv;
    }

    private void showNumber(int position) {
        counter.setText((position + 1) + "/" + config.listData.size());
    }

    /** Downloads the image at position into the configured folder of external storage. */
    private void save(int position) {
        if (position >= config.listData.size()) {
            return;
        }
        String url = config.listData.get(position);
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) {
            name = System.currentTimeMillis() + ".jpg";
        }
        final File target = new File(new File(Environment.getExternalStorageDirectory(), config.downloadPath), name);
        new HttpUtils().download(url, target.getPath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Toast.makeText(ImagePagerActivity.this, "Saved to " + target.getPath(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(ImagePagerActivity.this, "Save failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return config.listData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(ImagePagerActivity.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(iv, new ViewGroup.LayoutParams(-1, -1));
            Glide.with(ImagePagerActivity.this).load(config.listData.get(position)).into(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
