package com.elnovio.im.table;

import android.content.Intent;

import com.elnovio.im.chat.AbsContact;
import com.elnovio.im.chat.BaseUser;
import com.elnovio.im.chat.ManagerContact;
import com.elnovio.im.chat.PinYin;

/**
 * A friend or stranger (table CONTACT). type: 1 friend, 2/3 stranger kinds; reserve1 anchor type,
 * reserve3 time (ms) since when the user is a friend.
 */
public class Contact extends AbsContact {

    private Long id;
    private long userId;
    private String nickname;
    private String remark;
    private String headicon;
    private long groupId;
    private Integer type;
    private Integer flag;
    private int sex;
    private String city;
    private String country;
    private int reserve1;
    private int reserve2;
    private long reserve3;
    private String reserve4;
    private String nickPinyin;
    private String remarkPinyin;

    public Contact() {
        type = 0;
        flag = 0;
    }

    public Contact(long userId, String nickname, String headicon) {
        this();
        this.userId = userId;
        this.nickname = nickname;
        this.headicon = headicon;
        updateNickPingYin(nickname);
    }

    /** Remark when set, else nickname. */
    public String gainDisplayName() {
        if (remark != null && !remark.isEmpty()) {
            return remark;
        }
        return nickname == null ? "" : nickname;
    }

    public void updateNickPingYin(String nickname) {
        nickPinyin = PinYin.toPinyin(nickname);
    }

    public void updateRemarkPingYin(String remark) {
        remarkPinyin = PinYin.toPinyin(remark);
    }

    public BaseUser gainBaseUser() {
        return new BaseUser(userId, gainDisplayName(), headicon, 0);
    }

    @Override
    public long gainId() {
        return userId;
    }

    @Override
    public void allotId(long id) {
        userId = id;
    }

    @Override
    public String gainName() {
        return gainDisplayName();
    }

    @Override
    public void allotName(String name) {
        nickname = name;
        updateNickPingYin(name);
    }

    @Override
    public String gainAvatar() {
        return headicon;
    }

    @Override
    public void allotAvatar(String avatar) {
        headicon = avatar;
    }

    /** First letter of the pinyin of the display name, "#" when it is no letter. */
    @Override
    public String gainHeader() {
        String py = remark != null && !remark.isEmpty() ? remarkPinyin : nickPinyin;
        if (py == null || py.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(py.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    /** 0: a user (troops answer 1). */
    @Override
    public int gainType() {
        return 0;
    }

    @Override
    public Intent gainBroadCastIntent() {
        return ManagerContact.getInstance().gainContactupdateBroad(userId);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getReserve1() {
        return reserve1;
    }

    public void setReserve1(int reserve1) {
        this.reserve1 = reserve1;
    }

    public int getReserve2() {
        return reserve2;
    }

    public void setReserve2(int reserve2) {
        this.reserve2 = reserve2;
    }

    public long getReserve3() {
        return reserve3;
    }

    public void setReserve3(long reserve3) {
        this.reserve3 = reserve3;
    }

    public String getReserve4() {
        return reserve4;
    }

    public void setReserve4(String reserve4) {
        this.reserve4 = reserve4;
    }

    public String getNickPinyin() {
        return nickPinyin;
    }

    public void setNickPinyin(String nickPinyin) {
        this.nickPinyin = nickPinyin;
    }

    public String getRemarkPinyin() {
        return remarkPinyin;
    }

    public void setRemarkPinyin(String remarkPinyin) {
        this.remarkPinyin = remarkPinyin;
    }

}
