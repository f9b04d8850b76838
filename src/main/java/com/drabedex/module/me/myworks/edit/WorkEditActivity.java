/*
 * Shows one work from a serialized list passed in the intent, with title, like count and image,
 * and offers delete on the own-posts page, unfollow on the followed page, a full-screen view and
 * saving the image to the gallery. Saving runs a background thread that downloads and decodes the
 * image into the shared bitmap field, then reports through handler messages 0 to 3, processed on
 * the main thread, where message 3 writes the JPEG and registers it with the gallery. Delete and
 * unfollow are confirmed in a dialog, go through the presenter, and end in onActionDone, which
 * removes the work and returns the remaining list to the caller.
 */
package com.drabedex.module.me.myworks.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.drabedex.module.common.base.BaseActivity;
import com.drabedex.module.common.bean.GalleryWorkEntity;
import com.drabedex.module.common.bean.UserEntity;
import com.drabedex.module.common.util.ConfirmDialog;
import com.drabedex.module.common.util.DownloadUtils;
import com.drabedex.module.common.util.ImageUtils;
import com.drabedex.module.common.util.StringUtils;
import com.drabedex.module.common.util.ToastUtils;
import com.drabedex.module.me.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WorkEditActivity extends BaseActivity implements View.OnClickListener, WorkContract.WorkView{
    ImageView bgImage;
    PhotoView workImage;
    ImageView deleteBtn;
    ImageView collectBtn;
    ImageView backBtn;
    ImageView downloadBtn;
    List<GalleryWorkEntity> works; //当前作品列表
    GalleryWorkEntity currentWork; //当前显示的作品
    TextView collectionsTv;
    TextView workTitleTv;
    TextView titleTv;
    UserEntity user;
    /**
     * 0 shows the delete button; any other value shows the unfollow button.
     */
    private int currentPage;//当前浏览的页面0,1
    /**
     * Index into works and picUrls; it must be a valid index when the list extra is read.
     */
    private int currentPos; //当前浏览的作品的position

    /**
     * Filled in the same order as works, so both can drop the same index on delete.
     */
    private ArrayList<String> picUrls;

    Boolean saving = false;

    WorkContract.WorkPresenter presenter;
    /**
     * Written by the download thread and read by the handler on the main thread; recycled before
     * each new download and in onDestroy.
     */
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_edit);
        if (getIntent() != null) {
            // Both default to 0 when the extras are missing.
            currentPage = getIntent().getIntExtra("currentpage", 0);
            currentPos = getIntent().getIntExtra("currentpos", 0);
        }
        // Its uid and password are sent as user id and token in the delete and unfollow calls.
        user = DownloadUtils.getUser();
        // The header ids iv_search and iv_menu serve here as the download and back buttons, with
        // their icons set below.
        downloadBtn = findViewById(R.id.iv_search);
        backBtn = findViewById(R.id.iv_menu);
        bgImage = findViewById(R.id.work_item_bg_img);
        workImage = findViewById(R.id.work_item_img);
        deleteBtn = findViewById(R.id.work_delete);
        collectBtn = findViewById(R.id.work_collection);
        collectionsTv = findViewById(R.id.work_collections);
        workTitleTv = findViewById(R.id.work_title);
        titleTv = findViewById(R.id.tv_title);
        backBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        workImage.setOnClickListener(this);

        backBtn.setImageResource(R.drawable.ic_arrow_back);
        downloadBtn.setImageResource(R.drawable.wdzp_btn_download);

        works = new ArrayList<>();
        picUrls = new ArrayList<>();
        // The title, buttons and current work are set only when the list extra is present.
        if (getIntent() != null && getIntent().getSerializableExtra("works_entity") != null) {
            if (currentPage == 0) {
                titleTv.setText("我的发布");
                deleteBtn.setVisibility(View.VISIBLE);
                collectBtn.setVisibility(View.GONE);
            } else {
                titleTv.setText("我的关注");
                deleteBtn.setVisibility(View.GONE);
                collectBtn.setVisibility(View.VISIBLE);
            }
            works = (List<GalleryWorkEntity>) getIntent().getSerializableExtra("works_entity");
            for (int i = 0; i < works.size(); i++) {
                picUrls.add(works.get(i).getPics());
            }
            // Throws IndexOutOfBoundsException if currentpos is outside the passed list.
            currentWork = works.get(currentPos);
            workTitleTv.setText(currentWork.getTitle());
            collectionsTv.setText(currentWork.getLike_num() + "人喜欢");
            // The same picture fills both the foreground viewer and the background image.
            ImageUtils.loadImage(currentWork.getPic(), workImage, 0);
            ImageUtils.loadImage(currentWork.getPic(), bgImage, 0);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_menu) {  //关闭
            onBackPressed();
        } else if (view.getId() == R.id.work_delete) {  //删除作品
            showDeleteDialog();
        } else if (view.getId() == R.id.iv_search) {    //下载作品并保存到相册

            // Disabled to block repeat taps; messages 0 and 1, or message 3 with no bitmap, enable
            // it again.
            downloadBtn.setClickable(false);
            if (!StringUtils.isEmpty(currentWork.getPic())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Message 2 shows the start toast on the main thread, since the toast
                        // cannot be shown from this thread.
                        handler.obtainMessage(2).sendToTarget();
                        // The previous download's bitmap is recycled before the field is replaced.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        URL url;
                        try {
                            url = new URL(currentWork.getPic());
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();//打开网络连接；
                            connection.setDoInput(true);
                            connection.connect();                   //连接；
                            InputStream inputStream = connection.getInputStream();//打开输入流；
                            // decodeStream gives null when the data cannot be decoded, which
                            // message 3 then reports as a failure.
                            bitmap = BitmapFactory.decodeStream(inputStream);//把流生成位图
                            inputStream.close();
                            connection.disconnect();
                            // Message 3 hands the decoded bitmap to the main thread, where the
                            // file is written.
                            handler.obtainMessage(3).sendToTarget();
                        } catch (MalformedURLException e) {
                            handler.obtainMessage(1).sendToTarget();
                            e.printStackTrace();
                        } catch (IOException e) {
                            handler.obtainMessage(1).sendToTarget();
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // With no picture URL nothing is downloaded and the button is enabled again at
                // once.
                ToastUtils.show("确认网络正常后返回重新进入");
                downloadBtn.setClickable(true);
            }
        } else if (view.getId() == R.id.work_collection) {
            showCancelFollowDialog();
        } else if (view.getId() == R.id.work_item_img) {
            // Opens the zoomable viewer on the current work's picture URL.
            startActivity(new Intent(this, WorkBrowseActivity.class).putExtra("browse_work", currentWork.getPic()));
        }
    }

    /**
     * Handles 0 saved, 1 failed, 2 started and 3 downloaded; being created during activity
     * construction, it runs on the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://图片保存成功
                    ToastUtils.show("图片已保存到相册");
                    downloadBtn.setClickable(true);
                    break;
                case 1://保存失败
                    ToastUtils.show("图片保存失败");
                    downloadBtn.setClickable(true);
                    break;
                case 2:
                    ToastUtils.show("开始保存图片...");
                    downloadBtn.setClickable(false);
                    break;
                case 3:
                    if (bitmap!=null){
                        saveBitmap(WorkEditActivity.this, bitmap);
                    }else {
                        ToastUtils.show("图片保存失败");
                        downloadBtn.setClickable(true);
                    }
                    break;
            }
        }
    };

    /**
     * 保存到本地并通知相册
     */
    private void saveBitmap(Context context, Bitmap bitmap) {

        // mkdir creates only this one folder; if the folder is still missing, the FileOutputStream
        // below throws and message 1 is sent.
        File appDir = new File(Environment.getExternalStorageDirectory(), "Qinbao");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // A millisecond timestamp name means each save normally creates a new file instead of
        // overwriting an earlier one.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);


        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Full JPEG quality, written on the main thread because saveBitmap is called from the
            // handler.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
            return;
        }
        // A write error above, or a FileNotFoundException from insertImage, is reported as
        // failure.
        try {
            // Adds the saved file to the system gallery under fileName.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            handler.obtainMessage(1).sendToTarget();
            return;
        }
        // The scan broadcast asks the media scanner to index the file at its own path as well.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        // Message 0 shows the success toast and enables the download button again.
        handler.obtainMessage(0).sendToTarget();

    }

    /**
     * The dialog is shown first and then given its message and buttons; the empty strings are
     * passed as the button labels.
     */
    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setMessage("确认删除该作品？");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The next line uses the presenter field, which only setPresenter assigns, so it
                // relies on that call having happened by then.
                new WorkEditPresenter(WorkEditActivity.this, WorkEditActivity.this).start(true);
                presenter.deleteWork(user.getUid(), user.getPassword(), currentWork.getId());
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same flow as delete, but calls cancelFollow on the current work.
     */
    private void showCancelFollowDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setCancelable(true);
        dialog.setMessage("确认取消关注？");
        dialog.setPositiveButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // As in the delete dialog, presenter must be set through setPresenter before the
                // following call.
                new WorkEditPresenter(WorkEditActivity.this, WorkEditActivity.this).start(true);
                presenter.cancelFollow(user.getUid(), user.getPassword(), currentWork.getId());
            }
        });
        dialog.setNegativeButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Action 1 removes the work from both works and picUrls, action 2 only from works, and any
     * other code removes nothing; e.g. deleting position 1 of 3 works returns 2.
     */
    @Override
    public void onActionDone(int action) {
        if (action==1){
            //删除
            picUrls.remove(currentPos);
            works.remove(currentPos);
            ToastUtils.show("已删除");
        }else if (action==2) {
            //取消关注
            works.remove(currentPos);
            // The icon changes just before finish, so it is shown only briefly.
            collectBtn.setImageResource(R.drawable.borad_zan_nor);
            ToastUtils.show("取消关注");
        }
        Intent intent = new Intent();
        intent.putExtra("page",currentPage);
        intent.putExtra("deletedorcollected",(Serializable)works);
        // Result code 3 rather than RESULT_OK, so the caller must check for 3 and read the page
        // and the remaining list.
        setResult(3,intent);
        finish();
    }

    @Override
    public void setPresenter(WorkContract.WorkPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the downloaded bitmap if one is still held when the activity goes away.
        if (bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
}
