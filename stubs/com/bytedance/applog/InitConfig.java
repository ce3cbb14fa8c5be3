// Stand-in for the AppLog (device id and event reporting) SDK: its init settings.
package com.bytedance.applog;

import com.bytedance.applog.network.INetworkClient;

public class InitConfig {
    private final String aid;
    private final String channel;
    private INetworkClient networkClient;
    private int uriConfig;
    private boolean reportTicketEnabled;
    private String ticket;
    private boolean enablePlay;
    private boolean abEnable;
    private boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The client is only stored here, whereas the SDK sends its requests through it.
     */
    public void setNetworkClient(INetworkClient networkClient) {
        this.networkClient = networkClient;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setReportTicketEnabled(boolean enabled) {
        this.reportTicketEnabled = enabled;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
