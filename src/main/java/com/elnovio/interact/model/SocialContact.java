/*
 * Holds a user's profile as parsed from JSON: identity, contact details, location, name spellings,
 * tags, VIP data and remaining-change counters. Most fields bind to JSON keys of the same name,
 * and a few are renamed through @JSONField. Apart from plain getters and setters, getSimpleUser
 * copies the id, nickname and avatar into a new SimpleUser, the lighter form held in like lists
 * and comments.
 */
package com.elnovio.interact.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elnovio.data.SimpleUser;

import java.io.Serializable;

public class SocialContact implements Serializable {

	/**
	 * Bound to the JSON key a_remain_times.
	 */
	@JSONField(name = "a_remain_times")
	private int ageModifyLeft;

	/**
	 * Kept as a string, so its format comes straight from the JSON.
	 */
	private String birthday;

	private String city;

	private String code;

	private String country;

	private String dynamic_data;

	private String dynamic_data_1;

	private String email;

	/**
	 * A boxed Integer, so an absent key leaves null rather than 0. Callers must check it before
	 * unboxing.
	 */
	private Integer flag;

	/**
	 * Bound to the JSON key s_remain_times.
	 */
	@JSONField(name = "s_remain_times")
	private int genderModifyLeft;

	/**
	 * Boxed, so it stays null when the key is absent.
	 */
	private Long groupId;

	private String headIcon;

	private int hide_phone;

	private int idcard_birthday;

	/**
	 * Defaults to "f" when the JSON omits the key.
	 */
	private String is_identify_idcard = "f";

	private String nickname;

	private String nicknamePinyin;

	private String nicknamePy;

	/**
	 * Bound to the JSON key override; defaults to 1 when the key is absent.
	 */
	@JSONField(name = "override")
	private int over_ride = 1;

	private String province;

	private String realname;

	private String realnamePinyin;

	private String realnamePy;

	/**
	 * A primitive long, so an absent key leaves 0.
	 */
	private long register_time;

	private String remark;

	private String remarkPinyin;

	private String remarkPy;

	/**
	 * reserve1 to reserve4 are boxed and stay null when absent; reserve5 and reserve6 are strings.
	 */
	private Integer reserve1;

	private Integer reserve2;

	private Long reserve3;

	private Long reserve4;

	private String reserve5;

	private String reserve6;

	/**
	 * Defaults to 2 when the JSON omits the key; any other value has to come from the data or from
	 * setSex.
	 */
	private int sex = 2;

	/**
	 * Bound to the JSON key state_say.
	 */
	@JSONField(name = "state_say")
	private String signature;

	private String tag1;

	private String tag2;

	private String tag3;

	private String telephone;

	/**
	 * Boxed and null when absent, unlike the int user_type below.
	 */
	private Integer type;

	/**
	 * Boxed, so it stays null when the key is absent.
	 */
	private Long updateTime;

	/**
	 * Bound to the JSON key id.
	 */
	@JSONField(name = "id")
	private long userId;

	private int user_type;

	private int vip;

	/**
	 * Bound to the JSON key vip_state. It is a long, kept separate from the int vip field.
	 */
	@JSONField(name = "vip_state")
	private long vipState;

