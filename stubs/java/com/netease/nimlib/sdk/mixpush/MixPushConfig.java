// Stands in for the NetEase IM SDK (com.netease.nimlib): the vendor push settings (kept, not used: there is no vendor push).
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {
    public String xmAppId;
    public String xmAppKey;
    public String xmCertificateName;
    public String hwCertificateName;
    public String mzAppId;
    public String mzAppKey;
    public String mzCertificateName;
}
