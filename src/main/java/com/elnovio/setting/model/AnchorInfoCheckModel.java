/*
 * Holds a user's profile-edit state for four fields (nickname, avatar, intro and background) and
 * decides whether each may be edited now and how many days remain until it may. Each field has a
 * price, a status, the millisecond timestamp of its last change, and its last and new values. The
 * timing checks read only the status and time fields. Both decision methods read the VIP flag from
 * SessionManager at call time, and canModifyInfo also reads the privilege level, so results follow
 * the current session. Type codes 1 to 4 select nickname, avatar, intro and background in both
 * methods.
 */
package com.elnovio.setting.model;

import com.elnovio.manager.SessionManager;

public class AnchorInfoCheckModel {
    private int avatar_price;//修改头像价格
    private int bg_price;//修改背景价格
    /**
     * Like headicon_status, intro_status and nickname_status, a zero here lets canModifyInfo allow
     * the change whatever the timestamp holds. Any other value hands the decision to the matching
     * time field.
     */
    private int bg_status;
    private long bg_time;//背景图最后一次修改时间
    private int headicon_status;
    private long headicon_time;//头像最后一次修改时间
    private int intro_price;//修改简介价格
    private int intro_status;
    private long intro_time;//简介最后一次修改时间
    private String last_bg;//最后一次修改背景图
    private String last_headicon;//最后一次修改头像
    private String last_intro;//最后一次修改简介
    private String last_nickname;//最后一次修改昵称
    private String new_bg;//新背景图
    private String new_headicon;//新头像
    private String new_intro;//新简介
    private String new_nickname;//新昵称
    private int nickname_price;//修改昵称价格
    private int nickname_status;
    private long nickname_time;//昵称最后一次修改时间
    private int status;
    private long user_id;

    /**
     * Returns true when the field chosen by type may be changed now. A privilege level above zero
     * returns true before any type is checked, and an unknown type falls through to false.
     */
    public boolean canModifyInfo(int type) {
        if (SessionManager.getInstance().getPrivilegeLevel() > 0) {
            return true;
        }
        boolean isVip = SessionManager.getInstance().isVip();
        if (type == 1) {
            //昵称
            if (nickname_status == 0) {
                return true;
            } else if (nickname_time == 0) {
                return true;
            } else if (nickname_time > 0) {
                // Non-VIP users wait 7 days and VIP users 0. Because dely is a long, the product
                // stays in long arithmetic: 7 * 86,400,000 = 604,800,000 ms. A change made 3 days
                // ago (259,200,000 ms) is not past that, so the result is false. For a VIP, any
                // elapsed time above zero passes.
                long dely = isVip ? 0 : 7;
                if (System.currentTimeMillis() - nickname_time > dely * 24 * 60 * 60 * 1000) {
                    return true;
                }
            }
        } else if (type == 2) {
            //头像
            if (headicon_status == 0) {
                return true;
            } else if (headicon_time == 0) {
                return true;
            } else if (headicon_time > 0) {
                long delay = isVip ? 0 : 7;
                if (System.currentTimeMillis() - headicon_time > delay * 24 * 60 * 60 * 1000) {
                    return true;
                }
            }
        } else if (type == 3) {
            //简介
            if (intro_status == 0) {
                return true;
            } else if (intro_time == 0) {
                return true;
            } else if (intro_time > 0) {
                long delay = isVip ? 0 : 7;
                if (System.currentTimeMillis() - intro_time > delay * 24 * 60 * 60 * 1000) {
                    return true;
                }
            }
        } else if (type == 4) {
            //背景图
            if (bg_status == 0) {
                return true;
            } else if (bg_time == 0) {
                return true;
            } else if (bg_time > 0) {
                long delay = isVip ? 0 : 7;
                if (System.currentTimeMillis() - bg_time > delay * 24 * 60 * 60 * 1000) {
                    return true;
                }
            }
        }
        // Reached for an unknown type, for a negative timestamp, or when the waiting period has
        // not fully passed.
        return false;
    }