	public int getAgeModifyLeft() {
		return ageModifyLeft;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	public String getDynamic_data() {
		return dynamic_data;
	}

	public String getDynamic_data_1() {
		return dynamic_data_1;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * May return null, since the field is boxed.
	 */
	public Integer getFlag() {
		return flag;
	}

	public int getGenderModifyLeft() {
		return genderModifyLeft;
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public int getHide_phone() {
		return hide_phone;
	}

	public int getIdcard_birthday() {
		return idcard_birthday;
	}

	public String getIs_identify_idcard() {
		return is_identify_idcard;
	}

	public String getNickname() {
		return nickname;
	}

	public String getNicknamePinyin() {
		return nicknamePinyin;
	}

	public String getNicknamePy() {
		return nicknamePy;
	}

	public int getOver_ride() {
		return over_ride;
	}

	public String getProvince() {
		return province;
	}

	public String getRealname() {
		return realname;
	}

	public String getRealnamePinyin() {
		return realnamePinyin;
	}

	public String getRealnamePy() {
		return realnamePy;
	}

	/**
	 * Returns 0 when the key was absent.
	 */
	public long getRegister_time() {
		return register_time;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemarkPinyin() {
		return remarkPinyin;
	}

	public String getRemarkPy() {
		return remarkPy;
	}

	public Integer getReserve1() {
		return reserve1;
	}

	public Integer getReserve2() {
		return reserve2;
	}

	public Long getReserve3() {
		return reserve3;
	}

	public Long getReserve4() {
		return reserve4;
	}

	public String getReserve5() {
		return reserve5;
	}

	public String getReserve6() {
		return reserve6;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public SimpleUser getSimpleUser() {
		// Builds a new SimpleUser on each call from userId, nickname and headIcon only. No other
		// profile field, such as realname or remark, is copied.
		final SimpleUser simpleUser = new SimpleUser();
		simpleUser.setUserId(userId);
		simpleUser.setUserName(nickname);
		simpleUser.setAvatarUrl(headIcon);
		return simpleUser;
	}

	public String getTag1() {
		return tag1;
	}

	public String getTag2() {
		return tag2;
	}

	public String getTag3() {
		return tag3;
	}

	public String getTelephone() {
		return telephone;
	}

	public Integer getType() {
		return type;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
	}

	public int getUser_type() {
		return user_type;
	}

	public int getVip() {
		return vip;
	}

	public long getVipState() {
		return vipState;
	}

	public void setAgeModifyLeft(int ageModifyLeft) {
		this.ageModifyLeft = ageModifyLeft;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDynamic_data(String dynamic_data) {
		this.dynamic_data = dynamic_data;
	}

	public void setDynamic_data_1(String dynamic_data_1) {
		this.dynamic_data_1 = dynamic_data_1;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public void setGenderModifyLeft(int genderModifyLeft) {
		this.genderModifyLeft = genderModifyLeft;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setHide_phone(int hide_phone) {
		this.hide_phone = hide_phone;
	}

	public void setIdcard_birthday(int idcard_birthday) {
		this.idcard_birthday = idcard_birthday;
	}

	public void setIs_identify_idcard(String is_identify_idcard) {
		this.is_identify_idcard = is_identify_idcard;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setNicknamePinyin(String nicknamePinyin) {
		this.nicknamePinyin = nicknamePinyin;
	}

	public void setNicknamePy(String nicknamePy) {
		this.nicknamePy = nicknamePy;
	}

	/**
	 * Overwrites the default of 1 with no range check.
	 */
	public void setOver_ride(int over_ride) {
		this.over_ride = over_ride;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRealnamePinyin(String realnamePinyin) {
		this.realnamePinyin = realnamePinyin;
	}

	public void setRealnamePy(String realnamePy) {
		this.realnamePy = realnamePy;
	}

	public void setRegister_time(long register_time) {
		this.register_time = register_time;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRemarkPinyin(String remarkPinyin) {
		this.remarkPinyin = remarkPinyin;
	}

	public void setRemarkPy(String remarkPy) {
		this.remarkPy = remarkPy;
	}

	public void setReserve1(Integer reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(Integer reserve2) {
		this.reserve2 = reserve2;
	}

	public void setReserve3(Long reserve3) {
		this.reserve3 = reserve3;
	}

	public void setReserve4(Long reserve4) {
		this.reserve4 = reserve4;
	}

	public void setReserve5(String reserve5) {
		this.reserve5 = reserve5;
	}

	public void setReserve6(String reserve6) {
		this.reserve6 = reserve6;
	}

	/**
	 * Overwrites the default of 2 with no range check.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setTag1(String tag1) {
		this.tag1 = tag1;
	}

	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}

	public void setTag3(String tag3) {
		this.tag3 = tag3;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setVipState(long vipState) {
		this.vipState = vipState;
	}

}
