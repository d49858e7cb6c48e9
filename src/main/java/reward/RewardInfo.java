package reward;

/** The reward ad shown before a clone starts: which clone it is for and whether it was earned. */
public class RewardInfo {
    public String packageName;
    public int uid;
    /** Set when the ad reported a valid reward. */
    public boolean rewarded;

    public RewardInfo(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }
}