    //下次可修改时间间隔
    public int gainNextModifyDays(int type) {
        // Unlike canModifyInfo, this ignores privilege level and status and works from the
        // timestamp alone.
        boolean isVip = SessionManager.getInstance().isVip();
        if (type == 1) {
            //昵称
            int delay = isVip ? 0 : 7;
            // Elapsed days are floored, so a non-VIP whose last change was 2.5 days ago gets 7 - 2
            // = 5. Once the wait is over the result is zero or negative. With a zero timestamp the
            // elapsed time is the whole epoch offset, which gives a large negative result.
            int days = (int) Math.floor((System.currentTimeMillis() - nickname_time) / (1000.0 * 60 * 60 * 24));
            return delay - days;
        } else if (type == 2) {
            //头像
            int delay = isVip ? 0 : 7;
            int days = (int) Math.floor((System.currentTimeMillis() - headicon_time) / (1000.0 * 60 * 60 * 24));
            return delay - days;
        } else if (type == 3) {
            //简介
            int delay = isVip ? 0 : 7;
            int days = (int) Math.floor((System.currentTimeMillis() - intro_time) / (1000.0 * 60 * 60 * 24));
            return delay - days;
        } else if (type == 4) {
            //背景图
            int delay = isVip ? 0 : 7;
            int days = (int) Math.floor((System.currentTimeMillis() - bg_time) / (1000.0 * 60 * 60 * 24));
            return delay - days;
        }
        // Unknown type codes return 0.
        return 0;
    }

    public int getAvatar_price() {
        return avatar_price;
    }

    public int getBg_price() {
        return bg_price;
    }

    public int getBg_status() {
        return bg_status;
    }

    public long getBg_time() {
        return bg_time;
    }

    public int getHeadicon_status() {
        return headicon_status;
    }

    public long getHeadicon_time() {
        return headicon_time;
    }

    public int getIntro_price() {
        return intro_price;
    }

    public int getIntro_status() {
        return intro_status;
    }

    public long getIntro_time() {
        return intro_time;
    }

    public String getLast_bg() {
        return last_bg;
    }

    public String getLast_headicon() {
        return last_headicon;
    }

    public String getLast_intro() {
        return last_intro;
    }

    public String getLast_nickname() {
        return last_nickname;
    }

    public String getNew_bg() {
        return new_bg;
    }

    public String getNew_headicon() {
        return new_headicon;
    }

    public String getNew_intro() {
        return new_intro;
    }

    public String getNew_nickname() {
        return new_nickname;
    }

    public int getNickname_price() {
        return nickname_price;
    }

    public int getNickname_status() {
        return nickname_status;
    }

    public long getNickname_time() {
        return nickname_time;
    }

    public int getStatus() {
        return status;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setAvatar_price(int avatar_price) {
        this.avatar_price = avatar_price;
    }

    public void setBg_price(int bg_price) {
        this.bg_price = bg_price;
    }

    public void setBg_status(int bg_status) {
        this.bg_status = bg_status;
    }

    public void setBg_time(long bg_time) {
        this.bg_time = bg_time;
    }

    public void setHeadicon_status(int headicon_status) {
        this.headicon_status = headicon_status;
    }

    public void setHeadicon_time(long headicon_time) {
        this.headicon_time = headicon_time;
    }

    public void setIntro_price(int intro_price) {
        this.intro_price = intro_price;
    }

    public void setIntro_status(int intro_status) {
        this.intro_status = intro_status;
    }

    public void setIntro_time(long intro_time) {
        this.intro_time = intro_time;
    }

    public void setLast_bg(String last_bg) {
        this.last_bg = last_bg;
    }

    public void setLast_headicon(String last_headicon) {
        this.last_headicon = last_headicon;
    }

    public void setLast_intro(String last_intro) {
        this.last_intro = last_intro;
    }

    public void setLast_nickname(String last_nickname) {
        this.last_nickname = last_nickname;
    }

    public void setNew_bg(String new_bg) {
        this.new_bg = new_bg;
    }

    public void setNew_headicon(String new_headicon) {
        this.new_headicon = new_headicon;
    }

    public void setNew_intro(String new_intro) {
        this.new_intro = new_intro;
    }

    public void setNew_nickname(String new_nickname) {
        this.new_nickname = new_nickname;
    }

    public void setNickname_price(int nickname_price) {
        this.nickname_price = nickname_price;
    }

    public void setNickname_status(int nickname_status) {
        this.nickname_status = nickname_status;
    }

    public void setNickname_time(long nickname_time) {
        this.nickname_time = nickname_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
