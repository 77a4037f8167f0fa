/*
 * Plain bean for one ICE record: a time, an int id and four string fields that start empty rather
 * than null. SynchInfoModel keeps these in local and remote pairs and serializes the lists to JSON
 * with fastjson, which reads these getters.
 */
package com.elnovio.im.webrtc.model;

public class IceInfo {

	private long time;
	private int id;
	private String type = ""; 
	private String addr = "";
	private String raddr = "";
	private String tran = "";

	
	public String getAddr() {
		return addr;
	}
	public int getId() {
		return id;
	}
	public String getRaddr() {
		return raddr;
	}
	public long getTime() {
		return time;
	}
	public String getTran() {
		return tran;
	}
	public String getType() {
		return type;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setRaddr(String raddr) {
		this.raddr = raddr;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public void setTran(String tran) {
		this.tran = tran;
	}
	public void setType(String type) {
		this.type = type;
	}

}
