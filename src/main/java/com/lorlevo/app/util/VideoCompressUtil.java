/*
 * Compresses a video file with PLShortVideoTranscoder while a progress dialog with a cancel button
 * is shown, then reports the outcome to the caller's Handler. compressVideoResouce reads the
 * source width and height and scales the frame to a width of 770. It then starts the transcode at
 * the lowest bitrate in the table and wires the dialog's button to cancelTranscode. Results arrive
 * as a Message whose what is one of the three status constants. Failures carry a Bundle keyed by
 * the two string constants, success carries the output path in obj, and one shared instance comes
 * from newInstance.
 */
package com.lorlevo.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lorlevo.app.widget.Button1Dialog;
import com.lorlevo.app.widget.OnDialogClickListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.thevoicelover2.app.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoCompressUtil
{
    
    /**
     * Values placed in Message.what for success, failure and cancel; the caller's Handler switches
     * on these.
     */
    public final static int VIDEO_COMPRESS_SUCCESS = 1;
    public final static int VIDEO_COMPRESS_FAIL = 2;
    public final static int VIDEO_COMPRESS_CANCLE = 3;
    
    /**
     * Bundle keys used only on failure messages: the source path and a user-readable reason.
     */
    public static final String COMPRESS_ORIGINAL_PATH = "originalPath";
    public static final String COMPRESS_FAIL_MSG = "failMsg";
    
    /**
     * volatile so a thread that sees a non-null reference in the unsynchronized first check also
     * sees a fully constructed object.
     */
    private volatile static VideoCompressUtil mInstance;
    
    /**
     * Despite its name, returns one shared instance, created lazily; the second null check inside
     * the lock stops two racing threads from each building one. All per-call state is local to
     * compressVideoResouce, so concurrent calls share only this object.
     */
    public static VideoCompressUtil newInstance()
    {
        if (mInstance == null)
        {
            synchronized (VideoCompressUtil.class)
            {
                if (mInstance == null)
                {
                    mInstance = new VideoCompressUtil();
                }
            }
        }
        return mInstance;
    }
    
    private VideoCompressUtil()
    {
        
    }
    
    
    /**
     * Encoding bitrates in ascending order, from 500,000 to 8,000,000, indexed by level 0 to 8.
     */
    public final static int[] ENCODING_BITRATE_LEVEL_ARRAY = {500*1000, 800*1000, 1000*1000, 1200*1000, 1600*1000, 2000*1000, 2500*1000, 4000*1000, 8000*1000};

    /**
     * No bounds check: a level outside 0..8 throws ArrayIndexOutOfBoundsException. Only level 0 is
     * requested below.
     */
    private int getEncodingBitrateLevel(int level){
        return ENCODING_BITRATE_LEVEL_ARRAY[level];
    }
    
    
    
    /**************************************************************************
     * 视频压缩
     * @param mContext
     * @param filepath
     * @param handler
     *************************************************************************/
    public void compressVideoResouce(final Activity mContext, final String filepath, final Handler handler)
    {
        // An empty or null path returns without sending any message, so the handler never hears
        // back for that call.
        if (TextUtils.isEmpty(filepath))
        {
            return;
        }
        
        // Created now but shown only at the end, after the transcode has been started; on the
        // missing-metadata path below it is never shown.
        final Button1Dialog dialog = new Button1Dialog(mContext,
                mContext.getString(R.string.btn_cancel),
                mContext.getString(R.string.text_progress_compress) + ":0%");
        // Not cancelable by back or outside touch, so the only way to close it early is the
        // button, which also cancels the transcode.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        
        // 原视频大小
        File file = new File(filepath);
        LogUtil.print("视频压缩开始时间======"+simpleDateFormat.format(new Date())+"===视频大小==="+Formatter.formatFileSize(mContext, file.length()));
        
        
        // Every call targets the same file, compress/transcoded.mp4 under the external cache
        // directory, whatever the input. The transcoder is built before the metadata check.
        final PLShortVideoTranscoder mShortVideoTranscoder = new PLShortVideoTranscoder(mContext, filepath, mContext.getExternalCacheDir().getAbsolutePath()+ File.separator +"compress/transcoded.mp4");
        // 分辨率
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(filepath);
        String heightMeta = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthMeta = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // Without both dimensions no transcode is started: the retriever is released and a failure
        // message carrying the original path is sent instead.
        if (heightMeta == null || widthMeta == null)
        {
            try
            {
                media.release();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            Message message = Message.obtain();
            message.what = VIDEO_COMPRESS_FAIL;
            Bundle bundle = new Bundle();
            bundle.putString(COMPRESS_FAIL_MSG, "该文件没有视频信息!");
            bundle.putString(COMPRESS_ORIGINAL_PATH, filepath);
            message.setData(bundle);
            handler.sendMessage(message);
            return;
        }
        // Metadata values are decimal strings; a non-numeric value would throw
        // NumberFormatException out of this method.
        int videoHeight = Integer.valueOf(heightMeta);
        int videoWidth = Integer.valueOf(widthMeta);
        // 旋转角度，读取后未使用
        Integer.valueOf(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        try
        {
            media.release();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Caps the output frame rate at 30 whatever the source rate.
        mShortVideoTranscoder.setMaxFrameRate(30);
        
        
        // 宽度固定为770，高度按比例缩放
        videoHeight = (videoHeight*770)/videoWidth;
        // Integer division truncates: a 1280x720 source gives 720*770/1280 = 433.125, so the
        // output is 770x433.
        videoWidth = 770;
        
        
        
       LogUtil.print("视频压缩结束时间======"+videoWidth+"===视频大小==="+videoHeight);
        // Uses bitrate level 0, which is 500,000. Outcomes come back only through the listener
        // callbacks, which is why the dialog, handler and formatter are captured as finals.
        mShortVideoTranscoder.transcode(videoWidth,
                videoHeight,
                getEncodingBitrateLevel(0),
                false,
                new PLVideoSaveListener()
                {
                    @Override
                    public void onSaveVideoSuccess(final String filepath)
                    {
                        dialog.dismiss();
                        File file = new File(filepath);
                        LogUtil.print("视频压缩结束时间======"+simpleDateFormat.format(new Date())+"===视频大小==="+Formatter.formatFileSize(mContext, file.length())+"=="+filepath);
                        Message message = Message.obtain();
                        message.what = VIDEO_COMPRESS_SUCCESS;
                        message.obj = filepath;
                        handler.sendMessage(message);
                    }
                    
                    
                    /*************************************************
                     * 压缩失败
                     * @param errorCode
                     *************************************************/
                    @Override
                    public void onSaveVideoFailed(int errorCode)
                    {
                        dialog.dismiss();
                        String failMsg = "";
                        // Codes 13, 14 and 15 get fixed messages; any other code gets a generic
                        // message with the number appended, e.g. 7 yields the prefix followed by
                        // ":7".
                        switch (errorCode)
                        {
                            case 13:
                                failMsg = "该文件没有视频信息!";
                                break;
                            case 14:
                                failMsg = "源文件路径和目标路径不能相同";
                                break;
                            case 15:
                                failMsg = "手机内存不足，无法对该视频进行时光倒流！";
                                break;
                            default:
                                failMsg = "压缩失败:"+errorCode;
                                
                        }
                        Message message = Message.obtain();
                        message.what = VIDEO_COMPRESS_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString(COMPRESS_FAIL_MSG, failMsg);
                        // Here filepath is the outer source path, since this callback has no
                        // parameter of that name.
                        bundle.putString(COMPRESS_ORIGINAL_PATH, filepath);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                    
                    @Override
                    public void onSaveVideoCanceled()
                    {
                        Message message = Message.obtain();
                        message.what = VIDEO_COMPRESS_CANCLE;
                        handler.sendMessage(message);
                    }
                    
                    
                    @Override
                    public void onProgressUpdate(final float percentage)
                    {
                        // 实时更新
                        mContext.runOnUiThread(new Runnable(){
                            @Override
                            public void run()
                            {
                                dialog.setDialogMsg(mContext.getString(R.string.text_progress_compress)+":"+(int)(percentage*100)+"%");
                            }
                        });
                    }
                });
        dialog.setOnDialogClickListener(new OnDialogClickListener(){
            
            @Override
            public void onClick(Dialog dialog)
            {
                // Cancels before dismissing; when the transcoder then calls onSaveVideoCanceled,
                // the cancel message is sent.
                mShortVideoTranscoder.cancelTranscode();
                dialog.dismiss();
            }
            
            // Only onClick reacts; the side-button callbacks do nothing.
            @Override
            public void onLeftClick(Dialog dialog)
            {
                
            }
            
            @Override
            public void onRightClick(Dialog dialog)
            {
                
            }
        });
        // Shown only after the transcode and the button listener are both set up.
        dialog.show();
    }
}
