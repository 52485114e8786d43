/*
 * Plays short sound clips through one Android SoundPool, looking each clip up by its raw resource
 * id. A lazily created single instance loads every clip on a background thread. For each clip it
 * records the pool sample id and a fixed duration in milliseconds in a concurrent map. Callers
 * pick a playback path: playSound cuts off the previous clip and starts the new one at once;
 * playSoundOrder and playSoundOrder2 each feed their own single-thread queue, which sleeps for a
 * clip's duration after starting it; playSoundList plays a sequence and drops any sequence still
 * pending. destroy shuts down the executors, releases the pool and clears the singleton, so the
 * next getInstance builds and loads everything again.
 */
package com.mirozo.qzqfightoutside.fight.voice;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.mirozo.qzqfightoutside.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SoundImpl {

    /**
     * Used only by loadSoundType, to open the raw resources on the loader thread.
     */
    private Context context;
    /**
     * Keyed by R.raw id. It is concurrent because the loader thread fills it while callers on
     * other threads read it. Until loading reaches a clip, a lookup returns null, and every play
     * method then silently skips that clip.
     */
    private Map<Integer,SoundData> dataMap = new ConcurrentHashMap<>();

    /**
     * The shared instance; destroy sets it back to null.
     */
    private static SoundImpl soundImpl;
    /**
     * Volatile because executor threads read it and destroy can null it. Readers copy it into a
     * local first, so the null check and the later play call use the same reference.
     */
    private volatile SoundPool soundPool ;
    /**
     * Stream id of the clip most recently started by playSound; 0 means nothing to stop.
     * SoundPool.play returns 0 when it fails, so a failed start also leaves nothing to stop.
     */
    private int nowId = 0;
    /**
     * Each of these three executors is created on first use and set back to null after
     * shutdownNow, so a later call creates a fresh one.
     */
    private ExecutorService execOrder;
    private ExecutorService execOrder2;
    private ExecutorService execBySoundList;

    /**
     * The sequence most recently handed to execBySoundList; playSoundList clears it before
     * replacing it.
     */
    SoundRunnable soundRunnable;

    /**
     * The pool is built synchronously, so soundPool is non-null when getInstance returns. Loading
     * runs on a separate thread so the caller is not blocked by the long run of load calls, and
     * early play requests may find their clip missing from dataMap.
     */
    private SoundImpl(Context context){
        this.context = context;
        initSoundPool();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSoundType();
            }
        }).start();


    }

    /**
     * The context is used only when the instance is first created; later calls ignore their
     * argument until destroy resets soundImpl.
     */
    public static SoundImpl getInstance(Context context){
        if(soundImpl == null){
            soundImpl = new SoundImpl(context);
        }
        return soundImpl;

    }

    private void initSoundPool(){
        // At most six streams play at once, on the music stream; the last argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
        // The listener only logs the sample id, and nothing waits for it. A play request for a
        // sample that is still decoding therefore does not block until the sample is ready.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Log.d("rwerwqerqw",""+sampleId);
            }
        });

    }

    /**
     * 预加载铃声类型
     */
    private void loadSoundType(){
        // Works on a local copy; if destroy has already nulled the field, nothing is loaded.
        SoundPool soundPool = this.soundPool;
        if(soundPool == null){
            return;
        }
        // load returns a sample id at once while decoding continues in the background. The third
        // SoundData argument is the clip's length in ms, which the ordered paths use as their
        // sleep time.
        int sound_click = soundPool.load(context, R.raw.sound_click,1);
        // The map key is the resource id, so callers pass R.raw values and never see the pool's
        // sample id.
        SoundData soundData = new SoundData(sound_click, R.raw.sound_click, 800);
        dataMap.put(R.raw.sound_click, soundData);

        int score_out = soundPool.load(context, R.raw.score_out,1);
        SoundData score_out_data = new SoundData(score_out, R.raw.score_out, 430);
        dataMap.put(R.raw.score_out, score_out_data);

        int score_di = soundPool.load(context, R.raw.score_di,1);
        SoundData score_di_data = new SoundData(score_di, R.raw.score_di, 357);
        dataMap.put(R.raw.score_di, score_di_data);

        int score_dian = soundPool.load(context, R.raw.score_dian,1);
        SoundData score_dian_data = new SoundData(score_dian, R.raw.score_dian, 300);
        dataMap.put(R.raw.score_dian, score_dian_data);

        int score_prepare = soundPool.load(context, R.raw.score_prepare,1);
        SoundData score_prepare_data = new SoundData(score_prepare, R.raw.score_prepare, 600);
        dataMap.put(R.raw.score_prepare, score_prepare_data);

        int start_shot_target = soundPool.load(context, R.raw.start_shot_target,1);
        SoundData start_shot_target_data = new SoundData(start_shot_target, R.raw.start_shot_target, 704);
        dataMap.put(R.raw.start_shot_target, start_shot_target_data);

        int sound_green = soundPool.load(context, R.raw.sound_green,1);
        SoundData sound_green_data = new SoundData(sound_green, R.raw.sound_green, 500);
        dataMap.put(R.raw.sound_green, sound_green_data);

        int sound_blue = soundPool.load(context, R.raw.sound_blue,1);
        SoundData sound_blue_data = new SoundData(sound_blue, R.raw.sound_blue, 500);
        dataMap.put(R.raw.sound_blue, sound_blue_data);

        int sound_red = soundPool.load(context, R.raw.sound_red,1);
        SoundData sound_red_data = new SoundData(sound_red, R.raw.sound_red, 500);
        dataMap.put(R.raw.sound_red, sound_red_data);

        int sound_yellow = soundPool.load(context, R.raw.sound_yellow,1);
        SoundData sound_yellow_data = new SoundData(sound_yellow, R.raw.sound_yellow, 500);
        dataMap.put(R.raw.sound_yellow, sound_yellow_data);

        int sound_purple = soundPool.load(context, R.raw.sound_purple,1);
        SoundData sound_purple_data = new SoundData(sound_purple, R.raw.sound_purple, 500);
        dataMap.put(R.raw.sound_purple, sound_purple_data);


        // Pistol group: the base, boom and ding clips run 430 ms, and the numbered clips 1 through
        // 10 run 600 ms each.
        int score_pistol = soundPool.load(context, R.raw.score_pistol,1);
        SoundData score_pistol_data = new SoundData(score_pistol, R.raw.score_pistol, 430);
        dataMap.put(R.raw.score_pistol, score_pistol_data);

        int score_pistol_boom = soundPool.load(context, R.raw.score_pistol_boom,1);
        SoundData score_pistol_boom_data = new SoundData(score_pistol_boom, R.raw.score_pistol_boom, 430);
        dataMap.put(R.raw.score_pistol_boom, score_pistol_boom_data);

        int score_pistol_ding = soundPool.load(context, R.raw.score_pistol_ding,1);
        SoundData score_pistol_ding_data = new SoundData(score_pistol_ding, R.raw.score_pistol_ding, 430);
        dataMap.put(R.raw.score_pistol_ding, score_pistol_ding_data);

        int score_pistol_1 = soundPool.load(context, R.raw.score_pistol_1,1);
        SoundData score_pistol_1_data = new SoundData(score_pistol_1, R.raw.score_pistol_1, 600);
        dataMap.put(R.raw.score_pistol_1, score_pistol_1_data);

        int score_pistol_2 = soundPool.load(context, R.raw.score_pistol_2,1);
        SoundData score_pistol_2_data = new SoundData(score_pistol_2, R.raw.score_pistol_2, 600);
        dataMap.put(R.raw.score_pistol_2, score_pistol_2_data);

        int score_pistol_3 = soundPool.load(context, R.raw.score_pistol_3,1);
        SoundData score_pistol_3_data = new SoundData(score_pistol_3, R.raw.score_pistol_3, 600);
        dataMap.put(R.raw.score_pistol_3, score_pistol_3_data);

        int score_pistol_4 = soundPool.load(context, R.raw.score_pistol_4,1);
        SoundData score_pistol_4_data = new SoundData(score_pistol_4, R.raw.score_pistol_4, 600);
        dataMap.put(R.raw.score_pistol_4, score_pistol_4_data);

        int score_pistol_5 = soundPool.load(context, R.raw.score_pistol_5,1);
        SoundData score_pistol_5_data = new SoundData(score_pistol_5, R.raw.score_pistol_5, 600);
        dataMap.put(R.raw.score_pistol_5, score_pistol_5_data);

        int score_pistol_6 = soundPool.load(context, R.raw.score_pistol_6,1);
        SoundData score_pistol_6_data = new SoundData(score_pistol_6, R.raw.score_pistol_6, 600);
        dataMap.put(R.raw.score_pistol_6, score_pistol_6_data);

        int score_pistol_7 = soundPool.load(context, R.raw.score_pistol_7,1);
        SoundData score_pistol_7_data = new SoundData(score_pistol_7, R.raw.score_pistol_7, 600);
        dataMap.put(R.raw.score_pistol_7, score_pistol_7_data);

        int score_pistol_8 = soundPool.load(context, R.raw.score_pistol_8,1);
        SoundData score_pistol_8_data = new SoundData(score_pistol_8, R.raw.score_pistol_8, 600);
        dataMap.put(R.raw.score_pistol_8, score_pistol_8_data);

        int score_pistol_9 = soundPool.load(context, R.raw.score_pistol_9,1);
        SoundData score_pistol_9_data = new SoundData(score_pistol_9, R.raw.score_pistol_9, 600);
        dataMap.put(R.raw.score_pistol_9, score_pistol_9_data);

        int score_pistol_10 = soundPool.load(context, R.raw.score_pistol_10,1);
        SoundData score_pistol_10_data = new SoundData(score_pistol_10, R.raw.score_pistol_10, 600);
        dataMap.put(R.raw.score_pistol_10, score_pistol_10_data);



        // The rifle group follows the same pattern as the pistol group, at 450 ms for the first
        // three clips and 600 ms for the numbered ones.
        int score_rifle = soundPool.load(context, R.raw.score_rifle,1);
        SoundData score_rifle_data = new SoundData(score_rifle, R.raw.score_rifle, 450);
        dataMap.put(R.raw.score_rifle, score_rifle_data);

        int score_rifle_boom = soundPool.load(context, R.raw.score_rifle_boom,1);
        SoundData score_rifle_boom_data = new SoundData(score_rifle_boom, R.raw.score_rifle_boom, 450);
        dataMap.put(R.raw.score_rifle_boom, score_rifle_boom_data);

        int score_rifle_ding = soundPool.load(context, R.raw.score_rifle_ding,1);
        SoundData score_rifle_ding_data = new SoundData(score_rifle_ding, R.raw.score_rifle_ding, 450);
        dataMap.put(R.raw.score_rifle_ding, score_rifle_ding_data);

        int score_rifle_1 = soundPool.load(context, R.raw.score_rifle_1,1);
        SoundData score_rifle_1_data = new SoundData(score_rifle_1, R.raw.score_rifle_1, 600);
        dataMap.put(R.raw.score_rifle_1, score_rifle_1_data);

        int score_rifle_2 = soundPool.load(context, R.raw.score_rifle_2,1);
        SoundData score_rifle_2_data = new SoundData(score_rifle_2, R.raw.score_rifle_2, 600);
        dataMap.put(R.raw.score_rifle_2, score_rifle_2_data);

        int score_rifle_3 = soundPool.load(context, R.raw.score_rifle_3,1);
        SoundData score_rifle_3_data = new SoundData(score_rifle_3, R.raw.score_rifle_3, 600);
        dataMap.put(R.raw.score_rifle_3, score_rifle_3_data);

        int score_rifle_4 = soundPool.load(context, R.raw.score_rifle_4,1);
        SoundData score_rifle_4_data = new SoundData(score_rifle_4, R.raw.score_rifle_4, 600);
        dataMap.put(R.raw.score_rifle_4, score_rifle_4_data);

        int score_rifle_5 = soundPool.load(context, R.raw.score_rifle_5,1);
        SoundData score_rifle_5_data = new SoundData(score_rifle_5, R.raw.score_rifle_5, 600);
        dataMap.put(R.raw.score_rifle_5, score_rifle_5_data);

        int score_rifle_6 = soundPool.load(context, R.raw.score_rifle_6,1);
        SoundData score_rifle_6_data = new SoundData(score_rifle_6, R.raw.score_rifle_6, 600);
        dataMap.put(R.raw.score_rifle_6, score_rifle_6_data);

        int score_rifle_7 = soundPool.load(context, R.raw.score_rifle_7,1);
        SoundData score_rifle_7_data = new SoundData(score_rifle_7, R.raw.score_rifle_7, 600);
        dataMap.put(R.raw.score_rifle_7, score_rifle_7_data);

        int score_rifle_8 = soundPool.load(context, R.raw.score_rifle_8,1);
        SoundData score_rifle_8_data = new SoundData(score_rifle_8, R.raw.score_rifle_8, 600);
        dataMap.put(R.raw.score_rifle_8, score_rifle_8_data);

        int score_rifle_9 = soundPool.load(context, R.raw.score_rifle_9,1);
        SoundData score_rifle_9_data = new SoundData(score_rifle_9, R.raw.score_rifle_9, 600);
        dataMap.put(R.raw.score_rifle_9, score_rifle_9_data);

        int score_rifle_10 = soundPool.load(context, R.raw.score_rifle_10,1);
        SoundData score_rifle_10_data = new SoundData(score_rifle_10, R.raw.score_rifle_10, 600);
        dataMap.put(R.raw.score_rifle_10, score_rifle_10_data);



        // score_0 through score_10 are each 300 ms. For example, playSoundList with score_1 then
        // score_0 runs about 600 ms before the worker becomes free.
        int score_0 = soundPool.load(context, R.raw.score_0,1);
        SoundData score_0_data = new SoundData(score_0, R.raw.score_0, 300);
        dataMap.put(R.raw.score_0, score_0_data);

        int score_1 = soundPool.load(context, R.raw.score_1,1);
        SoundData score_1_data = new SoundData(score_1, R.raw.score_1, 300);
        dataMap.put(R.raw.score_1, score_1_data);

        int score_2 = soundPool.load(context, R.raw.score_2,1);
        SoundData score_2_data = new SoundData(score_2, R.raw.score_2, 300);
        dataMap.put(R.raw.score_2, score_2_data);
        int score_3 = soundPool.load(context, R.raw.score_3,1);
        SoundData score_3_data = new SoundData(score_3, R.raw.score_3, 300);
        dataMap.put(R.raw.score_3, score_3_data);
        int score_4 = soundPool.load(context, R.raw.score_4,1);
        SoundData score_4_data = new SoundData(score_4, R.raw.score_4, 300);
        dataMap.put(R.raw.score_4, score_4_data);
        int score_5 = soundPool.load(context, R.raw.score_5,1);
        SoundData score_5_data = new SoundData(score_5, R.raw.score_5, 300);
        dataMap.put(R.raw.score_5, score_5_data);
        int score_6 = soundPool.load(context, R.raw.score_6,1);
        SoundData score_6_data = new SoundData(score_6, R.raw.score_6, 300);
        dataMap.put(R.raw.score_6, score_6_data);
        int score_7 = soundPool.load(context, R.raw.score_7,1);
        SoundData score_7_data = new SoundData(score_7, R.raw.score_7, 300);
        dataMap.put(R.raw.score_7, score_7_data);
        int score_8 = soundPool.load(context, R.raw.score_8,1);
        SoundData score_8_data = new SoundData(score_8, R.raw.score_8, 300);
        dataMap.put(R.raw.score_8, score_8_data);
        int score_9 = soundPool.load(context, R.raw.score_9,1);
        SoundData score_9_data = new SoundData(score_9, R.raw.score_9, 300);
        dataMap.put(R.raw.score_9, score_9_data);
        int score_10 = soundPool.load(context, R.raw.score_10,1);
        SoundData score_10_data = new SoundData(score_10, R.raw.score_10, 300);
        dataMap.put(R.raw.score_10, score_10_data);


        // Each target_new clip carries its own measured duration instead of a group value.
        int target_new_mission_success = soundPool.load(context, R.raw.target_new_mission_success,1);
        SoundData target_new_mission_success_data = new SoundData(target_new_mission_success, R.raw.target_new_mission_success, 800);
        dataMap.put(R.raw.target_new_mission_success, target_new_mission_success_data);
        int target_new_mission_fail = soundPool.load(context, R.raw.target_new_mission_fail,1);
        SoundData target_new_mission_fail_data = new SoundData(target_new_mission_fail, R.raw.target_new_mission_fail, 709);
        dataMap.put(R.raw.target_new_mission_fail, target_new_mission_fail_data);
        int target_new_shoot_gunmen = soundPool.load(context, R.raw.target_new_shoot_gunmen,1);
        SoundData target_new_shoot_gunmen_data = new SoundData(target_new_shoot_gunmen, R.raw.target_new_shoot_gunmen, 320);
        dataMap.put(R.raw.target_new_shoot_gunmen, target_new_shoot_gunmen_data);
        int target_new_shoot_gunmen_success = soundPool.load(context, R.raw.target_new_shoot_gunmen_success,1);
        SoundData target_new_shoot_gunmen_success_data = new SoundData(target_new_shoot_gunmen_success, R.raw.target_new_shoot_gunmen_success, 1000);
        dataMap.put(R.raw.target_new_shoot_gunmen_success, target_new_shoot_gunmen_success_data);
        int target_new_shoot_gunmen_glass = soundPool.load(context, R.raw.target_new_shoot_gunmen_glass,1);
        SoundData target_new_shoot_gunmen_glass_data = new SoundData(target_new_shoot_gunmen_glass, R.raw.target_new_shoot_gunmen_glass, 741);
        dataMap.put(R.raw.target_new_shoot_gunmen_glass, target_new_shoot_gunmen_glass_data);

        int target_new_shoot_hostage = soundPool.load(context, R.raw.target_new_shoot_hostage,1);
        SoundData target_new_shoot_hostage_data = new SoundData(target_new_shoot_hostage, R.raw.target_new_shoot_hostage, 470);
        dataMap.put(R.raw.target_new_shoot_hostage, target_new_shoot_hostage_data);

        int target_new_shoot_hostage_glass = soundPool.load(context, R.raw.target_new_shoot_hostage_glass,1);
        SoundData target_new_shoot_hostage_glass_data = new SoundData(target_new_shoot_hostage_glass, R.raw.target_new_shoot_hostage_glass, 833);
        dataMap.put(R.raw.target_new_shoot_hostage_glass, target_new_shoot_hostage_glass_data);

        int target_new_shoot_glass = soundPool.load(context, R.raw.target_new_shoot_glass,1);
        SoundData target_new_shoot_glass_data = new SoundData(target_new_shoot_glass, R.raw.target_new_shoot_glass, 711);
        dataMap.put(R.raw.target_new_shoot_glass, target_new_shoot_glass_data);

        int target_new_shoot_plate = soundPool.load(context, R.raw.target_new_shoot_plate,1);
        SoundData target_new_shoot_plate_data = new SoundData(target_new_shoot_plate, R.raw.target_new_shoot_plate, 500);
        dataMap.put(R.raw.target_new_shoot_plate, target_new_shoot_plate_data);

        int target_new_shoot_tyre = soundPool.load(context, R.raw.target_new_shoot_tyre,1);
        SoundData target_new_shoot_tyre_data = new SoundData(target_new_shoot_tyre, R.raw.target_new_shoot_tyre, 450);
        dataMap.put(R.raw.target_new_shoot_tyre, target_new_shoot_tyre_data);

        int target_new_shoot_outside = soundPool.load(context, R.raw.target_new_shoot_outside,1);
        SoundData target_new_shoot_outside_data = new SoundData(target_new_shoot_outside, R.raw.target_new_shoot_outside, 301);
        dataMap.put(R.raw.target_new_shoot_outside, target_new_shoot_outside_data);

        int target_new_prepare = soundPool.load(context, R.raw.target_new_prepare,1);
        SoundData target_new_prepare_data = new SoundData(target_new_prepare, R.raw.target_new_prepare, 458);
        dataMap.put(R.raw.target_new_prepare, target_new_prepare_data);

        int target_new_arrest = soundPool.load(context, R.raw.target_new_arrest,1);
        SoundData target_new_arrest_data = new SoundData(target_new_arrest, R.raw.target_new_arrest, 806);
        dataMap.put(R.raw.target_new_arrest, target_new_arrest_data);

        int target_new_kill = soundPool.load(context, R.raw.target_new_kill,1);
        SoundData target_new_kill_data = new SoundData(target_new_kill, R.raw.target_new_kill, 806);
        dataMap.put(R.raw.target_new_kill, target_new_kill_data);

        int target_new_whistle = soundPool.load(context, R.raw.target_new_whistle,1);
        SoundData target_new_whistle_data = new SoundData(target_new_whistle, R.raw.target_new_whistle, 206);
        dataMap.put(R.raw.target_new_whistle, target_new_whistle_data);

        int target_new_adjust = soundPool.load(context, R.raw.target_new_adjust,1);
        SoundData target_new_adjust_data = new SoundData(target_new_adjust, R.raw.target_new_adjust, 600);
        dataMap.put(R.raw.target_new_adjust, target_new_adjust_data);

    }

    /**
     * Interrupting playback: the previous playSound stream is stopped even when the new id is
     * unknown, in which case nothing plays. Streams from the ordered and list paths are tracked
     * separately and are not stopped here.
     */
    public void playSound(int sound){
        if(soundPool != null) {
            SoundData soundData = dataMap.get(sound);
            if(nowId != 0){
                soundPool.stop(nowId);
            }
            if(soundData != null) {
                // Arguments: left and right volume 1, priority 0, loop 0 (play once), rate 1
                // (normal speed).
                nowId = soundPool.play(soundData.soundId, 1, 1, 0, 0, 1);
            }
        }
    }

    /**
     * 根据时间同步播放
     * @param soundID
     */
    public void playSoundOrder(int soundID){
        // data can be null for an unknown or not-yet-loaded id. The runnable is still queued and
        // simply does nothing when it runs.
        SoundData data = dataMap.get(soundID);
        if(execOrder == null){
            execOrder = Executors.newSingleThreadExecutor();
        }
        // A single worker thread runs the tasks in submission order, and each task's sleep holds
        // back the next. Queue score_prepare (600 ms) and then score_1, and score_1 starts about
        // 600 ms after score_prepare.
        execOrder.execute(new OrderRunnable(data));

    }

    /**
     * 根据时间同步播放
     * @param soundID
     */
    public void playSoundOrder2(int soundID){
        // The same mechanism on a separate queue, so a sequence here runs independently of
        // playSoundOrder and can overlap it.
        SoundData data = dataMap.get(soundID);
        if(execOrder2 == null){
            execOrder2 = Executors.newSingleThreadExecutor();
        }
        execOrder2.execute(new OrderRunnable2(data));

    }

    /**
     * 播放一段 语音
     * @param soundIds
     */
    public void playSoundList(int[] soundIds){
        // Created on first use, or again after stopListSound or destroy has shut the previous
        // executor down.
        if(execBySoundList == null){
            execBySoundList = Executors.newSingleThreadExecutor();
        }
        List<SoundData> list = new ArrayList<>();
        // Unknown or unloaded ids are dropped. The ids a, unknown, b play as a then b, with no gap
        // for the missing clip.
        for(int i = 0; i < soundIds.length; i++){
            SoundData soundData = dataMap.get(soundIds[i]);
            if(soundData != null) {
                list.add(soundData);
            }
        }
        // clear empties the old list and stops its current stream. The old worker wakes from its
        // sleep, finds list null and returns. Because the executor has one thread, the new
        // sequence starts only after that, up to the remaining duration of the interrupted clip.
        if(soundRunnable != null){
            soundRunnable.clear();
        }
        soundRunnable = new SoundRunnable(list);

        execBySoundList.execute(soundRunnable);

    }

    /**
     * 停止语音列表
     */
    public void stopListSound(){
        if(execBySoundList != null){
            // shutdownNow interrupts the worker's sleep. play catches the InterruptedException and
            // the chain ends, so the remaining clips are never started.
            execBySoundList.shutdownNow();
            execBySoundList = null;
        }
    }

    /**
     * Executors are shut down before the pool is released so that queued tasks are discarded. The
     * map is cleared because its sample ids belong to the released pool, and clearing soundImpl
     * makes the next getInstance create a new pool and reload.
     */
    public void destroy(){
        if(execOrder != null){
            execOrder.shutdownNow();
            execOrder = null;
        }
        if(execOrder2 != null){
            execOrder2.shutdownNow();
            execOrder2 = null;
        }
        if(execBySoundList != null){
            execBySoundList.shutdownNow();
            execBySoundList = null;
        }
        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }

        dataMap.clear();
        soundImpl = null;
    }

    /**
     * Inner class, one per loaded clip: soundId is the pool sample id that play needs, and raw is
     * the resource id used as the map key.
     */
    public class SoundData{
        public int soundId;
        public int raw;
        public long time;//语音时长

        public SoundData(int soundId,int raw,long time){
            this.soundId = soundId;
            this.raw = raw;
            this.time = time;
        }
    }

    /**
     * Starts the clip, then holds the executor's only thread for data.time ms, so clips queued
     * after it wait. An interrupted sleep prints the trace and returns early.
     */
    public class OrderRunnable implements Runnable{

        SoundData data;
        public OrderRunnable(SoundData data){
            this.data = data;
        }

        @Override
        public void run() {
            SoundPool pool = soundPool;
            if(pool != null && data != null){
                pool.play(data.soundId, 1, 1, 0, 0, 1);
                try {
                    Thread.sleep(data.time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same body as OrderRunnable; it is submitted to execOrder2, so it paces only that second
     * queue.
     */
    public class OrderRunnable2 implements Runnable{

        SoundData data;
        public OrderRunnable2(SoundData data){
            this.data = data;
        }

        @Override
        public void run() {
            SoundPool pool = soundPool;
            if(pool != null && data != null){
                pool.play(data.soundId, 1, 1, 0, 0, 1);
                try {
                    Thread.sleep(data.time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays its list front to back. Each clip is removed only after its sleep, and the list is
     * shared with clear, which a caller thread can run during playback.
     */
    public class SoundRunnable implements Runnable{


        /**
         * Volatile because clear nulls it from the caller's thread while the worker reads it;
         * every reader copies it into a local first.
         */
        volatile List<SoundData> list;
        /**
         * Stream id this runnable started most recently. It shadows the outer nowId, so playSound
         * and list playback never stop each other's streams.
         */
        int nowId;

        public SoundRunnable(List<SoundData> list){
            this.list = list;
        }

        /**
         * 清除
         */
        public void clear(){

            // Locks the list object, the same lock that first and play use, so emptying the list
            // cannot interleave with their size checks.
            List<SoundData> current = list;
            if(current != null) {
                synchronized (current) {
                    current.clear();
                }
                list = null;
            }
            // Stops the clip currently sounding, so the replacing sequence does not overlap it. 0
            // means this runnable never started a stream.
            if(nowId != 0){
                soundPool.stop(nowId);
            }

        }


        @Override
        public void run() {
            // Starts only the head of the list; play then chains through the rest.
            SoundData first = first(list);
            if(first != null) {
                play(first);
            }
        }

        /**
         * Returns null for a null or empty list. The lock keeps clear from emptying the list
         * between the size check and get(0).
         */
        private SoundData first(List<SoundData> current){
            if(current == null){
                return null;
            }
            synchronized (current){
                return current.size() > 0 ? current.get(0) : null;
            }
        }

        /**
         * The chain recurses once per clip, so stack depth equals list length. Trace for score_1
         * then score_2: play score_1, sleep 300, remove → [score_2], first → score_2, play, sleep
         * 300, remove → [], first → null, return.
         */
        private synchronized void play(SoundData data){

            SoundPool pool = soundPool;
            if(pool == null){
                return;
            }
            try {
                // Recorded before the sleep so that clear, running on another thread, can stop
                // this stream.
                nowId = pool.play(data.soundId,1, 1, 0, 0, 1);
                Thread.sleep(data.time);

                // Re-read after the sleep because clear may have nulled the field meanwhile. In
                // that case first(null) returns null and the chain stops.
                List<SoundData> current = list;
                if (current != null) {
                    synchronized (current) {
                        // The size check guards against clear having emptied the list during the
                        // sleep.
                        if (current.size() > 0) {
                            current.remove(0);
                        }
                    }
                }

                SoundData next = first(current);
                if (next != null) {
                    play(next);
                }

            } catch (InterruptedException e) {
                // An interrupt from stopListSound or destroy lands here and ends the chain; the
                // clips left in the list are not played.
                e.printStackTrace();
            }


        }

    }
}
