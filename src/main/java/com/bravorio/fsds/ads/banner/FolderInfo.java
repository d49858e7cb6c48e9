/*
 * Plain mutable record of a folder's name, uid, position and status; update overwrites all four
 * from another record, and toString prints them.
 */
package com.bravorio.fsds.ads.banner;

public class FolderInfo {
    public String name = "";
    public int uid;
    public int position;

    public int getStatus() {
        return status;
    }

    /**
     * Starts at 0; no constructor sets it, so only a direct write or update changes it.
     */
    public int status = 0;

    public FolderInfo(int uid, String name, int position) {
        this.name = name;
        this.uid = uid;
        this.position = position;
    }

    public FolderInfo() {
    }

    public String getName() {
        return name;
    }

    public int getUid() {
        return uid;
    }

    public int getPosition() {
        return position;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "FolderInfo{" +
                "name='" + name + '\'' +
                ", uid=" + uid +
                ", position=" + position +
                ", staus=" + status +
                '}';
    }

    /**
     * info must not be null; status is copied along with the three fields the constructor takes.
     */
    public void update(FolderInfo info) {
        name = info.getName();
        uid = info.getUid();
        position = info.getPosition();
        status = info.getStatus();
    }
}
