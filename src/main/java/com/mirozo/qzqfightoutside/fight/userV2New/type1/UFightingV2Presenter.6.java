package com.mirozo.qzqfightoutside.fight.userV2New.type1;
import android.hardware.SensorEventListener;
import android.util.Log;
import com.amap.api.location.AMapLocationListener;
import com.mirozo.qzqfightoutside.R;
import com.mirozo.qzqfightoutside.fight.blestate.BleStateBean;
import com.mirozo.qzqfightoutside.fight.serviceNew.IBlePresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.ISocketPresenter;
import com.mirozo.qzqfightoutside.fight.serviceNew.IWebSocketPresenter;
import com.mirozo.qzqfightoutside.fight.socketData.HpData;
import com.mirozo.qzqfightoutside.fight.userV2New.BaseUserFightPresenter;
import com.mirozo.qzqfightoutside.socket.data.MessageQueen;

/**
 * Implements the socket, web-socket, BLE, sensor and AMap location callbacks for this fight
 * screen. The method below reconciles one gunShoot report with fightBean.player.
 */
public class UFightingV2Presenter extends BaseUserFightPresenter implements ISocketPresenter, IWebSocketPresenter, IBlePresenter, SensorEventListener, AMapLocationListener {

    private static UFightingV2Presenter presenter = null;
    /**
     * May be null. Every use below checks for null first, so a report can be handled after the
     * view is gone.
     */
    private IUFightingV2Activity activity;
    /**
     * Reconciles a reported hp, helmet and armor durability, equipsCount, hpCount and poison with
     * fightBean.player. hpCount, and then equipsCount, decide which side is newer: the larger
     * count wins. When the local side is ahead, its values are pushed back through
     * sendBleMsgDelay. When the reported side wins or differs, an "HP" message of type
     * HP_GUN_SHOOT goes to the server. Local fields change only inside sendMsgSuccess. number is
     * not read here.
     */
    private void gunShoot(int hp, int helmet, int armor, int number, int mode, int equipsCount, int hpCount, int poison) {
        // Returns before the gun mode refresh, so nothing is shown until a fight and player exist.
        if (fightBean == null || fightBean.player == null) {
            return;
        }
        // The gun mode is refreshed on every report, whichever branch follows and whether or not
        // anything is sent.
        if (activity != null) {
            activity.refreshGunMode(mode);
        }
        // Local hpCount is ahead, for example local 5 and reported 4. The reported hp is stale, so
        // the payload carries the local hp and hpCount, and the same values are pushed back over
        // BLE.
        if (fightBean.player.hpCount > hpCount) {
            HpData data = new HpData();
            data.cmd = "HP";
            data.type = HpData.HP_GUN_SHOOT;
            data.fight = fight;
            data.user = userId;
            data.team = fightBean.player.team;
            data.hp = fightBean.player.hp;
            data.hpCount = fightBean.player.hpCount;
            data.poison = poison;
            Log.d("ffffa","2:"+fightBean.player.hpCount);
            // This hp push happens even when none of the branches below sends a socket message.
            sendBleMsgDelay(BleStateBean.getHp(fightBean.player.hp,fightBean.player.hpCount,
                    fightBean.player.gunDamage,fightBean.player.hitDamage));
            // Local equipsCount is also ahead, so only the BLE side is corrected. The data built
            // above is dropped and the server gets nothing.
            if (fightBean.player.equipsCount > equipsCount) {
                sendBleMsgDelay(BleStateBean.getEquipment(
                        fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                        fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                        fightBean.player.armorLevel,fightBean.player.armorDurability,
                        fightBean.player.armorPoints,fightBean.player.armorBombHurt,fightBean.player.equipsCount));
            } else if (fightBean.player.equipsCount < equipsCount) {
                // The reported equipsCount is ahead. Its helmet and armor values are sent together
                // with the local hp and hpCount set above.
                data.armorDurability = armor;
                data.helmetDurability = helmet;
                data.equipsCount = equipsCount;
                // fightBean.player is updated only after the server acknowledges. On failure or an
                // invalid reply the local state stays as it was, so the next report diffs against
                // the same values again.
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        fightBean.player.armorDurability = armor;
                        fightBean.player.helmetDurability = helmet;
                        fightBean.player.equipsCount = equipsCount;
                        // Zero durability also clears the level. The level is never sent in the
                        // payload, only reset locally.
                        if (armor == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (helmet == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.poison = poison;
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshBleed(poison);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        // Failure only notifies the view and leaves fightBean.player untouched.
                        if (activity != null) {
                            activity.sendMsgFailure(msg);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        if (activity != null) {
                            // Shows the fixed match-ended text and ignores msg.
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else {
                // Equal equipsCount: a message is sent only if armor or helmet durability differs.
                // A poison difference alone does not trigger a send here, unlike the equal-hpCount
                // branch further down.
                if (fightBean.player.armorDurability != armor || fightBean.player.helmetDurability != helmet) {
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.poison = poison;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            }
        } else if (fightBean.player.hpCount < hpCount) {
            // The reported hpCount is ahead, so the reported hp and hpCount go to the server and
            // are adopted on success.
            HpData data = new HpData();
            data.cmd = "HP";
            data.type = HpData.HP_GUN_SHOOT;
            data.fight = fight;
            data.user = userId;
            data.team = fightBean.player.team;
            data.hp = hp;
            data.hpCount = hpCount;
            data.poison = poison;
            // The reported equipsCount is behind. The local equipment is pushed over BLE, and the
            // payload pairs the reported hp with the local equipment. The success handler
            // therefore leaves the equipment fields alone.
            if (fightBean.player.equipsCount > equipsCount) {
                sendBleMsgDelay(BleStateBean.getEquipment(
                        fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                        fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                        fightBean.player.armorLevel,fightBean.player.armorDurability,
                        fightBean.player.armorPoints,fightBean.player.armorBombHurt,
                        fightBean.player.equipsCount));
                data.armorDurability = fightBean.player.armorDurability;
                data.helmetDurability = fightBean.player.helmetDurability;
                data.equipsCount = fightBean.player.equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        // hp is compared with fightBean.player.hp before the assignment below
                        // overwrites it. Moving that assignment earlier would make the drop test
                        // always false and silence every hit announcement.
                        if (hp == 0) {
                            fightBean.player.dieCount += 1;
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDieCount(fightBean.player.dieCount);
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                            setFightChatList(2,"你已阵亡");
                        } else if (hp < fightBean.player.hp && hp > 20) {
                            if (poison == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                setFightChatList(2,"你已中弹，生命值" + hp);
                            }else {
                                playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                // The severe-injury chat line fires only when poison changes to 1.
                                // This relies on reading fightBean.player.poison before it is
                                // reassigned below.
                                if (fightBean.player.poison != poison){
                                    if (poison == 1){
                                        setFightChatList(2,"你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        // hpCount, poison and hp are stored only now, after the announcement
                        // checks have read the old values.
                        fightBean.player.hpCount = hpCount;
                        fightBean.player.poison = poison;
                        fightBean.player.hp = hp;
                        // Called after dieCount may have been incremented, so the list receives
                        // the new death count.
                        refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                        if (activity != null) {
                            activity.refreshMyHp(hp);
                            activity.refreshBleed(poison);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        if (activity != null) {
                            activity.sendMsgFailure(msg);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else if (fightBean.player.equipsCount < equipsCount) {
                // The reported equipsCount is ahead, so the reported helmet and armor are sent and
                // adopted on success along with the hp values.
                data.armorDurability = armor;
                data.helmetDurability = helmet;
                data.equipsCount = equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        // Same announcement rules as above. The old hp and poison are read before
                        // they are overwritten later in this handler.
                        if (hp == 0) {
                            fightBean.player.dieCount += 1;
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDieCount(fightBean.player.dieCount);
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                            setFightChatList(2,"你已阵亡");
                        } else if (hp < fightBean.player.hp && hp > 20) {
                            if (poison == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                setFightChatList(2,"你已中弹，生命值" + hp);
                            }else {
                                playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                if (fightBean.player.poison != poison){
                                    if (poison == 1){
                                        setFightChatList(2,"你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        fightBean.player.armorDurability = armor;
                        fightBean.player.helmetDurability = helmet;
                        fightBean.player.equipsCount = equipsCount;
                        fightBean.player.hpCount = hpCount;
                        // Zero durability clears the matching level, just as in the other success
                        // handlers.
                        if (armor == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (helmet == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.poison = poison;
                        fightBean.player.hp = hp;
                        refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshMyHp(hp);
                            activity.refreshBleed(poison);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        if (activity != null) {
                            activity.sendMsgFailure(msg);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            } else {
                // Equal equipsCount with a newer hpCount: the message is sent unconditionally,
                // because hp changed even if the equipment did not.
                data.armorDurability = armor;
                data.helmetDurability = helmet;
                data.equipsCount = equipsCount;
                socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                    @Override
                    public void sendMsgSuccess(String msg) {
                        if (hp == 0) {
                            fightBean.player.dieCount += 1;
                            if (activity != null) {
                                activity.showToast("你已阵亡");
                                activity.refreshDieCount(fightBean.player.dieCount);
                                activity.refreshDie();
                            }
                            playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                            setFightChatList(2,"你已阵亡");
                        } else if (hp < fightBean.player.hp && hp > 20) {
                            if (poison == 0) {
                                if (activity != null) {
                                    activity.showToast("你已中弹");
                                }
                                playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                setFightChatList(2,"你已中弹，生命值" + hp);
                            }else {
                                playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                if (fightBean.player.poison != poison){
                                    if (poison == 1){
                                        setFightChatList(2,"你已重伤，请队友救治");
                                    }
                                }
                            }
                        }
                        fightBean.player.armorDurability = armor;
                        fightBean.player.helmetDurability = helmet;
                        fightBean.player.equipsCount = equipsCount;
                        if (armor == 0) {
                            fightBean.player.armorLevel = 0;
                        }
                        if (helmet == 0) {
                            fightBean.player.helmetLevel = 0;
                        }
                        fightBean.player.hpCount = hpCount;
                        fightBean.player.poison = poison;
                        fightBean.player.hp = hp;
                        refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                        if (activity != null) {
                            activity.refreshHelmetArmor(false, false);
                            activity.refreshMyHp(hp);
                            activity.refreshBleed(poison);
                        }
                    }

                    @Override
                    public void sendMsgFailure(String msg) {
                        if (activity != null) {
                            activity.sendMsgFailure(msg);
                        }
                    }

                    @Override
                    public void sendMsgInvalid(String msg) {
                        if (activity != null) {
                            activity.sendMsgInvalid("对局已结束");
                        }
                    }
                });
            }
        } else {
            // Equal hpCount, so the hp values themselves decide, and the lower one is treated as
            // current.
            HpData data = new HpData();
            data.cmd = "HP";
            data.type = HpData.HP_GUN_SHOOT;
            data.fight = fight;
            data.user = userId;
            data.team = fightBean.player.team;
            data.poison = poison;
            // The reported hp is higher at the same count, for example local 50 and reported 70.
            // The local 50 is kept, sent to the server and pushed back over BLE.
            if (hp > fightBean.player.hp) {
                data.hp = fightBean.player.hp;
                data.hpCount = fightBean.player.hpCount;
                sendBleMsgDelay(BleStateBean.getHp(fightBean.player.hp,fightBean.player.hpCount,
                        fightBean.player.gunDamage,fightBean.player.hitDamage));
                // Local equipsCount is ahead, so only the BLE side is corrected and no server
                // message is sent.
                if (fightBean.player.equipsCount > equipsCount) {
                    sendBleMsgDelay(BleStateBean.getEquipment(
                            fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel,fightBean.player.armorDurability,
                            fightBean.player.armorPoints,fightBean.player.armorBombHurt,
                            fightBean.player.equipsCount));
                } else if (fightBean.player.equipsCount < equipsCount) {
                    // Reported equipment is newer. It is sent with the local hp, and only the
                    // equipment, hpCount and poison are adopted.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            // Uses fightBean.player.hp, because in this branch the reported hp is
                            // never stored.
                            refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(fightBean.player.hp);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    // Equal equipsCount: this sends even when the durabilities match, carrying the
                    // local hp that overrides the higher reported one.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            // The list and the view are refreshed with the kept local hp, not the
                            // reported one.
                            refreshListHpDc(userId, fightBean.player.hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(fightBean.player.hp);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            } else if (hp < fightBean.player.hp) {
                // The reported hp is lower at the same hpCount. It is accepted just like a newer
                // hpCount would be.
                data.hpCount = hpCount;
                data.hp = hp;
                if (fightBean.player.equipsCount > equipsCount) {
                    sendBleMsgDelay(BleStateBean.getEquipment(
                            fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel,fightBean.player.armorDurability,
                            fightBean.player.armorPoints,fightBean.player.armorBombHurt,fightBean.player.equipsCount));
                    // The reported equipsCount is behind, so the payload carries the local
                    // equipment next to the reported hp. The success handler does not touch the
                    // equipment fields.
                    data.armorDurability = fightBean.player.armorDurability;
                    data.helmetDurability = fightBean.player.helmetDurability;
                    data.equipsCount = fightBean.player.equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            // Stored after the announcement checks above have compared against the
                            // old hp and poison.
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            fightBean.player.hp = hp;
                            refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshMyHp(hp);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else if (fightBean.player.equipsCount < equipsCount) {
                    // The reported equipment is newer, so it is sent and adopted together with the
                    // lower hp.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            // hp is written last, after refreshListHpDc could otherwise see a
                            // stale value. Every branch that accepts the reported hp assigns it
                            // before refreshing the list.
                            fightBean.player.hp = hp;
                            refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(hp);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else {
                    // Equal equipsCount: sent unconditionally because hp dropped. Any durability
                    // difference is adopted on success as well.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            if (hp == 0) {
                                fightBean.player.dieCount += 1;
                                if (activity != null) {
                                    activity.showToast("你已阵亡");
                                    activity.refreshDieCount(fightBean.player.dieCount);
                                    activity.refreshDie();
                                }
                                playLocalVoice("你已阵亡",R.raw.v2_you_die,true);
                                setFightChatList(2,"你已阵亡");
                            } else if (hp < fightBean.player.hp && hp > 20) {
                                if (poison == 0) {
                                    if (activity != null) {
                                        activity.showToast("你已中弹");
                                    }
                                    playLocalVoice("你已中弹",R.raw.v2_you_shoot,true);
                                    setFightChatList(2,"你已中弹，生命值" + hp);
                                }else {
                                    playLocalVoice("中毒流血中",R.raw.v2_bleed_ing,false);
                                    if (fightBean.player.poison != poison){
                                        if (poison == 1){
                                            setFightChatList(2,"你已重伤，请队友救治");
                                        }
                                    }
                                }
                            }
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            fightBean.player.hpCount = hpCount;
                            fightBean.player.poison = poison;
                            fightBean.player.hp = hp;
                            refreshListHpDc(userId, hp, fightBean.player.dieCount, fightBean.player.team);
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshMyHp(hp);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            } else {
                // hpCount and hp both match, so only equipment and poison can differ. The payload
                // keeps the local hp values.
                data.hp = fightBean.player.hp;
                data.hpCount = fightBean.player.hpCount;
                // Local equipsCount is ahead: the device is corrected over BLE and the server gets
                // nothing.
                if (fightBean.player.equipsCount > equipsCount) {
                    sendBleMsgDelay(BleStateBean.getEquipment(
                            fightBean.player.helmetLevel,fightBean.player.helmetDurability,
                            fightBean.player.helmetPoints,fightBean.player.helmetBombHurt,
                            fightBean.player.armorLevel,fightBean.player.armorDurability,
                            fightBean.player.armorPoints,fightBean.player.armorBombHurt,fightBean.player.equipsCount));
                } else if (fightBean.player.equipsCount < equipsCount) {
                    // The reported equipsCount is ahead. On success only the equipment and poison
                    // are adopted, and no hp announcement can fire.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            // Poison is adopted here even though a poison change alone would not
                            // have led into this branch.
                            fightBean.player.poison = poison;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                } else if (fightBean.player.armorDurability != armor || fightBean.player.helmetDurability != helmet || fightBean.player.poison != poison) {
                    // Equal equipsCount: a send happens if armor, helmet or poison differs. Unlike
                    // the same test in the local-hpCount-ahead branch, a poison change by itself
                    // is enough here. With no difference at all, the report produces no message.
                    data.armorDurability = armor;
                    data.helmetDurability = helmet;
                    data.equipsCount = equipsCount;
                    socketService.sendSocketMsg(data, new MessageQueen.OnSendMsgCallback() {
                        @Override
                        public void sendMsgSuccess(String msg) {
                            fightBean.player.armorDurability = armor;
                            fightBean.player.helmetDurability = helmet;
                            fightBean.player.equipsCount = equipsCount;
                            if (armor == 0) {
                                fightBean.player.armorLevel = 0;
                            }
                            if (helmet == 0) {
                                fightBean.player.helmetLevel = 0;
                            }
                            // Poison is stored only after acknowledgment, so the bleed display
                            // changes only once the server has accepted the report.
                            fightBean.player.poison = poison;
                            if (activity != null) {
                                activity.refreshHelmetArmor(false, false);
                                activity.refreshBleed(poison);
                            }
                        }

                        @Override
                        public void sendMsgFailure(String msg) {
                            if (activity != null) {
                                activity.sendMsgFailure(msg);
                            }
                        }

                        @Override
                        public void sendMsgInvalid(String msg) {
                            if (activity != null) {
                                activity.sendMsgInvalid("对局已结束");
                            }
                        }
                    });
                }
            }
        }
    }
}
