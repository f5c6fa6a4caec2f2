/*
 * Both constructors and both string setters turn null into "", so the private string fields are
 * never null. The public fields also start non-null, but anyone can reassign them. The server
 * address and the seat class start empty and are filled in later through their setters.
 */
package com.galrero.uimanager.data;

/**
 * 交易账户：登录类型、账户类型、账号、交易节点，以及登录后的连接号和账户性质。
 * 保存的账户列表只用前六项；连接号和账户性质只对已登录的账户有意义。
 */
public class PbUser {
    //交易登录类型（如 "0" 证券、"8" 期货）
    public String loginType;
    //账户类型
    public String linkType;
    //资金账号
    public String firm;
    //连接号，登录成功后才有
    public int cid;

    //交易服务器（节点）名称
    private String tradeServerName;
    //交易服务器地址，形如 "ip:port"
    private String tradeServerIP;
    //交易节点ID
    private String nodeId;
    //账户性质（席位类别）
    private String xwlb;

    /**
     * 登录时创建，服务器地址之后由 setTradeServerIP 补上。
     */
    public PbUser(String loginType, String accountType, String account, String tradeServerName, String nodeId) {
        // Passes "" as the server address to the six-argument constructor.
        this(loginType, accountType, account, tradeServerName, "", nodeId);
    }

    public PbUser(String loginType, String accountType, String account, String tradeServerName,
                  String tradeServerIP, String nodeId) {
        this.loginType = loginType != null ? loginType : "";
        this.linkType = accountType != null ? accountType : "";
        this.firm = account != null ? account : "";
        this.tradeServerName = tradeServerName != null ? tradeServerName : "";
        this.tradeServerIP = tradeServerIP != null ? tradeServerIP : "";
        this.nodeId = nodeId != null ? nodeId : "";
        // The constructors never take the seat class; it stays "" until setXwlb is called.
        this.xwlb = "";
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Returns linkType, which holds the accountType constructor argument.
     */
    public String getAccountType() {
        return linkType;
    }

    public String getAccount() {
        return firm;
    }

    public String getTradeServerName() {
        return tradeServerName;
    }

    public String getTradeServerIP() {
        return tradeServerIP;
    }

    public void setTradeServerIP(String tradeServerIP) {
        this.tradeServerIP = tradeServerIP != null ? tradeServerIP : "";
    }

    public String getNodeId() {
        return nodeId;
    }

    /**
     * Boxes the int field, so the result is never null; it is 0 until cid is set.
     */
    public Integer getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public String getXwlb() {
        return xwlb;
    }

    public void setXwlb(String xwlb) {
        this.xwlb = xwlb != null ? xwlb : "";
    }
}
