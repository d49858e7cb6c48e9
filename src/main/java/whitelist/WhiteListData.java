package whitelist;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The server's answer to the white list request: the packages that may be cloned without checks. */
public class WhiteListData {
    @SerializedName("list")
    public List<String> list;

    public List<String> getList() {
        return list;
    }
}
