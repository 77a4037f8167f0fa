/*
 * Snapshot of device facts for call statistics: brand, model and SDK level from Build, RAM and CPU
 * name from DeviceInfoUtils, and total storage from StorageUtils. The Context constructor fills
 * everything at once; the no-argument constructor leaves fields null or 0 until set.
 * SynchInfoModel serializes one to a JSON string via the getters.
 */
package com.elnovio.im.webrtc.model;

import storage.StorageUtils;

import android.content.Context;
import android.os.Build;

import util.DeviceInfoUtils;

public class MobileSystemInfo {

	private String brand;
	private String model;
	private int sdk;
	private int ram;

	private long rom;

	private String cpu_name;

	public MobileSystemInfo(){

	}

	public MobileSystemInfo(Context ctx){
		brand = Build.BRAND;
		model = Build.MODEL;
		sdk = Build.VERSION.SDK_INT;
		ram = DeviceInfoUtils.getTotalRam(ctx);
		// Three integer divisions by 1024 truncate, so a total of 3 * 1024^3 + 1 becomes 3 and
		// anything below 1024^3 becomes 0.
		rom = StorageUtils.getTotalStorage()/1024/1024/1024;
		cpu_name = DeviceInfoUtils.getCpuName();
	}

    public String getBrand() {
        return brand;
    }

    /**
     * fastjson derives property names from getters, so this one produces the JSON key cpu_name.
     */
    public String getCpu_name() {
        return cpu_name;
    }

    public String getModel() {
        return model;
    }

    public int getRam() {
        return ram;
    }

    public long getRom() {
        return rom;
    }

    public int getSdk() {
        return sdk;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCpu_name(String cpu_name) {
        this.cpu_name = cpu_name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRam(int ram) {
        this.ram = ram;
    }

    public void setRom(long rom) {
        this.rom = rom;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }
}
