package report;

/**
 * Reply of the device report (see VersionManager.buildReportInfo): what the server knows about
 * this user, read with Gson.
 */
public class ReportInfo {

    public UserInfo user_info;

    public static class UserInfo {
        /** The server counts this user as new. */
        public boolean new_user;
        /** When the server first saw the user, ms. */
        public long new_user_time;
        /** The analytics header the server holds for the user. */
        public Header header;

        @Override
        public String toString() {
            return "UserInfo{new_user=" + new_user + ", new_user_time=" + new_user_time + ", header=" + header + "}";
        }
    }

    public static class Header {
        public Custom custom;

        @Override
        public String toString() {
            return "Header{custom=" + custom + "}";
        }
    }

    /** The custom fields of the analytics header. */
    public static class Custom {
        public String daCqid;
        public String daUqid;
        public String da_app_oaid;
        public String da_huaweiTrackId;

        @Override
        public String toString() {
            return "Custom{daCqid=" + daCqid + ", daUqid=" + daUqid + ", da_app_oaid=" + da_app_oaid
                    + ", da_huaweiTrackId=" + da_huaweiTrackId + "}";
        }
    }
}
