package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * Outcome of one parallel ad request, reported to the server (NetRequestUtil
 * .postParallelAdResultForOld sends it as JSON): the ad position tag, whether it was a cold (1)
 * or warm (2) start, the id of the ad that won, and one entry for each ad that loaded.
 */
public class ParellelAdResultBean {
    private String tag;
    private int launchStatus;
    private String winId;
    private List<AdResult> results;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLaunchStatus() {
        return launchStatus;
    }

    public void setLaunchStatus(int launchStatus) {
        this.launchStatus = launchStatus;
    }

    public String getWinId() {
        return winId;
    }

    public void setWinId(String winId) {
        this.winId = winId;
    }

    public List<AdResult> getResults() {
        return results;
    }

    public void setResults(List<AdResult> results) {
        this.results = results;
    }

    /** One loaded ad: its platform, ad id, position, ad type ("splash", "insert", ...) and price. */
    public static class AdResult {
        private int adPlat;
        private String adId;
        private String pos;
        private String ty;
        private int price;

        public void setAdPlat(int adPlat) {
            this.adPlat = adPlat;
        }

        public void setAdId(String adId) {
            this.adId = adId;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public void setTy(String ty) {
            this.ty = ty;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getAdPlat() {
            return adPlat;
        }

        public String getAdId() {
            return adId;
        }

        public String getPos() {
            return pos;
        }

        public String getTy() {
            return ty;
        }

        public int getPrice() {
            return price;
        }
    }
}
