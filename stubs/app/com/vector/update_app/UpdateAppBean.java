// Stand-in for the update library's download settings (not served).
package com.vector.update_app;

public class UpdateAppBean {
    String apkFileUrl;
    String targetPath;
    String apkName;
    HttpManager httpManager;

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }
}
