package com.torvodex.umtv.simplexmpp.protocol.update.packet;

import org.jivesoftware.smack.util.XmlStringBuilder;

import java.io.Serializable;

/**
 * 获取升级信息: asks the update service for the newest version for this client.
 * <iq type='get' from='me@...' to='update service'>
 * <upgrade xmlns="upgrade.star" oper="getUpgradeInfo">
 * <type>A</type><version>1.2.0</version><force>0</force>
 * </upgrade>
 * </iq>
 * force 1 asks even when this version was checked before. The reply names the version and, when
 * there is an upgrade, one item (config-id, target-version, url, fileName, upgrade-mode, desc).
 */
public class GetUpdateInfoPacket extends BaseUpdatePacket {

    public static final String OPER = "getUpgradeInfo";
    private static final String TYPE = "A";

    private boolean force;
    private String version;
    private UpdateItem item;

    public GetUpdateInfoPacket(String from, boolean force, String version, String to) {
        setFrom(from);
        setTo(to);
        setType(Type.get);
        this.force = force;
        this.version = version;
    }

    @Override
    public String getChildXml() {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.element("type", TYPE);
        xml.optElement("version", version);
        xml.element("force", force ? "1" : "0");
        return xml.toString();
    }

    @Override
    public String getChildOperation() {
        return OPER;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UpdateItem getItem() {
        return item;
    }

    public void setItem(UpdateItem item) {
        this.item = item;
    }

    /**
     * One offered upgrade. upgradeMode tells how strongly it is offered; verifyCode is kept with
     * the stored copy to check the downloaded file.
     */
    public static class UpdateItem implements Serializable {

        private static final long serialVersionUID = 1L;

        private String configId;
        private String targetVer;
        private String url;
        private String fileName;
        private int upgradeMode;
        private String desc;
        private String verifyCode;
        private int needClean;

        public int getNeedClean() {
            return needClean;
        }

        public void setNeedClean(int needClean) {
            this.needClean = needClean;
        }

        public String getConfigId() {
            return configId;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }

        public String getTargetVer() {
            return targetVer;
        }

        public void setTargetVer(String targetVer) {
            this.targetVer = targetVer;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public int getUpgradeMode() {
            return upgradeMode;
        }

        public void setUpgradeMode(int upgradeMode) {
            this.upgradeMode = upgradeMode;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getVerifyCode() {
            return verifyCode;
        }

        public void setVerifyCode(String verifyCode) {
            this.verifyCode = verifyCode;
        }
    }
}
