/*
 * Holds the fields that describe one file upload. The constructor sets action, filename, package,
 * token, host and file type, and setters fill sign, version code and abi afterwards. isValid
 * requires action, filename, token and host to be non-empty.
 */
package com.bravorio.fsds.account;

import android.text.TextUtils;

/**
 * <pre>
 * desc   :上传所需要的文件信息
 *</pre>
 */
public class UpFileLoadBean {
    public String action;
    public String filename;
    public String pkg;
    public String host;
    public String token;
    public int verCode;
    public int abi;
    public String sign;
    public int fileType;

    /**
     * token comes before host in the parameter list, in a different order from the fields.
     */
    public UpFileLoadBean(String action, String filename, String pkg, String token, String host, int fileType){
        this.action = action;
        this.filename = filename;
        this.pkg = pkg;
        this.token = token;
        this.host = host;
        this.fileType = fileType;
    }

    public String getAction() {
        return action;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    public String getFilename() {
        return filename;
    }

    public String getPkg() {
        return pkg;
    }

    public int getFileType() {
        return fileType;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public void setAbi(int abi) {
        this.abi = abi;
    }

    public boolean isValid(){
        // pkg, sign and the int fields are not checked, so a bean with an empty pkg still counts
        // as valid.
        return  !TextUtils.isEmpty(action) && !TextUtils.isEmpty(filename) &&
                !TextUtils.isEmpty(token) && !TextUtils.isEmpty(host) ;
    }

    @Override
    public String toString() {
        // verCode, abi and sign show their defaults (0, 0, null) until the setters run.
        return "UpFileLoadBean{" +
                "action='" + action + '\'' +
                ", filename='" + filename + '\'' +
                ", pkg='" + pkg + '\'' +
                ", host='" + host + '\'' +
                ", token='" + token + '\'' +
                ", verCode=" + verCode +
                ", abi=" + abi +
                ", sign='" + sign + '\'' +
                ", fileType=" + fileType +
                '}';
    }
}
