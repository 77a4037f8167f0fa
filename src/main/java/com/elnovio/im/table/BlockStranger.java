package com.elnovio.im.table;

/**
 * A blocked stranger (table BLOCK_STRANGER).
 */
public class BlockStranger {

    private Long id;
    private long userId;
    private String nickname;
    private String headicon;

    public BlockStranger() {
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

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

}
