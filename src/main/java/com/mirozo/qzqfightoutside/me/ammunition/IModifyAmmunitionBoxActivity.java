package com.mirozo.qzqfightoutside.me.ammunition;

import android.bluetooth.BluetoothDevice;

/**
 * RBleService tells the ammunition box settings screen about the connection and the box's
 * replies through this. The twelve values are, in order: box type, gun type, gun burst, gun
 * sound, start announcement, bullet type, laser power, box supply, box regeneration, gun lock,
 * bullets in the box, bullets in the gun.
 */
public interface IModifyAmmunitionBoxActivity {
    void bleConnectResult(BluetoothDevice device);

    void bleDisConnect();

    /**
     * Reply to the state query sent after connecting.
     */
    void getAmmunitionBox(int boxType, int gunType, int gunTimes, int gunVoice
            , int openVoice, int ammoType, int laserPower, int ammoProvision
            , int ammoBoxRegen, int gunLock, int ammoBoxNum, int gunAmmo);

    /**
     * Reply confirming that sent settings were saved.
     */
    void setAmmunitionBoxSuccess(int boxType, int gunType, int gunTimes, int gunVoice
            , int openVoice, int ammoType, int laserPower, int ammoProvision
            , int ammoBoxRegen, int gunLock, int ammoBoxNum, int gunAmmo);
}
