package me.melsaro.Rooms.views.models;

/**
 * One chat room as the rooms server lists it: its id, its name and how many are online in it.
 */
public class RoomModel {

    private int id;
    private String name;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
