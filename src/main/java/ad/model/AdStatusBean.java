/*
 * Tallies ad pulls and timeouts, with the ad ids behind each, for one statistics report. Writes go
 * through synchronized methods so concurrent load callbacks don't lose increments or corrupt the
 * lists; the getters and public fields read without that lock.
 */
package ad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告统计
 *
 */
public class AdStatusBean {

    /**
     * Counted separately from adIdList; nothing here keeps it equal to that list's size.
     */
    public int pullAdCount;     //拉取的广告数据量

    public int outTimeCount;    //超过广告加载时间的个数

    public List<String> adIdList = new ArrayList<>();      //拉取到的广告id信息

    public List<String> outTimeAdIdList = new ArrayList<>();   //拉取超时的广告id信息

    public synchronized void addAdId(String adId) {
        adIdList.add(adId);
    }

    public synchronized void addOutTimeAdId(String adId) {
        outTimeAdIdList.add(adId);
    }

    public synchronized void incrementPullAdCount() {
        pullAdCount++;
    }

    public synchronized void incrementOutTimeCount() {
        outTimeCount++;
    }

    public int getOutTimeCount() {
        return outTimeCount;
    }

    public int getPullAdCount() {
        return pullAdCount;
    }

    @Override
    public String toString() {
        return "AdStatusBean{" +
                "pullAdCount=" + pullAdCount +
                ", outTimeCount=" + outTimeCount +
                ", adIdList=" + new ArrayList<>(adIdList) +
                ", outTimeAdIdList=" + new ArrayList<>(outTimeAdIdList) +
                '}';
    }
}
