/*
 * Full-screen image viewer that pages through the image paths passed in its launching Intent, with
 * one ImageDetailFragment per page, starting at the requested index. A page listener keeps the
 * "n/total" title and nowPosition in step with the visible page. The download button saves the
 * image at nowPosition once write-storage permission is held, and otherwise offers to request it
 * with code 1006. onRequestPermissionsResult handles that code and, on any denial, points the user
 * to the app's system settings page. The inner adapter reads the same images list and isDownload
 * flag that onCreate loads.
 */
package com.mirozo.qzqfightoutside.widget.imageDetail;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.base.BaseActivity;
import com.mirozo.qzqfightoutside.utils.MyUtil;
import com.mirozo.qzqfightoutside.utils.PermissionsUtil;
import com.mirozo.qzqfightoutside.utils.notchtools.NotchTools;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys callers use to pass the path list, the starting index and whether saving
     * is allowed.
     */
    public static final String IMAGE_LIST = "image_list";
    public static final String IMAGE_POSITION = "image_position";
    public static final String IS_DOWNLOAD = "image_download";
    private PreviewViewPager viewPager;
    private List<String> images = new ArrayList<>();
    private int position = 0;
    /**
     * Read by the download button, so a save after swiping targets the visible image and not the
     * starting one.
     */
    private int nowPosition = 0;//移动ViewPager后暂存一个真实的position
    private SimpleFragmentAdapter adapter;
    private FrameLayout actionbarBack, actionbarDownload;
    private TextView actionbarTitle;
    private boolean isDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before initView runs, because the title, adapter and download button all
        // depend on them.
        position = getIntent().getIntExtra(IMAGE_POSITION, 0);
        nowPosition = position;
        images = (List<String>) getIntent().getSerializableExtra(IMAGE_LIST);
        isDownload = getIntent().getBooleanExtra(IS_DOWNLOAD, false);
        // Window feature and flags are set before setContentView, which the framework requires for
        // requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        // Enter animation here pairs with the exit animation applied in finish().
        overridePendingTransition(R.anim.image_detail_enter, 0);
        setContentView(R.layout.activity_image_detail);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        // Placed right after super.finish() so the exit animation replaces the default transition
        // for this close.
        overridePendingTransition(0, R.anim.image_detail_out);
    }

    private void initView() {
        actionbarBack = findViewById(R.id.actionbar_back);
        actionbarTitle = findViewById(R.id.actionbar_title);
        // With zero or one image a "1/1" counter adds nothing, so the title is hidden; it is still
        // given text below.
        if (images.size() <= 1) {
            actionbarTitle.setVisibility(View.GONE);
        }

        actionbarDownload = findViewById(R.id.actionbar_download);
        actionbarBack.setOnClickListener(this);
        actionbarDownload.setOnClickListener(this);
        // INVISIBLE instead of GONE keeps the button's space in the action bar layout when saving
        // is off.
        if (isDownload) {
            actionbarDownload.setVisibility(View.VISIBLE);
        } else {
            actionbarDownload.setVisibility(View.INVISIBLE);
        }
        // position+1 is added as integers before joining the string, so index 2 of 5 images shows
        // "3/5".
        actionbarTitle.setText(position+1 + "/" + images.size());
        adapter = new SimpleFragmentAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.preview_pager);
        viewPager.setAdapter(adapter);
        // Opens on the requested page; the listener below only reports later changes.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener's own position parameter shadows the field here, so the field keeps
                // the starting index.
                actionbarTitle.setText(position+1 + "/" + images.size());
                nowPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.actionbar_download:
                // Saving needs WRITE_EXTERNAL_STORAGE; without it the user is asked first and must
                // tap download again after granting.
                PermissionsUtil getPermissionsUtil = new PermissionsUtil();
                boolean isHaveOrNot = getPermissionsUtil.checkPermissions(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
                if (isHaveOrNot) {
                    MyUtil.downloadImg(this, images.get(nowPosition));
                } else {
                    showNeedPermissionDialog();
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 1006 is the request code passed by showNeedPermissionDialog below.
            if (requestCode == 1006) {
                boolean isAllGranted = true;
                // A single denied permission marks the whole request as refused.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        isAllGranted = false;
                    }
                }
                if (!isAllGranted) {
                    showGetPermissionDialog();
                }
            }
        }
        // The superclass call runs for every request code, so fragments and base handling still
        // receive the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showGetPermissionDialog() {
        MyUtil.showPermissionDialog(this, "您已拒绝了该功能所需权限的授权，如需继续使用该功能可前往应用权限设置页面重新授权再使用该功能。",
                "前往授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens this app's system settings page, built as "package:" plus the
                        // package name.
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    private void showNeedPermissionDialog() {
        MyUtil.showPermissionDialog(this, "当前功能需要获取“手机存储权限”，用于保存图片，需要授权才能正常使用，是否授权？",
                "授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionsUtil getPermissionsUtil = new PermissionsUtil();
                        //申请存储权限
                        getPermissionsUtil.requestAllPermission(ImageDetailActivity.this, 1006,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Inner class so getItem and getCount read the activity's current images list and isDownload
     * flag.
     */
    public class SimpleFragmentAdapter extends FragmentPagerAdapter {
        public SimpleFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its own path plus the shared download flag, through the
            // fragment's factory method.
            return ImageDetailFragment.getInstance(images.get(position), isDownload);
        }

        @Override
        public int getCount() {
            return images.size();
        }
    }
}
