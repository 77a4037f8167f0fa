/*
 * Pairs a push channel type with its token in a plain mutable holder; toString prints both under
 * the label "PushMsgBean".
 */
package com.elnovio.push.bean;

public class PushBean {
    private String iPushTocken;
    private int iPushType;

    /**
     * The constructor takes the type first and the token second, the reverse of the field
     * declaration order.
     */
    public PushBean(int type, String tocken) {
        this.iPushType = type;
        this.iPushTocken = tocken;
    }

    public String getiPushTocken() {
        return iPushTocken;
    }

    public int getiPushType() {
        return iPushType;
    }

    public void setiPushTocken(String iPushTocken) {
        this.iPushTocken = iPushTocken;
    }

    public void setiPushType(int iPushType) {
        this.iPushType = iPushType;
    }

    @Override
    public String toString() {
        return "PushMsgBean{" +
                "iPushType=" + iPushType +
                ", iPushTocken='" + iPushTocken + '\'' +
                '}';
    }
}
