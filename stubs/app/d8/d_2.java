// Stand-in for the update library's download settings (obfuscated name as the app calls it; not served).
package d8;

public class d_2 {
    String apkUrl;
    String targetPath;
    String appName;
    a_2 httpManager;

    public void g(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void k(String targetPath) {
        this.targetPath = targetPath;
    }

    public void i(a_2 httpManager) {
        this.httpManager = httpManager;
    }

    public void j(String appName) {
        this.appName = appName;
    }
}
