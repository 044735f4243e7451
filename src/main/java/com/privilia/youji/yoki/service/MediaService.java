/*
 * Plays a list of voice recordings inside a bound Android service, one MediaPlayer at a time. A
 * client binds, gets the instance through MediaBinder, hands over the list with setDataList and
 * starts a voice with setMediaPlayer. Each start releases the previous player, prepares a new one
 * asynchronously and starts it once it is prepared. When cycling is on, each completion moves to
 * the next list entry until the list ends.
 */
package com.privilia.youji.yoki.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.privilia.youji.yoki.model.UserVoiceVo;
import com.privilia.youji.yoki.network.UrlConfig;
import com.privilia.youji.yoki.utils.ListUtils;
import com.privilia.youji.yoki.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaService extends Service {
    private final IBinder binder = new MediaBinder();
    private MediaPlayer mMediaPlayer;
    private List<UserVoiceVo> mGlobalList = new ArrayList<UserVoiceVo>();
    private List<String> mVoiceIdList = new ArrayList<String>();//存放ID
    private boolean isCycleFlag = false;
    private String mCurrentPlayVoiceId = "";
    private int mCurrentPlayIndex = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMediaPlayer();
    }
    
    private void initMediaPlayer() {
        mMediaPlayer = new MediaPlayer();
    }

    public void setDataList(List<UserVoiceVo> list) {
        if(ListUtils.isNotNull(mGlobalList)){
            mGlobalList.clear();
        }
        // Both lists are rebuilt together in the same order, so indexOf on the ids gives positions
        // in mGlobalList; passing a null list throws at addAll.
        mVoiceIdList.clear();
        mGlobalList.addAll(list);
        for(UserVoiceVo itemVo:mGlobalList){
            mVoiceIdList.add(itemVo.getUserVoiceId());
        }
    }

    public boolean isCycleFlag() {
        return isCycleFlag;
    }

    public void setCycleFlag(boolean isCycleFlag) {
        this.isCycleFlag = isCycleFlag;
    }

    public class MediaBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }

    public void setMediaPlayer(final UserVoiceVo currentVo) {
        String path;
        // A non-empty local path wins; otherwise the voice is streamed from the upload display URL
        // built from its file id.
        if (!StringUtils.isEmpty(currentVo.getVoiceLocalPath())) {
            path = currentVo.getVoiceLocalPath();
        } else {
            path = UrlConfig.getImageUrl(currentVo.getVoiceFileId());
        }
        startMediaPlayer(path, currentVo);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The old player is stopped and released before a new one is created, so only one voice sounds
     * at a time; exceptions during this teardown are printed and swallowed.
     */
    public void startMediaPlayer(String path,final UserVoiceVo currentVo) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mMediaPlayer = new MediaPlayer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // prepareAsync returns at once, so playback begins only from this callback.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.start();               
            }
        });
        
        // The listener holds the voice it was started with, so the next voice is chosen from that
        // voice's id, not from mCurrentPlayIndex or a value set through setCurrentPlayIndex.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {            
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (isCycleFlag) {
                    playNext(currentVo);
                }
            }
        });
        
        try {
            // The id and index are updated before the data source is set, so they change even if
            // the path then fails; indexOf gives -1 for a voice that is not in the list.
            mCurrentPlayVoiceId = currentVo.getUserVoiceId();
            mCurrentPlayIndex = mVoiceIdList.indexOf(currentVo.getUserVoiceId());
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    private void playNext(UserVoiceVo voiceVo) {
        // indexOf finds the first match, so when ids are duplicated, playback continues after the
        // first occurrence. For a voice not in the list, index is -1 and playback starts at entry
        // 0. With three entries and index 2, the check 3 >= 3 stops playback.
        int index = mVoiceIdList.indexOf(voiceVo.getUserVoiceId());
        // 已是最后一条时不再继续播放
        if (index + 1 >= mGlobalList.size()) {
            return;
        }
        mCurrentPlayIndex = index+1;
        UserVoiceVo currentVo = mGlobalList.get(index+1);  
        String path;
        if (!StringUtils.isEmpty(currentVo.getVoiceLocalPath())) {
            path = currentVo.getVoiceLocalPath();
        } else {
            path = UrlConfig.getImageUrl(currentVo.getVoiceFileId());
        }
        startMediaPlayer(path,currentVo);
        
    }

    /**
     * Setting the field to null after release makes startMediaPlayer create a fresh player on the
     * next start.
     */
    public void stopMediaPlayer() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getCurrentPlayVoiceId() {
        return mCurrentPlayVoiceId;
    }

    public void setCurrentPlayVoiceId(String currentPlayVoiceId) {
        this.mCurrentPlayVoiceId = currentPlayVoiceId;
    }

    public int getCurrentPlayIndex() {
        return mCurrentPlayIndex;
    }

    public void setCurrentPlayIndex(int currentPlayIndex) {
        this.mCurrentPlayIndex = currentPlayIndex;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopMediaPlayer();
    }
}
