package com.devspark.sidenavigation;

/**
 * One row of the side menu. Besides its id, text and icon it can name a place to go back to: a
 * private conversation (private flag and imei) or a chat room (chatRoomId and chatRoomName).
 */
public class SideNavigationItem {

    private int id;
    private String text;
    private int icon;
    private String chatRoomName;
    private int chatRoomId;
    private String imei;
    private boolean isPrivate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public void setChatRoomName(String chatRoomName) {
        this.chatRoomName = chatRoomName;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    /**
     * Two items are equal when they name the same place: the same private conversation (imei) or
     * the same room (chatRoomId).
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SideNavigationItem)) {
            return false;
        }
        SideNavigationItem other = (SideNavigationItem) o;
        if (isPrivate != other.isPrivate) {
            return false;
        }
        if (isPrivate) {
            return imei == null ? other.imei == null : imei.equals(other.imei);
        }
        return chatRoomId == other.chatRoomId;
    }

    @Override
    public int hashCode() {
        if (isPrivate) {
            return imei == null ? 1 : imei.hashCode();
        }
        return chatRoomId;
    }
}
