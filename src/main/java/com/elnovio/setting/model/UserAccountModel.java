/*
 * Carries account details decoded from JSON by fastjson. @JSONField maps the server's snake_case
 * keys such as "is_active" and "identity_type" onto camel-case properties. The activation flags
 * are kept as raw strings and passed through the getters unchanged, so any reading of them as true
 * or false is left to callers. Every other member is a plain getter or setter with no checks.
 */
package com.elnovio.setting.model;

import com.alibaba.fastjson.annotation.JSONField;

import app.util.StringUtils;

public class UserAccountModel {
    /**
     * email and telephone carry no annotation, so fastjson matches them by their bean property
     * names.
     */
    private String email;
    @JSONField(name = "identify_idcard")
    private String identifyIdcard;
    @JSONField(name = "identity_type")
    private int identityType;
    @JSONField(name = "is_active")
    private String isActive;//是否已激活，t表示已激活
    @JSONField(name = "is_email_active")
    private String isEmailActive;//是否已验证邮箱
    @JSONField(name = "is_tel_active")
    private String isTelActive;//是否已验证手机号码
    private String telephone;
    @JSONField(name = "user_type")
    private int userType;

    private boolean isActive(String isActive) {
        if (!StringUtils.isNotEmpty(isActive)) {
            return false;
        }
        return isActive.equals("t");
    }

    public String getEmail() {
        return email;
    }

    public String getIdentifyIdcard() {
        return identifyIdcard;
    }

    public int getIdentityType() {
        return identityType;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsEmailActive() {
        return isEmailActive;
    }

    public String getIsTelActive() {
        return isTelActive;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getUserType() {
        return userType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdentifyIdcard(String identifyIdcard) {
        this.identifyIdcard = identifyIdcard;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsEmailActive(String isEmailActive) {
        this.isEmailActive = isEmailActive;
    }

    public void setIsTelActive(String isTelActive) {
        this.isTelActive = isTelActive;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
